/*
 * Holds the same four outcome fields without getters. Its only output is toJson, which serializes
 * the object with the shared Gson from GsonHelper, using the annotated key names.
 */
package ir.tapsell.sdk.model;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.utils.GsonHelper;

public class AdCompletionJson {

    @SerializedName("adId")
    private String adId;

    @SerializedName("zoneId")
    private String zoneId;

    @SerializedName("completed")
    private boolean completed;

    @SerializedName("rewarded")
    private boolean rewarded;

    /**
     * zoneId comes before adId here as well, and both are Strings, so swapped arguments still
     * compile.
     */
    public AdCompletionJson(String zoneId, String adId, boolean completed, boolean rewarded) {
        setAdId(adId);
        setZoneId(zoneId);
        setCompleted(completed);
        setRewarded(rewarded);
    }

    /**
     * Key names come from the annotations; any other formatting depends on how GsonHelper
     * configures its Gson.
     */
    public String toJson() {
        return GsonHelper.getCustomGson().toJson(this);
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

}
