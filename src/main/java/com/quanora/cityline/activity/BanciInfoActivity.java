/*
 * Shows the schedules for a chosen start and end station across seven tabs, one per day starting
 * today. The stations and a month-day string come in through the intent; each day's fragment gets
 * the stations plus its own yyyy-MM-dd date. The TabLayout and ViewPager are linked, the tab
 * matching the incoming day is preselected, and the sub and add arrows step one tab at a time. A
 * tab listener, added only after that preselection, keeps the arrows disabled at the first and
 * last tabs. After layout, the tab views are resized by reflection so each one is as wide as its
 * text.
 */
package com.quanora.cityline.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.widget.CusToolbar;
import com.luck.picture.lib.tools.ScreenUtils;
import com.quanora.cityline.R;
import com.quanora.cityline.adapter.VpAdapter;
import com.quanora.cityline.entity.Station;
import com.quanora.cityline.fragment.BanciInfoFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BanciInfoActivity extends RxBaseActivity {

    /**
     * 地址选择
     */
    public Station startStation;
    /**
     * Like startStation, read from the intent in initViews and reused for the toolbar title and
     * for every day's fragment.
     */
    public Station endStation;
    /**
     * Month-day string from the caller, in the same pattern as the tab labels, so it can be
     * matched against them.
     */
    public String day;

    /**
     * Index of the selected tab, kept in 0..6; the arrow handlers change it and the tab listener
     * resets it from the tab actually selected.
     */
    private int mCurrentPos = 0;

    /**
     * Holds seven day fragments in tab order; it must be filled before the adapter is built from
     * it.
     */
    private List<Fragment> fragments;

    ViewPager viewPager;
    TabLayout tabLayout;

    ImageView sub;

    ImageView add;

    private VpAdapter adapter;

    /**
     * Builds the title from both stations' names, so both must already be read from the intent
     * when this runs.
     */
    public void initToolBar() {
        super.initToolBar();

        CusToolbar toolbar = findViewById(R.id.cus_toolbar);
        toolbar.setLeftBack(view -> finish());
        toolbar.setTitle(startStation.stationName + "-" + endStation.stationName);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_cityline_banci_info;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Missing extras would leave these null, and the toolbar title and the fragments read
        // them.
        startStation = (Station) getIntent().getSerializableExtra("startStation");
        endStation = (Station) getIntent().getSerializableExtra("endStation");

        day = getIntent().getStringExtra("day");

        sub = findViewById(R.id.sub);
        add = findViewById(R.id.add);

        tabLayout = findViewById(R.id.tab_tl);
        viewPager = findViewById(R.id.view_pager);

        // Needs tabLayout and viewPager found first, and sets mCurrentPos before the arrow states
        // below read it.
        initTab();
        // The day's tab is selected before the listener exists, so its bounds are set here.
        sub.setEnabled(mCurrentPos != 0);
        add.setEnabled(mCurrentPos != 6);
        // The arrows are disabled at index 0 and 6, so decrementing or incrementing here keeps the
        // tab index inside 0..6; selecting the tab then fires the listener, which refreshes both
        // arrows.
        sub.setOnClickListener(view -> {
            mCurrentPos--;
            tabLayout.getTabAt(mCurrentPos).select();
        });

        add.setOnClickListener(view -> {
            mCurrentPos++;
            tabLayout.getTabAt(mCurrentPos).select();
        });
    }

    private void initTab() {

        // Linking before the adapter is set lets the TabLayout build its tabs from that adapter,
        // which the getTabAt calls in the loop below depend on.
        tabLayout.setupWithViewPager(viewPager);

        initTabData();

        // A limit of 7 keeps every day page alive, so switching days does not recreate fragments.
        viewPager.setOffscreenPageLimit(7);

        adapter = new VpAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        for (int i = 0; i < 7; i++) {
            // Day i is i * 86,400,000 ms after now; at i = 6 that is 518,400,000, which still fits
            // in an int.
            String date = TimeUtil.getTime("MM月dd日", System.currentTimeMillis() + i * 24 * 60 * 60 * 1000);
            if (i == 0) {
                date += "今天";
            }
            tabLayout.getTabAt(i).setText(date);

            // contains is used instead of equals because the first label carries an extra suffix
            // after its date; for example, if day matches the third label, tab 2 is selected and
            // mCurrentPos becomes 2.
            if (date.contains(day)) {
                tabLayout.getTabAt(i).select();
                mCurrentPos = i;
            }

        }

        // Posted work runs after layout, when the tab views exist and can be measured.
        reflex(tabLayout);

        // Added after the preselection loop, so that initial select does not reach this code.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mCurrentPos = tab.getPosition();
                if (mCurrentPos == 0) {
                    sub.setEnabled(false);
                } else {
                    sub.setEnabled(true);
                }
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
    }

    /**
     * Creates one fragment per day with offsets 0 to 6 days from now, matching the seven tab
     * labels by index.
     */
    private void initTabData() {
        fragments = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            BanciInfoFragment dayFragment = new BanciInfoFragment();
            Bundle bundle = new Bundle();
            // The fragment gets its date as yyyy-MM-dd, a different pattern from the tab label.
            bundle.putString("day", TimeUtil.getTime("yyyy-MM-dd",
                    System.currentTimeMillis() + i * 24 * 60 * 60 * 1000));
            bundle.putSerializable("startStation", startStation);
            bundle.putSerializable("endStation", endStation);
            dayFragment.setArguments(bundle);
            fragments.add(dayFragment);
        }
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    /**
     * Reaches into each tab view's private mTextView field by reflection; if the field is missing
     * or cannot be read, the stack trace is printed and the remaining tabs are left unchanged.
     */
    public void reflex(final TabLayout tabLayout) {
        tabLayout.post(() -> {
            try {
                //拿到tabLayout的mTabStrip属性
                LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);

                // 16dp converted to pixels for this screen's density.
                int dp16 = ScreenUtils.dip2px(BanciInfoActivity.this, 16);

                for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                    View tabView = mTabStrip.getChildAt(i);

                    //拿到tabView的mTextView属性
                    Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                    mTextViewField.setAccessible(true);

                    TextView mTextView = (TextView) mTextViewField.get(tabView);

                    tabView.setPadding(0, 0, 0, 0);

                    //因为我想要的效果是   字多宽线就多宽，所以测量mTextView的宽度
                    int width = 0;
                    // A text view not yet laid out reports width 0, so it is measured with
                    // unspecified constraints to get its text width instead.
                    width = mTextView.getWidth();
                    if (width == 0) {
                        mTextView.measure(0, 0);
                        width = mTextView.getMeasuredWidth();
                    }

                    //设置tab左右间距 注意这里不能使用Padding 因为源码中线的宽度是根据 tabView的宽度来设置的
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                    params.width = width;
                    params.leftMargin = dp16;
                    // Only the last tab also gets a right margin, so the strip has 16dp at both
                    // ends and 16dp between tabs.
                    if (i == (mTabStrip.getChildCount() - 1)) {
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
