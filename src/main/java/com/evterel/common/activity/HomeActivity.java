/*
 * Builds the app's home screen: a toolbar whose left icon opens login or the personal center, an
 * advert carousel built in code inside a frame layout, and a four-column grid of business entries
 * loaded from the server. initViews wires the views and starts the grid request, plus the pay-type
 * request when the "isLogin" preference is true. onResume reloads adverts each time the screen
 * comes back, and each advert response rebuilds the pager data, the dot indicator and the rotation
 * timer. onStop cancels that timer, so pages rotate only while the screen is visible.
 */
package com.evterel.common.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.common.adapter.AdvPagerAdapter;
import com.evterel.common.entity.AdvInfo;
import com.evterel.common.entity.HomeInfo;
import com.evterel.common.entity.PayType;
import com.evterel.common.widget.BusinessDecoration;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.SubscriberOnNextListener;
import com.evterel.component.push.MqttManager;
import com.evterel.component.utils.Base64Utils;
import com.evterel.component.utils.DensityUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.GlideCircleTransform;
import com.evterel.component.utils.RsaUtils;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HomeActivity extends RxBaseActivity {

    /**
     * Frame taken from the layout; the pager and its dot indicator are both added to it in code,
     * stacked on top of each other.
     */
    FrameLayout famelayout;
    ViewPager viewPager;
    MagicIndicator magicIndicator;
    /**
     * Shared between loadAdvInfo, which replaces its data, and the rotation timer, which reads its
     * page count on each tick.
     */
    AdvPagerAdapter advPagerAdapter;
    @Override
    public void initToolBar() {

        // Kept as a named local so the anonymous listener can pass the activity as the Context for
        // the login Intent.
        final HomeActivity context = this;

        View homeCustomLy = findViewById(R.id.cus_toolbar);
        ((CusToolbar) homeCustomLy).setLeftIcon(R.mipmap.ic_user_center, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is read on every click rather than once at setup, so a login made
                // after the screen opened takes effect straight away.
                if (!XApp.getMyPreferences().getBoolean("isLogin", false)) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                } else {
                    ARouter.getInstance().build("/personal/MineCenterActivity").navigation();
                }
            }
        });
        ((CusToolbar) homeCustomLy).setTitle(R.string.app_name);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_common_home;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    /**
     * The lambda in loadHomeInfo reads this field when the response arrives, not when the request
     * is sent.
     */
    private BaseQuickAdapter<HomeInfo, BaseViewHolder> adapter;
    @Override
    public void initViews(Bundle savedInstanceState) {
        MqttManager.getInstance().creatConnect();

        famelayout = (FrameLayout) findViewById(R.id.frame_layout);
        //手动创建ViewPager
        viewPager = new ViewPager(this);
        //viewPager设置白色背景和3dp圆角
        viewPager.setBackgroundResource(R.drawable.corners_white_3dp);
        // Height is two thirds of the width, a 3:2 box. For example, a 1080 px wide screen at
        // density 3 gives a 30 px margin, a width of 1080 - 60 = 1020 px and a height of 680 px.
        int margin = DensityUtil.dp2px(this,10);
        int width = DensityUtil.getScreenWidth(this) - 2*margin;
        FrameLayout.LayoutParams viewPagerParams = new FrameLayout.LayoutParams(width,(int)(width/3f*2));
        viewPagerParams.leftMargin = margin;
        viewPagerParams.rightMargin = margin;
        viewPagerParams.topMargin = margin;
        viewPagerParams.bottomMargin = margin;
        famelayout.addView(viewPager,viewPagerParams);

        // Added after the pager, so the frame layout draws the 40dp dot strip over the bottom
        // center of the pager.
        magicIndicator = new MagicIndicator(this);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,DensityUtil.dp2px(this,40));
        indicatorParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        famelayout.addView(magicIndicator,indicatorParams);
        // The pager's pages come later from loadAdvInfo through setAdvInfos.
        advPagerAdapter = new AdvPagerAdapter();
        viewPager.setAdapter(advPagerAdapter);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.business_recycler);
        // The column count of 4 has to match the count given to BusinessDecoration below.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);

        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        recyclerView.setLayoutManager(layoutManager);
        loadHomeInfo();
        // Pay types are requested only for a logged-in user.
        if (XApp.getMyPreferences().getBoolean("isLogin", false)) {
            getPayType();
        }
        adapter = new BaseQuickAdapter<HomeInfo, BaseViewHolder>(R.layout.home_item) {

            @Override
            protected void convert(BaseViewHolder helper, HomeInfo item) {
                ImageView imageView = (ImageView) helper.getView(R.id.icon_iv);

                // Each icon is center-cropped, cut to a circle, and cached on disk in every form
                // Glide stores.
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .transform(new GlideCircleTransform())
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                // The item's icon value is used as a path appended to a fixed base address.
                Glide.with(imageView.getContext())
                        .load("https://cdn.example/" + item.getIcon())
                        .apply(options).into(imageView);
                helper.setText(R.id.select_tv, item.getLabel());
            }
        };

        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new BusinessDecoration(this, 4));
        final HomeActivity context = this;
        // The lambda's adapter parameter hides the field; the clicked item is read from the
        // adapter that raised the event.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            if (!XApp.getMyPreferences().getBoolean("isLogin", false)) {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            } else {
                HomeInfo item = (HomeInfo) adapter.getData().get(position);
                String servicer = item.getValue();
                // A blank value does nothing. A value matching none of the cases below also falls
                // through without opening any screen.
                if (StringUtils.isBlank(servicer)) {
                    return;
                }
                if (servicer.equals("special")) {//专车
                    ARouter.getInstance().build("/zhuanche/ZhuancheActivity").navigation();
                } else if (servicer.equals("cityline")) {//城际
                    ARouter.getInstance().build("/cityline/CitylineMainActivity").navigation();
                } else if (servicer.equals("taxi")) {//出租车
                    ARouter.getInstance().build("/taxi/TaxiActivity").navigation();
                } else if (servicer.equals("chartered")) {//包车
                    ARouter.getInstance().build("/baoche/CreateOrderActivity").navigation();
                } else if (servicer.equals("country")) {//汽车
                    ARouter.getInstance().build("/bus/QueryLineActivity").navigation();
                } else if (servicer.equals("rental")) {//租车
                    ARouter.getInstance().build("/rental/CreateOrderActivity").navigation();
                } else if (servicer.equals("custom")) {//定制
                    ARouter.getInstance().build("/dzbus/DzBusActivity").navigation();
                } else if (servicer.equals("carpool")) {//拼车
                    ARouter.getInstance().build("/pinche/PincheMainActivity").navigation();
                } else if (servicer.equals("airline")) {//飞机
                    ARouter.getInstance().build("/airline/MainActivity").navigation();
                }
            }
        });
    }

    private void getPayType() {
        // The request runs on the io scheduler and its result is delivered on the main thread. The
        // subscription is added to mRxManager with the others.
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .getPayType()
                .map(new HttpResultFunc2())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        mRxManager.add(observable.subscribe(new MySubscriber<>(this, true, true, new HaveErrSubscriberListener<PayType>() {
            @Override
            public void onNext(PayType payType) {
                // Each flag is stored under its own key. apply() writes to disk in the background,
                // so the call does not block the UI thread.
                SharedPreferences.Editor preferencesEditor = XApp.getPreferencesEditor();
                preferencesEditor.putBoolean("SP_PAY_ZFB", payType.aliPay);
                preferencesEditor.putBoolean("SP_PAY_WX", payType.weChat);
                preferencesEditor.putBoolean("SP_PAY_BALANCE", payType.balance);
                preferencesEditor.apply();
            }

            @Override
            public void onError(int errCode) {

            }
        })));
    }

    /**
     * Time of the last back press that showed the toast. It starts at 0, so the first press always
     * shows the toast instead of leaving.
     */
    private long currentMills;

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms leaves the screen. For example, presses at t and t+1500
        // exit, while a second press at t+2500 shows the toast again and starts a new window.
        if (System.currentTimeMillis() - currentMills < 2000) {
            super.onBackPressed();
        } else {
            ToastUtil.showMessage(this, "再次点击退出APP");
            currentMills = System.currentTimeMillis();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading here also restarts the rotation that onStop cancelled.
        loadAdvInfo();
    }

    /**
     * 业务布局
     */
    public void loadHomeInfo() {
        // The company id is sent as its decimal string: UTF-8 bytes, encrypted with the embedded
        // public key, then Base64 encoded. If encoding or encryption throws, the exception is
        // caught here and no request is made.
        long companyId = EmUtil.getCompanyId();
        try {
            String encryptStr = Base64Utils.encode(RsaUtils.
                    encryptByPublicKey(String.valueOf(companyId).getBytes("UTF-8"),
                            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCaYfJgPjUXWXoifblGGZSFPsP1JYe758iLuRYUNS06MyAwuM+nlM6lC5QbnCOkj5khslbcMvT0+MtoSpe+neGI+oEKU/p203ENqD+I2PxjfTu7AZc+C2Ccw48PlTNVqH/juyhg4Cch7eETPclCdR4XPqO5lI9voDgjvTR/FhJXwIDAQAB"));
            Observable observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                    .getHomeInfo(encryptStr)
                    .map(new HttpResultFunc2<>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());

            // The returned list replaces all of the grid's data.
            mRxManager.add(observable.subscribe(new MySubscriber(this, false, false, (SubscriberOnNextListener<List<HomeInfo>>) homeInfos -> adapter.setNewData(homeInfos))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 轮播广告
     */
    public void loadAdvInfo() {
        // The company id is encrypted and encoded the same way as in loadHomeInfo.
        long companyId = EmUtil.getCompanyId();
        try {
            String encryptStr = Base64Utils.encode(RsaUtils.
                    encryptByPublicKey(String.valueOf(companyId).getBytes("UTF-8"),
                            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCaYfJgPjUXWXoifblGGZSFPsP1JYe758iLuRYUNS06MyAwuM+nlM6lC5QbnCOkj5khslbcMvT0+MtoSpe+neGI+oEKU/p203ENqD+I2PxjfTu7AZc+C2Ccw48PlTNVqH/juyhg4Cch7eETPclCdR4XPqO5lI9voDgjvTR/FhJXwIDAQAB"));
            Observable observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                    .getAdvInfo(encryptStr)
                    .map(new HttpResultFunc2<>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());

            mRxManager.add(observable.subscribe(new MySubscriber(this, false, false, (SubscriberOnNextListener<List<AdvInfo>>) advInfos -> {
                // A null or empty reply becomes a single local entry marked "local_image" with an
                // empty link. With one page the timer tick does nothing, because it needs a count
                // above 1.
                if (advInfos == null || advInfos.size() == 0){
                    //没有轮播图的时候来个本地的
                    List<AdvInfo> list = new ArrayList<>();
                    AdvInfo localInfo = new AdvInfo();
                    localInfo.advertisementImg = "local_image";
                    localInfo.urlAddress = "";
                    localInfo.sort = 1;
                    list.add(localInfo);
                    advPagerAdapter.setAdvInfos(list);
                    initIndicator(list.size());
                    lunBo();
                    return;
                }
                // Sorted by AdvInfo's natural order before being handed to the adapter, so the
                // pages and the dot count come from the same list.
                Collections.sort(advInfos);
                advPagerAdapter.setAdvInfos(advInfos);
                initIndicator(advInfos.size());
                lunBo();
            })));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new navigator is made on each call, so the number of dots always equals the current page
     * count.
     */
    private void initIndicator(int pageCount) {
        CircleNavigator circleNavigator = new CircleNavigator(this);
        circleNavigator.setCircleCount(pageCount);
        circleNavigator.setCircleColor(Color.WHITE);
        magicIndicator.setNavigator(circleNavigator);
        // The new navigator starts on the first dot. The bind keeps the dots following later page
        // changes; the listener of an earlier bind is removed first.
        magicIndicator.onPageSelected(0);
        // This removes every page-change listener on the pager, not only the one from an earlier
        // bind.
        viewPager.clearOnPageChangeListeners();
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    Timer timer;
    TimerTask timerTask;

    /**
     * The old timer is cancelled first, so repeated advert loads never leave more than one timer
     * moving the pager.
     */
    private void lunBo(){
        cancelTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, so the page change is posted to
                // the UI thread, where views must be changed.
                HomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int currentItem = viewPager.getCurrentItem();
                        if (advPagerAdapter.getCount() > 1){
                            // The index wraps to 0 after the last page. With 3 pages it goes 0→1,
                            // 1→2, 2→0. The jump back to 0 is not animated, so the pager does not
                            // visibly scroll back across every page.
                            int nextItem = currentItem < advPagerAdapter.getCount() - 1 ? (currentItem + 1) : 0;
                            if(nextItem != 0){
                                viewPager.setCurrentItem(nextItem,true);
                            }else {
                                viewPager.setCurrentItem(nextItem,false);
                            }
                        }
                    }
                });
            }
        };
        // The first move comes 3000 ms after scheduling and then every 3000 ms after that.
        timer.schedule(timerTask,3000,3000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Rotation stops while the screen is not visible. onResume reloads the adverts, which
        // schedules a fresh timer.
        cancelTimer();
    }

    /**
     * A cancelled Timer cannot schedule again, so both fields are cleared and lunBo builds new
     * ones. The null checks let this run safely before any timer exists or twice in a row.
     */
    private void cancelTimer(){
        if (timer != null){
            timer.cancel();
            timer = null;
        }
        if (timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
    }

}
