/*
 * Assembles the header map sent with SDK requests: device, app and SDK identity, session values
 * from AppSession, and network conditions. buildHeaders creates a new map on each call and fills
 * it from the private helpers. The BandwidthMeter reading is taken once and used both for its own
 * header and for the cache-capacity percentage, so the two agree. The public name fields are
 * mutable statics read on each call, so changing one renames that header in later maps.
 */
package ir.tapsell.sdk.network.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Pair;

import ir.tapsell.sdk.AppSession;
import ir.tapsell.sdk.cache.BandwidthMeter;
import ir.tapsell.sdk.cache.CachePolicy;
import ir.tapsell.sdk.model.CacheInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class RequestHeaders {
    public static String sdkVersionHeader = "sdk-version";
    public static String sdkTypeHeader = "sdk-type";
    public static String devPlatformHeader = "dev-platform";
    public static String developerKeyHeader = "developer-key";
    public static String deviceModelHeader = "device-model";
    public static String deviceImeiHeader = "device-imei";
    public static String deviceOsHeader = "device-os";
    public static String deviceOsVersionHeader = "device-os-version";
    public static String appPackageNameHeader = "app-package-name";
    public static String deviceClientDateHeader = "device-client-date";
    public static String authorizationHeader = "authorization";
    public static String secretTokenHeader = "secret-token";
    public static String customerUserIdHeader = "customer-user-id";
    public static String networkTypeHeader = "t-network-type";
    public static String networkBandwidthHeader = "t-network-bandwidth";
    public static String networkCacheCapacityHeader = "t-network-cache-capacity";
    public static String userIdHeader = "t-user-id";
    public static String androidPlatform = "android";

    /**
     * Turns the CachePolicy pair into a percentage. A first value of 0 gives 100, and 2 uses the
     * second value directly. A first value of 1 treats the second value as a limit capped at
     * speed, e.g. limit 500 with speed 2000 gives 500*100/2000 = 25. Any other first value leaves
     * -1, which the clamp raises to 10, and a null policy gives 100.
     */
    private static long cacheCapacityPercent(Context context, long speed) {
        long cachePercent = -1;
        Pair<Integer, Long> policy = CachePolicy.getPolicy(context);
        if (policy != null) {
            if (policy.first == 0) {
                cachePercent = 100;
            } else if (policy.first == 2) {
                cachePercent = policy.second;
            } else if (policy.first == 1) {
                long limit = policy.second;
                if (limit > speed) {
                    limit = speed;
                }
                // An unmeasured speed (0 or less) leaves the whole capacity.
                cachePercent = speed > 0 ? limit * 100 / speed : 100;
            }
            // Clamps the result to 10..100, so a policy of (2, 5) becomes 10 and (2, 250) becomes
            // 100.
            if (cachePercent < 10) {
                cachePercent = 10;
            } else if (cachePercent > 100) {
                cachePercent = 100;
            }
        } else {
            cachePercent = 100;
        }
        return cachePercent;
    }

    /**
     * Keeps the maker name from appearing twice: manufacturer "abc" with model "abc X1" gives "Abc
     * X1", and with model "X1" also gives "Abc X1". The prefix test is case-sensitive, so model
     * "ABC X1" gives "Abc ABC X1".
     */
    public static String deviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Only the first character changes; null or empty input gives an empty string.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Deterministic for a given seed, since the Random seed is the sum of the string's char codes:
     * "ab" gives 97+98 = 195, so it always yields new Random(195).nextInt(). Strings with the same
     * characters in any order give the same number, and null gives the same number as "".
     */
    private static int seededRandom(String seed) {
        if (seed == null) {
            seed = "";
        }
        int v = 0;
        for (int i = 0; i < seed.length(); i++) {
            v += seed.charAt(i);
        }
        return new Random(v).nextInt();
    }

    /**
     * Gives "data" for the mobile types and "wifi" for Wi-Fi. It gives "none" when there is no
     * active network, when that network is neither connected nor connecting, or when it is of any
     * other type.
     */
    private static String networkType(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        String netType = "none";
        if (networkInfo != null && networkInfo.isConnectedOrConnecting())
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    netType = "data";
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    netType = "wifi";
                    break;
            }
        return netType;
    }

    private static String secretToken(Context context) {
        return "YOUR_SECRET_TOKEN";
    }

    static public Map<String, String> buildHeaders(Context context) {
        // The device id is joined with the package name, a number derived from the developer key
        // and a fixed suffix, so the device-imei header differs per app and key but stays stable
        // across calls; a null id appears as the text "null".
        final String imeiOrUid = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        final String dk = AppSession.getInstance().getDeveloperKey(context);
        final String pn = context.getPackageName();
        final int rnd = seededRandom(dk);
        final String imeiOrUidWithSalt = "" + imeiOrUid + pn + rnd + "direct";
        final String secretToken = secretToken(context);
        final String bearer = AppSession.getInstance().getAccessToken(context);

        Map<String, String> h = new HashMap<>();
        h.put(RequestHeaders.sdkVersionHeader, "3.0.19");
        h.put(RequestHeaders.developerKeyHeader, dk);
        h.put(RequestHeaders.deviceModelHeader, RequestHeaders.deviceModelName());
        h.put(RequestHeaders.deviceImeiHeader, imeiOrUidWithSalt);
        h.put(RequestHeaders.deviceOsHeader, RequestHeaders.androidPlatform);
        h.put(RequestHeaders.deviceOsVersionHeader, "" + Build.VERSION.SDK_INT);
        h.put(RequestHeaders.appPackageNameHeader, pn);
        // The client clock in epoch milliseconds, taken when the map is built.
        h.put(RequestHeaders.deviceClientDateHeader, "" + System.currentTimeMillis());
        h.put(RequestHeaders.secretTokenHeader, secretToken);
        h.put(RequestHeaders.sdkTypeHeader, "video-sdk");
        h.put(RequestHeaders.networkTypeHeader, networkType(context));
        long speed = BandwidthMeter.getInstance().getSpeed();
        h.put(RequestHeaders.networkBandwidthHeader, "" + speed);
        h.put(RequestHeaders.networkCacheCapacityHeader, "" + RequestHeaders.cacheCapacityPercent(context, speed));
        h.put(RequestHeaders.devPlatformHeader, CacheInfo.getDevPlatform());
        // The authorization, user id and customer user id headers are added only when AppSession
        // has a value; absent ones are left out rather than sent empty.
        if (bearer != null) {
            h.put(RequestHeaders.authorizationHeader, "bearer " + bearer);
        }
        String userId = AppSession.getInstance().getUserId(context);
        if (userId != null) {
            h.put(RequestHeaders.userIdHeader, userId);
        }
        String customerUserId = AppSession.getInstance().getCustomerUserId(context);
        if (customerUserId != null) {
            h.put(RequestHeaders.customerUserIdHeader, customerUserId);
        }

        return h;
    }
}
