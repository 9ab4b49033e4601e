/*
 * Builds the cache settings used for downloads: a "videos" folder under the app's private files
 * directory, trimmed to 10 files, or null when no context is given.
 */
package ir.tapsell.sdk.cache;

import android.content.Context;

import java.io.File;

import ir.tapsell.sdk.log.TapsellLog;

public class CacheOptionsFactory {

    public static CacheOptions createOptions(Context context) {
        if (context == null) {
            TapsellLog.error("null context for cache options");
            return null;
        }
        File dir = new File(context.getFilesDir(), "videos");
        return new CacheOptions(dir, 10);
    }
}
