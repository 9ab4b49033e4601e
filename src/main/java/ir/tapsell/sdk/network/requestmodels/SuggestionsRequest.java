package ir.tapsell.sdk.network.requestmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A request for the suggestions (ads) of a zone, with the cache type wanted and the suggestions
 * the sdk already holds.
 */
public class SuggestionsRequest implements Serializable {
    /**
     * SerializedName fixes the JSON keys, so renaming a field leaves the wire format unchanged.
     */
    @SerializedName("zoneId")
    private String zoneId;
    /**
     * Boxed so an unset value (null) stays distinct from 0.
     */
    @SerializedName("cacheType")
    private Integer cacheType;
    @SerializedName("suggestions")
    private List<SuggestionRequest> suggestions;

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setCacheType(Integer cacheType) {
        this.cacheType = cacheType;
    }

    /**
     * Null until setSuggestions has been called.
     */
    public List<SuggestionRequest> getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(List<SuggestionRequest> suggestions) {
        this.suggestions = suggestions;
    }
}
