/*
 * Copies a zip archive from a caller's stream into a private app directory and unpacks its entries
 * into that same directory. writeArchive always closes the given stream and then calls
 * unzipResources itself, so callers never unzip separately. hasAllResources and getCacheFile
 * resolve names against the directory from getCacheDir, which every method shares. Failures are
 * logged through LogUtils and are not thrown, so callers learn of missing files only through
 * hasAllResources.
 */
package com.dallero.sdk.storage;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ResourceExtractor {

    /**
     * These public names are file names inside the cache directory. Only four of them are listed
     * in requiredFileNames.
     */
    public static  String clearIconName = "ic_clear.png";
    public static  String shareIconName = "ic_share.png";
    public static  String homeIconName = "ic_home.png";
    public static  String volumeEnableIconName = "ic_volum_enable.png";
    public static  String volumeDisableIconName = "ic_volumn_disable.png";
    public static  String bookmarkIconName = "ic_bookmark.png";
    public static  String bookmarkedIconName = "ic_bookmarked.png";
    public static  String fontFileName = "IRANSans.ttf";

    private static String cacheDirName = "AWDATCH";
    private static String resourcesArchiveName ="Resources.zip";
    /**
     * The array is built from the field values when the class is initialised, so later reassigning
     * a public name does not change this list.
     */
    private static String[] requiredFileNames ={clearIconName,volumeEnableIconName,volumeDisableIconName,fontFileName};

    /**
     * Builds the path only and does not check that the file exists.
     */
    public static File getCacheFile(Context context, String name){
        File dir = getCacheDir(context);
        File cacheFile = new File(dir,name);
        return cacheFile;
    }

    public static void writeArchive(Context context, InputStream inputStream){
        File cacheDir = getCacheDir(context);
        File resourceFile = new File(cacheDir,resourcesArchiveName);
        // Deleting the old archive first means the new copy never keeps bytes left over from a
        // longer previous file.
        if (resourceFile.exists()){
            resourceFile.delete();
        }
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(resourceFile);
            int read = 0;
            byte[] bytes = new byte[8192];
            try {
                try {
                    // Writes only the count actually read. For example, 20000 bytes arrive as
                    // chunks of 8192, 8192 and 3616.
                    while ((read = inputStream.read(bytes)) != -1) {
                        outputStream.write(bytes, 0, read);
                    }
                    outputStream.flush();
                } finally {
                    // Closing the output here runs before the outer catch logs, so the file handle
                    // is released even when a read or write fails.
                    outputStream.close();
                }
            }catch (Exception e){
                Log.e("DALLERO", "<<<------ Exception on Ad : Error 15116 ------>>>");
                LogUtils.logException(context,e);
            }
        } catch (FileNotFoundException e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 17100 ------>>>");
            LogUtils.logException(context,e);
        }finally {
            try {
                // The caller's stream is closed on every path, so it cannot be reused after this
                // call.
                inputStream.close();
            } catch (IOException e) {
                Log.e("DALLERO", "<<<------ Exception on Ad : Error 13103 ------>>>");
                LogUtils.logException(context,e);
            }
        }
        // Unzipping runs only after the output stream is closed, so the whole archive is on disk
        // when it is read.
        unzipResources(context);
    }

    /**
     * Returns false at the first required name that is missing. It checks only that files exist,
     * not their size or content.
     */
    public static boolean hasAllResources(Context context){
        File cacheDir = getCacheDir(context);
        for (String fileName : requiredFileNames){
            File file = new File(cacheDir,fileName);
            if ( ! file.exists()){
                return  false;
            }
        }
        return true;
    }

    private static void unzipResources(Context context){
        File cacheDir = getCacheDir(context);
        File resourceFile = new File(cacheDir,resourcesArchiveName);
        try (FileInputStream fis = new FileInputStream(resourceFile);
             ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis))) {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[1024];
            // The trailing separator means a sibling directory whose name merely starts with the
            // cache directory's name fails the prefix test.
            String cacheDirPath = cacheDir.getCanonicalPath() + File.separator;
            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();
                File cacheFile = new File(cacheDir,filename);
                // skip entries that would be written outside the cache directory
                if (!cacheFile.getCanonicalPath().startsWith(cacheDirPath)){
                    continue;
                }
                // An entry whose file already exists is skipped, so extracting again never
                // overwrites earlier files.
                if (!cacheFile.exists()){
                    cacheFile.createNewFile();
                    try (FileOutputStream fout = new FileOutputStream(cacheFile)) {
                        // Here -1 marks the end of the current entry, not the end of the whole
                        // archive.
                        while ((count = zis.read(buffer)) != -1) {
                            fout.write(buffer, 0, count);
                        }
                    }
                    zis.closeEntry();
                }
            }
        } catch(IOException e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 13104 ------>>>");
            LogUtils.logException(context,e);
        }
    }

    private static File getCacheDir(Context context){
        File dir = context.getDir(cacheDirName,Context.MODE_PRIVATE);
        if( ! dir.exists()){
            dir.mkdir();
        }
        return dir;
    }

}
