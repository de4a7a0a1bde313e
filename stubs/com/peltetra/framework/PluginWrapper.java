/*
 * Stand-in for the game's plug-in framework host (not served anywhere): holds the game's activity,
 * runs plug-in work on the main thread, passes the activity's lifecycle and results to the
 * plug-ins, and hands every plug-in result to the listener the game registered.
 *
 * The host's part: PluginWrapper.init(activity) before creating plug-ins, setResultListener(...)
 * to see results, and a call of the matching PluginWrapper method from each lifecycle method of
 * its activity (onResume, onActivityResult, ...).
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PluginWrapper {

    private static final String LOG_TAG = "PluginWrapper";

    /**
     * The game's listener for plug-in results. plugin is the InterfaceUser, InterfaceIAP,
     * InterfaceShare or InterfaceSocial that reported; code and msg are as the plug-in sent them.
     * Called on the thread the plug-in reports from (the user and IAP plug-ins post to the main
     * thread first).
     */
    public interface ResultListener {
        void onPluginResult(Object plugin, int code, String msg);
    }

    private static Activity sActivity;
    private static Handler sMainHandler;
    private static final List<IActivityCallback> sActivityCallbacks = new CopyOnWriteArrayList<IActivityCallback>();
    private static volatile ResultListener sResultListener;

    private PluginWrapper() {
    }

    /** Called by the host with its activity before any plug-in is created: a new start. */
    public static void init(Activity activity) {
        sActivityCallbacks.clear();
        sActivity = activity;
        sMainHandler = new Handler(activity.getMainLooper());
    }

    public static void setResultListener(ResultListener listener) {
        sResultListener = listener;
    }

    /** Runs the task at once when called on the main thread, otherwise queues it there. */
    public static void runOnMainThread(Runnable task) {
        checkInited();
        sActivity.runOnUiThread(task);
    }

    /** Always queues the task on the main thread, even when called on it. */
    public static void postOnMainThread(Runnable task) {
        checkInited();
        sMainHandler.post(task);
    }

    /** Adds a plug-in's callback; every callback added gets each event passed on below. */
    public static void setActivityCallback(IActivityCallback callback) {
        sActivityCallbacks.add(callback);
    }

    static void deliverResult(Object plugin, int code, String msg) {
        ResultListener listener = sResultListener;
        if (listener == null) {
            Log.w(LOG_TAG, "no result listener, dropped code=" + code + " msg=" + msg + " from " + plugin);
            return;
        }
        listener.onPluginResult(plugin, code, msg);
    }

    private static void checkInited() {
        if (sActivity == null) {
            throw new IllegalStateException("PluginWrapper.init(activity) was not called");
        }
    }

    public static void onCreate(Bundle savedInstanceState) {
        for (IActivityCallback callback : sActivityCallbacks) {
            callback.onCreate(savedInstanceState);
        }
    }

    public static void onStart() {
        for (IActivityCallback callback : sActivityCallbacks) {
            callback.onStart();
        }
    }

    public static void onRestart() {
        for (IActivityCallback callback : sActivityCallbacks) {
            callback.onRestart();
        }
    }

    public static void onResume() {
        for (IActivityCallback callback : sActivityCallbacks) {
            callback.onResume();
        }
    }

    public static void onPause() {
        for (IActivityCallback callback : sActivityCallbacks) {
            callback.onPause();
        }
    }

    public static void onStop() {
        for (IActivityCallback callback : sActivityCallbacks) {
            callback.onStop();
        }
    }

    public static void onDestroy() {
        for (IActivityCallback callback : sActivityCallbacks) {
            callback.onDestroy();
        }
    }

    public static void onNewIntent(Intent intent) {
        for (IActivityCallback callback : sActivityCallbacks) {
            callback.onNewIntent(intent);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        for (IActivityCallback callback : sActivityCallbacks) {
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        for (IActivityCallback callback : sActivityCallbacks) {
            callback.onConfigurationChanged(newConfig);
        }
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        for (IActivityCallback callback : sActivityCallbacks) {
            callback.onWindowFocusChanged(hasFocus);
        }
    }

    public static void onSaveInstanceState(Bundle outState) {
        for (IActivityCallback callback : sActivityCallbacks) {
            callback.onSaveInstanceState(outState);
        }
    }

    public static void onBackPressed() {
        for (IActivityCallback callback : sActivityCallbacks) {
            callback.onBackPressed();
        }
    }
}
