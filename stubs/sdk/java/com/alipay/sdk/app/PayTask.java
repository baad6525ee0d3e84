/*
 * Billing stand-in for Alipay's app payment SDK (com.alipay.sdk.app.PayTask), answers unpaid:
 * paying needs the Alipay app or its web checkout, which can't be had. Every pay() returns the
 * result string of a payment the user left unfinished (resultStatus 6001). Only tests may switch
 * it to paid, from code among the tests (the package-visible "paid" below); the app never does.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Set only by test code (a class of the tests in this package); false in the app. */
    static boolean paid;

    public PayTask(Activity activity) {
    }

    /**
     * Blocks like the real call (callers run it off the main thread) and answers Alipay's
     * "resultStatus={..};memo={..};result={..}" string.
     */
    public String pay(String orderInfo, boolean showLoading) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
