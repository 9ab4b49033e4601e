package com.dallero.sdk.ads.network;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ADView.ADUtils.VerifyTokenListener;
import com.dallero.sdk.core.AdApiRequests;
import com.dallero.sdk.core.DeviceInfoReporter;
import com.dallero.sdk.core.ImageDownloader;
import com.dallero.sdk.ad.launch.AdLauncher;
import com.dallero.sdk.ad.launch.AdObject;
import com.dallero.sdk.storage.AdDatabaseHelper;
import com.dallero.sdk.storage.AdSettings;
import com.dallero.sdk.storage.LogUtils;
import com.dallero.sdk.storage.PackageRecord;
import com.dallero.sdk.storage.ResourceExtractor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Entry point of the SDK that forwards ad, image and reporting calls to
 * their implementations.
 */
public class AdManager {

    /**
     * Shows an ad of the given type. If a valid cached ad exists it is
     * used; otherwise the SDK falls back to a live ad request.
     *
     * @param activity host activity
     * @param adType publisher-defined ad type
     * @param checkOnly when true, only reports whether an ad is available
     *                  instead of displaying it
     * @param adCallback callback receiving the outcome of the ad request
     * @param verifyServer flag passed on to the ad loader
     */
    public static void showAd(Activity activity, int adType, boolean checkOnly,
                              ADResultListener adCallback, boolean verifyServer) {
        // A state of -1 fails at once with internalError, before the lock is taken.
        if (AdSettings.getAdState(activity) == -1) {
            adCallback.onAdResult(ADResultListener.ADResult.internalError, null);
            return;
        }

        // Only one ad request may be in flight at a time.
        if (AdSettings.isLocked(activity)) {
            // A call made while locked returns silently, and its callback is never invoked.
            return;
        }

        // The lock is released here only on the cached checkOnly path. Every other path leaves the
        // release to AdLauncher.
        AdSettings.setLocked(activity, true);

        // Check the local cache first.
        AdDatabaseHelper database = new AdDatabaseHelper(activity);
        AdObject adObject = database.findAdByType(adType);

        // isAdValid can delete the cached ad as a side effect, so a stale entry is gone after this
        // check.
        boolean useCachedAd =
                adObject != null && isAdValid(activity, database, adObject);

        if (useCachedAd) {
            if (checkOnly) {
                adCallback.onAdResult(ADResultListener.ADResult.adAvailable,
                        adObject.getExtraInfo());
                AdSettings.setLocked(activity, false);
            } else {
                // checkOnly is passed as false because the check-only case was already answered
                // above.
                AdLauncher.loadAdWithVerification(
                        activity,
                        adType,
                        false,
                        adObject.getAdId(),
                        adObject.getBid(),
                        adCallback,
                        verifyServer,
                        adObject.getExtraInfo()
                );
            }
        } else {
            // On a cache miss or stale entry, the live request gets the caller's checkOnly flag
            // unchanged.
            AdLauncher.loadAd(activity, adType, checkOnly, adCallback, verifyServer);
        }
    }

    /**
     * Initializes the SDK: stores the app key, kicks off resource download
     * and reports device info to the server.
     */
    public static void initialize(Activity activity, String apiKey) {
        // The api key is stored as the app key and is also sent with the device info.
        AdSettings.saveAppKey(activity, apiKey);

        String resourceUrl = ApiUrls.endpoint("img/Resources.zip");
        // The download is skipped when every resource is already present locally.
        downloadResource(resourceUrl, activity);

        DeviceInfoReporter.sendDeviceInfo(activity, apiKey);
    }

    /**
     * Forwards the application and device details to the API requests.
     */
    public static void registerDevice(Activity activity, String brand,
                                      String model, String serial,
                                      String version, String sdk, int screenWidth,
                                      int screenHeight, double screenSize,
                                      String operatorName) {
        AdApiRequests.initialize(activity, brand, model,
                serial, version, sdk, screenWidth, screenHeight,
                screenSize, operatorName);
    }

    /**
     * Records an ad statistic back to the server.
     */
    public static void recordStat(Context context, int adId, int multimediaId,
                                  int bid, String verifyToken) {
        AdApiRequests.recordStat(context, adId, multimediaId, bid, verifyToken);
    }

    /**
     * Records an install for the given package record.
     */
    public static void recordInstall(Context context, PackageRecord pr) {
        AdApiRequests.recordInstall(context, pr);
    }

    /**
     * Loads {@code imageUrl} into the given {@link ImageView} without a
     * progress indicator.
     */
    public static void loadImage(Context context, String imageUrl,
                                 ImageView imageView) {
        ImageDownloader.loadImageInto(context, imageUrl, imageView, true,
                null, false);
    }

    /**
     * Extended variant of {@link #loadImage(Context, String, ImageView)}
     * that also displays the download progress via the supplied indicator.
     */
    public static void loadImageWithProgress(Context context, String imageUrl,
                                             ImageView imageView,
                                             ProgressBar progressIndicator,
                                             boolean progressBar) {
        ImageDownloader.loadImageInto(context, imageUrl, imageView, true,
                progressIndicator, progressBar);
    }

    /**
     * Same as {@link #loadImage(Context, String, ImageView)} but with the
     * loader's flag cleared.
     */
    public static void loadImageSimple(Context context, String imageUrl,
                                       ImageView imageView) {
        ImageDownloader.loadImageInto(context, imageUrl, imageView, false,
                null, false);
    }

    public static void verifyToken(Context context, String token,
                                   VerifyTokenListener listener) {
        AdApiRequests.verifyToken(context, token, listener);
    }

    /**
     * Sends the given error log rows to the backend.
     */
    public static void sendErrors(Context context, String errors, String[] ids) {
        AdApiRequests.sendErrors(context, errors, ids);
    }

    /**
     * Downloads the resource at {@code url} unless all resources are
     * already present.
     */
    public static void downloadResource(String url, Context context) {
        if (!ResourceExtractor.hasAllResources(context)) {
            ImageDownloader.preloadImage(context, url);
        }
    }

    /**
     * A cached ad whose age exceeds the limit is removed from the cache and
     * treated as invalid.
     */
    private static boolean isAdValid(Activity activity, AdDatabaseHelper db,
                                     AdObject adObject) {
        // Stored ad dates must use this exact pattern, or parsing throws and the ad is treated as
        // invalid.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/M/yyyy HH:mm:ss");
        // The current time is formatted and then reparsed, so both dates are compared at the same
        // whole-second precision.
        String currentDateandTime = sdf.format(new Date());

        try {
            Date old = sdf.parse(adObject.getDate());
            Date current = sdf.parse(currentDateandTime);
            // An ad older than 15 minutes is expired, and it is deleted.
            if (current.getTime() - old.getTime() > 15 * 60 * 1000) {
                db.deleteAd(adObject.getAdId());
                return false;
            }
            return true;
        } catch (ParseException e) {
            Log.e("ADSDK", "<<<------ Exception on Ad : Error 16100 ------>>>");
            LogUtils.logException(activity, e);
        }

        // A date that cannot be parsed makes the ad invalid without deleting it, so the entry
        // stays in the cache.
        return false;
    }

    /**
     * Removes the install record for the given package record.
     */
    public static void removeInstall(Context context, PackageRecord pr) {
        AdApiRequests.removeInstall(context, pr);
    }
}
