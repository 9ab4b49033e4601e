package ir.tapsell.sdk.model;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.utils.GsonHelper;

/**
 * Write-only request model that turns itself into JSON; it has setters but no getters.
 */
public class AdZoneJsonRequest {

    @SerializedName("adId")
    private String adId;

    @SerializedName("zoneId")
    private String zoneId;

    /**
     * @param zoneId zone id name
     * @param adId ad id name
     */
    public AdZoneJsonRequest(String zoneId, String adId) {
        setAdId(adId);
        setZoneId(zoneId);
    }

    /**
     * Uses the shared custom Gson so output follows its settings and the SerializedName keys.
     */
    public String toJson() {
        return GsonHelper.getCustomGson().toJson(this);
    }

    /**
     * @param adId ad id name
     */
    public void setAdId(String adId) {
        this.adId = adId;
    }


    /**
     * @param zoneId zone id name
     */
    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

}
