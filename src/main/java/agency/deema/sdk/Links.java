/*
 * Serializes an ad click target as a length-prefixed URL followed by each click tracker with its
 * own 4-byte length, all big-endian. No tracker count is written, so a reader relies on the size
 * NativeResponse writes before this block, which comes from getLinkByteSize().
 */
package agency.deema.sdk;

import agency.deema.sdk.utils.tools.VastLog;

import java.nio.ByteBuffer;

public class Links {
    private String url;
    private String[] clicktrackers;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String[] getClicktrackers() {
        return clicktrackers;
    }

    public void setClicktrackers(String[] clicktrackers) {
        this.clicktrackers = clicktrackers;
    }

    public byte[] toByteArray() {

        // url and clicktrackers must be non-null; an empty tracker array yields only the URL part.
        int urlSize = url.getBytes().length + 4; //(4) added for url length
        int trackersSize = 0;
        int trackerLengthsSize = 4 * clicktrackers.length;
        for (int i = 0; i < clicktrackers.length; i++) {
            trackersSize = trackersSize + clicktrackers[i].getBytes().length;
        }

        int total = urlSize + trackerLengthsSize + trackersSize;
        ByteBuffer buffer = ByteBuffer.allocate(total);
        buffer.putInt(url.getBytes().length);
        VastLog.i("ContentValues", "Links:url" + String.valueOf(url.getBytes().length));
        buffer.put(url.getBytes());
        for (int i = 0; i < clicktrackers.length; i++) {
            buffer.putInt(clicktrackers[i].getBytes().length);
            VastLog.i("ContentValues", "Links:clicktrackers" + String.valueOf(clicktrackers[i].getBytes().length));
            buffer.put(clicktrackers[i].getBytes());

        }

        VastLog.i("ContentValues", "Links:total** :" + String.valueOf(total));
        return buffer.array();
    }

    /**
     * Repeats toByteArray()'s arithmetic, so both must change together.
     */
    public int getLinkByteSize() {

        int urlSize = url.getBytes().length + 4; //(4) added for url length
        int trackersSize = 0;
        // Example: url "ab" and trackers "x" and "yz" give 6 + 8 + 3 = 17 bytes.
        int trackerLengthsSize = 4 * clicktrackers.length;
        for (int i = 0; i < clicktrackers.length; i++) {
            trackersSize = trackersSize + clicktrackers[i].getBytes().length;
        }

        return urlSize + trackerLengthsSize + trackersSize;

    }


}
