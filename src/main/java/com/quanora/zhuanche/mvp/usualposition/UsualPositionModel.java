/*
 * Only keeps the Context passed in and has no methods.
 */
package com.quanora.zhuanche.mvp.usualposition;

import android.content.Context;

public class UsualPositionModel {

    private Context context;

    public UsualPositionModel(Context context){
        this.context = context;
    }
}
