package com.evterel.component.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Version check, started by the constructor. The app names no update endpoint, so the check
 * finds no newer version and reports onNoVersion() on the main thread.
 */
public class UpdateHelper {

    public UpdateHelper(Context context, OnNextListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onNoVersion);
    }

    public interface OnNextListener {
        /**
         * An update flow has finished or was skipped.
         */
        void onNext();

        /**
         * There is no newer version.
         */
        void onNoVersion();
    }
}
