package ir.tapsell.sdk.network.requestmodels;

/**
 * The device's advertising id and whether the user limited ad tracking.
 */
public class AdInfo {
    /**
     * Both fields are final, so an AdInfo can be shared between threads once it is built.
     */
    private final String advertisingId;
    private final boolean limitAdTrackingEnabled;

    public AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
        this.advertisingId = advertisingId;
        this.limitAdTrackingEnabled = limitAdTrackingEnabled;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public boolean getLimitAdTrackingEnabled() {
        return limitAdTrackingEnabled;
    }
}
