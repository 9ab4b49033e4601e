package ir.tapsell.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ir.tapsell.sdk.model2.Suggestion;
import ir.tapsell.sdk.utils.GsonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The sdk's session and settings, kept in the app's preferences ("tapsell_session"). It holds the
 * application context, so the calls that have no context can still read them.
 */
public class AppSession {
    /**
     * Built eagerly at class load, so every caller in the process shares one session and one
     * stored context.
     */
    private static final AppSession instance = new AppSession();
    private Context context;

    public static AppSession getInstance() {
        return instance;
    }

    Context getContext() {
        return context;
    }

    /**
     * A non-null context replaces the stored one with its application context. A null one falls
     * back to the context stored earlier, and throws NullPointerException if none was ever given.
     */
    private SharedPreferences prefs(Context c) {
        if (c != null) {
            context = c.getApplicationContext();
        }
        return context.getSharedPreferences("tapsell_session", Context.MODE_PRIVATE);
    }

    /**
     * Creates the session: the app key is what requests send as developer-key.
     */
    public void initialize(Context appContext, String appKey) {
        // Keeps the application context rather than the caller's, so an activity passed here is
        // not retained.
        context = appContext.getApplicationContext();
        // apply updates the in-memory preferences at once and writes to disk later, so later reads
        // already see the key.
        prefs(context).edit().putString("DEVELOPER_KEY", appKey).apply();
    }

    /**
     * The session's app key, or null before initialize.
     */
    public Object getSession(Context c) {
        // Reads the same key as getDeveloperKey.
        return prefs(c).getString("DEVELOPER_KEY", null);
    }

    public String getDeveloperKey(Context c) {
        return prefs(c).getString("DEVELOPER_KEY", null);
    }

    public String getAppUserId(Context c) {
        return prefs(c).getString("APP_USER_ID", null);
    }

    public void setAppUserId(Context c, String appUserId) {
        prefs(c).edit().putString("APP_USER_ID", appUserId).apply();
    }

    /**
     * The publisher's user id, sent as customer-user-id.
     */
    public String getCustomerUserId(Context c) {
        // Same stored value as getAppUserId; the two names share the APP_USER_ID key.
        return getAppUserId(c);
    }

    /**
     * The user id the server gave, sent as t-user-id.
     */
    public String getUserId(Context c) {
        return prefs(c).getString("USER_ID", null);
    }

    public void setUserId(Context c, String userId) {
        prefs(c).edit().putString("USER_ID", userId).apply();
    }

    public boolean isDebugMode(Context c) {
        return prefs(c).getBoolean("DEBUG_MODE", false);
    }

    public void setDebugMode(Context c, boolean debug) {
        prefs(c).edit().putBoolean("DEBUG_MODE", debug).apply();
    }

    /**
     * The debug flag; false before the session has a context.
     */
    public boolean readLogEnabled(Context c) {
        // The short-circuit skips prefs when there is no context at all, because prefs would throw
        // there.
        return (c != null || context != null) && isDebugMode(c);
    }

    /**
     * 0 never asks for permissions, 1 asks, 2 also offers the app settings; 1 until set.
     */
    public int getPermissionMode(Context c) {
        return prefs(c).getInt("PERMISSION_MODE", 1);
    }

    public void setAutoHandlePermissions(Context c, int mode) {
        prefs(c).edit().putInt("PERMISSION_MODE", mode).apply();
    }

    public void setCacheMode(Context c, int mode) {
        prefs(c).edit().putInt("CACHE_MODE", mode).apply();
    }

    public int readCacheMode(Context c, int def) {
        return prefs(c).getInt("CACHE_MODE", def);
    }

    public void setCacheExpiryMillis(Context c, long millis) {
        prefs(c).edit().putLong("CACHE_EXPIRY", millis).apply();
    }

    public long readCacheExpiryMillis(Context c, long def) {
        return prefs(c).getLong("CACHE_EXPIRY", def);
    }

    public void setCachePercentage(Context c, long percentage) {
        prefs(c).edit().putLong("CACHE_PERCENTAGE", percentage).apply();
    }

    public long readCachePercentage(Context c, long def) {
        return prefs(c).getLong("CACHE_PERCENTAGE", def);
    }

    public void setToken(Context c, String token) {
        prefs(c).edit().putString("TOKEN", token).apply();
    }

    /**
     * The token from setToken, sent as the bearer.
     */
    public String getAccessToken(Context c) {
        return prefs(c).getString("TOKEN", null);
    }

    public void saveUrlList(Context c, String[] ids) {
        // Stored as one comma-joined string, e.g. {"a", "b"} becomes "a,b".
        prefs(c).edit().putString("REWARDED_IDS", TextUtils.join(",", ids)).apply();
    }

    public void saveAltUrlList(Context c, String[] ids) {
        prefs(c).edit().putString("REWARDED_ALT_IDS", TextUtils.join(",", ids)).apply();
    }

    public String getAdvertisingId(Context c) {
        return prefs(c).getString("ADVERTISING_ID", null);
    }

    public void setAdvertisingId(Context c, String id) {
        prefs(c).edit().putString("ADVERTISING_ID", id).apply();
    }

    public void setLimitAdTrackingEnabled(Context c, boolean limited) {
        prefs(c).edit().putBoolean("LIMIT_AD_TRACKING", limited).apply();
    }

    /**
     * When the trackers were last reported, or null if never.
     */
    public Long getLastSuggestionTime(Context c) {
        // The contains check lets a stored 0 count as a real time instead of meaning never.
        return prefs(c).contains("LAST_SUGGESTION_TIME") ? prefs(c).getLong("LAST_SUGGESTION_TIME", 0) : null;
    }

    public void setLastSuggestionTime(Context c, long time) {
        prefs(c).edit().putLong("LAST_SUGGESTION_TIME", time).apply();
    }

    /**
     * The shown suggestions whose trackers are still to report.
     */
    public synchronized Suggestion[] getSuggestions(Context c) {
        // A missing key parses the "[]" default into an empty array. Gson returns null for a
        // stored "null", which is mapped to an empty array too.
        Suggestion[] stored = GsonHelper.getCustomGson().fromJson(prefs(c).getString("SUGGESTIONS", "[]"), Suggestion[].class);
        return stored == null ? new Suggestion[0] : stored;
    }

    /**
     * Read, add and write happen under the instance lock, so two concurrent adds cannot drop one.
     * The lock covers only this class's synchronized methods.
     */
    public synchronized void addSuggestion(Context c, Suggestion suggestion) {
        List<Suggestion> list = new ArrayList<>(Arrays.asList(getSuggestions(c)));
        list.add(suggestion);
        prefs(c).edit().putString("SUGGESTIONS", GsonHelper.getCustomGson().toJson(list)).apply();
    }

    public synchronized void markSuggestionSent(Context c, UUID suggestionId) {
        List<Suggestion> list = new ArrayList<>(Arrays.asList(getSuggestions(c)));
        // Removes every entry with this id, so duplicates all go. suggestionId must not be null,
        // since equals is called on it.
        list.removeIf(s -> suggestionId.equals(s.getSuggestionId()));
        prefs(c).edit().putString("SUGGESTIONS", GsonHelper.getCustomGson().toJson(list)).apply();
    }
}
