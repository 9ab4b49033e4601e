/*
 * Keeps ad event counters and one view-percent string in a private preferences file named
 * state_store_pref, through static getter and setter pairs keyed by constant strings. Every method
 * calls initPrefs first, so no setup call is needed and the static prefs field is reloaded from
 * whichever context is passed. Integer getters return 0 for a key never written, and the percent
 * getter returns "0". Writes go through apply, which updates the in-memory values at once and
 * saves to disk in the background.
 */
package com.dallero.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class StatePrefs {
    /**
     * Overwritten on every call by initPrefs, and never read without being refreshed first.
     */
    private static SharedPreferences prefs;

    public static int getAdView(Context context) {
        initPrefs(context);
        return prefs.getInt("AD_VIEW", 0);
    }

    public static void setAdView(Context context , int value){
        initPrefs(context);
        prefs.edit().putInt("AD_VIEW", value).apply();
    }

    public static void setAdViewPercent(Context context , String value){
        initPrefs(context);
        prefs.edit().putString("AD_VIEW_PERCENT", value).apply();
    }

    public static int getAdClick(Context context) {
        initPrefs(context);
        return prefs.getInt("AD_CLICK", 0);
    }

    public static void setAdClick(Context context , int value){
        initPrefs(context);
        prefs.edit().putInt("AD_CLICK", value).apply();
    }

    public static int getAdInstall(Context context) {
        initPrefs(context);
        return prefs.getInt("AD_INSTALL", 0);
    }

    public static void setAdInstall(Context context , int value){
        initPrefs(context);
        prefs.edit().putInt("AD_INSTALL", value).apply();
    }

    public static int getAdShare(Context context) {
        initPrefs(context);
        return prefs.getInt("AD_SHARE", 0);
    }

    public static void setAdShare(Context context , int value){
        initPrefs(context);
        prefs.edit().putInt("AD_SHARE", value).apply();
    }

    public static int getAdBookmarked(Context context) {
        initPrefs(context);
        return prefs.getInt("AD_BOOKMARKED", 0);
    }

    public static void setAdBookmarked(Context context , int value){
        initPrefs(context);
        prefs.edit().putInt("AD_BOOKMARKED", value).apply();
    }

    public static int getAdMuted(Context context) {
        initPrefs(context);
        return prefs.getInt("AD_MUTED", 0);
    }

    public static void setAdMuted(Context context , int value){
        initPrefs(context);
        prefs.edit().putInt("AD_MUTED", value).apply();
    }

    public static int getAdView25(Context context) {
        initPrefs(context);
        return prefs.getInt("AD_VIEW_25", 0);
    }

    /**
     * AD_CLOSED has a setter only; no method here reads it back.
     */
    public static void setAdClosed(Context context , int value){
        initPrefs(context);
        prefs.edit().putInt("AD_CLOSED", value).apply();
    }

    public static int getAdView50(Context context) {
        initPrefs(context);
        return prefs.getInt("AD_VIEW_50", 0);
    }

    public static void setAdView25(Context context , int value){
        initPrefs(context);
        prefs.edit().putInt("AD_VIEW_25", value).apply();
    }

    public static int getAdView75(Context context) {
        initPrefs(context);
        return prefs.getInt("AD_VIEW_75", 0);
    }

    public static void setAdView50(Context context , int value){
        initPrefs(context);
        prefs.edit().putInt("AD_VIEW_50", value).apply();
    }

    public static String getAdViewPercent(Context context) {
        initPrefs(context);
        // Stored as a string, unlike every other value here, so callers must parse it if they need
        // a number.
        return prefs.getString("AD_VIEW_PERCENT", "0");
    }

    public static void setAdView75(Context context , int value){
        initPrefs(context);
        prefs.edit().putInt("AD_VIEW_75", value).apply();
    }

    public static void clearAll(Context context){
        initPrefs(context);
        // Removes every key in this file, counters and view percent alike, so later getters return
        // their defaults.
        prefs.edit().clear().apply();
    }

    private static void initPrefs(Context context) {
        // Looked up again on each call rather than kept, so any context passed works.
        prefs = context.getSharedPreferences("state_store_pref", Context.MODE_PRIVATE);
    }

}
