/*
 * Holds a zone id and its error text. Both fields can be read and written, and their JSON keys
 * come from the annotations.
 */
package ir.tapsell.sdk.model;

import com.google.gson.annotations.SerializedName;

public class ZoneErrorResponseB {

    @SerializedName("error")
    private String error;

    @SerializedName("zoneId")
    private String zoneId;

    /**
     * zoneId comes first here, and swapping it with error still compiles.
     */
    public ZoneErrorResponseB(String zoneId, String error) {
        setError(error);
        setZoneId(zoneId);
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

}
