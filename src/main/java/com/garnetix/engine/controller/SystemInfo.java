/*
 * Gathers device and app facts sent with the SDK's requests. The constructor fixes the install id,
 * version name and code, package name and screen size once; the network type and carrier are read
 * again on each map request. getSimpleSystemInfo builds a fresh six-key map, and
 * getTotalSystemInfo starts from that map and adds eight more keys, so the two share their common
 * keys. Null Build fields are written as "".
 */
package com.garnetix.engine.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.utils.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Device and app facts sent with the requests: udid and app_version with every request, and the
 * maps of getTotalSystemInfo (pingback/open) and getSimpleSystemInfo (the other pingbacks).
 */
public final class SystemInfo {

    /**
     * The preferences file and key where the fallback install id is kept across launches.
     */
    private static final String PREFS_NAME = "GarnetixSystemInfo";
    private static final String PREFS_UDID = "udid";

    /** Stable id of this install. */
    public String udid;
    /** versionName of the game's package. */
    public String app_version;

    private final Context context;
    private String appVersionCode = "";
    private String packageName = "";
    private String screen = "";

    public SystemInfo(GarnetixRunConfig config) {
        Context configContext = config.getContext();
        // Prefers the application context so the object does not keep an activity alive, and falls
        // back to the given context when there is none.
        this.context = configContext.getApplicationContext() != null ? configContext.getApplicationContext() : configContext;

        udid = loadUdid();

        packageName = context.getPackageName();
        app_version = "";
        // If the package lookup fails, app_version stays "" and appVersionCode keeps its ""
        // initializer.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            if (info.versionName != null) {
                app_version = info.versionName;
            }
            appVersionCode = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logWarnTagged("SystemInfo", "Cannot get PackageInfo.");
            Logger.logException(e);
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixel size written as width x height, for example 1080x2340. It is taken once, so it
        // reflects the orientation at construction time.
        screen = metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * ANDROID_ID when the device has one, otherwise a random id made once and kept in
     * the preferences.
     */
    private String loadUdid() {
        String androidId = null;
        try {
            // A failed read, or a null or empty id, falls through to the id stored in preferences.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stored = prefs.getString(PREFS_UDID, null);
        if (TextUtils.isEmpty(stored)) {
            // A random UUID with its four dashes removed, which gives 32 hex characters.
            stored = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the id is stored before it is returned, and later
            // launches read the same id.
            prefs.edit().putString(PREFS_UDID, stored).commit();
        }
        return stored;
    }

    /**
     * "wifi", "mobile", another connection's type name, or "none".
     */
    private String getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Having no connectivity manager, or no active network, both count as "none".
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            // Any other type uses the system's type name lowercased with Locale.US, so "ETHERNET"
            // becomes "ethernet".
            return info.getTypeName().toLowerCase(Locale.US);
        } catch (SecurityException e) {
            // ACCESS_NETWORK_STATE not granted
            Logger.logException(e);
            // A missing network-state permission gives "unknown", which is distinct from "none".
            return "unknown";
        }
    }

    private String getCarrier() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        // Returns "" rather than null when there is no telephony service or no operator name.
        return name == null ? "" : name;
    }

    /**
     * The short set: the device, its system and the connection.
     */
    public Map<String, String> getSimpleSystemInfo() {
        // A new map is built on each call, so callers may add keys to it without affecting other
        // callers.
        Map<String, String> map = new HashMap<String, String>();
        map.put("udid", udid);
        map.put("app_version", app_version);
        map.put("os", "android");
        map.put("os_version", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
        map.put("device_model", Build.MODEL == null ? "" : Build.MODEL);
        map.put("network", getNetworkType());
        return map;
    }

    /**
     * The short set plus the package, the hardware, the screen, the carrier and the device locale.
     */
    public Map<String, String> getTotalSystemInfo() {
        // Builds on the simple map, which queries the network type once more, then adds eight keys
        // for fourteen in all.
        Map<String, String> map = getSimpleSystemInfo();
        map.put("app_version_code", appVersionCode);
        map.put("package_name", packageName);
        map.put("os_api_level", String.valueOf(Build.VERSION.SDK_INT));
        map.put("device_brand", Build.BRAND == null ? "" : Build.BRAND);
        map.put("device_manufacturer", Build.MANUFACTURER == null ? "" : Build.MANUFACTURER);
        map.put("screen", screen);
        map.put("carrier", getCarrier());
        // Uses the JVM's default locale at call time, for example en_US, not the locale from the
        // config.
        map.put("device_lang", Locale.getDefault().toString());
        return map;
    }
}
