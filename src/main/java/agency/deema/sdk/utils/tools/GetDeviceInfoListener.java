package agency.deema.sdk.utils.tools;

/**
 * Result of GetPhoneInfo: the advertising id ("" when unknown) and the device's IP address.
 */
public interface GetDeviceInfoListener {
    /**
     * Called on GetPhoneInfo's worker thread, not the main thread.
     */
    void onFinish(String advertisingId, String ip);

    void onError(String error);
}
