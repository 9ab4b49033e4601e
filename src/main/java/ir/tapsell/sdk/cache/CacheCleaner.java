/*
 * Limits a directory to a given number of files by keeping the most recently modified ones and
 * deleting the rest; nothing happens when the listing fails or the count is already within the
 * limit.
 */
package ir.tapsell.sdk.cache;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import ir.tapsell.sdk.log.TapsellLog;

public class CacheCleaner {
    public static void trimDirectory(File dir, final int maxCount) {

        TapsellLog.error("Cache Manager: cleanDir, maxCount = " + maxCount);

        File[] files = dir.listFiles();
        if ((files != null) && (files.length > maxCount)) {
            TapsellLog.error("Cache Manager: maxCount = " + maxCount + ", files len: " + files.length);
            // Modification times are read once before sorting, so each file is compared by one
            // fixed value even if it changes during the sort.
            final Map<File, Long> lastModifiedMap = new HashMap<>();
            for (File f : files) {
                lastModifiedMap.put(f, f.lastModified());
            }
            // newest files first, the rest are deleted
            Arrays.sort(files, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareFiles((File) o1, (File) o2);
                }

                private int compareFiles(File f1, File f2) {
                    if (!lastModifiedMap.containsKey(f1) || !lastModifiedMap.containsKey(f2)) {
                        return 0;
                    }
                    // A later time on f2 gives a positive delta and returns 1, placing the older
                    // f1 after it, so the array ends up newest first.
                    long delta = lastModifiedMap.get(f2) - lastModifiedMap.get(f1);
                    if (delta == 0) {
                        return 0;
                    } else if (delta > 0) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            });
            lastModifiedMap.clear();
            // With 12 files and maxCount 10, indexes 10 and 11, the two oldest, are deleted; a
            // delete that fails is passed over without logging.
            for (int i = maxCount; i < files.length; i++) {
                if (files[i].delete()) {
                    TapsellLog.error("Cache Manager: file deleted " + i);
                }
            }
        }
    }
}
