/*
 * Reads the Wi-Fi MAC address from the system Wi-Fi service and returns it as text.
 */
package com.evterel.component.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class MacUtils {

    /**
     * The Wi-Fi MAC address as WifiManager reports it, or "" when unavailable.
     */
    public static String getMobileMAC(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // A missing service, connection info or address each gives "" rather than null.
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (SecurityException e) {
            // A SecurityException from a withheld permission also ends as "", so callers get text
            // instead of the exception.
            return "";
        }
    }
}
