package com.evterel.component.utils;

/**
 * Answers of RxBaseActivity.requestPermission.
 */
public class PermissionUtil {

    public interface PermissionCallBack {
        /**
         * Every permission asked for is granted.
         */
        void onGranted(int requestCode);

        /**
         * At least one was refused.
         */
        void onDenied(int requestCode);

        /**
         * The user refused these before; the screen may explain why it needs them before asking
         * again.
         */
        void showRationale(String[] shouldShowPermissions, int requestCode);
    }
}
