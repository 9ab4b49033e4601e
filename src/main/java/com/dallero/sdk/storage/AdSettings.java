package com.dallero.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static sdk settings kept in the private "ad_settings_pref" file.
 */
public class AdSettings {

    /**
     * Each call looks the file up again; every key below lives in this one file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ad_settings_pref", Context.MODE_PRIVATE);
    }

    public static void setAdShowInterval(Context context, int interval) {
        // apply updates memory at once and disk later, so a read right after sees the new value.
        prefs(context).edit().putInt("AD_SHOW_INTERVAL", interval).apply();
    }

    /**
     * 1 by default: an ad on every request.
     */
    public static int getAdShowInterval(Context context) {
        return prefs(context).getInt("AD_SHOW_INTERVAL", 1);
    }

    public static void incrementAdRequestCount(Context context) {
        // Starts from 0 when nothing is stored, so the first call stores 1.
        prefs(context).edit().putInt("AD_REQUEST_COUNT", getAdRequestCount(context) + 1).apply();
    }

    public static int getAdRequestCount(Context context) {
        return prefs(context).getInt("AD_REQUEST_COUNT", 0);
    }

    public static void setTestEnable(Context context, boolean isTest) {
        prefs(context).edit().putBoolean("TEST_MODE", isTest).apply();
    }

    public static boolean isTestMode(Context context) {
        return prefs(context).getBoolean("TEST_MODE", false);
    }

    /**
     * The lock that keeps one ad request in flight; setAdLoading releases the same lock.
     */
    public static boolean isLocked(Context context) {
        return prefs(context).getBoolean("AD_LOADING", false);
    }

    /**
     * Stored in preferences, so the lock outlives the process. It stays set until setLocked or
     * setAdLoading clears it.
     */
    public static void setLocked(Context context, boolean locked) {
        prefs(context).edit().putBoolean("AD_LOADING", locked).apply();
    }

    public static void setAdLoading(Context context, boolean loading) {
        setLocked(context, loading);
    }

    /**
     * The app's api key, sent as "token" with every request; "" until one is stored.
     */
    public static String getToken(Context context) {
        return prefs(context).getString("TOKEN", "");
    }

    /**
     * Same key as saveAppKey, so the latest call of either wins.
     */
    public static void setToken(Context context, String token) {
        prefs(context).edit().putString("TOKEN", token).apply();
    }

    public static void saveAppKey(Context context, String appKey) {
        setToken(context, appKey);
    }

    /**
     * The id the server gave this device; -1 until it is registered.
     */
    public static int getDeviceId(Context context) {
        return prefs(context).getInt("DEVICE_ID", -1);
    }

    public static void setDeviceId(Context context, int deviceId) {
        prefs(context).edit().putInt("DEVICE_ID", deviceId).apply();
    }

    public static void setLatitude(Context context, String latitude) {
        prefs(context).edit().putString("LATITUDE", latitude).apply();
    }

    public static void setLongitude(Context context, String longitude) {
        prefs(context).edit().putString("LONGITUDE", longitude).apply();
    }

    /**
     * Coordinates are kept as text. "-1" is returned for either one until it is stored.
     */
    public static String getLatitude(Context context) {
        return prefs(context).getString("LATITUDE", "-1");
    }

    public static String getLongitude(Context context) {
        return prefs(context).getString("LONGITUDE", "-1");
    }

    /**
     * getLat and getLon read the same keys as getLatitude and getLongitude.
     */
    public static String getLat(Context context) {
        return getLatitude(context);
    }

    public static String getLon(Context context) {
        return getLongitude(context);
    }

    public static void setImageLoading(Context context, boolean loading) {
        prefs(context).edit().putBoolean("IMAGE_LOADING", loading).apply();
    }

    /**
     * -1 stops every ad request at once; nothing sets it, so it stays 0.
     */
    public static int getAdState(Context context) {
        return prefs(context).getInt("AD_STATE", 0);
    }
}
