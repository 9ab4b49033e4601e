package com.dallero.sdk.ADView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ADView.ADUtils.ADType;
import com.dallero.sdk.ADView.ADUtils.VerifyTokenListener;
import com.dallero.sdk.ads.network.AdManager;
import com.dallero.sdk.storage.AdSettings;

/**
 * Dallero class is the entry point of the Ad Sdk.
 */
public class Dallero {
    /**
     * Keeps the activity from the last initialize call.
     */
    private static Activity mBaseActivity;
    /**
     * The application whose package broadcasts ADsReceiver gets; a manifest receiver no longer
     * gets them from API 26 on.
     */
    private static Context packageReceiverContext;

    private Dallero() {
    }

    /**
     * Creates a new ad of the given adType.
     *
     * @param activity activity that you want to show the ad in it.
     * @param adType   AdType you can pass different ad types supported by sdk. use the Static names instead of just passing a number.
     * @param listener listener for getting callbacks about ad fail/successful/error results.
     * @param ignoreModulus true when only the availability of an ad is checked.
     * @param autoSkip if we need to auto skip the skipview.
     */
    private static void createNewAd(Activity activity, int adType,boolean ignoreModulus, ADResultListener listener,boolean autoSkip) {
        // With ignoreModulus true the ad manager only checks for availability.
        AdManager.showAd(activity, adType,ignoreModulus, listener,autoSkip);
    }

    /**
     * Checks if there is available ad to be shown in activity you give to this function
     *
     * @param activity  activity you want to show the ad in it.
     * @param adType    ad type you want to see.
     * @param listener  listener for ad errors/success/fail.
     */
    public static void hasAvailableAd(Activity activity, int adType, ADResultListener listener) {
        if (validateInputs(activity, adType, listener)) {
            createNewAd(activity, adType,true, listener,false);
        }
    }

    /**
     * Initializes the sdk with the token and activity.
     * @param activity activity that you want to show/initialize the ad sdk in it.
     * @param token the sdk token.
     */
    public static void initialize(Activity activity, String token) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not null");
        }
        // Only an empty token is rejected here; a null token passes this check.
        if ("".equalsIgnoreCase(token)) {
            throw new IllegalArgumentException("token must not null.");
        }
        mBaseActivity = activity;
        if (packageReceiverContext != activity.getApplicationContext()) {
            packageReceiverContext = activity.getApplicationContext();
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            packageReceiverContext.registerReceiver(new ADsReceiver(), filter);
        }
        AdManager.initialize(activity, token);
    }

    /**
     * Sets the interval between showing two ads.
     * @param context   context
     * @param interval  the interval between a shown ad and the next one.
     */
    public static void setAdShowInterval(Context context, int interval) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not null. check your Context parameter passed in the setAdShowInterval() method");
        }
        AdSettings.setAdShowInterval(context, interval);
    }

    /**
     * Sets if the test enabled for ads.
     * @param context   context
     * @param isTest    boolean indicating if the test enabled.
     */
    public static void setTestEnable(Context context, boolean isTest) {
        if (context == null) {
            throw new IllegalArgumentException("context must not null. check your context parameter passed in the setTestEnable() method");
        }
        AdSettings.setTestEnable(context, isTest);
    }

    /**
     * Shows the ad immediately.
     *
     * @param activity  activity that we want to show the add in it.
     * @param adType    ad adType that we want to see.
     * @param listener  listener for the ad callbacks.
     * @param autoSkip if the ad need to be skipped automatically
     */
    public static void showAd(Activity activity, int adType,boolean autoSkip, ADResultListener listener) {
        if (validateInputs(activity, adType, listener)) {
            createNewAd(activity, adType,false, listener,autoSkip);
        }
    }

    /**
     * Shows the ad if the specified interval has passed.
     *
     * @param activity  activity that we want to show the ad.
     * @param adType    indicating the ad adType. you can pass an int, please we recommend using the static num in the AdType class.
     * @param autoSkip if we need to auto skip the skip view.
     * @param listener  listener for listen to adEvents like showAd,noAdError,etc.
     * @return boolean value indicating whether the ad is shown or not.
     */
    public static boolean showInterstitialAd(Activity activity, int adType,boolean autoSkip, ADResultListener listener) {
        if (!validateInputs(activity, adType, listener)) {
            return false;
        } else {
            // The count is incremented before the check, so the first request counts as 1.
            AdSettings.incrementAdRequestCount(activity);
            // Shows an ad on every interval-th request, e.g. an interval of 3 shows on counts 3,
            // 6, 9; an interval below 1 shows on every request.
            if (AdSettings.getAdRequestCount(activity) % Math.max(1, AdSettings.getAdShowInterval(activity)) == 0) {
                createNewAd(activity, adType,false, listener,autoSkip);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Validating the inputs.
     *
     * @throws IllegalArgumentException if an input is invalid
     */
    private static boolean validateInputs(Activity activity, int adType, ADResultListener listener) throws IllegalArgumentException {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not null. check your activity parameter passed in the method.");
        }
        if (!ADType.isInputValid(adType)) {
            throw new IllegalArgumentException("Wrong adType passed. you must pass one of the valid adTypes specified in the AdType class. see AdType Class for more information");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Listener must not null. check your listener parameter assed in the method.");
        }
        return true;
    }

    /**
     * Verifies the given token.
     * @param context   context
     * @param token     the token gave to developer.
     * @param listener  listener indicating the result and success.
     */
    public static void verifyToken(Context context, String token, VerifyTokenListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("context must not null. check your context parameter passed in the verifyToken() method");
        } else if (token == null || "".equals(token)) {
            throw new IllegalArgumentException("wrong token passed. check your token parameter passed in the verifyToken() method");
        } else if (listener == null) {
            throw new IllegalArgumentException("Listener must not null. check your listener parameter assed in the verifyToken() method.");
        }
        AdManager.verifyToken(context,token,listener);
    }
}
