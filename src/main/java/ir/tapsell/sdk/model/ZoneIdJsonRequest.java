/*
 * Wraps a single zone id for output through toJson, which uses GsonHelper's shared Gson and the
 * key zoneId.
 */
package ir.tapsell.sdk.model;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.utils.GsonHelper;

public class ZoneIdJsonRequest {

    @SerializedName("zoneId")
    private String zoneId;

    public ZoneIdJsonRequest(String zoneId) {
        setZoneId(zoneId);
    }

    public String toJson() {
        return GsonHelper.getCustomGson().toJson(this);
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }
}
