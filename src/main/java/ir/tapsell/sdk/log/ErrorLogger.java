/*
 * Turns a throwable into its stack-trace text and passes it to TapsellLog under a tag ("Tapsell"
 * by default), swallowing any failure.
 */
package ir.tapsell.sdk.log;

import android.util.Log;

/**
 * Logs a caught error; it never throws.
 */
public class ErrorLogger {
    public static void log(Throwable t) {
        logWithTag("Tapsell", t);
    }

    public static void logWithTag(String tag, Throwable t) {
        try {
            TapsellLog.logError(tag, Log.getStackTraceString(t));
        } catch (Throwable ignored) {
        }
    }
}
