/*
 * Keeps one MQTT connection per logged-in passenger and turns incoming messages into in-app
 * MQTT_MSG broadcasts. creatConnect builds the options and a fresh client, then starts an
 * asynchronous connect. iMqttActionListener subscribes to the passenger topic on success and
 * schedules a reconnect after 5 s on failure; connectionLost schedules the same retry. The
 * isConnecting flag and lastSucTime are shared between connect calls and these callbacks to block
 * overlapping attempts and repeated subscribes.
 */
package com.evterel.component.push;

import android.content.Intent;
import android.os.Handler;

import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.loc.LocObserver;
import com.evterel.component.loc.LocReceiver;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.StringUtils;
import com.tencent.bugly.crashreport.CrashReport;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttManager implements LocObserver {
    public static String MQTT_MSG = "com.evterel.component.MQTT_MSG";//mqtt消息广播action
    static String TAG = MqttManager.class.getSimpleName();
    /**
     * Rebuilt on each creatConnect from the app key and passenger id; the will, subscribe and
     * unsubscribe calls all use it.
     */
    String pullTopic;//推送topic
    MqttAndroidClient client;
    private MqttConnectOptions conOpt;
    /**
     * True from a successful connect call until the action listener fires, so a second
     * creatConnect returns early.
     */
    boolean isConnecting = false;//是否正在连接

    /**
     * Zero means no connection has succeeded yet.
     */
    long lastSucTime = 0;//上次连接成功的时间
    private static MqttManager mInstance;

    /**
     * Registering here ties the observer's lifetime to the singleton, and release undoes it.
     */
    private MqttManager() {
        LocReceiver.getInstance().addObserver(this);
    }

    public static MqttManager getInstance() {
        if (mInstance == null) {
            mInstance = new MqttManager();
        }
        return mInstance;
    }

    /**
     * Disconnect errors are swallowed; clearing mInstance makes the next getInstance build a fresh
     * manager, which registers again.
     */
    public static void release() {
        LocReceiver.getInstance().deleteObserver(getInstance());
        try {
            if (mInstance != null) {
                mInstance.disConnect();
                mInstance = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns true only when a new attempt was started; it returns false when the user is not
     * logged in, an attempt is pending or the client is already connected.
     */
    public synchronized boolean creatConnect() {
        pullTopic = "/trip/passenger/" + EmUtil.getAppKey() + "/" + EmUtil.getPasId();

        if (!XApp.getMyPreferences().getBoolean("isLogin", false)) return false;
        if (isConnecting) return false;
        if (client != null) {
            if (client.isConnected()) {
                return false;
            }
        }

        String subUrl = Config.MQTT_HOST;
        String userName = Config.MQTT_USER_NAME;
        String passWord = Config.MQTT_PSW;

        String clientId = "passenger-"+ EmUtil.getPasId();
        conOpt = new MqttConnectOptions();
        // With a persistent session the broker keeps this client id's subscription and queued QoS
        // 1 messages across reconnects.
        conOpt.setCleanSession(false);
        conOpt.setPassword(passWord.toCharArray());
        conOpt.setUserName(userName);
        //连接超时时间
        conOpt.setConnectionTimeout(5);
        //心跳包发送间隔，单位：秒
        conOpt.setKeepAliveInterval(10);
        String message = "{\"terminal_uid\":\"" + clientId + "\"}";
        Integer qos = 0;
        Boolean retained = false;
        // If the link drops uncleanly, the broker publishes this client-id JSON to the passenger's
        // own topic at QoS 0.
        conOpt.setWill(pullTopic, message.getBytes(), qos, retained);

        // A client left from a lost or failed connection gives up its service binding and
        // receiver, or it would go on taking this client id's callbacks.
        if (client != null) {
            client.unregisterResources();
        }
        // MQTT客户端连接的服务端的URL，Context，客户端的ID
        client = new MqttAndroidClient(XApp.getInstance(), subUrl,
                    clientId);
        // The callback is set before connecting, so no message arriving right after the connect is
        // lost.
        client.setCallback(mCallback); // 设置监听订阅消息的回调
        // Its result is ignored, so true is returned even if connect threw.
        doConnect(); // 建立连接

        return true;
    }


    /**
     * 连接MQTT服务器
     */
    private synchronized boolean doConnect() {

        // Reset first so that a connect exception leaves the flag false and a later retry is not
        // blocked.
        isConnecting = false;
        if (client != null) {
            try {
                // Asynchronous; the outcome arrives through iMqttActionListener.
                client.connect(conOpt, null, iMqttActionListener);
                Log.e(TAG, "Connected to " + client.getServerURI() + " with client ID "
                        + client.getClientId());
                isConnecting = true;
            } catch (Exception e) {
                Log.e(TAG, "doConnect exception-->" + e.getMessage());
            }
        }

        return isConnecting;
    }

    public boolean publish(String msg) {
        if (StringUtils.isBlank(msg)) return false;
        boolean ret = false;

        if (client != null && client.isConnected()) {
            MqttMessage message = new MqttMessage(msg.getBytes());
            // QoS 1 gives at-least-once delivery, so the server may see a point twice.
            message.setQos(1);

            try {
                // A fixed topic, separate from pullTopic.
                client.publish("/passenger/gps", message);
                ret = true;

                Log.e(TAG, "Publishing msg: " + message);
            } catch (MqttException e) {
                ret = false;
                Log.e(TAG, "Publishing msg exception " + e.getMessage());
            }
        }
        return ret;
    }

    public boolean subscribe(String topic) {
        if (client != null && client.isConnected()) {
            Log.e(TAG, "Subscribing to topic \"" + topic + "\" qos " + 1);
            try {
                client.subscribe(topic, 1);
                return true;
            } catch (MqttException e) {
                Log.e(TAG, "subscribe  exception--> " + e.getMessage());
            }
        }

        return false;
    }

    public boolean isConnected() {
        if (client != null) {
            return client.isConnected();
        }

        return false;
    }

    /**
     * 断开MQTT服务器
     */
    public void disConnect() throws MqttException {
        // Rx subscriptions are cleared even when the client is not connected.
        rxManager.clear();//结束所有的订阅
        if (client != null && client.isConnected()) {
            client.disconnect();
        }
    }

    /**
     * Bound to the Looper of the thread that builds the singleton; reconnect retries run on that
     * thread.
     */
    Handler handler = new Handler();
    private RxManager rxManager = new RxManager();

    /*mqtt消息监听*/
    private MqttCallback mCallback = new MqttCallback() {

        @Override
        public void connectionLost(Throwable cause) {
            // The retry goes through creatConnect, whose guards stop it from starting a second
            // connect.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    creatConnect();
                }
            }, 5000);
        }

        @Override
        public void messageArrived(String topicName, MqttMessage message) throws Exception {
            // Decoded with the platform default charset; the topic name is not passed on.
            String newTopic = new String(message.getPayload());
            Log.e(TAG, "MqttReceivePull:" + newTopic);

            Intent intent = new Intent();
            intent.putExtra("msg", newTopic);
            intent.setAction(MQTT_MSG);
            // Limiting the broadcast to the app package keeps it inside the app for
            // MessageReceiver.
            intent.setPackage(XApp.getInstance().getPackageName());
            XApp.getInstance().sendBroadcast(intent);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {

        }
    };

    /**
     * IMqttActionListener  连接结果回调
     */
    private IMqttActionListener iMqttActionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            isConnecting = false;

            Log.e(TAG, "连接成功");
            try {
                // The first success always subscribes; later ones subscribe only if at least 2000
                // ms have passed since the last success. For example, a reconnect 1500 ms later
                // skips it and relies on the persistent session.
                if (lastSucTime == 0) {
                    client.subscribe(pullTopic, 1);
                } else if (System.currentTimeMillis() - lastSucTime >= 2000) {
                    client.subscribe(pullTopic, 1);
                }

                // Updated even when the subscribe was skipped, so rapid reconnects keep pushing
                // the window forward.
                lastSucTime = System.currentTimeMillis();
            } catch (Exception e) {

            }
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

            // Cleared so that the scheduled creatConnect is not blocked.
            isConnecting = false;
            Log.e(TAG, "连接失败");
            if (client != null) {
                try {
                    client.unsubscribe(pullTopic);
                    Log.e(TAG, "取消订阅的topic");
                } catch (Exception e) {
                    // Unsubscribe failures go to crash reporting instead of stopping the retry
                    // below.
                    CrashReport.postCatchedException(e);
                }
            }

            // Reconnect is retried 5 s later, the same delay as after a lost connection.
            handler.postDelayed(() -> creatConnect(), 5000);
        }
    };

    /*位置改变*/
    @Override
    public void receiveLoc(EmLoc loc) {
    }
}
