/*
 * Static helpers that read device, app, network and location values from Android system services
 * and build properties. Each call reads fresh values, and nothing is cached between calls. The
 * three location helpers go through one private lookup. That lookup returns the network provider's
 * last known fix only when coarse location is granted, and the callers fall back to fixed defaults
 * when it gives none.
 */
package agency.deema.sdk.utils.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device and app facts that an ad request carries.
 */
public class AppTools {

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getApplicationPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getDeviceMake() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * These are pixel sizes from the display metrics at the time of the call, so width and height
     * swap when the screen rotates.
     */
    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The hardware name, sent as the hardware version.
     */
    public static String getDeviceID() {
        return Build.HARDWARE;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * SHA-1 (hex) of the Wi-Fi MAC address, as the request's macsha1; "" when there is none.
     */
    public static String getMacAddress() {
        // Any exception during enumeration or hashing falls through to the empty result. This
        // includes a device that reports no network interfaces.
        try {
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nic.getHardwareAddress();
                // Only the first interface whose name starts with wlan and that exposes a hardware
                // address is hashed; later interfaces are never looked at.
                if (nic.getName().startsWith("wlan") && mac != null) {
                    StringBuilder hex = new StringBuilder();
                    for (byte b : MessageDigest.getInstance("SHA-1").digest(mac)) {
                        // Locale.US keeps the hex digits ASCII, so the 20-byte SHA-1 digest always
                        // becomes 40 lowercase characters.
                        hex.append(String.format(Locale.US, "%02x", b));
                    }
                    return hex.toString();
                }
            }
        } catch (Exception ignore) {
        }
        return "";
    }

    public static String getSimOperatorName(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives an empty version instead of an exception.
            return "";
        }
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * 1 when the location comes from the device's location services, 2 when only the IP address
     * tells it.
     */
    public static int getGeoType(Activity activity) {
        return lastLocation(activity) != null ? 1 : 2;
    }

    public static double getlat(Activity activity) {
        Location location = lastLocation(activity);
        // Without a fix the latitude is 0. Each call queries the location again, so getGeoType,
        // getlat and getlon can each see a different fix.
        return location != null ? location.getLatitude() : 0;
    }

    public static double getlon(Activity activity) {
        Location location = lastLocation(activity);
        return location != null ? location.getLongitude() : 0;
    }

    /**
     * Minutes from UTC.
     */
    public static int getUTC() {
        // The offset in effect at this moment is used, so daylight saving is included. For
        // example, an offset of 12,600,000 ms divides to 210 minutes.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    public static String getRegion(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
    }

    private static Location lastLocation(Activity activity) {
        // A null activity or a missing coarse location permission returns null before any system
        // service is touched, and getGeoType reads that null as its IP-only case.
        if (activity == null || ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider's cached fix is read and no update is requested, so the result
        // can be null or old even when permission is granted.
        return manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
