/*
 * Shows schedules from a start station to an end station over seven days, starting today, with one
 * BanciInfoFragment page per day. The stations and a day label come from the launching intent in
 * initViews, and initToolBar relies on them already being set. A TabLayout is bound to the
 * ViewPager, the tab labels are set to dates, and the tab whose label contains the intent's day is
 * selected. The sub and add arrows step one tab back or forward, and the tab listener keeps
 * mCurrentPos and the arrows' enabled state in step with the selected tab.
 */
package com.garvoza.pinche.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.common.adapter.VpAdapter;
import com.evterel.common.entity.Station;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.widget.CusToolbar;
import com.luck.picture.lib.tools.ScreenUtils;
import com.garvoza.pinche.R;
import com.garvoza.pinche.fragment.BanciInfoFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/pinche/BanciInfoActivity")
public class BanciInfoActivity extends RxBaseActivity {
    ImageView sub;
    ImageView add;
    TabLayout tabLayout;
    ViewPager viewPager;

    public Station startStation;
    public Station endStation;
    public String day;

    private List<Fragment> fragments;
    private VpAdapter adapter;
    /**
     * Index of the selected tab, 0..6; the arrows update it, and the tab listener sets it again.
     */
    private int mCurrentPos = 0;

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(view -> {
            finish();
        });
        cusToolbar.setTitle(startStation.stationName + "-" + endStation.stationName);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pinche_banci_info;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        startStation = (Station) getIntent().getSerializableExtra("startStation");
        endStation = (Station) getIntent().getSerializableExtra("endStation");
        day = getIntent().getStringExtra("day");

        sub = findViewById(R.id.sub);
        add = findViewById(R.id.add);
        tabLayout = findViewById(R.id.tab_tl);
        viewPager = findViewById(R.id.view_pager);

        // Tab 0 is selected before the tab listener is added, so the arrows' first state has to be
        // set here by hand.
        sub.setEnabled(false);
        add.setEnabled(true);

        initTab();

        //set listener
        sub.setOnClickListener(view -> {
            // Stays within 0..6 only because the listener disables sub at tab 0 and add at tab 6.
            // Selecting the tab fires the listener, which stores the same index again.
            mCurrentPos -= 1;
            tabLayout.getTabAt(mCurrentPos).select();
        });

        add.setOnClickListener(view -> {
            mCurrentPos += 1;
            tabLayout.getTabAt(mCurrentPos).select();
        });
    }

    private void initTab() {
        initTabData();
        // A limit of 7 keeps all seven pages alive, so switching days does not rebuild their
        // fragments.
        viewPager.setOffscreenPageLimit(7);
        adapter = new VpAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Tab widths are adjusted later, in a task posted to the tab layout.
        reflex(tabLayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mCurrentPos = tab.getPosition();
                Log.e("BanciInfoActivity", "onTabSelected" + mCurrentPos);
                if (mCurrentPos == 0) {
                    sub.setEnabled(false);
                } else {
                    sub.setEnabled(true);
                }
                // 6 is the last of the seven tabs built in initTabData; this check and both
                // seven-step loops have to change together.
                if (mCurrentPos == 6) {
                    add.setEnabled(false);
                } else {
                    add.setEnabled(true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Runs after setupWithViewPager has created one tab per page, so getTabAt(i) finds a tab
        // for each of the seven days.
        for (int i = 0; i < 7; i++) {
            // The offset is computed in int milliseconds: for i = 6 it is 518,400,000, which is
            // within int range. Tab 0 gets an extra suffix after its date.
            String time = TimeUtil.getTime("MM月dd日", System.currentTimeMillis() + 24 * 60 * 60 * 1000 * i);
            if (i == 0) {
                time = time + "今天";
            }
            tabLayout.getTabAt(i).setText(time);
            // day only matches if it uses the same month-day pattern as these labels. If several
            // labels match, the last one is selected; if none match, tab 0 stays selected.
            if (time.contains(day)) {
                tabLayout.getTabAt(i).select();
            }
        }
    }

    private void initTabData() {
        fragments = new ArrayList<>();

        for (int i = 0; i < 7; i++) {
            BanciInfoFragment bg = new BanciInfoFragment();
            Bundle bundle = new Bundle();
            // Each page gets its date in the yyyy-MM-dd pattern, not the month-day label pattern,
            // plus both stations.
            bundle.putString("day", TimeUtil.getTime("yyyy-MM-dd", System.currentTimeMillis() + 24 * 60 * 60 * 1000 * i));
            bundle.putSerializable("startStation", startStation);
            bundle.putSerializable("endStation", endStation);
            bg.setArguments(bundle);
            fragments.add(bg);
        }
    }

    public void reflex(final TabLayout tabLayout) {
        // Posting defers the work until the tabs are attached, so getWidth may already be known.
        tabLayout.post(() -> {
            try {
                //拿到tabLayout的mTabStrip属性
                LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);

                int dp16 = ScreenUtils.dip2px(BanciInfoActivity.this, 16);

                // Each tab view is made exactly as wide as its text, with a 16 dp gap before it.
                for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                    View tabView = mTabStrip.getChildAt(i);

                    //拿到tabView的mTextView属性
                    Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                    mTextViewField.setAccessible(true);

                    TextView mTextView = (TextView) mTextViewField.get(tabView);

                    // Padding is cleared so the tab's width equals its text width.
                    tabView.setPadding(0, 0, 0, 0);

                    //因为我想要的效果是   字多宽线就多宽，所以测量mTextView的宽度
                    int width = mTextView.getWidth();
                    if (width == 0) {
                        // measure(0, 0) uses unspecified size specs, which gives the text's
                        // natural width when it has not been laid out yet.
                        mTextView.measure(0, 0);
                        width = mTextView.getMeasuredWidth();
                    }

                    //设置tab左间距为16dp  注意这里不能使用Padding 因为源码中线的宽度是根据 tabView的宽度来设置的
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                    params.width = width;
                    params.leftMargin = dp16;
                    // Only the last tab also gets a right margin, so the strip ends with the same
                    // 16 dp gap it starts with.
                    if (i == mTabStrip.getChildCount() - 1) {
                        params.rightMargin = dp16;
                    }

                    tabView.setLayoutParams(params);
                    tabView.invalidate();
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        });
    }
}
