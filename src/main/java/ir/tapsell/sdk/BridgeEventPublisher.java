package ir.tapsell.sdk;

import ir.tapsell.sdk.log.TapsellLog;
import ir.tapsell.sdk.model.AdZoneRequest;
import ir.tapsell.sdk.model.ZoneErrorResponse;

/**
 * The event channel of a B4A host. That host is not in this game (PlatformInfo), so nothing
 * calls these; an event is only logged.
 */
public class BridgeEventPublisher {
    /**
     * Each method only writes a warning. The request or response passed in is never read.
     */
    public static void notifyAdAvailable(AdZoneRequest request) {
        TapsellLog.warn("BridgeEventPublisher: ad available");
    }

    public static void notifyError(ZoneErrorResponse response) {
        TapsellLog.warn("BridgeEventPublisher: error");
    }

    public static void notifyExpiring(AdZoneRequest request) {
        TapsellLog.warn("BridgeEventPublisher: expiring");
    }

    /**
     * zoneId is concatenated as is, so a null prints "null".
     */
    public static void notifyNoAdAvailable(String zoneId) {
        TapsellLog.warn("BridgeEventPublisher: no ad for " + zoneId);
    }

    public static void notifyNoNetwork(String zoneId) {
        TapsellLog.warn("BridgeEventPublisher: no network for " + zoneId);
    }
}
