/*
 * Sends device registration, ad statistics, install and removal reports, SDK error logs and
 * verify-token checks to the ad server as JSON POSTs. Each public entry point first calls
 * InternetChecker.checkInternet. Only on CODE_HAS_INTERNET_ACCESS does it start a private
 * AsyncTask, which builds its payload with a build*Json helper on the background thread, posts it
 * through HttpHelper.httpPost to an ApiUrls endpoint, and handles the reply on the UI thread.
 * Payloads share the stored token and device id from AdSettings, and the device, ad, install and
 * removal payloads also carry stored latitude and longitude. Successful replies drive local
 * cleanup: ad state is cleared, error log rows are deleted, and package records are marked or
 * removed.
 */
package com.dallero.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.dallero.sdk.ADView.ADUtils.ErrorCodes;
import com.dallero.sdk.ADView.ADUtils.VerifyTokenListener;
import com.dallero.sdk.ads.network.ApiUrls;
import com.dallero.sdk.ads.network.HttpHelper;
import com.dallero.sdk.ads.network.InternetChecker;
import com.dallero.sdk.ads.network.ResultCallback;
import com.dallero.sdk.storage.AdDatabaseHelper;
import com.dallero.sdk.storage.AdSettings;
import com.dallero.sdk.storage.LogUtils;
import com.dallero.sdk.storage.PackageRecord;
import com.dallero.sdk.util.ScreenUtils;
import com.dallero.sdk.util.StatePrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device and ad API calls used by the core module.
 */
public class AdApiRequests {

    /**
     * Maps the 25, 50 and 75 percent view flags in StatePrefs to a level from 0 to 4. The result
     * is 0 if the 25 flag is unset, 1 for 25 only, and 2 for 25 and 50. With all three set, it is
     * 3 when actionCode is 0 and 4 otherwise. For example, flags 1, 1, 0 give 2. The flags are
     * tested in order, so a set 50 flag without the 25 flag still yields 0.
     */
    private static int getViewedPercent(int actionCode, Context context) {
        boolean view25 = StatePrefs.getAdView25(context) == 1;
        boolean view50 = StatePrefs.getAdView50(context) == 1;
        boolean view75 = StatePrefs.getAdView75(context) == 1;

        int result = 0;
        if (view25) {
            if (!view50)
                result = 1;
            else if (!view75)
                result = 2;
            else if (actionCode == 0)
                result = 3;
            else
                result = 4;
        }
        return result;
    }

    /**
     * Registers the device only when internet is available; offline the call does nothing and the
     * caller gets no signal. An Activity is needed because buildDeviceJson reads android_id
     * through its content resolver.
     */
    public static void initialize(final Activity activity, final String brand, final String model,
                                  final String serial, final String version, final String sdk,
                                  final int screenWidth, final int screenHeight, final double screenSize,
                                  final String operatorName) {
        InternetChecker.checkInternet(activity, new ResultCallback() {
            @Override
            public void onResult(int resultCode) {
                if (resultCode == ErrorCodes.CODE_HAS_INTERNET_ACCESS)
                    initDevice(activity, brand, model, serial, version, sdk, screenWidth, screenHeight, screenSize, operatorName);
            }
        });
    }

    /**
     * The interaction state sent with adId is read from StatePrefs when the payload is built, not
     * taken from the arguments, so the view, click and other flags must already be stored before
     * this call.
     */
    public static void recordStat(final Context context, final int adId, final int multimediaId,
                                  final int bid, final String verifyToken) {
        InternetChecker.checkInternet(context, new ResultCallback() {
            @Override
            public void onResult(int resultCode) {
                if (resultCode == ErrorCodes.CODE_HAS_INTERNET_ACCESS)
                    requestStat(context, adId, multimediaId, bid, verifyToken);
            }
        });
    }

    /**
     * Reports an install described by pkg; the database record is marked as sent only after a
     * successful server reply, so an offline or failed attempt leaves it unmarked.
     */
    public static void recordInstall(final Context context, final PackageRecord pkg) {
        InternetChecker.checkInternet(context, new ResultCallback() {
            @Override
            public void onResult(int resultCode) {
                if (resultCode == ErrorCodes.CODE_HAS_INTERNET_ACCESS)
                    requestInstallStat(context, pkg);
            }
        });
    }

    /**
     * Unlike the other entry points, this always notifies the listener: offline it reports
     * INTERNAL_ERROR at once, otherwise checkTokenValid delivers the mapped result after the
     * request completes.
     */
    public static void verifyToken(final Context context, final String verifyToken,
                                   final VerifyTokenListener listener) {
        InternetChecker.checkInternet(context, new ResultCallback() {
            @Override
            public void onResult(int resultCode) {
                if (resultCode == ErrorCodes.CODE_HAS_INTERNET_ACCESS)
                    checkTokenValid(context, verifyToken, listener);
                else
                    listener.onTokenVerified(VerifyTokenListener.TokenResult.INTERNAL_ERROR);
            }
        });
    }

    /**
     * data is the already serialized error text and ids are the database rows it came from; those
     * rows are deleted only after the server accepts the batch, so a failed or offline send leaves
     * them in place.
     */
    public static void sendErrors(final Context context, final String data, final String[] ids) {
        InternetChecker.checkInternet(context, new ResultCallback() {
            @Override
            public void onResult(int resultCode) {
                if (resultCode == ErrorCodes.CODE_HAS_INTERNET_ACCESS)
                    requestSdkLog(context, data, ids);
            }
        });
    }

    /**
     * Yields 0 to 3. For example, view and install recorded with no click gives 2. A click or
     * install without a view still counts, since the view flag only sets the base to 1.
     */
    private static int computeActionCode(Context context) {
        // Counts how many of view, click and install are recorded
        int code = 0;
        if (StatePrefs.getAdView(context) == 1) code = 1;
        if (StatePrefs.getAdClick(context) == 1) code += 1;
        if (StatePrefs.getAdInstall(context) == 1) code += 1;
        return code;
    }

    /**
     * Reports an uninstall for pkg; on success the local record is marked and then deleted,
     * otherwise it is left untouched.
     */
    public static void removeInstall(final Context context, final PackageRecord pkg) {
        InternetChecker.checkInternet(context, new ResultCallback() {
            @Override
            public void onResult(int resultCode) {
                if (resultCode == ErrorCodes.CODE_HAS_INTERNET_ACCESS)
                    requestRemoveStat(context, pkg);
            }
        });
    }

    /**
     * Wraps the error string under "errors" together with the stored token, host package name,
     * device id and a fixed SDK version string. If a put throws, the exception is logged and the
     * partly filled object is still returned.
     */
    private static JSONObject buildErrorJson(Context context, String jsonErrors) {
        int deviceId = AdSettings.getDeviceId(context);
        String token = AdSettings.getToken(context);
        String packageName = context.getPackageName();
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("token", token);
            json.put("packageName", packageName);
            json.put("deviceId", deviceId);
            json.put("sdkVersion", "1.1.6");
            json.put("errors", jsonErrors);
        } catch (Exception ex) {
            LogUtils.logException(context, ex);
        }
        try {
            assert json != null;
            // The token is left out of the logged copy
            JSONObject logged = new JSONObject(json.toString());
            logged.remove("token");
            // The indented copy goes only to the verbose log; the object returned to the caller
            // keeps the token.
            Log.v("errors", logged.toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Called only from requestStat after the server accepts a stat report.
     */
    private static void clearState(Context context) {
        StatePrefs.clearAll(context);
    }

    private static void checkTokenValid(final Context context, final String verifyToken,
                                        final VerifyTokenListener listener) {
        // The POST runs on a background thread, and the listener is always called from
        // onPostExecute on the UI thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                JSONObject json = buildTokenJson(context, verifyToken);
                return HttpHelper.httpPost(context, json, ApiUrls.endpoint("api/token-valid"));
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The default stays INTERNAL_ERROR when the request returned null, so a failed
                // request still reaches the listener.
                VerifyTokenListener.TokenResult tokenResult = VerifyTokenListener.TokenResult.INTERNAL_ERROR;
                if (result != null) {
                    PublicResponse response = new PublicResponse().fromJson(context, result);
                    int respCode = response.getResponseCode();
                    // Response codes map to outcomes as follows: 2001 to SUCCESS,
                    // CODE_TOKEN_NOT_FOUND to TOKEN_NOT_FOUND, 4004 to NOT_USED and 4005 to
                    // TOKEN_EXPIRED. Any other code gives INTERNAL_ERROR.
                    if (respCode == 2001)
                        tokenResult = VerifyTokenListener.TokenResult.SUCCESS;
                    else if (respCode == ErrorCodes.CODE_TOKEN_NOT_FOUND)
                        tokenResult = VerifyTokenListener.TokenResult.TOKEN_NOT_FOUND;
                    else if (respCode == 4004)
                        tokenResult = VerifyTokenListener.TokenResult.NOT_USED;
                    else if (respCode == 4005)
                        tokenResult = VerifyTokenListener.TokenResult.TOKEN_EXPIRED;
                    else
                        tokenResult = VerifyTokenListener.TokenResult.INTERNAL_ERROR;
                }
                listener.onTokenVerified(tokenResult);
            }
        }.execute();
    }

    /**
     * Uses the same base fields as buildErrorJson plus the verifyToken being checked; if a put
     * fails, the partial object is returned after logging.
     */
    private static JSONObject buildTokenJson(Context context, String verifyToken) {
        int deviceId = AdSettings.getDeviceId(context);
        String token = AdSettings.getToken(context);
        String packageName = context.getPackageName();
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("token", token);
            json.put("packageName", packageName);
            json.put("deviceId", deviceId);
            json.put("sdkVersion", "1.1.6");
            json.put("verifyToken", verifyToken);
        } catch (Exception ex) {
            LogUtils.logException(context, ex);
        }
        return json;
    }

    private static void requestSdkLog(final Context context, final String jsonErrors,
                                      final String[] ids) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                JSONObject json = buildErrorJson(context, jsonErrors);
                return HttpHelper.httpPost(context, json, ApiUrls.endpoint("api/v1/setsdklog"));
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result != null) {
                    PublicResponse response = new PublicResponse().fromJson(context, result);
                    int respCode = response.getResponseCode();
                    // Only a code classified as RESPONSE_SUCCESS deletes the sent rows; a null
                    // reply or any other code keeps them.
                    if (ErrorCodes.serverResponseType(respCode) == ErrorCodes.RESPONSE_SUCCESS) {
                        AdDatabaseHelper dbHelper = new AdDatabaseHelper(context);
                        dbHelper.deleteErrorLogs(ids);
                    }
                }
            }
        }.execute();
    }

    /**
     * onPreExecute asks LocationHelper for a last location on the UI thread before the background
     * post reads lat and lon from AdSettings.
     */
    private static void initDevice(final Activity activity, final String brand, final String model,
                                   final String serial, final String version, final String sdk,
                                   final int screenWidth, final int screenHeight, final double screenSize,
                                   final String operatorName) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                JSONObject json = buildDeviceJson(activity, brand, model, serial, version, sdk,
                        screenWidth, screenHeight, screenSize, operatorName);
                return HttpHelper.httpPost(activity, json, ApiUrls.endpoint("api/v1/setdeviceid"));
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                String logMsg;
                if (result == null) {
                    logMsg = "error on initialize";
                } else {
                    // Removes the first occurrence of the text null from the raw reply before it
                    // is parsed.
                    String cleaned = result.replaceFirst("null", "");
                    InitResponse response = new InitResponse().parseInitResponse(activity, cleaned);
                    int respCode = response.getResponseCode();
                    if (ErrorCodes.serverResponseType(respCode) == ErrorCodes.RESPONSE_SUCCESS) {
                        Log.d("Dallero", "Initiate successful");
                        // Stores the server-assigned device id; every other payload in this class
                        // reads it back through AdSettings.getDeviceId.
                        AdSettings.setDeviceId(activity, response.getDeviceId());
                        // Returning here skips the error log below, which runs for both a null
                        // reply and a non-success code.
                        return;
                    }
                    logMsg = "Initiate has error";
                }
                Log.e("Dallero", logMsg);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                LocationHelper.getLastLocation(activity);
            }
        }.execute();
    }

    private static void requestStat(final Context context, final int adId, final int multimediaId,
                                    final int bid, final String verifyToken) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Builds the payload in the background, so the StatePrefs flags are read at this
                // moment, after onPreExecute has run.
                JSONObject json = buildAdJson(context, adId, multimediaId, bid, verifyToken);
                return HttpHelper.httpPost(context, json, ApiUrls.endpoint("api/v1/setstat"));
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result != null) {
                    PublicResponse response = new PublicResponse().fromJson(context, result);
                    int respCode = response.getResponseCode();
                    if (ErrorCodes.serverResponseType(respCode) == ErrorCodes.RESPONSE_SUCCESS) {
                        // On success the interaction state is cleared and pending error reports
                        // are dispatched; on failure the state stays for the next report.
                        AdApiRequests.clearState(context);
                        ErrorReporter.dispatchPending(context);
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                LocationHelper.getLastLocation(context);
            }
        }.execute();
    }

    /**
     * Screen size is formatted to two decimals with the default locale, so 5.4567 becomes 5.46,
     * and then passed through ScreenUtils.formatSize. The os field is fixed at 0. Exceptions are
     * logged and the partly built object is returned.
     */
    private static JSONObject buildDeviceJson(Activity activity, String brand, String model,
                                              String serial, String version, String sdk,
                                              int screenWidth, int screenHeight, double screenSize,
                                              String operatorName) {
        String formattedSize = String.format("%.02f", screenSize);
        // Reads android_id from Settings.Secure through the activity's content resolver.
        String androidId = Settings.Secure.getString(
                activity.getContentResolver(), "android_id");
        String displaySize = ScreenUtils.formatSize(formattedSize);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("brand", brand);
            json.put("model", model);
            json.put("serial", serial);
            json.put("version", version);
            json.put("sdk", sdk);
            json.put("os", 0);
            json.put("screenWidth", screenWidth);
            json.put("screenHeight", screenHeight);
            json.put("screenSize", displaySize);
            json.put("androidId", androidId);
            json.put("operatorName", operatorName);
            json.put("lat", AdSettings.getLat(activity));
            json.put("lon", AdSettings.getLon(activity));
        } catch (JSONException ex) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 11122 ------>>>");
            LogUtils.logException(activity, ex);
        } catch (Exception ex) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 15108 ------>>>");
            LogUtils.logException(activity, ex);
        }
        return json;
    }

    /**
     * Collects the interaction state at send time from StatePrefs and AdSettings. This covers the
     * derived actionCode and viewedPercent, the raw positionViewed string, the share, bookmark and
     * mute flags, and the test mode setting. Exceptions are logged and the partial object is
     * returned.
     */
    private static JSONObject buildAdJson(Context context, int adId, int multimediaId,
                                          int bid, String verifyToken) {
        int actionCode = computeActionCode(context);
        // viewedPercent depends on actionCode, so computeActionCode must run first. For example,
        // all three view flags set with actionCode 0 sends 3, and with actionCode 2 sends 4.
        int viewedPercent = getViewedPercent(actionCode, context);
        String positionViewed = StatePrefs.getAdViewPercent(context);
        String token = AdSettings.getToken(context);
        int deviceId = AdSettings.getDeviceId(context);
        boolean shared = StatePrefs.getAdShare(context) == 1;
        boolean bookmarked = StatePrefs.getAdBookmarked(context) == 1;
        boolean muted = StatePrefs.getAdMuted(context) == 1;
        boolean testMode = AdSettings.isTestMode(context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("token", token);
            json.put("packageName", context.getPackageName());
            json.put("adId", adId);
            json.put("deviceId", deviceId);
            json.put("multimediaId", multimediaId);
            json.put("verifyToken", verifyToken);
            json.put("isTestMode", testMode);
            json.put("actionCode", actionCode);
            json.put("shared", shared);
            json.put("bookmarked", bookmarked);
            json.put("muted", muted);
            json.put("bid", bid);
            json.put("sdkVersion", "1.1.6");
            json.put("viewedPercent", viewedPercent);
            json.put("positionViewed", positionViewed);
            json.put("lat", AdSettings.getLat(context));
            json.put("lon", AdSettings.getLon(context));
        } catch (JSONException ex) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 11120 ------>>>");
            LogUtils.logException(context, ex);
        } catch (Exception ex) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 15106 ------>>>");
            LogUtils.logException(context, ex);
        }
        return json;
    }

    private static void requestInstallStat(final Context context, final PackageRecord pkg) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                JSONObject json = buildInstallJson(context, pkg);
                return HttpHelper.httpPost(context, json, ApiUrls.endpoint("api/v1/setinstallstat"));
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                AdDatabaseHelper dbHelper = new AdDatabaseHelper(context);
                if (result != null) {
                    PublicResponse response = new PublicResponse().fromJson(context, result);
                    int respCode = response.getResponseCode();
                    // Only a successful reply marks the record as sent by its id; the database
                    // helper is created even when the reply is null.
                    if (ErrorCodes.serverResponseType(respCode) == ErrorCodes.RESPONSE_SUCCESS)
                        dbHelper.markInstallSent(pkg.getId());
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                LocationHelper.getLastLocation(context);
            }
        }.execute();
    }

    private static void requestRemoveStat(final Context context, final PackageRecord pkg) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                JSONObject json = buildRemoveJson(context, pkg);
                return HttpHelper.httpPost(context, json, ApiUrls.endpoint("api/v1/setremovestat"));
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result != null) {
                    PublicResponse response = new PublicResponse().fromJson(context, result);
                    AdDatabaseHelper dbHelper = new AdDatabaseHelper(context);
                    int respCode = response.getResponseCode();
                    if (ErrorCodes.serverResponseType(respCode) == ErrorCodes.RESPONSE_SUCCESS) {
                        // Marks the record and then deletes it by the same id, both only after a
                        // success code.
                        dbHelper.markRemoveSent(pkg.getId());
                        dbHelper.deletePackage(pkg.getId());
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                LocationHelper.getLastLocation(context);
            }
        }.execute();
    }

    /**
     * The advertiser id, verify token, multimedia id, bid and prize flag come from the stored
     * package record. The bid is sent as tariff, and prizeEnable is true only when the record
     * holds 1. The installed app's name goes under installedPackageName, separate from the host
     * app's packageName.
     */
    private static JSONObject buildInstallJson(Context context, PackageRecord pkg) {
        String token = AdSettings.getToken(context);
        int deviceId = AdSettings.getDeviceId(context);
        boolean prizeEnabled = pkg.getPrizeEnable() == 1;
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("token", token);
            json.put("packageName", context.getPackageName());
            json.put("advId", pkg.getAdvId());
            json.put("deviceId", deviceId);
            json.put("verifyToken", pkg.getToken());
            json.put("multimediaId", pkg.getMultimediaId());
            json.put("tariff", pkg.getBid());
            json.put("prizeEnable", prizeEnabled);
            json.put("sdkVersion", "1.1.6");
            json.put("installedPackageName", pkg.getPackageName());
            json.put("lat", AdSettings.getLat(context));
            json.put("lon", AdSettings.getLon(context));
        } catch (JSONException ex) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 11119 ------>>>");
            LogUtils.logException(context, ex);
        } catch (Exception ex) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 11105 ------>>>");
            LogUtils.logException(context, ex);
        }
        return json;
    }

    /**
     * Uses different keys from the install payload: the host package goes under appPackageName,
     * the record's advertiser id under adId, and the removed package under uninstallAppPack. No
     * verify token or SDK version is sent.
     */
    private static JSONObject buildRemoveJson(Context context, PackageRecord pkg) {
        int deviceId = AdSettings.getDeviceId(context);
        String token = AdSettings.getToken(context);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("token", token);
            json.put("appPackageName", context.getPackageName());
            json.put("adId", pkg.getAdvId());
            json.put("deviceId", deviceId);
            json.put("multimediaId", pkg.getMultimediaId());
            json.put("uninstallAppPack", pkg.getPackageName());
            json.put("lat", AdSettings.getLat(context));
            json.put("lon", AdSettings.getLon(context));
        } catch (JSONException ex) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 11118 ------>>>");
            LogUtils.logException(context, ex);
        } catch (Exception ex) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 11119 ------>>>");
            LogUtils.logException(context, ex);
        }
        return json;
    }
}
