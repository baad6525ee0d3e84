/*
 * Application subclass that keeps itself in a static field, so other code can reach preferences
 * and services without a Context. onCreate sets that field first, then starts ARouter and
 * registers MessageReceiver for in-app push broadcasts. Location and speech start lazily.
 * startLocService builds the AMap client once and forwards each good fix to LocReceiver.
 * syntheticVoice creates the TextToSpeech engine on first use and holds texts until its init
 * callback reports success.
 */
package com.evterel.component.app;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.loc.LocReceiver;
import com.evterel.component.push.MessageReceiver;
import com.evterel.component.push.MqttManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base Application: shared preferences, routing, the push receiver, the location service and
 * spoken notices.
 */
public class XApp extends Application {

    /**
     * Set in onCreate. Before that, getInstance returns null and the preference helpers would
     * dereference null.
     */
    private static XApp instance;

    private AMapLocationClient locClient;

    private TextToSpeech tts;
    private boolean ttsReady;
    /**
     * Texts asked for before the speech engine finished starting; spoken once it is ready.
     */
    private final List<String> pendingVoices = new ArrayList<>();

    public static XApp getInstance() {
        return instance;
    }

    /**
     * Each call fetches the private em_prefs file; whoever takes the editor must commit or apply
     * it.
     */
    public static SharedPreferences getMyPreferences() {
        return instance.getSharedPreferences("em_prefs", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getPreferencesEditor() {
        return getMyPreferences().edit();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so code run from the calls below can already use
        // getInstance.
        instance = this;

        ARouter.init(this);

        // MqttManager rebroadcasts every push message inside the app as MQTT_MSG.
        IntentFilter filter = new IntentFilter(MqttManager.MQTT_MSG);
        registerReceiver(MessageReceiver.getInstance(), filter);
    }

    /**
     * Starts continuous location; every successful fix goes to LocReceiver as an EmLoc.
     */
    public void startLocService() {
        if (locClient == null) {
            // Built only once, so later calls restart the same client and its listener is set a
            // single time.
            locClient = new AMapLocationClient(this);
            AMapLocationClientOption option = new AMapLocationClientOption();
            // Requests a new fix every 5000 ms.
            option.setInterval(5000);
            locClient.setLocationOption(option);
            locClient.setLocationListener(this::onLocation);
        }
        locClient.startLocation();
    }

    private void onLocation(AMapLocation aMapLocation) {
        // Error code 0 means success. A null fix or any other code is dropped without reaching
        // LocReceiver.
        if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
            return;
        }
        EmLoc emLoc = new EmLoc();
        emLoc.latitude = aMapLocation.getLatitude();
        emLoc.longitude = aMapLocation.getLongitude();
        emLoc.address = aMapLocation.getAddress();
        emLoc.city = aMapLocation.getCity();
        emLoc.poiName = aMapLocation.getPoiName();
        emLoc.adCode = aMapLocation.getAdCode();
        emLoc.cityCode = aMapLocation.getCityCode();
        LocReceiver.getInstance().onReceiveLoc(emLoc);
    }

    /**
     * Speaks the text. flag false queues it after what is being spoken; true interrupts that.
     */
    @SuppressWarnings("deprecation")
    public void syntheticVoice(String text, boolean flag) {
        if (tts == null) {
            // The init listener runs later. Until it reports SUCCESS, ttsReady stays false and
            // texts collect in pendingVoices. On failure the queue is emptied and nothing queued
            // is spoken.
            tts = new TextToSpeech(this, status -> {
                if (status != TextToSpeech.SUCCESS) {
                    pendingVoices.clear();
                    return;
                }
                ttsReady = true;
                tts.setLanguage(Locale.CHINA);
                // Queued texts are spoken in call order, each added after the one before.
                for (String pending : pendingVoices) {
                    tts.speak(pending, TextToSpeech.QUEUE_ADD, null);
                }
                pendingVoices.clear();
            });
        }
        if (!ttsReady) {
            // An interrupting text that arrives during start-up drops the ones already queued,
            // matching the flush it would get once ready. For example, a queue of [a, b] followed
            // by c with flag true leaves [c].
            if (flag) {
                pendingVoices.clear();
            }
            pendingVoices.add(text);
            return;
        }
        // Uses the deprecated three-argument speak, which is why the method suppresses deprecation
        // warnings.
        tts.speak(text, flag ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null);
    }
}
