package ir.tapsell.sdk.platform;

/**
 * The host that gets the sdk's events and log lines: Unity when its player is in the app (as in
 * this game), else a plain Android app. Xamarin, Cordova and B4A hosts are not in this build.
 */
public class PlatformInfo {
    /**
     * Checked once, when PlatformInfo loads. The one-argument Class.forName also initializes the
     * class if it is found.
     */
    private static final boolean UNITY = hasClass("com.unity3d.player.UnityPlayer");

    /**
     * Only ClassNotFoundException is caught. A class that exists but fails to link throws, and
     * PlatformInfo's initialization fails with it.
     */
    private static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isUnity() {
        return UNITY;
    }

    /**
     * A plain Android host logs to logcat, in slices.
     */
    public static boolean isChunkedLogging() {
        // Exact complement of isUnity.
        return !UNITY;
    }

    public static boolean isXamarin() {
        return false;
    }

    public static boolean isCordova() {
        return false;
    }

    public static boolean isB4A() {
        return false;
    }
}
