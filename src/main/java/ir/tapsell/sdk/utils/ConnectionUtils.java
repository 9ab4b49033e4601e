/*
 * Answers whether a network is available by asking the shared HttpClient.
 */
package ir.tapsell.sdk.utils;

import android.content.Context;

import ir.tapsell.sdk.network.request.HttpClient;

public class ConnectionUtils {
    public static boolean isConnected(Context context) {
        return HttpClient.getInstance().isNetworkAvailable(context);
    }
}
