/*
 * Static entry points for initializing the SDK, requesting, checking and showing ads, and storing
 * user, debug and bandwidth settings, all taking an Activity and passing its application context
 * down to AdManager or AppSession. A request only proceeds once initialize has created a session,
 * and its result reaches the caller through AdCallbackDispatcher, not through the return value. Ad
 * objects are kept in a shared map keyed by ad id, so showAd can only show an ad that was first
 * stored with cacheAd. The permission checks, ad lookups and showing are posted to the main
 * thread's Handler.
 */
package ir.tapsell.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import ir.tapsell.sdk.log.ErrorLogger;
import ir.tapsell.sdk.log.TapsellLog;
import ir.tapsell.sdk.permission.AdCallbackDispatcher;
import ir.tapsell.sdk.permission.AdvertisingIdFetcher;
import ir.tapsell.sdk.permission.PermissionCallback;
import ir.tapsell.sdk.permission.PermissionHelper;
import ir.tapsell.sdk.permission.SuggestionWorker;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TapsellExtraPlatforms implements NoProguardUnity {
    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread whichever thread
     * called in, and always after the calling method has returned.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Ads keyed by ad id, shared by cacheAd, the two remove methods and showAd. The synchronized
     * wrapper makes each put, get and remove atomic across threads, and an entry stays until it is
     * removed explicitly.
     */
    private static final Map<String, TapsellAd> cachedAds = Collections.synchronizedMap(new HashMap<String, TapsellAd>());

    public static void cacheAd(TapsellAd tapsellAd) {
        // An ad with a null id is ignored, and a second ad with the same id replaces the first.
        if (tapsellAd != null && tapsellAd.getId() != null)
            cachedAds.put(tapsellAd.getId(), tapsellAd);
    }

    public static void clearBandwidthUsageConstrains(Activity context) {
        if (context == null) {
            TapsellLog.error("Null activity");
            return;
        }
        // Acts on the application context, so the reset does not depend on this Activity staying
        // alive.
        AdManager.resetBandwidthUsage(context.getApplicationContext());
    }

    public static String getAppUserId(Activity context) {
        return AppSession.getInstance().getAppUserId(context);
    }

    public static String getVersion() {
        return "3.0.19";
    }

    /**
     * Returns false only for a null activity, and true otherwise, whether or not the steps below
     * succeed.
     */
    public static boolean initialize(final Activity context, String appKey) {
        if (context == null) {
            TapsellLog.error("Null context");
            return false;
        }
        // Creates the session that requestAd checks with getSession, so this must run before any
        // ad request.
        AppSession.getInstance().initialize(context.getApplicationContext(), appKey);

        // The worker is only scheduled if READ_PHONE_STATE is already granted when initialize
        // runs; a later grant does not schedule it from here.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            SuggestionWorker.scheduleIfNeeded(context.getApplicationContext());
        }

        AdvertisingIdFetcher.fetchAdvertisingId(context.getApplicationContext());
        return true;
    }

    /**
     * Returns false for a null activity or when READ_PHONE_STATE is not granted, and otherwise
     * returns whatever AdManager.isAdReady reports for the zone.
     */
    public static boolean isAdReadyToShow(Activity context, String zoneId) {
        if (context == null) {
            TapsellLog.error("Null context");
            return false;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            TapsellLog.error("Permission denied: " + Manifest.permission.READ_PHONE_STATE);
            return false;
        }
        return AdManager.isAdReady(context.getApplicationContext(), zoneId);
    }

    public static boolean isDebugMode(Activity context) {
        return AppSession.getInstance().isDebugMode(context);
    }

    public static void removeCachedAd(TapsellAd tapsellAd) {
        if (tapsellAd != null && tapsellAd.getId() != null)
            cachedAds.remove(tapsellAd.getId());
    }

    /**
     * A null id is ignored, and removing an id that is not in the map has no effect.
     */
    public static void removeCachedAdWithId(String adId) {
        if (adId != null) cachedAds.remove(adId);
    }

    /**
     * Request for an ad to show later
     */
    public static boolean requestAd(final Activity activity, final String zoneId, final boolean directCall) {
        // A true result only means the work was posted to the main thread; the ad or the error
        // reaches the zone's listener later. On false, the error is logged and sent to the
        // listener before returning.
        String errorMessage;
        if (activity == null) {
            errorMessage = "Null context";
        } else if (AppSession.getInstance().getSession(activity) == null) {
            errorMessage = "Tapsell must be initialized before requesting ad";
        } else {
            // directCall true becomes request option 1 and false becomes option 2.
            final TapsellAdRequestOptions options = new TapsellAdRequestOptions(directCall ? 1 : 2);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (activity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            // The dialog is only shown when the stored permission mode is 1 or 2
                            // and the device runs Android 6.0 or later, where permissions are
                            // asked at run time. Otherwise the request ends with a log line, and
                            // no callback reaches the listener.
                            if ((AppSession.getInstance().getPermissionMode(activity) == 1 || AppSession.getInstance().getPermissionMode(activity) == 2) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // 123 is the request code passed to PermissionHelper.show, and the
                                // callback ignores it.
                                PermissionHelper.show(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 123, null, null, null, null, null,
                                        new PermissionCallback() {
                                            @Override
                                            public void onGranted(int permissionRequestId) {
                                                // After the user grants the permission, the request
                                                // continues exactly like the already-granted path.
                                                requestAdWithPermission(activity, zoneId, options);
                                            }

                                            // A refusal ends the request here, and no error is
                                            // sent to the zone listener.
                                            @Override
                                            public void onFailedPermission(int permissionRequestId) {
                                            }
                                        });
                            } else {
                                TapsellLog.error("Permission denied: " + Manifest.permission.READ_PHONE_STATE);
                            }
                        } else {
                            requestAdWithPermission(activity, zoneId, options);
                        }
                    } catch (Throwable t) {
                        // Any failure in the posted work is logged and swallowed, because
                        // requestAd has already returned true to its caller.
                        ErrorLogger.log(t);
                    }
                }
            });

            return true;
        }

        TapsellLog.error(errorMessage);
        AdCallbackDispatcher.getInstance().notifyError(zoneId, errorMessage);
        return false;
    }

    static void requestAdWithPermission(final Activity activity, String zoneId, TapsellAdRequestOptions options) {
        // An empty zone id is treated as null, so requesting with "" looks up and fetches the same
        // zone as requesting with null.
        if ("".equals(zoneId)) {
            TapsellLog.error("Empty zoneId was replaced with null.");
            zoneId = null;
        }

        // If a stored ad is found, the listener is told at once. Otherwise a fetch is started, and
        // this method does not wait for it.
        TapsellAd ad = AdManager.findAd(activity.getApplicationContext(), zoneId, null);
        if (ad != null) {
            TapsellLog.error("Ad is found and valid! returning to listener");
            AdCallbackDispatcher.getInstance().notifyAdAvailable(zoneId, ad);
        } else {
            TapsellLog.error("Ad is not found :-( fetching new ad ...");
            AdManager.fetchAd(activity.getApplicationContext(), zoneId, options, null);
        }

        // Posted again, so the device id lookup runs on the main thread only after the current
        // task has finished. Only a non-empty id is stored in UserInformation.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String deviceId = DeviceActions.tryGettingDeviceId();
                if (!StringUtil.isEmpty(deviceId)) {
                    UserInformation.setDeviceId(deviceId);
                }
            }
        });
    }

    public static void setAppUserId(Activity context, String appUserId) {
        // The context must not be null, because getApplicationContext is called on it without a
        // check.
        AppSession.getInstance().setAppUserId(context.getApplicationContext(), appUserId);
    }

    public static void setAutoHandlePermissions(Activity context, boolean autoHandle) {
        // true is stored as mode 1 and false as mode 0; requestAd shows the permission dialog only
        // in modes 1 and 2.
        AppSession.getInstance().setAutoHandlePermissions(context.getApplicationContext(), autoHandle ? 1 : 0);
    }

    public static void setDebugMode(Activity context, boolean debug) {
        // Logging is switched at once for the whole process, before the flag is saved in the
        // session.
        TapsellLog.setEnabled(debug);
        AppSession.getInstance().setDebugMode(context, debug);
    }

    public static void setMaxAllowedBandwidthUsage(Activity context, long Bytes) {
        if (context == null) {
            TapsellLog.error("Null activity");
            return;
        }
        // The byte limit is passed on unchanged, with no range check here.
        AdManager.setMaxAllowedBandwidthUsage(context.getApplicationContext(), Bytes);
    }

    public static void setMaxAllowedBandwidthUsagePercentage(Activity context, int percent) {
        if (context == null) {
            TapsellLog.error("Null activity");
            return;
        }
        AdManager.setMaxAllowedBandwidthUsagePercentage(context.getApplicationContext(), percent);
    }

    /**
     * adId must match an ad stored with cacheAd. If it does not, the posted task passes a null ad
     * to prepareAndShow.
     */
    public static void showAd(final Activity context, String adId, final boolean enableBack, final boolean enableRotate, final int theme, final boolean backDisable) {
        if (context == null) {
            TapsellLog.error("Null context");
            return;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            TapsellLog.error("Permission denied: " + Manifest.permission.READ_PHONE_STATE);
            return;
        }
        // The lookup happens on the calling thread before the task is posted, so removing the ad
        // from the cache afterwards does not stop it being shown.
        final TapsellAd cachedAd = cachedAds.get(adId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdManager.prepareAndShow(cachedAd, enableBack, enableRotate, theme, backDisable, context);
            }
        });
    }
}
