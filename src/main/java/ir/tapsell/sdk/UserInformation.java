package ir.tapsell.sdk;

/**
 * What the sdk knows of the device's user.
 */
public class UserInformation {
    /**
     * Static, so there is one id per process and the last setDeviceId wins.
     */
    private static String deviceId;

    public static void setDeviceId(String id) {
        deviceId = id;
    }
}
