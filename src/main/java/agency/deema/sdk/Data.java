package agency.deema.sdk;

import java.nio.ByteBuffer;

/**
 * A data asset of a native ad, such as its description or rating.
 */
public class Data {
    private String value;

    public Data(String value) {
        this.value = value;
    }

    /**
     * Layout: the value's length, then its bytes.
     */
    public byte[] toByteArray() {
        // Size is 4 bytes for the int length plus the value's bytes: "4.5" gives 4 + 3 = 7; the
        // length is big-endian, ByteBuffer's default.
        ByteBuffer buffer = ByteBuffer.allocate(getLinkByteSize());
        buffer.putInt(value.getBytes().length);
        buffer.put(value.getBytes());
        return buffer.array();
    }

    public int getLinkByteSize() {
        return 4 + value.getBytes().length;
    }
}
