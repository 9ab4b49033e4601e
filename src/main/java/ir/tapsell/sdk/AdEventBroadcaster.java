package ir.tapsell.sdk;

import ir.tapsell.sdk.log.TapsellLog;
import ir.tapsell.sdk.model.AdZoneRequestB;
import ir.tapsell.sdk.model.ZoneErrorResponseB;

/**
 * The event channel of a Xamarin host. That host is not in this game (PlatformInfo), so nothing
 * calls these; an event is only logged.
 */
public class AdEventBroadcaster {
    /**
     * The argument is not read; only a fixed message is logged.
     */
    public static void notifyAdAvailable(AdZoneRequestB request) {
        TapsellLog.warn("AdEventBroadcaster: ad available");
    }

    public static void notifyError(ZoneErrorResponseB response) {
        TapsellLog.warn("AdEventBroadcaster: error");
    }

    public static void notifyExpiring(AdZoneRequestB request) {
        TapsellLog.warn("AdEventBroadcaster: expiring");
    }

    public static void notifyNoAdAvailable(String zoneId) {
        // zoneId is concatenated as given, so a null zone logs "no ad for null".
        TapsellLog.warn("AdEventBroadcaster: no ad for " + zoneId);
    }

    public static void notifyNoNetwork(String zoneId) {
        TapsellLog.warn("AdEventBroadcaster: no network for " + zoneId);
    }
}
