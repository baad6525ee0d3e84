/*
 * Shows the pick-up and destination entry panel with a row of business tabs. Taps on the two
 * address fields and the refresh button go to the host through the bridge, and the host pushes
 * addresses and the business list back through the setters. setZcBusinessList rebuilds the tabs
 * and a MoreDialog from one list. The tab listener and the dialog callback both write the shared
 * zcBusiness field, which getZcBusiness returns. The address setters touch views bound in
 * onCreateView, so they must run only after the view exists.
 */
package com.quanora.zhuanche.mvp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.projcet.hf.securitycenter.dialog.MainDialog;

import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.utils.EmUtil;
import com.luck.picture.lib.tools.ScreenUtils;
import com.quanora.zhuanche.R;
import com.quanora.zhuanche.entity.ZcBusiness;
import com.quanora.zhuanche.widget.MoreDialog;

import java.lang.reflect.Field;
import java.util.List;

public class PlaceFragment extends Fragment implements MoreDialog.OnClickTypeListener {

    /**
     * May be null; every click handler checks it first, so taps before setBridge do nothing.
     */
    private ActFragmentBridge bridge;


    TextView startPlace;
    TextView endPlace;
    ImageView refreshButton;

    TabLayout mTabLayout;
    ImageView rl_more;
    /**
     * Built in setTab, so it stays null until a non-empty business list arrives.
     */
    MoreDialog moreDialog;

    private List<ZcBusiness> zcBusinessList;

    /**
     * The current selection: null before the first non-empty list, then the first item until a tab
     * or dialog entry is chosen.
     */
    private ZcBusiness zcBusiness;

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragemnt_zhuanche_place, container, false);

        startPlace = v.findViewById(R.id.start_place);
        endPlace = v.findViewById(R.id.end_place);
        refreshButton = v.findViewById(R.id.refresh_btn);
        mTabLayout = v.findViewById(R.id.tabs);
        rl_more = v.findViewById(R.id.rl_more);

        // Index 0 asks the host to pick the start place; the end field below sends 1.
        startPlace.setOnClickListener(v1 -> {
            if (bridge != null) {
                bridge.toChosePlace(0);
            }
        });

        endPlace.setOnClickListener(v12 -> {
            if (bridge != null) {
                bridge.toChosePlace(1);
            }
        });

        refreshButton.setOnClickListener(v13 -> {
            if (bridge != null) {
                bridge.locRefresh();
            }
        });


        rl_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null until setZcBusinessList has received a non-empty list, so the more button
                // does nothing before then.
                if (moreDialog != null) {
                    moreDialog.show();
                }
            }
        });

        /**
         * 进行安全中心界面跳转
         */
        v.findViewById(R.id.sec_center).setOnClickListener(v14 -> {
            // Preferences are read at tap time, so the dialog gets the current token, phone and
            // name; a missing key falls back to the default given here.
            String aesP = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
            String token = XApp.getMyPreferences().getString("sp_token", "");
            // Passes 0 and null in the order id and order info slots, where RunningFragment passes
            // the current order.
            MainDialog mdialog = new MainDialog(getActivity(), EmUtil.getPasId(), Config.APP_KEY, aesP,
                    token, 0, null, XApp.getMyPreferences().getString("passenger_phone", ""),
                    EmUtil.getLastLoc().address, EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude,
                    Config.QQ_APP_ID, Config.WX_APP_ID, XApp.getMyPreferences().getString("passenger_name", ""), Config.HOST, Config.H5_HOST);
            mdialog.show();
        });

        return v;
    }


    /**
     * A null or empty list is stored but returns early, leaving the previous tabs, dialog and
     * selection in place.
     */
    public void setZcBusinessList(List<ZcBusiness> zcBusinessList) {
        this.zcBusinessList = zcBusinessList;
        if (zcBusinessList == null || zcBusinessList.size() == 0) {
            return;
        }
        setTab(zcBusinessList);
    }

    /**
     * startPlace is bound in onCreateView; calling this before the view exists throws a
     * NullPointerException.
     */
    public void setStartAddress(String address) {
        startPlace.setText(address);
    }

    public void setEndAddress(String address) {
        endPlace.setText(address);
    }

    /**
     * Returns null if no non-empty list has been set yet.
     */
    public ZcBusiness getZcBusiness() {
        return zcBusiness;
    }

    /**
     * Tabs are added in list order, so a tab's position equals its list index, which onTabSelected
     * relies on.
     */
    private void setTab(List<ZcBusiness> zcBusinessList) {
        mTabLayout.removeAllTabs();        //移除掉以前的
        for (ZcBusiness business : zcBusinessList) {
            TabLayout.Tab tab = mTabLayout
                    .newTab()
                    .setText(business.getText());
            mTabLayout.addTab(tab);
        }
        // Cleared before adding a new listener so that repeated calls do not stack listeners that
        // read an older list.
        mTabLayout.clearOnTabSelectedListeners();   //清除各种监听事件
        // A new dialog is made for each list so that its choices match the tabs.
        moreDialog = new MoreDialog(getActivity(), zcBusinessList);
        moreDialog.setOnClickTypeListener(this);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position maps straight to the list, e.g. the third tab gives
                // zcBusinessList.get(2).
                zcBusiness = zcBusinessList.get(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The tabs were added before the listener was attached, so the first item is selected by
        // hand here.
        zcBusiness = zcBusinessList.get(0);

        // Resizing runs last, after every tab view exists.
        reflex(mTabLayout);
    }

    @Override
    public void onClickType(ZcBusiness type, int position) {
        // setScrollPosition only moves the indicator and highlights the text without selecting a
        // tab, so zcBusiness is assigned directly here.
        this.zcBusiness = type;
        mTabLayout.setScrollPosition(position, 0, true);
    }


    /**
     * post defers the work until after layout, so the text widths read below are usually real.
     */
    public void reflex(final TabLayout tabLayout) {
        //线的宽度是根据 tabView的宽度来设置的
        tabLayout.post(() -> {
            try {
                //拿到tabLayout的mTabStrip属性
                LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);

                // 16dp in pixels, e.g. 48 px on a density-3 screen.
                int dp16 = ScreenUtils.dip2px(getActivity(), 16);
                for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                    View tabView = mTabStrip.getChildAt(i);
                    //拿到tabView的mTextView属性  tab的字数不固定一定用反射取mTextView
                    Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                    mTextViewField.setAccessible(true);

                    final TextView mTextView = (TextView) mTextViewField.get(tabView);

                    // Padding is removed so that the tab, and with it the indicator, is exactly as
                    // wide as its text.
                    tabView.setPadding(0, 0, 0, 0);

                    //因为我想要的效果是   字多宽 线就多宽，所以测量mTextView的宽度
                    int width = mTextView.getWidth();
                    // A view that has not been laid out reports 0; measure(0, 0) uses UNSPECIFIED
                    // specs and yields the text's natural width.
                    if (width == 0) {
                        mTextView.measure(0, 0);
                        width = mTextView.getMeasuredWidth();
                    }

                    //设置tab左间距为16dp

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                    // Every tab gets a 16dp left margin and only the last also gets a right one,
                    // so three tabs have four 16dp gaps.
                    params.width = width;
                    params.leftMargin = dp16;
                    if (i == mTabStrip.getChildCount() - 1) {   //并且最后一个要加右边
                        params.rightMargin = dp16;
                    }
                    tabView.setLayoutParams(params);
                    tabView.invalidate();

                }

            } catch (NoSuchFieldException e) {
                // Failures are only logged; tabs resized before the failure keep their new sizes.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        });
    }
}
