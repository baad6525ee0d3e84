/*
 * Implements the empty Presenter interface and keeps the Context and View it is given;
 * UsualPositionActivity builds it in initViews.
 */
package com.quanora.zhuanche.mvp.usualposition;

import android.content.Context;

public class UsualPositionPresenter implements UsualPositionContract.Presenter {

    private Context context;
    private UsualPositionContract.View view;

    public UsualPositionPresenter(Context context,UsualPositionContract.View view){
        this.context = context;
        this.view = view;
    }
}
