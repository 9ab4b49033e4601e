/*
 * Holds one ad's outcome in a zone: the ad id, the zone id, and whether the ad was completed and
 * rewarded. Each field has a getter and a setter, and the SerializedName annotations fix its JSON
 * key.
 */
package ir.tapsell.sdk.model;

import com.google.gson.annotations.SerializedName;

public class AdCompletion {

    @SerializedName("adId")
    private String adId;

    @SerializedName("zoneId")
    private String zoneId;

    @SerializedName("completed")
    private boolean completed;

    @SerializedName("rewarded")
    private boolean rewarded;

    /**
     * The arguments come in the order zoneId, then adId. Both are Strings, so swapping them still
     * compiles.
     */
    public AdCompletion(String zoneId, String adId, boolean completed, boolean rewarded) {
        setAdId(adId);
        setZoneId(zoneId);
        setCompleted(completed);
        setRewarded(rewarded);
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isRewarded() {
        return rewarded;
    }

}
