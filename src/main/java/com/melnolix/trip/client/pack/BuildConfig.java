package com.melnolix.trip.client.pack;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melnolix.trip.client.pack";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "product";
  public static final int VERSION_CODE = 410;
  public static final String VERSION_NAME = "V6.0.0.060";
  public static final String HOST = "http://api.service.example/";
  public static final String H5_HOST = "https://h5.service.example/";
  public static final String MQTT_HOST = "tcp://ws.service.example";
  public static final String MQTT_PSW = "YOUR_MQTT_PASSWORD";
  public static final String MQTT_USER_NAME = "mqtt_user";
}
