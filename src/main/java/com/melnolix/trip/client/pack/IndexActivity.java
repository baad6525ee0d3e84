/*
 * Forwards straight to SplashActivity and finishes itself, so it does not stay on the back stack.
 * A layout is still supplied through getLayoutId.
 */
package com.melnolix.trip.client.pack;

import android.content.Intent;
import android.os.Bundle;

import com.evterel.common.mvp.SplashActivity;
import com.evterel.component.base.RxBaseActivity;

public class IndexActivity extends RxBaseActivity {
    @Override
    public void initViews(Bundle savedInstanceState) {
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_index;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
