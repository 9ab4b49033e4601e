package ir.tapsell.sdk;

import ir.tapsell.sdk.log.TapsellLog;
import ir.tapsell.sdk.model.AdZoneRequestAlt;
import ir.tapsell.sdk.model.ZoneErrorResponseAlt;

/**
 * The event channel of a Cordova host. That host is not in this game (PlatformInfo), so nothing
 * calls these; an event is only logged.
 */
public class EventPublisher {
    /**
     * Each method only writes a warning. The request or response passed in is never read.
     */
    public static void notifyAdAvailable(AdZoneRequestAlt request) {
        TapsellLog.warn("EventPublisher: ad available");
    }

    public static void notifyError(ZoneErrorResponseAlt response) {
        TapsellLog.warn("EventPublisher: error");
    }

    public static void notifyExpiring(AdZoneRequestAlt request) {
        TapsellLog.warn("EventPublisher: expiring");
    }

    /**
     * zoneId is concatenated as is, so a null prints "null".
     */
    public static void notifyNoAdAvailable(String zoneId) {
        TapsellLog.warn("EventPublisher: no ad for " + zoneId);
    }

    public static void notifyNoNetwork(String zoneId) {
        TapsellLog.warn("EventPublisher: no network for " + zoneId);
    }
}
