package ir.tapsell.sdk.network.suggestion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A creative's media: the video the ad shows.
 */
public class BaseCreative implements Serializable {
    /**
     * Null when the response has no videoUrl key.
     */
    @SerializedName("videoUrl")
    private String videoUrl;

    public String getVideoUrl() {
        return videoUrl;
    }
}
