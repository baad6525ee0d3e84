package com.evterel.component.loc;

import android.os.Handler;
import android.os.Looper;

import com.evterel.component.app.XApp;
import com.evterel.component.entity.EmLoc;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位广播: the location service hands each fix to onReceiveLoc, which keeps it as the last
 * location and passes it to every registered observer on the main thread.
 */
public class LocReceiver {

    private static LocReceiver instance;

    private final List<LocObserver> observers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized LocReceiver getInstance() {
        if (instance == null) {
            instance = new LocReceiver();
        }
        return instance;
    }

    private LocReceiver() {
    }

    public synchronized void addObserver(LocObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void deleteObserver(LocObserver observer) {
        observers.remove(observer);
    }

    /**
     * Stores the fix as pref "last_loc" (JSON), then notifies the observers on the main thread.
     */
    public void onReceiveLoc(EmLoc loc) {
        XApp.getPreferencesEditor().putString("last_loc", new Gson().toJson(loc)).apply();

        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyObservers(loc);
        } else {
            mainHandler.post(() -> notifyObservers(loc));
        }
    }

    private void notifyObservers(EmLoc loc) {
        // A copy, so an observer may add or remove itself while being notified.
        List<LocObserver> copy;
        synchronized (this) {
            copy = new ArrayList<>(observers);
        }
        for (LocObserver observer : copy) {
            observer.receiveLoc(loc);
        }
    }
}
