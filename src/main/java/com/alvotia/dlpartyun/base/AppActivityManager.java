package com.alvotia.dlpartyun.base;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Keeps the open activities, so that a screen can be closed by its class and the app can be left
 * from anywhere.
 */
public class AppActivityManager {

    private static AppActivityManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private AppActivityManager() {
    }

    public static synchronized AppActivityManager getInstance() {
        if (instance == null) {
            instance = new AppActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * The classes of the open activities, oldest first, so that callers can ask whether a screen
     * such as MainActivity is open.
     */
    public List<Class<?>> getmActivityStack() {
        List<Class<?>> classes = new ArrayList<>();
        for (Activity activity : activityStack) {
            classes.add(activity.getClass());
        }
        return classes;
    }

    public void killActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                activityStack.remove(activity);
                activity.finish();
            }
        }
    }

    public void killAllActivity() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
        activityStack.clear();
    }

    public void AppExit(Context context) {
        killAllActivity();
    }
}
