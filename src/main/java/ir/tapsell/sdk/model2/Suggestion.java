/*
 * Keeps the suggestion id, call-to-action id and tracker of a suggestion response in a small form
 * that Gson and Java serialization can store; the ids let later code report the suggestion back to
 * the server.
 */
package ir.tapsell.sdk.model2;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.network.suggestion.model.SuggestionResponse;
import ir.tapsell.sdk.network.suggestion.model.Tracker;

import java.io.Serializable;
import java.util.UUID;

public class Suggestion implements Serializable {

    @SerializedName("suggestionId")
    private UUID suggestionId;
    @SerializedName("callToActionId")
    private UUID callToActionId;
    @SerializedName("tracker")
    private Tracker tracker;

    /**
     * A null response gives a null suggestion rather than an empty one.
     */
    public static Suggestion fromResponse(SuggestionResponse response) {
        if (response == null)
            return null;
        Suggestion result = new Suggestion();
        result.suggestionId = response.getSuggestionId();
        result.callToActionId = response.getCallToActionId();
        result.tracker = response.getTracker();
        return result;
    }

    public UUID getCallToActionId() {
        return callToActionId;
    }

    public UUID getSuggestionId() {
        return suggestionId;
    }

    public Tracker getTracker() {
        return tracker;
    }
}
