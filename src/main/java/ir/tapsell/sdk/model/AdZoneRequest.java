package ir.tapsell.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model naming an ad within a zone; field names match the JSON keys.
 */
public class AdZoneRequest {

    @SerializedName("adId")
    private String adId;

    @SerializedName("zoneId")
    private String zoneId;

    /**
     * @param zoneId zone id name
     * @param adId ad id name
     */
    public AdZoneRequest(String zoneId, String adId) {
        // Constructor order is zone then ad, opposite to field order.
        setAdId(adId);
        setZoneId(zoneId);
    }

    public String getAdId() {
        return adId;
    }

    /**
     * @param adId ad id name
     */
    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getZoneId() {
        return zoneId;
    }

    /**
     * @param zoneId zone id name
     */
    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

}
