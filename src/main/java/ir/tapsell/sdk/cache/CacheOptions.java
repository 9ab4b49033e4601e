/*
 * Holds the folder where cached downloads are stored and how many files may remain there; the
 * download code reads both when it trims the folder.
 */
package ir.tapsell.sdk.cache;

import java.io.File;

public class CacheOptions {

    public File directory;
    public int maxCount;

    public CacheOptions() {

    }

    public CacheOptions(File directory, int maxCount) {
        this.directory = directory;
        this.maxCount = maxCount;
    }

    public File getDirectory() {
        return directory;
    }

    public int getMaxCount() {
        return maxCount;
    }
}
