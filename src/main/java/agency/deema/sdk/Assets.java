/*
 * Serializes a native ad's title, data entries and images into one big-endian byte array, which
 * the enclosing serializer embeds after a length prefix. getLinkByteSize() predicts the exact
 * array length and toByteArray() allocates from it, so both must change together whenever the
 * layout changes. Each part's own toByteArray() must also return exactly its getLinkByteSize()
 * bytes, or the buffer overflows.
 */
package agency.deema.sdk;

import agency.deema.sdk.utils.tools.VastLog;

import java.nio.ByteBuffer;

public class Assets {
    private String TAG = "DeemaSDKLog:Assets";

    private Title title;
    private Data[] data;
    private Image[] image;

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    public Data[] getData() {
        return data;
    }

    public void setData(Data[] data) {
        this.data = data;
    }

    public Image[] getImage() {
        VastLog.i(TAG, "getImage -> Image");
        return image;
    }

    public void setImage(Image[] image) {
        this.image = image;
    }

    public byte[] toByteArray() {

        // Both arrays must be non-null here; an empty array just writes a count of 0.
        int total = getLinkByteSize();
        ByteBuffer buffer = ByteBuffer.allocate(total);

        // encode title
        if (title != null) {
            // flag 1 marks a present title

            buffer.putInt(1);
            // The size prefix lets a reader step over the title without parsing it.
            buffer.putInt(title.getLinkByteSize());
            VastLog.i(TAG, "Assets:title" + String.valueOf(title.getLinkByteSize()));
            buffer.put(title.toByteArray());


        } else {
            buffer.putInt(0);
        }

        // encode data
        buffer.putInt(data.length);

        for (Data d : data) {
            buffer.putInt(d.getLinkByteSize());
            VastLog.i(TAG, "Assets:data" + String.valueOf(d.getLinkByteSize()));
            buffer.put(d.toByteArray());
        }
        // encode image
        buffer.putInt(image.length);

        if (image.length > 0) {
            for (Image i : image) {
                if (i.getLinkByteSize() > 0) {
                    buffer.putInt(i.getLinkByteSize());
                    VastLog.i(TAG, "Assets:image" + String.valueOf(i.getLinkByteSize()));
                    buffer.put(i.toByteArray());
                } else {
                    buffer.putInt(0);
                    VastLog.i(TAG, "Assets:image" + String.valueOf(i.getLinkByteSize()));
                }

            }
        }

        VastLog.i(TAG, "Assets:total** :" + String.valueOf(total));
        return buffer.array();
    }

    public int getLinkByteSize() {
        // The 12 covers the title flag and the data and image counts, and each item then adds a
        // 4-byte size prefix. Example: no title, one 10-byte data entry and no images give 12 + 4
        // + 10 = 26, the same bytes toByteArray() writes.
        int total = 8;
        total=total+4;
        total = total + data.length * 4;
        total = total + image.length * 4;

        if (title != null) {
            total = total + 4 + title.getLinkByteSize();
        }
        for (Data d : data) {
            total = total + d.getLinkByteSize();
        }
        for (Image i : image) {
            total = total + i.getLinkByteSize();
        }

        return total;
    }

}
