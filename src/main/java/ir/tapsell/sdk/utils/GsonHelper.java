/*
 * Returns JsonFileStore's static Gson instance instead of building a new one.
 */
package ir.tapsell.sdk.utils;

import com.google.gson.Gson;

import ir.tapsell.sdk.cache.JsonFileStore;

public class GsonHelper {
    public static Gson getCustomGson() {
        return JsonFileStore.gson;
    }
}
