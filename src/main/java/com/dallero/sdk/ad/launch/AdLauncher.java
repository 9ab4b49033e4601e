/*
 * Runs one ad request. It checks connectivity, registers an ActionCall receiver, and posts a JSON
 * request built from stored settings on a worker thread. Back on the main thread it parses the
 * reply into an AdObject and then opens ADView, stores the ad, or broadcasts an outcome to the
 * receiver. The two public entry points differ in whether verification data (ad id, tariff, verify
 * token) is added and which API URL is used. Failure paths here clear the AdSettings ad-loading
 * flag, and the receiver clears it and unregisters itself when its broadcasts arrive.
 */
package com.dallero.sdk.ad.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ADView.ADUtils.ActionCall;
import com.dallero.sdk.ADView.ADUtils.ErrorCodes;
import com.dallero.sdk.ADView.ADView;
import com.dallero.sdk.core.LocationHelper;
import com.dallero.sdk.ads.network.ApiUrls;
import com.dallero.sdk.ads.network.HttpHelper;
import com.dallero.sdk.ads.network.InternetChecker;
import com.dallero.sdk.ads.network.ResultCallback;
import com.dallero.sdk.storage.AdDatabaseHelper;
import com.dallero.sdk.storage.AdSettings;
import com.dallero.sdk.storage.LogUtils;
import com.dallero.sdk.util.ScreenUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AdLauncher {

    /**
     * This is the plain request: verification is off, adId and tariff are passed as 0, and no
     * verify token is sent.
     */
    public static void loadAd(final Activity activity, final int adType, final boolean isCheck,
                              final ADResultListener listener, final boolean closeEnable) {

        InternetChecker.checkInternet(activity, new ResultCallback() {
            @Override
            public void onResult(int code) {
                // Only CODE_HAS_INTERNET_ACCESS goes on to the request. Any other code from
                // InternetChecker reports noInternetAccess with a null token and clears the
                // loading flag.
                if (code == ErrorCodes.CODE_HAS_INTERNET_ACCESS) {
                    executeAdRequest(activity, adType, isCheck, false, 0, 0, listener, closeEnable, null);
                } else {
                    AdSettings.setAdLoading(activity, false);
                    listener.onAdResult(ADResultListener.ADResult.noInternetAccess, null);
                }
            }
        });

    }

    /**
     * Follows the same flow as loadAd but adds the verification fields and posts to the verified
     * API URL. A 2002 reply then uses adId to load a stored ad.
     */
    public static void loadAdWithVerification(final Activity activity, final int adType, final boolean isCheck,
                                              final int adId, final int tariff, final ADResultListener listener,
                                              final boolean closeEnable, final String verifyToken) {

        InternetChecker.checkInternet(activity, new ResultCallback() {
            @Override
            public void onResult(int code) {
                if (code == ErrorCodes.CODE_HAS_INTERNET_ACCESS) {
                    executeAdRequest(activity, adType, isCheck, true, adId, tariff, listener, closeEnable, verifyToken);
                } else {
                    AdSettings.setAdLoading(activity, false);
                    listener.onAdResult(ADResultListener.ADResult.noInternetAccess, null);
                }
            }
        });

    }

    /**
     * Lists each action that ActionCall handles. An action added to ActionCall.onReceive must also
     * be added here, or the receiver never gets it.
     */
    private static IntentFilter buildIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.dallero.sdk.AdView.response_success");
        intentFilter.addAction("com.dallero.sdk.AdView.internal_error");
        intentFilter.addAction("com.dallero.sdk.AdView.bad_token_used");
        intentFilter.addAction("com.dallero.sdk.AdView.no_ad_ready");
        intentFilter.addAction("com.dallero.sdk.AdView.no_ad_available");
        intentFilter.addAction("com.dallero.sdk.View.AD_CLICKED");
        intentFilter.addAction("com.dallero.sdk.View.AD_CLOSED");
        intentFilter.addAction("com.dallero.sdk.View.AD_CLOSED_AFTER_VIDEO_COMPLETED");
        intentFilter.addAction("com.dallero.sdk.View.AD_CLOSED_ON_VIDEO_VIEW");
        intentFilter.addAction("com.dallero.sdk.View.view_complete_ad");
        intentFilter.addAction("com.dallero.sdk.AdView.UNREGISTER");
        return intentFilter;
    }

    /**
     * Gathers the request fields from AdSettings and the current screen orientation. The object is
     * created first inside the try, so if a put throws, the fields added so far are still returned
     * rather than null.
     */
    private static JSONObject buildRequestObject(Context context, int adType, boolean isCheck) {
        String token = AdSettings.getToken(context);
        int deviceId = AdSettings.getDeviceId(context);
        boolean isTestMode = AdSettings.isTestMode(context);
        int deviceOrientation = ScreenUtils.getOrientation(context);

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject();
            jsonObject.put("adType", adType);
            jsonObject.put("orientation", deviceOrientation);
            jsonObject.put("token", token);
            jsonObject.put("packageName", context.getPackageName());
            jsonObject.put("isTestMode", isTestMode);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("sdkVersion", "1.1.6");
            // The isCheck key is sent as 1 when checking and left out otherwise; it is never sent
            // as 0.
            if (isCheck) {
                jsonObject.put("isCheck", 1);
            }
            jsonObject.put("lat", AdSettings.getLatitude(context));
            jsonObject.put("lon", AdSettings.getLongitude(context));
        } catch (JSONException e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 11114 ------>>>");
            LogUtils.logException(context, e);
        } catch (Exception e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 15101 ------>>>");
            LogUtils.logException(context, e);
        }
        return jsonObject;
    }

    /**
     * Adds the verification fields to the given object in place and returns that same object, so
     * json must not be null.
     */
    private static JSONObject addVerifyInfo(Context context, JSONObject json, int adId, int tariff, String verifyToken) {
        try {
            json.put("adId", adId);
            json.put("tariff", tariff);
            json.put("verifyToken", verifyToken);
        } catch (JSONException e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 11113 ------>>>");
            LogUtils.logException(context, e);
        }
        return json;
    }

    private static void executeAdRequest(final Activity activity, final int adType, final boolean isCheck,
                                         final boolean isVerified, final int adId, final int tariff,
                                         final ADResultListener listener, final boolean closeEnable,
                                         final String verifyToken) {

        // onPreExecute and onPostExecute run on the main thread, and doInBackground runs on a
        // worker. The actionCall field carries the receiver registered before the request through
        // to the reply handling after it.
        new AsyncTask<Void, Void, String>() {
            ActionCall actionCall;

            @Override
            protected String doInBackground(Void... params) {
                JSONObject jsonObject = buildRequestObject(activity, adType, isCheck);
                if (isVerified) {
                    jsonObject = addVerifyInfo(activity, jsonObject, adId, tariff, verifyToken);
                }
                // The URL depends on isVerified, and onPostExecute treats a null result as an
                // internal error.
                return HttpHelper.httpPost(activity, jsonObject, ApiUrls.getApiUrl(isVerified));
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs before the background step, which reads lat and lon from AdSettings.
                LocationHelper.getLastLocation(activity);
                // The receiver is registered before the request goes out, so it is in place for
                // every broadcast sent while the reply is handled.
                actionCall = new ActionCall(listener);
                IntentFilter intentFilter = buildIntentFilter();
                // On API 33 and up the receiver is registered as not exported, so broadcasts from
                // other apps do not reach it; older versions lack that flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.registerReceiver(actionCall, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    activity.registerReceiver(actionCall, intentFilter);
                }
            }

            @Override
            protected void onPostExecute(String content) {
                super.onPostExecute(content);

                // This path sends no broadcast that would make ActionCall unregister itself, so
                // the receiver is removed here.
                if (content == null) {
                    activity.unregisterReceiver(actionCall);
                    listener.onAdResult(ADResultListener.ADResult.internalError, null);
                    AdSettings.setAdLoading(activity, false);
                    Log.e("DALLERO", "<<<------ Exception on Ad : Error 231 ------>>>");
                    return;
                }

                AdObject ad = new AdObject().parseAd(activity, content);

                // A null response message is handled the same way as no reply.
                if (ad.getResponseMessage() == null) {
                    activity.unregisterReceiver(actionCall);
                    listener.onAdResult(ADResultListener.ADResult.internalError, null);
                    AdSettings.setAdLoading(activity, false);
                    return;
                }

                // Set before sendResultBroadcast runs, because ActionCall passes this token to the
                // listener.
                actionCall.setToken(ad.getExtraInfo());

                int errorCode = ad.getResponseCode();
                // 2002: show the stored ad with the requested id
                if (errorCode == 2002) {
                    Intent openAdViewIntent = new Intent(activity, ADView.class);
                    // Reads an ad saved earlier by insertAd and uses its token instead of the one
                    // in the reply.
                    AdDatabaseHelper db = new AdDatabaseHelper(activity);
                    AdObject storedAd = db.findAdById(adId);
                    actionCall.setToken(storedAd.getExtraInfo());
                    Bundle bl = new Bundle();
                    // Uses the same Bundle keys and extra name as the non-check success path
                    // below.
                    bl.putParcelable("KEY_AD_OBJECT", storedAd);
                    bl.putBoolean("closeEnable", closeEnable);
                    openAdViewIntent.putExtra("bundle", bl);
                    activity.startActivity(openAdViewIntent);

                } else {
                    // Example: 4002 gives RESPONSE_USER_ERROR and a no_ad_available broadcast,
                    // which ActionCall turns into noAdAvailable before unregistering.
                    int responseType = ErrorCodes.serverResponseType(errorCode);
                    sendResultBroadcast(activity, errorCode, responseType, isCheck);

                    if (responseType == ErrorCodes.RESPONSE_SUCCESS) {
                        // A check request saves the ad locally with the current time instead of
                        // showing it. The response_success broadcast sent above lets ActionCall
                        // report adAvailable.
                        if (isCheck) {
                            // The day is zero-padded and the month is not; the year has four
                            // digits and the time uses a 24-hour clock.
                            java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("dd/M/yyyy HH:mm:ss");
                            String currentTime = dateFormat.format(new Date());
                            AdDatabaseHelper db = new AdDatabaseHelper(activity);
                            db.insertAd(ad, currentTime);
                            AdSettings.setAdLoading(activity, false);
                        } else {
                            // A non-check success opens ADView with the parsed ad, and the
                            // receiver stays registered for the view, click and close broadcasts.
                            Intent intent = new Intent(activity, ADView.class);
                            Bundle bl = new Bundle();
                            bl.putParcelable("KEY_AD_OBJECT", ad);
                            bl.putBoolean("closeEnable", closeEnable);
                            intent.putExtra("bundle", bl);
                            activity.startActivity(intent);
                        }
                    }
                }
            }

        }.execute();
    }


    /**
     * Chooses the broadcast action from the response class and the exact code. Every case except a
     * successful check clears the loading flag, including a success without isCheck. setPackage
     * limits delivery to components of this app.
     */
    private static void sendResultBroadcast(Context context, int errorCode, int responseType, boolean isCheck) {
        Intent res = new Intent();
        String action = null;
        if (responseType == ErrorCodes.RESPONSE_SUCCESS && isCheck) {
            Log.i("Dallero", "Success response result");
            action = "com.dallero.sdk.AdView.response_success";
        } else {
            AdSettings.setAdLoading(context, false);
            if (responseType == ErrorCodes.RESPONSE_SYSTEM_ERROR) {
                Log.i("Dallero", "Internal response result");
                action = "com.dallero.sdk.AdView.internal_error";
            } else if (responseType == ErrorCodes.RESPONSE_USER_ERROR) {
                // Only the three known user codes get an action; other 4xxx codes match none of
                // these branches.
                if (errorCode == ErrorCodes.CODE_TOKEN_NOT_FOUND) {
                    Log.i("Dallero", "Bad token response result");
                    action = "com.dallero.sdk.AdView.bad_token_used";
                } else if (errorCode == ErrorCodes.CODE_NO_AD_AVAILABLE) {
                    Log.i("Dallero", "no ad available result");
                    action = "com.dallero.sdk.AdView.no_ad_available";
                } else if (errorCode == ErrorCodes.CODE_NO_AD_READY) {
                    Log.i("Dallero", "no ad ready result");
                    action = "com.dallero.sdk.AdView.no_ad_ready";
                }
            }
        }
        res.setAction(action);
        res.setPackage(context.getPackageName());
        context.sendBroadcast(res);
    }

}
