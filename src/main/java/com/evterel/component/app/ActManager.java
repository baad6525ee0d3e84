package com.evterel.component.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of live screens (RxBaseActivity adds each on create and removes it on destroy).
 */
public class ActManager {

    private static final ActManager INSTANCE = new ActManager();

    private final List<Activity> activities = new ArrayList<>();

    public static ActManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every screen above the topmost one of the target class, so that screen is shown
     * next. current is left to its caller, which finishes it itself. Nothing happens when no
     * target screen is open.
     */
    public void finishTopFromTargetActivity(Activity current, Class<?> target) {
        int targetIndex = -1;
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == target) {
                targetIndex = i;
                break;
            }
        }
        if (targetIndex < 0) {
            return;
        }
        List<Activity> above = new ArrayList<>(activities.subList(targetIndex + 1, activities.size()));
        for (Activity activity : above) {
            if (activity != current && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
