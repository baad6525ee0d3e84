package com.evterel.component.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.evterel.component.R;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;

import rx.Subscriber;

/**
 * Passes results to a listener. With showLoading, a loading dialog is shown over the activity
 * until the request ends; when cancelable, cancelling the dialog unsubscribes. Errors are shown
 * as a toast and, for a HaveErrSubscriberListener, reported with their code (-1 when the request
 * itself failed).
 */
public class MySubscriber<T> extends Subscriber<T> {

    private static final String TAG = "MySubscriber";

    private final Context context;
    private final boolean showLoading;
    private final boolean cancelable;
    private final SubscriberOnNextListener<T> listener;

    private ProgressDialog loadingDialog;

    public MySubscriber(Context context, boolean showLoading, boolean cancelable,
                        SubscriberOnNextListener<T> listener) {
        this.context = context;
        this.showLoading = showLoading;
        this.cancelable = cancelable;
        this.listener = listener;
    }

    @Override
    public void onStart() {
        if (showLoading && context instanceof Activity && !((Activity) context).isFinishing()) {
            // A request may start off the main thread (a timer's task); the dialog needs the main one.
            ((Activity) context).runOnUiThread(this::showLoading);
        }
    }

    private void showLoading() {
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(context.getString(R.string.core_loading));
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(false);
        if (cancelable) {
            loadingDialog.setOnCancelListener(dialog -> {
                if (!isUnsubscribed()) {
                    unsubscribe();
                }
            });
        }
        loadingDialog.show();
    }

    @Override
    public void onCompleted() {
        dismissLoading();
    }

    @Override
    public void onError(Throwable e) {
        dismissLoading();

        int code;
        String msg;
        if (e instanceof ApiException) {
            code = ((ApiException) e).getCode();
            msg = e.getMessage();
        } else {
            code = -1;
            msg = context.getString(R.string.core_network_err);
        }
        Log.e(TAG, "request failed: " + e);
        if (StringUtils.isNotBlank(msg)) {
            ToastUtil.showMessage(context, msg);
        }
        if (listener instanceof HaveErrSubscriberListener) {
            ((HaveErrSubscriberListener<T>) listener).onError(code);
        }
    }

    @Override
    public void onNext(T t) {
        if (listener != null) {
            listener.onNext(t);
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }
}
