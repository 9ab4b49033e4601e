/*
 * Holds the download throttling policy in static fields mirrored to AppSession: mode 0 means none,
 * mode 1 keeps a value in expiryMillis and mode 2 keeps a percentage. Each setter writes memory
 * and storage together. The getters load a field from storage on first use while it is still null,
 * so a policy set in an earlier process is picked up again.
 */
package ir.tapsell.sdk.cache;

import android.content.Context;
import android.util.Pair;

import ir.tapsell.sdk.AppSession;

public class CachePolicy {

    private static Integer mode;
    private static Long expiryMillis;
    private static Long percentage;

    public static void reset(Context context) {
        if (context == null) {
            return;
        }
        expiryMillis = Long.MAX_VALUE;
        percentage = 100L;
        mode = 0;
        AppSession.getInstance().setCacheMode(context, 0);
        AppSession.getInstance().setCacheExpiryMillis(context, Long.MAX_VALUE);
        AppSession.getInstance().setCachePercentage(context, 100L);
    }

    public static void setCountLimit(Context context, int percentage) {
        if (context == null) {
            return;
        }
        // Clamped to 10..100: 5 becomes 10, 150 becomes 100, 40 stays 40.
        long p = percentage < 10 ? 10 : percentage > 100 ? 100 : percentage;
        expiryMillis = Long.MAX_VALUE;
        CachePolicy.percentage = p;
        CachePolicy.mode = 2;
        AppSession.getInstance().setCacheMode(context, 2);
        AppSession.getInstance().setCacheExpiryMillis(context, Long.MAX_VALUE);
        AppSession.getInstance().setCachePercentage(context, percentage);
    }

    public static void setTimeLimit(Context context, long duration) {
        if (context == null) {
            return;
        }
        expiryMillis = duration;
        percentage = 100L;
        mode = 1;
        AppSession.getInstance().setCacheMode(context, 1);
        AppSession.getInstance().setCacheExpiryMillis(context, duration);
        AppSession.getInstance().setCachePercentage(context, 100L);
    }

    /**
     * Returns the mode with its value for modes 1 and 2, and null for mode 0, any other mode or a
     * null context; the download loop treats null as no throttling.
     */
    public static Pair<Integer, Long> getPolicy(Context context) {
        if (context == null) {
            return null;
        }
        if (getMode(context) == 1)
            return new Pair<>(1, getExpiryMillis(context));
        if (getMode(context) == 2)
            return new Pair<>(2, getPercentage(context));
        return null;
    }

    /**
     * Reads storage only while the field is null; after that only the setters change it.
     */
    private static long getPercentage(Context context) {
        if (percentage == null) {
            percentage = AppSession.getInstance().readCachePercentage(context, 100L);
        }
        return percentage;
    }

    private static long getExpiryMillis(Context context) {
        if (expiryMillis == null) {
            expiryMillis = AppSession.getInstance().readCacheExpiryMillis(context, Long.MAX_VALUE);
        }
        return expiryMillis;
    }

    private static int getMode(Context context) {
        // With nothing stored the default 0 is cached, which means no policy.
        if (mode == null) {
            mode = AppSession.getInstance().readCacheMode(context, 0);
        }
        return mode;
    }

}
