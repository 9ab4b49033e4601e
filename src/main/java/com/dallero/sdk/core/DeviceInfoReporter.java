package com.dallero.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.dallero.sdk.ads.network.AdManager;
import com.dallero.sdk.storage.AdSettings;
import com.dallero.sdk.storage.LogUtils;

/**
 * Collects and sends device information to the server.
 *
 * Sends brand, model, serial, SDK version, screen dimensions,
 * screen size (inches), and carrier name.
 */
public class DeviceInfoReporter {

    /**
     * Computes the screen diagonal in inches using physical dimensions.
     *
     * @param actCtx        the activity context (used for exception logging)
     * @param windowManager the window manager
     * @return screen diagonal in inches
     */
    private static double computeScreenDiagonal(Activity actCtx, WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // From API 14 to 16 the hidden raw size methods are used to include system decorations. If
        // that fails, the metrics size without decorations is kept.
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
            try {
                width = (int) Display.class.getMethod("getRawWidth").invoke(display);
                height = (int) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception ex) {
                Log.e("DALLERO", "<<<------ Exception on Ad : Error 15110 ------>>>");
                LogUtils.logException(actCtx, ex);
            }
        }
        // From API 17 the real size replaces the metrics size. A failure falls back to the earlier
        // values.
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                width = realSize.x;
                height = realSize.y;
            } catch (Exception ex) {
                Log.e("DALLERO", "<<<------ Exception on Ad : Error 15109 ------>>>");
                LogUtils.logException(actCtx, ex);
            }
        }

        DisplayMetrics dpMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dpMetrics);
        // The diagonal in inches is the hypotenuse of width/xdpi and height/ydpi. For example,
        // 1080/400 and 1920/400 give about 5.51.
        return Math.sqrt(
                Math.pow(width / dpMetrics.xdpi, 2) +
                Math.pow(height / dpMetrics.ydpi, 2));
    }

    /**
     * Extract device information, store the token, and send to the server.
     * If the device is already registered, runs the ErrorReporter tasks instead.
     *
     * @param context activity context
     * @param token   SDK token from the integrator
     * @return always returns 0
     */
    public static int sendDeviceInfo(Activity context, String token) {
        int result = 0;
        if (context == null)
            throw new IllegalArgumentException("No Context Found Exception: Please see your context passed in this class");

        // An existing stored token is never overwritten. Only an empty one is replaced by the
        // caller's token.
        if ("".equals(AdSettings.getToken(context)))
            AdSettings.setToken(context, token);

        // A device id of -1 means the device is not registered yet, so device info is collected
        // and sent. Otherwise only the daily and pending error tasks run.
        if (AdSettings.getDeviceId(context) == -1) {
            LocationHelper.getLastLocation(context);

            String version = android.os.Build.VERSION.RELEASE;
            int sdkNumber = android.os.Build.VERSION.SDK_INT;
            String brand = android.os.Build.MANUFACTURER;
            String model = android.os.Build.MODEL;
            String serial = android.os.Build.SERIAL;
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String carrierName = telephonyManager.getNetworkOperatorName();
            int screenWidth = 0;
            int screenHeight = 0;
            double screenInches = 0;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            // The pixel width and height sent are the metrics values, while the diagonal may use
            // the real size, so these can differ on devices with system bars.
            screenInches = computeScreenDiagonal(context, windowManager);

            String deviceInfo = "";
            deviceInfo += "brand = " + brand + "\n";
            deviceInfo += "model = " + model + "\n";
            deviceInfo += "serial = " + serial + "\n";
            deviceInfo += "version = " + version + "\n";
            deviceInfo += "sdkNumber = " + sdkNumber + "\n";
            deviceInfo += "width = " + screenWidth + "\n";
            deviceInfo += "height = " + screenHeight + "\n";
            deviceInfo += "screenSize = " + String.format("%.2f", screenInches) + "\" \n";
            // The carrier name is sent whether or not a SIM is present. The SIM check only affects
            // the deviceInfo text.
            if (hasSimCard(context))
                deviceInfo += "carrierName = " + carrierName + "\n";
            else
                deviceInfo += "carrierName =  NO HAVE ANY REGISTERED SIM\n";
            deviceInfo.toString();
            AdManager.registerDevice(context, brand, model, serial, version, "" + sdkNumber,
                    screenWidth, screenHeight, screenInches, carrierName);
        } else {
            ErrorReporter.runDailyTasks(context);
            ErrorReporter.dispatchPending(context);
        }
        return result;
    }

    /**
     * Checks if the device has a registered SIM card.
     *
     * @param context activity context
     * @return true if a SIM card is present
     */
    private static boolean hasSimCard(Context context) {
        TelephonyManager telephonyService = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int simCardStatus = telephonyService.getSimState();
        // Any state other than absent counts as present, including unknown or locked.
        return simCardStatus != TelephonyManager.SIM_STATE_ABSENT;
    }
}
