/*
 * Routes SDK log messages to the sink that suits the host platform, behind an on/off flag that is
 * loaded once from AppSession and can be overridden with setEnabled; error and warn use the fixed
 * tag, while the log methods take any tag.
 */
package ir.tapsell.sdk.log;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.sdk.AppSession;
import ir.tapsell.sdk.platform.PlatformInfo;

public class TapsellLog {

    /**
     * Chosen once when the class loads, from the platform check at that moment.
     */
    private final static String tag = PlatformInfo.isB4A() ? "B4A" : "Tapsell";
    private static Boolean enabled;

    public static void error(String message) {
        if (isEnabled())
            logError(tag, message);
    }

    public static void logError(String tag, String message) {
        if (!isEnabled())
            return;
        // The log methods repeat the enabled check because they are public and can be called
        // directly.
        if (PlatformInfo.isChunkedLogging()) {
            int i;
            // Splits into 1000-character pieces: 2500 characters give [0,1000), [1000,2000) and
            // [2000,2500); a length that is an exact multiple of 1000 ends with an empty piece.
            for (i = 0; i <= message.length() / 1000; i++) {
                int start = i * 1000;
                int end = (i + 1) * 1000;
                end = end > message.length() ? message.length() : end;
                Log.e(tag, message.substring(start, end));
            }
        } else if (PlatformInfo.isUnity()) {
            // Unity receives the whole message through its messaging call to the named object and
            // method, not through Android's log; when no case here matches, nothing is logged.
            UnityPlayer.UnitySendMessage("TapsellManager", "debugLog", message);
        } else if (PlatformInfo.isXamarin() || PlatformInfo.isCordova() || PlatformInfo.isB4A()) {
            Log.e(tag, message);
        }
    }

    public static final void setEnabled(final boolean isEnabled) {
        enabled = isEnabled;
    }

    private static boolean isEnabled() {
        if (enabled == null) {
            // Reads the stored flag once, passing no context; later changes come only through
            // setEnabled.
            enabled = AppSession.getInstance().readLogEnabled(null);
        }
        return enabled;
    }

    public static void warn(String message) {
        if (isEnabled())
            logWarn(tag, message);
    }

    public static void logWarn(String tag, String message) {
        if (!isEnabled())
            return;
        // Warnings are never split: chunked platforms get the whole message through Log.w.
        if (!PlatformInfo.isChunkedLogging() && PlatformInfo.isUnity()) {
            UnityPlayer.UnitySendMessage("TapsellManager", "debugLog", message);
        } else if (PlatformInfo.isChunkedLogging() || PlatformInfo.isXamarin() || PlatformInfo.isCordova() || PlatformInfo.isB4A()) {
            Log.w(tag, message);
        }
    }
}
