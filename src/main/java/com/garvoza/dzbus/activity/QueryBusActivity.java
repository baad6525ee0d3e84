/*
 * Lists buses for a route over seven consecutive days, starting today, with one tab and one
 * QueryBusFragment per day. initTabData builds the fragments from the day's date plus the start
 * and end ids, names and addresses copied from the intent. initTab binds the fragments to a
 * ViewPager, labels each tab with its date, and preselects the tab whose label contains the "day"
 * extra. The sub and add arrows step through the tabs, and the tab listener keeps mCurrentPos and
 * the enabled state of the arrows in step with the selected tab. reflex then resizes each tab to
 * the width of its text once layout is done.
 */
package com.garvoza.dzbus.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterel.common.adapter.VpAdapter;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.widget.CusToolbar;
import com.luck.picture.lib.tools.ScreenUtils;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.fragment.QueryBusFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class QueryBusActivity extends RxBaseActivity {
    /**
     * Index of the selected tab, from 0 to 6. The arrows change it, and onTabSelected sets it
     * again.
     */
    private int mCurrentPos;
    private List<Fragment> fragments;

    ViewPager viewPager;
    TabLayout tabLayout;
    ImageView sub;
    ImageView add;
    private VpAdapter adapter;

    /**
     * Date hint from the intent. It is matched as a substring against the tab labels to pick the
     * starting tab.
     */
    public String day;

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(view -> finish());
        // Joins the start and end names with a hyphen; a missing extra shows up as "null" in the
        // title.
        cusToolbar.setTitle(getIntent().getStringExtra("startName") + "-" + getIntent().getStringExtra("endName"));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_query_bus;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        day = getIntent().getStringExtra("day");

        sub = findViewById(R.id.sub);
        add = findViewById(R.id.add);
        tabLayout = findViewById(R.id.tab_tl);
        viewPager = findViewById(R.id.view_pager);

        mCurrentPos = 0;
        // The screen starts on today's tab, so stepping back stays disabled until a later tab is
        // selected.
        sub.setEnabled(false);
        add.setEnabled(true);

        initTab();


        // The arrows only change the selection; onTabSelected then resets mCurrentPos and enables
        // or disables each arrow.
        sub.setOnClickListener(v -> {
            mCurrentPos -= 1;
            tabLayout.getTabAt(mCurrentPos).select();
        });

        add.setOnClickListener(v -> {
            mCurrentPos += 1;
            tabLayout.getTabAt(mCurrentPos).select();
        });
    }

    private void initTab() {
        // Links the tabs to the pager; the tabs come from the adapter's pages, which is why their
        // labels are set only after setAdapter below.
        tabLayout.setupWithViewPager(viewPager);

        initTabData();

        // A limit of 7 keeps all seven day pages alive once they are created, so switching days
        // does not rebuild fragments.
        viewPager.setOffscreenPageLimit(7);
        adapter = new VpAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        reflex(tabLayout);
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

        for (int i = 0; i < 7; i++) {
            // The offset is i days in milliseconds added to now; for example, i = 2 gives the date
            // two days ahead. The L suffix turns the final product into a long.
            String curTab = TimeUtil.getTime("MM月dd日", System.currentTimeMillis() + (i * 24 * 60 * 60 * 1000L));
            if (i == 0) {
                // Only the first tab gets 今天 appended, after the date, so its label can still
                // match day.
                curTab = curTab + "今天";
            }
            tabLayout.getTabAt(i).setText(curTab);

            if (!TextUtils.isEmpty(day)) {
                // Every tab whose label contains day gets selected in turn, so the last match
                // wins; with no match the first tab stays selected.
                if (curTab.contains(day)) {
                    tabLayout.getTabAt(i).select();
                }
            }
        }
    }

    private void initTabData() {
        fragments = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            QueryBusFragment fragment = new QueryBusFragment();

            Bundle bundle = new Bundle();
            // Uses the same offset as the tab labels, so fragment i and tab i refer to the same
            // day.
            String date = TimeUtil.getTime("yyyy-MM-dd", System.currentTimeMillis() + (i * 24 * 60 * 60 * 1000L));
            bundle.putString("day", date);
            // Missing ids default to 0.
            bundle.putLong("startId", getIntent().getLongExtra("startId", 0));
            bundle.putLong("endId", getIntent().getLongExtra("endId", 0));
            bundle.putString("startName", getIntent().getStringExtra("startName"));
            bundle.putString("endName", getIntent().getStringExtra("endName"));
            bundle.putString("startAddress", getIntent().getStringExtra("startAddress"));
            bundle.putString("endAddress", getIntent().getStringExtra("endAddress"));
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
    }

    /**
     * Posted so it runs after the TabLayout has laid out its tab views. For each tab it reads the
     * private mTextView field by reflection, removes the tab's padding and sets the tab's width to
     * the text width. Every tab gets a 16dp left margin, and the last one also gets a 16dp right
     * margin.
     */
    public void reflex(final TabLayout tabLayout) {
        tabLayout.post(() -> {
            try {
                //拿到tabLayout的mTabStrip属性
                LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
                int dp16 = ScreenUtils.dip2px(QueryBusActivity.this, 16);
                for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                    View tabView = mTabStrip.getChildAt(i);
                    // If the field lookup or access fails, the exception is printed and the loop
                    // stops, leaving the remaining tabs unchanged.
                    Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                    mTextViewField.setAccessible(true);
                    TextView mTextView = (TextView) mTextViewField.get(tabView);
                    tabView.setPadding(0, 0, 0, 0);
                    //因为想要的效果是   字多宽线就多宽，所以测量mTextView的宽度
                    int width = mTextView.getWidth();
                    if (width == 0) {
                        // measure(0, 0) passes UNSPECIFIED for both axes, which yields the text's
                        // natural width when the view has not been laid out yet.
                        mTextView.measure(0, 0);
                        width = mTextView.getMeasuredWidth();
                    }
                    //设置tab左右间距为16dp
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                    params.width = width;
                    params.leftMargin = dp16;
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

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
