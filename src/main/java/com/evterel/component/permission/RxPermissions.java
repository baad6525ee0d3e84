/*
 * Wraps runtime permission requests in an rx Observable. The constructor finds or adds a headless
 * PermissionsFragment under a fixed tag. request() checks the grants and, when some are missing,
 * hands the array and a callback to the fragment. The fragment runs the callback once the system
 * reports the answer. The callback checks every permission again rather than reading grantResults.
 */
package com.evterel.component.permission;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import rx.Emitter;
import rx.Observable;

/**
 * Runtime permissions as an Observable. The system dialog is asked for through a headless
 * fragment, which receives the answer.
 */
public class RxPermissions {

    private static final String TAG = "RxPermissionsFragment";

    private final FragmentActivity activity;
    private final PermissionsFragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Looking the fragment up by tag keeps one helper per activity even when several
        // RxPermissions are created for it.
        PermissionsFragment found = (PermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        if (found == null) {
            found = new PermissionsFragment();
            // commitNow attaches the fragment at once, so a request made right after construction
            // can call requestPermissions on it.
            fragmentManager.beginTransaction().add(found, TAG).commitNow();
        }
        fragment = found;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permissions not yet granted when subscribed to; emits once: true only if all
     * of them are granted afterwards.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(emitter -> {
            if (allGranted(permissions)) {
                emitter.onNext(true);
                emitter.onCompleted();
            } else {
                // Nothing is emitted until the fragment runs this callback; if no answer ever
                // arrives, the Observable does not complete.
                fragment.request(permissions, () -> {
                    // With two permissions where one is denied, allGranted returns false and false
                    // is emitted.
                    emitter.onNext(allGranted(permissions));
                    emitter.onCompleted();
                });
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    /**
     * An empty array passes the loop untouched, so request() emits true without asking.
     */
    private boolean allGranted(String[] permissions) {
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Public and static so the system can recreate it.
     */
    public static class PermissionsFragment extends Fragment {

        private static final int REQUEST_CODE = 42;

        /**
         * Only one pending callback is held; a second request before the answer replaces it, and
         * only the later subscriber is told.
         */
        private Runnable onAnswer;

        void request(String[] permissions, Runnable onAnswer) {
            this.onAnswer = onAnswer;
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || onAnswer == null) {
                return;
            }
            // Cleared before running, so a repeated result delivery cannot run the same callback
            // twice.
            Runnable answer = onAnswer;
            onAnswer = null;
            answer.run();
        }
    }
}
