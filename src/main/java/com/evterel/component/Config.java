package com.evterel.component;

/**
 * App-wide settings. MainConfig overwrites them from assets/config.json at start-up; the defaults
 * here (the app's BuildConfig values) keep them non-null before that.
 */
public class Config {

    public static String HOST = "http://api.service.example/";
    public static String H5_HOST = "https://h5.service.example/";

    public static String MQTT_HOST = "tcp://ws.service.example";
    public static String MQTT_USER_NAME = "mqtt_user";
    public static String MQTT_PSW = "YOUR_MQTT_PASSWORD";

    public static String APP_KEY = "";
    public static String QQ_APP_ID = "";
    public static String WX_APP_ID = "";

    /**
     * Business switches, one per service the app offers.
     */
    public static boolean KT_ZHUANCHE;
    public static boolean KT_ZHUANXIAN;
    public static boolean KT_CHUZUCHE;
    public static boolean KT_BAOCHE;
    public static boolean KT_ZUCHE;
    public static boolean KT_BANCHE;
    public static boolean KT_GONGWU;
    public static boolean KT_PINCHE;
    public static boolean KT_DINGZHI_BANCHE;
}
