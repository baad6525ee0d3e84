/*
 * Runs the screen for one carpool order: a map on top and a bottom fragment panel, started with
 * the order as JSON in the "pincheOrder" extra. initViews parses that order, clears the
 * notification whose id is the order id, and builds a FlowPresenter around the map and order. The
 * presenter then pushes fresh orders back through showOrder, which updates the bottom fragment and
 * toolbar title and opens the evaluation screen when the order turns finished. The panel reaches
 * back through an ActFragmentBridge for location refresh and cancellation. Lifecycle callbacks are
 * forwarded to both the map view and the presenter.
 */
package com.garvoza.pinche.mvp.pinche;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.amap.api.maps.MapView;
import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.EvaActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.widget.CusToolbar;
import com.google.gson.Gson;
import com.garvoza.pinche.R;
import com.garvoza.pinche.entity.PincheOrder;
import com.garvoza.pinche.mvp.ActFragmentBridge;
import com.garvoza.pinche.mvp.RunningFragment;

/**
 * 拼车流程 activity
 */

@Route(path = "/pinche/PincheActivity")
public class FlowActivity extends RxBaseActivity implements FlowContract.View {

    /**
     * Assigned in initToolBar, or looked up lazily in setTitle if a title is set first.
     */
    CusToolbar toolbar;
    MapView mapView;
    FrameLayout fragmentFrame;

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }

    @Override
    public void showOrder(PincheOrder pincheOrder) {
        // The first order creates the RunningFragment, gives it the bridge and shows it; later
        // calls only hand it the new order.
        if (runningFragment == null) {
            runningFragment = new RunningFragment();
            runningFragment.setBridge(bridge);
            switchFragment(runningFragment);
        }
        runningFragment.setPincheOrder(pincheOrder);

        setTitle(pincheOrder);

        //已完成拼车 进行评价
        if (this.pincheOrder != null && pincheOrder.status == PincheOrder.PINCHE_STATUS_FINISH
                && this.pincheOrder.status != pincheOrder.status) {
            // this.pincheOrder already holds the order parsed from the intent, so the first call
            // compares against it. For example, an intent order in RUNNING followed by a FINISH
            // order opens evaluation once, and a second FINISH order does not.
            Intent intent = new Intent(this, EvaActivity.class);
            intent.putExtra("orderId", pincheOrder.orderId);
            intent.putExtra("driverPhoto", pincheOrder.driverPhoto);
            intent.putExtra("driverName", pincheOrder.driverNickName);
            startActivity(intent);
        }

        // Kept so the next call can detect a status change and so the bridge's cancelOrder uses
        // the latest order id.
        this.pincheOrder = pincheOrder;
    }

    @Override
    public void initToolBar() {
        toolbar = findViewById(R.id.cus_toolbar);
        // Tapping share calls the presenter, which exists only after initViews has run.
        toolbar.setLeftBack(view -> finish());
        toolbar.setRightText("行程分享", (view) -> presenter.shareTravel());
    }

    @Override
    public void setTitle(PincheOrder order) {
        // setTitle can run before initToolBar, so the toolbar is found here if still unset.
        if (toolbar == null) {
            toolbar = findViewById(R.id.cus_toolbar);
        }

        // NEW and ASSIGN share one title, as do START and ARRIVED; a status not listed leaves the
        // current title unchanged.
        if (order.status == PincheOrder.PINCHE_STATUS_PAY) {
            toolbar.setTitle("未支付");
        } else if (order.status == PincheOrder.PINCHE_STATUS_NEW) {
            toolbar.setTitle("行程未开始");
        } else if (order.status == PincheOrder.PINCHE_STATUS_ASSIGN) {
            toolbar.setTitle("行程未开始");
        } else if (order.status == PincheOrder.PINCHE_STATUS_START) {
            toolbar.setTitle("等待上车");
        } else if (order.status == PincheOrder.PINCHE_STATUS_ARRIVED) {
            toolbar.setTitle("等待上车");
        } else if (order.status == PincheOrder.PINCHE_STATUS_RUNNING) {
            toolbar.setTitle("行程中");
        } else if (order.status == PincheOrder.PINCHE_STATUS_FINISH) {
            toolbar.setTitle("已到达");
        } else if (order.status == PincheOrder.PINCHE_STATUS_REVIEW) {
            toolbar.setTitle("已结束");
        } else if (order.status == PincheOrder.PINCHE_STATUS_SKIP) {//忽略拼车
            toolbar.setTitle("已跳过");
        } else if (order.status == PincheOrder.PINCHE_STATUS_CANCEL) {
            toolbar.setTitle("已取消");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pinche_flow;
    }

    FlowPresenter presenter;

    @Override
    public void initViews(Bundle bundle) {
        // Keeps the display awake while the trip screen is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mapView = findViewById(R.id.map_view);
        fragmentFrame = findViewById(R.id.bottom_control_fragment);

        // The map view must receive onCreate before getMap is handed to the presenter below.
        mapView.onCreate(bundle);

        // The bridge reads the pincheOrder field when called, not when created, so it always sees
        // the order last stored by showOrder.
        bridge = new ActFragmentBridge() {
            @Override
            public void locRefresh() {
                presenter.locRefresh();
            }

            @Override
            public void cancelOrder() {
                Intent intent = new Intent(FlowActivity.this, CancelActivity.class);
                intent.putExtra("orderId", pincheOrder.orderId);
                intent.putExtra("orderType", "carpool");

                // Request code 1014 is matched in onActivityResult to close this screen after a
                // confirmed cancel.
                startActivityForResult(intent, 1014);
            }
        };

        String pincheOrderStr = getIntent().getStringExtra("pincheOrder");
        // Every backslash and newline is stripped before Gson parses the JSON. The extra is
        // required: a missing one leaves pincheOrderStr null and replaceAll throws.
        pincheOrder = new Gson().fromJson(pincheOrderStr.replaceAll("\\\\", "").replaceAll("\n", ""), PincheOrder.class);

        NotificationManager notificationManager = (NotificationManager) XApp.getInstance()
                .getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The long order id is narrowed to an int to match the notification id, so ids past
            // the int range keep only their low 32 bits.
            notificationManager.cancel((int) pincheOrder.orderId);
        }

        // The presenter is created only here, so onStart, onResume, onPause and onStop need
        // initViews to have run first.
        presenter = new FlowPresenter(this, this, mapView.getMap(), pincheOrder);
        presenter.initMap();
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        presenter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * The fragment currently shown in the bottom frame.
     */
    Fragment currentFragment;

    RunningFragment runningFragment;
    PincheOrder pincheOrder;
    private ActFragmentBridge bridge;

    @Override
    public void switchFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Switching to the fragment already shown does nothing, and the begun transaction is never
        // committed.
        if (currentFragment == fragment) {
            return;
        }

        // A fragment that is not yet added goes in on top of the hidden current one, tagged with
        // its class name; an added one is simply shown again.
        if (!fragment.isAdded()) {    // 先判断是否被add过
            if (currentFragment != null) {
                transaction.hide(currentFragment); // 隐藏当前的fragment
            }
            transaction.add(R.id.bottom_control_fragment, fragment, fragment.getClass().getName()); // add下一个到Activity中
        } else {
            transaction.hide(currentFragment).show(fragment); // 隐藏当前的fragment，显示下一个
        }
        currentFragment = fragment;
        // commit schedules the change, so the swap happens on a later main-thread pass.
        transaction.commit();
    }

    @Override
    public void onCancelOrderSuc() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage("当前订单已取消")
                .setPositiveButton("确定", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    finish();
                })
                .create();
        // Outside touches cannot dismiss the dialog, so only the button closes it and finishes the
        // activity.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the cancel screen closes this activity; any other request or
        // result is ignored.
        if (resultCode == RESULT_OK && requestCode == 1014) {
            finish();
        }
    }
}
