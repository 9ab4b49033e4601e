/*
 * A reward request that Gson writes out. The constructor wraps the alternative ids in an
 * AltSuggestions object, so the JSON nests them as altSuggestions.ids beside the suggestions list.
 */
package ir.tapsell.sdk.network.requestmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * A reward request: the suggestions watched, and the ids of alternative suggestions.
 */
public class RewardRequest implements Serializable {
    @SerializedName("suggestions")
    private List<SuggestionRequest> suggestions;
    @SerializedName("altSuggestions")
    private AltSuggestions altSuggestions;

    public RewardRequest(List<SuggestionRequest> suggestions, List<UUID> altIds) {
        this.suggestions = suggestions;
        // The wrapper is always created, so altSuggestions is never null. A null altIds just
        // leaves its ids null.
        this.altSuggestions = new AltSuggestions();
        this.altSuggestions.ids = altIds;
    }

    public List<SuggestionRequest> getSuggestions() {
        return suggestions;
    }

    public AltSuggestions getAltSuggestions() {
        return altSuggestions;
    }

    /**
     * Gives the alternative ids a JSON object of their own, with the single key ids.
     */
    public static class AltSuggestions implements Serializable {
        @SerializedName("ids")
        private List<UUID> ids;

        public List<UUID> getIds() {
            return ids;
        }
    }
}
