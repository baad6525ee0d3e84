/*
 * Loads the app's startup settings into the static Config fields from the config.json asset. The
 * constructor reads the file through getFromAssets and parses it only when the text is not blank.
 * It then writes fixed server and MQTT values, copies the app keys, and sets each business flag
 * from the BUSINESS object. Code that reads Config, such as the WeChat entry activity reading
 * WX_APP_ID, sees these values only after this constructor has run.
 */
package com.melnolix.trip.client.pack.config;

import android.content.Context;

import com.evterel.component.Config;
import com.evterel.component.utils.StringUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class MainConfig {

    public MainConfig(Context context) {
        String configStr = getFromAssets(context, "config.json");
        if (StringUtils.isNotBlank(configStr)) {
            try {
                JSONObject config = new JSONObject(configStr);

                // These host and MQTT values are fixed here and are not read from the file, but
                // they are only assigned when the file was read and is non-blank.
                Config.HOST = "https://api.trip.example/";
                Config.H5_HOST = "https://h5.trip.example/";
                Config.MQTT_HOST = "tcp://ws.trip.example";
                Config.MQTT_USER_NAME = "trip_user";
                Config.MQTT_PSW = "MQTT_PASSWORD_PLACEHOLDER";

                // org.json's optString returns an empty string for a missing key, so an absent
                // APP_KEY, QQ_APP_ID or WX_APP_ID becomes "" rather than null.
                Config.APP_KEY = config.optString("APP_KEY");

                Config.QQ_APP_ID = config.optString("QQ_APP_ID");
                Config.WX_APP_ID = config.optString("WX_APP_ID");

                JSONObject business = config.optJSONObject("BUSINESS");
                // A missing or non-object BUSINESS leaves every business off.
                if (business == null) {
                    business = new JSONObject();
                }

                // optBoolean yields false for a missing key, and also accepts the string "true" or
                // "false" in place of a JSON boolean.
                Config.KT_ZHUANCHE = business.optBoolean("KT_ZHUANCHE");
                Config.KT_ZHUANXIAN = business.optBoolean("KT_ZHUANXIAN");
                Config.KT_CHUZUCHE = business.optBoolean("KT_CHUZUCHE");
                Config.KT_BAOCHE = business.optBoolean("KT_BAOCHE");
                Config.KT_ZUCHE = business.optBoolean("KT_ZUCHE");
                Config.KT_BANCHE = business.optBoolean("KT_BANCHE");
                Config.KT_GONGWU = business.optBoolean("KT_GONGWU");
                Config.KT_PINCHE = business.optBoolean("KT_PINCHE");
                Config.KT_DINGZHI_BANCHE = business.optBoolean("KT_DINGZHI_BANCHE");

            } catch (JSONException e) {
                // Malformed JSON is rethrown as an unchecked exception, so a bad config.json makes
                // the constructor fail.
                throw new RuntimeException("配置信息加载错误");
            }
        }
    }

    /**
     * Joins the asset's lines with no separator, so line breaks are dropped; for JSON this is
     * harmless because they were only whitespace. Any failure, including a missing file, is
     * printed and yields null.
     */
    public String getFromAssets(Context context, String fileName) {
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);

            String line = "";
            String Result = "";
            while ((line = bufReader.readLine()) != null)
                Result += line;
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
