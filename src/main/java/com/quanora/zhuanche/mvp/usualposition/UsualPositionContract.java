/*
 * Empty View and Presenter interfaces that link the place-picker screen and its presenter.
 */
package com.quanora.zhuanche.mvp.usualposition;

public class UsualPositionContract {

    interface View{

    }

    interface Presenter{

    }
}
