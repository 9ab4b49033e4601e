/*
 * Maps the host that PlatformInfo detects to the channel for ad events, and each method is a
 * single PlatformInfo check. A plain Android host uses native listeners and a Unity host uses
 * Unity. The dev platform is reported as "unity" or "android".
 */
package ir.tapsell.sdk.model;

import ir.tapsell.sdk.platform.PlatformInfo;

/**
 * Which channel gets the ad events, from the host that PlatformInfo names.
 */
public class CacheInfo {
    public static boolean usesNativeListeners() {
        return PlatformInfo.isChunkedLogging();
    }

    public static boolean usesUnity() {
        return PlatformInfo.isUnity();
    }

    public static boolean usesEventBroadcaster() {
        return PlatformInfo.isXamarin();
    }

    public static boolean usesEventPublisher() {
        return PlatformInfo.isCordova();
    }

    public static boolean usesBridgeEventPublisher() {
        return PlatformInfo.isB4A();
    }

    public static String getDevPlatform() {
        return PlatformInfo.isUnity() ? "unity" : "android";
    }
}
