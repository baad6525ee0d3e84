/*
 * Splash screen that gates startup. With no network it only offers to close. Otherwise it makes
 * sure four runtime permissions are held, then asks the presenter to check for updates, which
 * leads on to location and a company lookup. Location fixes arrive through receiveLoc while the
 * activity is started and are passed on to the presenter. The presenter closes the activity
 * through actFinish once a company is chosen.
 */
package com.evterel.common.mvp;

import android.Manifest;
import android.os.Bundle;
import android.view.WindowManager;

import com.evterel.common.R;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.loc.LocObserver;
import com.evterel.component.loc.LocReceiver;
import com.evterel.component.permission.RxPermissions;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.NetUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.MsgDialog;

/**
 * 引导页
 */
public class SplashActivity extends RxBaseActivity implements SplashContract.View, LocObserver {

    RxPermissions rxPermissions;
    SplashContract.Presenter presenter;

    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }

    @Override
    public void actFinish() {
        finish();
    }

    @Override
    public int getLayoutId() {
        // Sets fullscreen window flags as a side effect before handing back the layout id.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.activity_common_splash;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        rxPermissions = new RxPermissions(this);
        presenter = new SplashPresenter(this, this);

        // A state of -1 is taken as no connection; the dialog cannot be cancelled and its only
        // button finishes the activity, so startup stops here.
        if (NetUtil.getNetWorkState(this) == -1) {
            new MsgDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("无网络连接，请稍后再试")
                    .setPositiveButton("了解", this::finish)
                    .create()
                    .setCancelable(false)
                    .show();
        } else {
            // True if any one of the four permissions is missing, in which case an explanation is
            // shown and its button starts the request; when all four are granted, the update check
            // starts at once.
            boolean flag = !rxPermissions.isGranted(Manifest.permission.READ_PHONE_STATE) ||
                    !rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    !rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION) ||
                    !rxPermissions.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (flag) {
                String msg = "app将获取以下权限:\n" +
                        "\t1.位置权限用于提供定位服务\n" +
                        "\t2.读取手机状态权限用于获取设备信息\n" +
                        "\t3.外部存储读写权限用于存储一些文件";

                new MsgDialog.Builder(this)
                        .setTitle("权限说明")
                        .setMessage(msg)
                        .setPositiveButton("确定", this::checkPermission)
                        .create()
                        .setCancelable(false)
                        .show();
            } else {
                presenter.checkUpdate();
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and removing in onStop means fixes are only handled while the splash is
        // visible.
        LocReceiver.getInstance().addObserver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocReceiver.getInstance().deleteObserver(this);
    }

    @Override
    public void checkPermission() {
        rxPermissions
                .request(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    // Anything other than granted shows a toast and finishes, so neither the
                    // update check nor location is started.
                    if (granted) {
                        presenter.checkUpdate();
                    } else {
                        ToastUtil.showMessage(this, "未能获得必要权限，即将退出");
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void receiveLoc(EmLoc emLoc) {
        // Every fix is forwarded, and the presenter ignores them while a company request is out
        // or once one has succeeded.
        presenter.loadCompany(emLoc.latitude, emLoc.longitude, emLoc.adCode, emLoc.cityCode);
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

}
