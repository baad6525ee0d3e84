package com.evterel.component.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.evterel.component.app.ActManager;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: sets the layout, then initViews(), then initToolBar() (which may read what
 * initViews set, e.g. BanciInfoActivity's stations). Subscriptions
 * added to mRxManager end when the screen is destroyed. Each screen is on ActManager's stack from
 * create to destroy.
 */
public abstract class RxBaseActivity extends AppCompatActivity {

    protected RxManager mRxManager;

    /**
     * The caller of the permission request that waits for the user's answer.
     */
    private PermissionUtil.PermissionCallBack permissionCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActManager.getInstance().addActivity(this);
        // 0 means the screen has no layout of its own.
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        mRxManager = new RxManager();
        initViews(savedInstanceState);
        initToolBar();
    }

    @Override
    protected void onDestroy() {
        mRxManager.clear();
        ActManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public abstract int getLayoutId();

    public abstract void initViews(Bundle savedInstanceState);

    public abstract boolean isEnableSwipe();

    /**
     * Screens with a CusToolbar set it up here.
     */
    public void initToolBar() {
    }

    /**
     * Screens with a list may set it up here; they call it themselves.
     */
    public void initRecyclerView() {
    }

    /**
     * Asks the user for the permissions not granted yet. When all are granted already the answer
     * comes at once; when the user refused some before, callBack.showRationale gets them (the
     * caller asks again through ActivityCompat.requestPermissions); otherwise the system asks, and
     * the answer comes from onRequestPermissionsResult.
     */
    public void requestPermission(PermissionUtil.PermissionCallBack callBack, int requestCode,
                                  String... permissions) {
        List<String> missing = new ArrayList<>();
        List<String> refusedBefore = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    refusedBefore.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            callBack.onGranted(requestCode);
            return;
        }
        permissionCallBack = callBack;
        if (!refusedBefore.isEmpty()) {
            callBack.showRationale(refusedBefore.toArray(new String[0]), requestCode);
            return;
        }
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.PermissionCallBack callBack = permissionCallBack;
        if (callBack == null) {
            return;
        }
        permissionCallBack = null;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callBack.onGranted(requestCode);
        } else {
            callBack.onDenied(requestCode);
        }
    }
}
