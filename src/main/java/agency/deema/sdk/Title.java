package agency.deema.sdk;

import java.nio.ByteBuffer;

/**
 * The title asset of a native ad.
 */
public class Title {
    private String text;

    public Title(String text) {
        this.text = text;
    }

    /**
     * Layout: the text's length, then its bytes.
     */
    public byte[] toByteArray() {
        // Same layout as Data: "Hi" gives 4 + 2 = 6 bytes, the int 2 first.
        ByteBuffer buffer = ByteBuffer.allocate(getLinkByteSize());
        buffer.putInt(text.getBytes().length);
        buffer.put(text.getBytes());
        return buffer.array();
    }

    public int getLinkByteSize() {
        return 4 + text.getBytes().length;
    }
}
