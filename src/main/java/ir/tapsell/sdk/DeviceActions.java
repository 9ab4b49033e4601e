package ir.tapsell.sdk;

import android.content.Context;
import android.telephony.TelephonyManager;

import ir.tapsell.sdk.log.ErrorLogger;

public class DeviceActions {

    /**
     * The device id, or null when the app may not read it.
     */
    public static String tryGettingDeviceId() {
        // Catching Throwable turns a missing permission, a session with no context yet, or a
        // missing telephony service into null.
        try {
            Context context = AppSession.getInstance().getContext();
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Throwable t) {
            ErrorLogger.log(t);
            return null;
        }
    }
}
