/*
 * Holds one ad as a zone id, a cache type and the server's suggestion, plus the local path of its
 * media once setMediaPath stores it. The object is Serializable because TapsellAdActivity receives
 * it through an Intent extra.
 */
package ir.tapsell.sdk;

import ir.tapsell.sdk.network.suggestion.model.SuggestionResponse;

import java.io.Serializable;

/**
 * One fetched ad: the server's suggestion for a zone, and its cached media file.
 */
public class TapsellAd implements Serializable {
    private final String zoneId;
    private final int cacheType;
    private final SuggestionResponse suggestion;
    private String mediaPath;

    TapsellAd(String zoneId, int cacheType, SuggestionResponse suggestion) {
        this.zoneId = zoneId;
        this.cacheType = cacheType;
        this.suggestion = suggestion;
    }

    /**
     * The suggestion's id.
     */
    public String getId() {
        // The suggestion must carry an id, because toString is called on it with no null check.
        return suggestion.getSuggestionId().toString();
    }

    public String getZoneId() {
        return zoneId;
    }

    int getCacheType() {
        return cacheType;
    }

    SuggestionResponse getSuggestion() {
        return suggestion;
    }

    /**
     * Stays null until setMediaPath is called, and TapsellAdActivity plays whatever path it holds.
     */
    String getMediaPath() {
        return mediaPath;
    }

    void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }
}
