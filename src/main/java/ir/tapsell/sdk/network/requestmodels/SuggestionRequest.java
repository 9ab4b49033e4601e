/*
 * One suggestion as it is written into a request, with the keys suggestionId, cacheType and
 * params. Its fields are filled only through setters.
 */
package ir.tapsell.sdk.network.requestmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

/**
 * One suggestion in a request: its id, how it is cached, and extra parameters.
 */
public class SuggestionRequest implements Serializable {
    @SerializedName("suggestionId")
    private UUID suggestionId;
    /**
     * Declared as Integer rather than int, so a cache type that was never set stays null instead
     * of 0.
     */
    @SerializedName("cacheType")
    private Integer cacheType;
    @SerializedName("params")
    private Map<String, String> params;

    public UUID getSuggestionId() {
        return suggestionId;
    }

    public void setSuggestionId(UUID suggestionId) {
        this.suggestionId = suggestionId;
    }

    public void setCacheType(Integer cacheType) {
        this.cacheType = cacheType;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
