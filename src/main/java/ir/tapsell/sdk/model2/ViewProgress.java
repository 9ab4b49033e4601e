/*
 * Captures how far a suggestion was watched, in percent and in seconds, together with the
 * suggestion and call-to-action ids, in a form Gson and Java serialization can store.
 */
package ir.tapsell.sdk.model2;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.network.suggestion.model.SuggestionResponse;

import java.io.Serializable;
import java.util.UUID;

public class ViewProgress implements Serializable {

    /**
     * Both counters start at 0 for instances made without create.
     */
    @SerializedName("donePercentage")
    private int donePercentage = 0;
    @SerializedName("doneSeconds")
    private int doneSeconds = 0;
    @SerializedName("callToActionId")
    private UUID callToActionId;
    @SerializedName("suggestionId")
    private UUID suggestionId;

    /**
     * response must not be null since its ids are read directly; no range check is applied, so the
     * percentage and seconds are stored as passed.
     */
    public static ViewProgress create(SuggestionResponse response, int donePercentage, int doneSeconds) {
        ViewProgress item = new ViewProgress();
        item.setSuggestionId(response.getSuggestionId());
        item.setCallToActionId(response.getCallToActionId());
        item.setDonePercentage(donePercentage);
        item.setDoneSeconds(doneSeconds);
        return item;
    }

    public UUID getSuggestionId() {
        return suggestionId;
    }

    public void setDonePercentage(int donePercentage) {
        this.donePercentage = donePercentage;
    }

    public void setCallToActionId(UUID callToActionId) {
        this.callToActionId = callToActionId;
    }

    public void setDoneSeconds(int doneSeconds) {
        this.doneSeconds = doneSeconds;
    }

    public void setSuggestionId(UUID suggestionId) {
        this.suggestionId = suggestionId;
    }

}
