package com.evterel.component.utils;

import android.content.Context;
import android.content.Intent;

import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.push.MqttManager;
import com.google.gson.Gson;

import java.security.SecureRandom;

/**
 * Values the app keeps in its preferences: the logged-in passenger, the last location and the
 * company.
 */
public class EmUtil {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The passenger id, which login stores under "driverId"; 0 when nobody has logged in.
     */
    public static long getPasId() {
        return XApp.getMyPreferences().getLong("driverId", 0);
    }

    /**
     * The last fix LocReceiver stored; without one, a location whose poiName is "未知" and whose
     * other strings are empty.
     */
    public static EmLoc getLastLoc() {
        String json = XApp.getMyPreferences().getString("last_loc", null);
        if (StringUtils.isNotBlank(json)) {
            return new Gson().fromJson(json, EmLoc.class);
        }
        EmLoc loc = new EmLoc();
        loc.address = "";
        loc.city = "";
        loc.poiName = "未知";
        loc.adCode = "";
        loc.cityCode = "";
        return loc;
    }

    /**
     * The company stored by the splash screen, or null before one is stored.
     */
    public static CompanyInfo getCompanyInfo() {
        String json = XApp.getMyPreferences().getString("SP_COMPANY_INFO", null);
        if (StringUtils.isBlank(json)) {
            return null;
        }
        return new Gson().fromJson(json, CompanyInfo.class);
    }

    /**
     * The stored company's id, or 0 before one is stored.
     */
    public static long getCompanyId() {
        CompanyInfo companyInfo = getCompanyInfo();
        return companyInfo == null ? 0 : companyInfo.id;
    }

    public static String getAppKey() {
        return Config.APP_KEY;
    }

    /**
     * Random letters and digits, e.g. a 16-character AES key.
     */
    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Signs the passenger out: removes what login stored, ends the push connection and starts
     * the app afresh from its launcher screen, replacing every open screen.
     */
    public static void employLogout(Context context) {
        XApp.getPreferencesEditor()
                .remove("driverId")
                .remove("sp_token")
                .remove("passenger_name")
                .remove("passenger_phone")
                .putBoolean("isLogin", false)
                .apply();
        MqttManager.release();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
