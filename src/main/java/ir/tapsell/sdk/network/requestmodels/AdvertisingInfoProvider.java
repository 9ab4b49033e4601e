package ir.tapsell.sdk.network.requestmodels;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertising id from Play services; blocks, and throws where they are absent.
 */
public class AdvertisingInfoProvider {
    /**
     * Must not run on the main thread, where getAdvertisingIdInfo throws IllegalStateException.
     */
    public static AdInfo getAdInfo(Context context) throws Exception {
        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        return new AdInfo(info.getId(), info.isLimitAdTrackingEnabled());
    }
}
