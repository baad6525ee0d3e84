/*
 * Reads the IMEI and IMSI from the telephony service and the IPv4 address from the Wi-Fi service.
 * A missing service, a null value or a SecurityException gives "" instead. getIMEI and getIMSI
 * both get the service through the telephonyManager helper.
 */
package com.evterel.component.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Device identifiers; each is "" when the device withholds it.
 */
public class MobileInfoUtil {

    /**
     * The lint suppressions only silence build warnings; at run time a missing permission shows up
     * as the SecurityException caught below.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager manager = telephonyManager(context);
            String imei = manager == null ? null : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMSI(Context context) {
        try {
            TelephonyManager manager = telephonyManager(context);
            String imsi = manager == null ? null : manager.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The Wi-Fi IPv4 address in dotted form, or "" when not on Wi-Fi.
     */
    public static String getLocalIpAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            // An address of 0 means no IPv4 address is assigned, and it is reported as "".
            if (info == null || info.getIpAddress() == 0) {
                return "";
            }
            int ip = info.getIpAddress();
            // WifiInfo gives the address in little-endian order.
            return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * May return null; both callers check for that before using it.
     */
    private static TelephonyManager telephonyManager(Context context) {
        return (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }
}
