package agency.deema.sdk.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A VAST ad as the player needs it: the picked media file (its URL, then the downloaded file's
 * path), the click-through address and the tracking addresses.
 */
public class VastModel implements Serializable {
    /**
     * Holds the media URL until the file is downloaded, then its local path, which DeemaActivity
     * hands to setVideoPath.
     */
    private String pickedMediaFileURL;
    /**
     * May stay null; the player then opens nothing on a tap.
     */
    private String clickThrough;
    /**
     * The lists are final and start empty, so the player loops over them without null checks; add
     * to them rather than replace them.
     */
    public final List<String> impressions = new ArrayList<>();
    public final List<String> startTrackers = new ArrayList<>();
    public final List<String> completeTrackers = new ArrayList<>();
    public final List<String> clickTrackers = new ArrayList<>();

    public String getPickedMediaFileURL() {
        return pickedMediaFileURL;
    }

    public void setPickedMediaFileURL(String pickedMediaFileURL) {
        this.pickedMediaFileURL = pickedMediaFileURL;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }
}
