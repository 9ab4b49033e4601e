/*
 * Pairs an error message with the zone it belongs to. Since it has no getters, toJson is its only
 * output, built with GsonHelper's shared Gson.
 */
package ir.tapsell.sdk.model;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.utils.GsonHelper;

public class ZoneErrorJsonResponse {

    @SerializedName("error")
    private String error;

    @SerializedName("zoneId")
    private String zoneId;

    /**
     * The arguments come in the order zoneId, then error. Both are Strings, so swapped arguments
     * compile.
     */
    public ZoneErrorJsonResponse(String zoneId, String error) {
        setError(error);
        setZoneId(zoneId);
    }

    public String toJson() {
        return GsonHelper.getCustomGson().toJson(this);
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

}
