/*
 * Static pass-throughs to android.util.Log at the verbose, debug, info, warning and error levels.
 * They give the sdk's classes a single logging entry point.
 */
package agency.deema.sdk.utils.tools;

import android.util.Log;

/**
 * The sdk's log; a null message is logged as "null".
 */
public class VastLog {
    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
