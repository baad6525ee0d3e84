/*
 * Shows one bus order's trip on a map with a bottom fragment panel, and keeps the toolbar title in
 * step with the order status. initViews parses the order from the launching intent. It then builds
 * a bridge that the bottom RunningFragment uses to call back, and creates the FlowPresenter on the
 * map. The presenter then pushes fresh orders in through showOrder, while lifecycle callbacks are
 * forwarded to both the MapView and the presenter. Cancelling hands off to CancelActivity, and a
 * confirmed result closes this screen.
 */
package com.garvoza.dzbus.mvp.dzbus;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.entity.BusOrder;
import com.garvoza.dzbus.mvp.ActFragmentBridge;
import com.garvoza.dzbus.mvp.RunningFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opened through ARouter by this path; the caller must supply the order as a JSON string extra
 * named busOrder, or initViews cannot build the presenter.
 */
@Route(path = "/dzbus/BusActivity")
public class FlowActivity extends RxBaseActivity implements FlowContract.View {

    /**
     * Created in initViews after the order is parsed, so every lifecycle callback that uses it
     * assumes initViews has run.
     */
    FlowPresenter presenter;

    MapView mapView;
    FrameLayout fragmentFrame;

    /**
     * Last order seen, first from the intent and then from each showOrder call; compared against
     * new orders to spot status changes and read by the bridge when cancelling.
     */
    BusOrder busOrder;

    CusToolbar toolbar;

    RunningFragment runningFragment;

    /**
     * Fragment currently shown in the bottom frame, kept by switchFragment to hide it on the next
     * switch.
     */
    Fragment currentFragment;

    private ActFragmentBridge bridge;

    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }

    @Override
    public void showOrder(BusOrder busOrder) {
        // The running panel is created and wired to the bridge only on the first call; later calls
        // just feed it the new order.
        if (runningFragment == null) {
            runningFragment = new RunningFragment();
            runningFragment.setBridge(bridge);
            switchFragment(runningFragment);
        }
        runningFragment.setBusOrder(busOrder);

        setTitle(busOrder);

        // Opens the evaluation screen only on a transition into FINISH: a stored RUNNING order
        // followed by a FINISH one opens it once, and a second FINISH update does not, because the
        // statuses then match.
        if (this.busOrder != null && busOrder.status == BusOrder.CITY_COUNTRY_STATUS_FINISH
                && this.busOrder.status != busOrder.status) {
            Intent intent = new Intent(FlowActivity.this, EvaActivity.class);
            intent.putExtra("orderId", busOrder.orderId);
            intent.putExtra("driverPhoto", busOrder.driverPhoto);
            intent.putExtra("driverName", busOrder.driverNickName);
            startActivity(intent);
        }

        // Stored last so the comparison above sees the previous status.
        this.busOrder = busOrder;
    }

    @Override
    public void initToolBar() {
        toolbar = findViewById(R.id.cus_toolbar);
        toolbar.setLeftBack(view -> finish());
        toolbar.setRightText("行程分享", view -> {
            presenter.shareTravel();
        });
    }

    @Override
    public void setTitle(BusOrder busOrder) {
        // Looks the toolbar up here if the field is still unset, so a title can be set regardless
        // of whether initToolBar has run; statuses not matched below leave the title as it was.
        if (toolbar == null) {
            toolbar = findViewById(R.id.cus_toolbar);
        }

        if (busOrder.status == BusOrder.CITY_COUNTRY_STATUS_PAY) {
            toolbar.setTitle("未支付");
        } else if (busOrder.status == BusOrder.CITY_COUNTRY_STATUS_NEW) {
            toolbar.setTitle("行程未开始");
        } else if (busOrder.status == BusOrder.CITY_COUNTRY_STATUS_COMING) {
            toolbar.setTitle("等待上车");
        } else if (busOrder.status == BusOrder.CITY_COUNTRY_STATUS_ARRIVED) {
            toolbar.setTitle("等待上车");
        } else if (busOrder.status == BusOrder.CITY_COUNTRY_STATUS_RUNNING) {
            toolbar.setTitle("行程中");
        } else if (busOrder.status == BusOrder.CITY_COUNTRY_STATUS_FINISH) {
            toolbar.setTitle("已到达");
        } else if (busOrder.status == BusOrder.CITY_COUNTRY_STATUS_REVIEW) {
            toolbar.setTitle("已结束");
        } else if (busOrder.status == BusOrder.CITY_COUNTRY_STATUS_INVALID) {
            toolbar.setTitle("已跳过");
        } else if (busOrder.status == BusOrder.CITY_COUNTRY_STATUS_CANCEL) {
            toolbar.setTitle("已取消");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dzbus_flow;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        // Keeps the display awake for the whole time the trip screen is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mapView = findViewById(R.id.map_view);
        fragmentFrame = findViewById(R.id.bottom_control_fragment);

        // The map view must receive onCreate with the saved state before getMap is used below.
        mapView.onCreate(savedInstanceState);

        bridge = new ActFragmentBridge() {
            @Override
            public void locRefresh() {
                presenter.locRefresh();
            }

            @Override
            public void cancelOrder() {
                Intent intent = new Intent(FlowActivity.this, CancelActivity.class);
                intent.putExtra("orderId", busOrder.orderId);
                intent.putExtra("orderType", "carpool");
                // Request code 1014 is the one onActivityResult checks, so both must change
                // together.
                startActivityForResult(intent, 1014);
            }
        };

        // strip escape backslashes and line breaks before parsing the JSON
        String busOrderStr = getIntent().getStringExtra("busOrder");
        String regEx = "[\\\\\n]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(busOrderStr);
        // For example, an extra holding {\"orderId\":5} becomes {"orderId":5}, which Gson can
        // parse.
        busOrderStr = m.replaceAll("");
        busOrder = new Gson().fromJson(busOrderStr, BusOrder.class);
        NotificationManager notificationManager = (NotificationManager) XApp.getInstance().getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Clears any notification posted under this order's id, narrowed to int.
            notificationManager.cancel((int) busOrder.orderId);
        }

        // Built only after busOrder and the map exist, since both are handed to the presenter.
        presenter = new FlowPresenter(this, this, mapView.getMap(), busOrder);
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
        // Releases the map view's resources along with the activity.
        mapView.onDestroy();
    }

    @Override
    public void switchFragment(Fragment fragmentTo) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Switching to the fragment already shown does nothing.
        if (currentFragment == fragmentTo) {
            return;
        }
        if (!fragmentTo.isAdded()) {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            // First display adds the fragment into the bottom frame, tagged by its class name,
            // after hiding the previous one.
            transaction.add(R.id.bottom_control_fragment, fragmentTo, fragmentTo.getClass().getName());
        } else {
            transaction.hide(currentFragment).show(fragmentTo);
        }

        // Recorded before commit so the next switch hides this fragment.
        currentFragment = fragmentTo;
        transaction.commit();
    }

    @Override
    public void onCancelOrderSuc() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("当前订单已取消")
                .setPositiveButton("确定", (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    finish();
                })
                .create();
        // Only the confirm button dismisses the notice, and it always closes the screen as well.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes only when CancelActivity reports success for the cancel request; other results
        // leave the trip screen open.
        if (resultCode == RESULT_OK && requestCode == 1014) {
            finish();
        }
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
