/*
 * Packs one image asset into bytes as an id, optional encoded image bytes, width and height, each
 * preceded by a 4-byte big-endian length. toByteArray() sizes its buffer with the same arithmetic
 * as getLinkByteSize(), which Assets uses to size and prefix each image, so the two methods must
 * stay in step. Only id and imageBytes are written; the Bitmap field is not.
 */
package agency.deema.sdk;

import agency.deema.sdk.utils.tools.VastLog;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class Image {

    private String TAG = "DeemaSDKLog:Image";


    private String id;//-> header name: string
    private Bitmap image;
    private byte[] imageBytes;
    private int width;
    private int height;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Bitmap getImage() {
        VastLog.i(TAG, "getImage -> Bitmap");
        return image;
    }

    public byte[] getImageByteArray() {
        // Encodes the Bitmap as PNG into a new array on each call without storing it in
        // imageBytes; image must be set first.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }



    public byte[] toByteArray() {

        int idAndImageSize =0;
        if(imageBytes!= null) {
            // id must be non-null; its length is taken with the platform default charset, the same
            // encoding used when it is written, so the bytes counted match the bytes written.
            idAndImageSize = id.getBytes().length + imageBytes.length;
        }else{
            idAndImageSize = id.getBytes().length ;
        }
        int widthSize = 4; // widh is 4
        int heightSize = 4; // height is 4
        // The four length fields belong to id, image, width and height. Example: a 3-byte id and
        // 100 image bytes give 103 + 4 + 4 + 16 = 127.
        int lengthFieldsSize = 4 + 4 + 4+ 4;  // every non short types are 4 bytes

        int total = idAndImageSize + widthSize + heightSize + lengthFieldsSize;
        ByteBuffer buffer = ByteBuffer.allocate(total);

        buffer.putInt(id.getBytes().length);
        VastLog.i(TAG, "Image:id" + String.valueOf(id.getBytes().length));
        buffer.put(id.getBytes());

        if(imageBytes!= null) {
            buffer.putInt(imageBytes.length);
            VastLog.i(TAG, "Image:image" + String.valueOf(imageBytes.length));
            buffer.put(imageBytes);
        }else{
            // A null imageBytes still writes a zero length, so the layout keeps the same fields.
            buffer.putInt(0);
            VastLog.i(TAG, "Image:image" + String.valueOf(0));
        }
        // Width and height each get a fixed length of 4 before their int value.
        buffer.putInt(4);
        VastLog.i(TAG, "Image:width" + String.valueOf(4));
        buffer.putInt(width);
        buffer.putInt(4);
        VastLog.i(TAG, "Image:height" + String.valueOf(4));
        buffer.putInt(height);

        VastLog.i(TAG, "Image:total** :" + String.valueOf(total));

        return buffer.array();
    }
    /**
     * Repeats toByteArray()'s size arithmetic without building the array; both must stay
     * identical.
     */
    public int getLinkByteSize() {

        int idAndImageSize =0;
        if(imageBytes!= null) {
            idAndImageSize = id.getBytes().length + imageBytes.length;
        }else{
            idAndImageSize = id.getBytes().length ;
        }
        int widthSize = 4; // widh is 4
        int heightSize = 4; // height is 4
        int lengthFieldsSize = 4 + 4 + 4+ 4;  // every non short types are 4 bytes
        int total = idAndImageSize + widthSize + heightSize + lengthFieldsSize;

        return total;

    }


}
