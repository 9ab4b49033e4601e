package com.dallero.sdk.ads.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.dallero.sdk.ADView.ADUtils.ErrorCodes;
import com.dallero.sdk.storage.LogUtils;

/**
 * Verifies that the device has an active internet connection. The check runs
 * in two steps:
 * <ol>
 * <li>Synchronously verify Android reports an active network.</li>
 * <li>Asynchronously hit the connectivity endpoint on a background thread
 * to confirm real reachability.</li>
 * </ol>
 *
 * Result codes passed to the {@link ResultCallback}:
 * <ul>
 * <li>{@code 5001} - internet reachable</li>
 * <li>{@code 5002} - no internet</li>
 * <li>{@code 5003} - endpoint returned an unexpected response</li>
 * </ul>
 */
public class InternetChecker {

    /**
     * Starts the connectivity check.
     *
     * @param context application context
     * @param callback invoked once the check finishes
     */
    public static void checkInternet(Context context, ResultCallback callback) {
        // getActiveNetworkInfo can throw SecurityException when the app lacks network-state
        // permission; that case is reported as no internet (5002).
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This message is logged by the generic catch; the SecurityException branch replaces it
        // with its own code.
        String errorCode = "<<<------ Exception on Ad : Error 15102 ------>>>";
        try {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // No active network means no internet, so the request to the endpoint is skipped and
            // the callback fires synchronously.
            if (activeNetwork == null) {
                callback.onResult(ErrorCodes.CODE_NO_NETWORK_CONNECT);
                return;
            }
        } catch (SecurityException e) {
            errorCode = "<<<------ Exception on Ad : Error 10100 ------>>>";
            Log.e("ADSDK", errorCode);
            callback.onResult(ErrorCodes.CODE_NO_NETWORK_CONNECT);
            LogUtils.logException(context, e);
            return;
        } catch (Exception e) {
            Log.e("ADSDK", errorCode);
            callback.onResult(ErrorCodes.CODE_NO_NETWORK_CONNECT);
            LogUtils.logException(context, e);
            return;
        }

        // Reached only when a network is reported. Real reachability is decided later, and the
        // callback then runs on the main thread.
        checkInternetAccessAsync(context, callback);
    }

    /**
     * Fetches the connectivity URL off the main thread and forwards the
     * result to the supplied callback.
     */
    private static void checkInternetAccessAsync(final Context context,
                                                 final ResultCallback callback) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return HttpHelper.getText(context,
                        ApiUrls.buildUrl("api/v1/getinternetaccess"));
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Any body containing "ok" counts as reachable. A null result (request failed) or
                // any other body gives 5003, never 5002.
                if (result != null && result.contains("ok")) {
                    callback.onResult(ErrorCodes.CODE_HAS_INTERNET_ACCESS);
                } else {
                    callback.onResult(ErrorCodes.CODE_NO_INTERNET_ACCESS);
                }
            }
        }.execute();
    }
}
