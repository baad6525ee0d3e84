package com.evterel.component.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evterel.component.app.ActManager;
import com.evterel.component.rxmvp.RxManager;

/**
 * Base of every screen: sets the layout, then initToolBar(), then initViews(). Subscriptions
 * added to mRxManager end when the screen is destroyed. Each screen is on ActManager's stack from
 * create to destroy.
 */
public abstract class RxBaseActivity extends AppCompatActivity {

    protected RxManager mRxManager;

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
        initToolBar();
        initViews(savedInstanceState);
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
}
