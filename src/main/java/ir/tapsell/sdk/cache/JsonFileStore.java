/*
 * Saves a list as a single JSON text file and reads it back as an array, using one shared Gson
 * that writes null fields and excludes no field or class. Writes are serialized on the class lock,
 * but reads are not. Only a null context is thrown: write errors are logged, and read errors give
 * a null result.
 */
package ir.tapsell.sdk.cache;

import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ir.tapsell.sdk.log.ErrorLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;

public class JsonFileStore {


    /**
     * The exclusion strategy returns false for every field and class, so every field Gson would
     * normally handle is written.
     */
    public static final Gson gson = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {

                    return false;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .serializeNulls()
            .create();

    /**
     * Creates missing parent folders first; an existing file is overwritten, not appended to.
     */
    public static synchronized <T> void writeList(Context context, File file, List<T> lists) throws Throwable {
        if (context == null) {
            throw new Throwable("null context");
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        FileWriter fr = null;
        BufferedWriter bf = null;

        try {
            fr = new FileWriter(file);
            bf = new BufferedWriter(fr);
            bf.write(gson.toJson(lists));
            bf.flush();
            bf.close();
        } catch (Throwable th) {
            ErrorLogger.log(th);
        } finally {
            // Flushing and closing are repeated in finally so the file is released when writing
            // failed midway; errors here are ignored, and closing an already closed writer has no
            // effect.
            if (bf != null) {
                try {
                    bf.flush();
                } catch (Throwable th) {
                }

                try {
                    bf.close();
                } catch (Throwable th) {
                }
            }

            if (fr != null) {
                try {
                    fr.flush();
                } catch (Throwable th) {

                }
                try {
                    fr.close();
                } catch (Throwable th) {
                }
            }
        }
    }

    public static <T> T[] readArray(Context context, File file, Class<T[]> typeClass) throws Throwable {
        if (context == null) {
            throw new Throwable("null context");
        }
        FileReader fr = null;
        BufferedReader br = null;
        T[] stats = null;
        try {
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            // Only the first line is parsed; Gson's default output has no line breaks, so a file
            // written by writeList fits on one line. An empty file gives a null line, and fromJson
            // then returns null.
            String line = br.readLine();
            stats = gson.fromJson(line, typeClass);
            br.close();
            fr.close();
        } catch (Throwable ex) {
        } finally {
            // A missing file or malformed JSON reaches here with stats still null instead of
            // throwing.
            if (br != null)
                try {
                    br.close();
                } catch (Throwable ex) {
                }
            if (fr != null)
                try {
                    fr.close();
                } catch (Throwable ex) {
                }
        }
        return stats;
    }
}
