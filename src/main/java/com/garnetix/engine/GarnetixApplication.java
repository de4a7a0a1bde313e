package com.garnetix.engine;

import android.app.Activity;
import android.app.Application;

import com.garnetix.engine.controller.GarnetixController;

import java.util.ArrayList;
import java.util.List;

/**
 * The application class of a game using the SDK. It holds the platform and controller instances
 * and the SDK's activities, so that exit() can finish them all.
 */
public class GarnetixApplication extends Application {

    public static GarnetixPlatform garnetixPlatformInstance;

    private static GarnetixController garnetixControllerInstance;

    private static GarnetixApplication instance;

    private final List<Activity> activityList = new ArrayList<Activity>();

    public static GarnetixApplication getInstance() {
        return instance;
    }

    public static GarnetixController getGarnetixControllerInstance() {
        return garnetixControllerInstance;
    }

    public static void setGarnetixControllerInstance(GarnetixController controller) {
        garnetixControllerInstance = controller;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Keeps the activity until exit(). Activities that have finished meanwhile are dropped, and an
     * activity already kept is not added twice.
     */
    public void addActivity(Activity activity) {
        synchronized (activityList) {
            for (int i = activityList.size() - 1; i >= 0; i--) {
                Activity kept = activityList.get(i);
                if (kept.isFinishing() || kept.isDestroyed()) {
                    activityList.remove(i);
                }
            }
            if (activity != null && !activityList.contains(activity)) {
                activityList.add(activity);
            }
        }
    }

    /**
     * Finishes every kept activity.
     */
    public void exit() {
        List<Activity> activities;
        synchronized (activityList) {
            activities = new ArrayList<Activity>(activityList);
            activityList.clear();
        }
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
