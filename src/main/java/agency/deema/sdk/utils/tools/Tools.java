/*
 * Saves and loads one object per file name with Java object streams. Both directions log failures
 * instead of throwing, so a failed save is visible only in the log.
 */
package agency.deema.sdk.utils.tools;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serializable objects in the app's private files.
 */
public class Tools {
    private static final String TAG = "DeemaSDKLog:Tools";

    public static void saveObjToFile(Context context, Object object, String fileName) {
        // Any existing file of that name is replaced. The object and everything it references must
        // be serializable, or the write fails and is only logged.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), fileName)))) {
            out.writeObject(object);
        } catch (Exception e) {
            VastLog.e(TAG, "saving " + fileName + ": " + e);
        }
    }

    /**
     * The stored object, or null when there is none or it cannot be read.
     */
    public static Object getObjFromFile(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // Callers cast the result, so the stored class must still match what they expect.
            return in.readObject();
        } catch (Exception e) {
            VastLog.e(TAG, "reading " + fileName + ": " + e);
            return null;
        }
    }
}
