/*
 * Downloads a url into a named file on a pool of four threads and hands back the file, either
 * through a DownloadListener or, when none is given, by blocking until the task ends. Calls for
 * the same url are kept apart by keyLocker, which fetchFile locks first; the unlock happens in the
 * worker thread in listener mode and on the calling thread in blocking mode. Data goes to a
 * temporary file that is renamed once complete, up to three attempts are made, reading is slowed
 * by CachePolicy using BandwidthMeter's speed, and the folder is trimmed to maxCount files
 * afterwards.
 */
package ir.tapsell.sdk.cache;

import android.content.Context;
import android.os.SystemClock;
import android.util.Pair;

import ir.tapsell.sdk.log.ErrorLogger;
import ir.tapsell.sdk.network.request.HttpClient;
import ir.tapsell.sdk.utils.ConnectionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

public class DownloadManager {

    /**
     * One permit, so only one thread at a time can run the creation check below.
     */
    private static final Semaphore instanceLock = new Semaphore(1);
    private static DownloadManager instance;
    private ExecutorService executor;
    /**
     * Shared by all downloads of this instance and keyed by the url string, so two names fetched
     * from one url also wait for each other.
     */
    KeyLocker keyLocker = new KeyLocker();

    private DownloadManager() {
        // At most four downloads run at once; later tasks wait in the pool's queue.
        executor = Executors.newFixedThreadPool(4);
    }

    /**
     * The acquire is not interrupted, so every release matches an acquire.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            instanceLock.acquireUninterruptibly();
            // Checked again under the permit because another thread may have created the instance
            // while this one waited.
            if (instance == null)
                instance = new DownloadManager();
            instanceLock.release();
        }
        return instance;
    }

    private File fetchFile(final Context context, final String url, String name, File directory, boolean forced, final int maxCount, final DownloadListener listener) {
        // These exits come before the url is locked, so nothing has to be unlocked; the error
        // callback may receive a null url.
        if (context == null || url == null || name == null || directory == null) {
            if (listener != null)
                listener.onError(url);
            return null;
        }

        // Only callers of the same url wait here. Every exit path below must unlock the url.
        try {
            // If the wait is interrupted, the error is only logged and the method goes on without
            // the lock.
            keyLocker.lock(url);
        } catch (InterruptedException e) {
            ErrorLogger.log(e);
        }

        if (!directory.exists())
            directory.mkdirs();
        File videoFile = new File(directory, name);
        // An existing file is reused unless a forced call finds a connection; with forced false,
        // as from getFile, any file already at the name is returned at once without network use.
        if (videoFile.exists() && !(forced && ConnectionUtils.isConnected(context))) {
            keyLocker.unlock(url);
            if (listener != null) {
                listener.onDownloaded(url, videoFile);
            }
            return videoFile;
        }
        // The url is released before the listener hears about the missing network.
        if (!HttpClient.getInstance().isNetworkAvailable(context)) {
            keyLocker.unlock(url);
            if (listener != null) {
                listener.onNoNetwork(url);
            }
            return null;

        }
        // Creates the shared meter now if needed; the returned value is not used here.
        BandwidthMeter.getInstance();
        // Data goes to this temporary name and appears under the final name only after the rename
        // below, so the existence check above never picks up a partial download.
        final File file = new File(directory, "Temp" + name);

        // A temporary file left by an earlier run is removed so the new download starts from an
        // empty file.
        if (file.isFile())
            file.delete();
        Future<File> result = executor.submit(new Callable<File>() {
            @Override
            public File call() {
                return download();
            }

            private File download() {
                URL downloadUrl;
                FileOutputStream fos;
                InputStream is;
                int n, total;
                // Up to three attempts; a Throwable in one attempt deletes the temporary file and
                // closes the streams before the next one starts.
                for (int i = 0; i < 3; i++) {
                    is = null;
                    fos = null;
                    Throwable error;
                    try {
                        downloadUrl = new URL(url);
                        URLConnection conn = downloadUrl.openConnection();
                        // 240000 ms gives four minutes to connect; each read may block for up to
                        // sixty minutes.
                        conn.setConnectTimeout(240000);
                        conn.setReadTimeout(60 * 1000 * 60);
                        conn.setRequestProperty("connection", "close");

                        conn.connect();
                        conn.getContentLength();
                        is = conn.getInputStream();
                        fos = new FileOutputStream(file);
                        byte data[] = new byte[2048];
                        // Turns on recording in the shared meter; nothing here turns it off again.
                        BandwidthMeter.getInstance().start();
                        long last = SystemClock.elapsedRealtime();
                        // One read happens before the loop: each pass writes the bytes in hand and
                        // then reads the next block, so a -1 from read ends the loop right after
                        // the last write.
                        n = is.read(data);
                        total = n;
                        long elapsed;
                        long lastCheckTime = last;
                        int lastBytesChecked = 0;
                        long paused = 0;
                        while (n >= 0) {
                            // An interrupted worker thread closes both streams and ends the task
                            // with an error callback and a null result.
                            if (Thread.currentThread().isInterrupted()) {
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (Throwable t) {
                                        ErrorLogger.log(t);
                                    }
                                    is = null;
                                }
                                try {
                                    fos.close();
                                } catch (Throwable t) {
                                    ErrorLogger.log(t);
                                }
                                fos = null;
                                listener.onError(url);
                                return null;
                            }
                            fos.write(data, 0, n);
                            n = is.read(data);
                            total += n;
                            int bytesChecked = total - lastBytesChecked;
                            // Reports to the meter after more than 50 KiB since the last report:
                            // 53248 bytes read over 400 ms, 300 of them spent sleeping, are
                            // recorded as (53248, 400, 300), and the counters restart.
                            if (bytesChecked > 50 * 1024) {
                                long elapsedChecked = SystemClock.elapsedRealtime() - last;
                                BandwidthMeter.getInstance().record(bytesChecked, elapsedChecked, paused);
                                last = SystemClock.elapsedRealtime();
                                lastBytesChecked = total;
                                paused = 0;
                            }

                            // throttle the download according to the cache policy
                            elapsed = SystemClock.elapsedRealtime() - lastCheckTime;
                            // Throttling is considered at most once per 100 ms of wall time.
                            if (elapsed > 100) {
                                long speed = BandwidthMeter.getInstance().getSpeed();
                                // The meter returns -1 until its first record, so roughly the
                                // first 50 KiB are never slowed.
                                if (speed > 0) {
                                    Pair<Integer, Long> cachePolicy = CachePolicy.getPolicy(context);
                                    // No policy, a null mode or mode 0 leaves the speed alone.
                                    if (cachePolicy != null && cachePolicy.first != null && cachePolicy.first.intValue() != 0) {
                                        long percentage = -1;
                                        if (cachePolicy.first == 2) {
                                            percentage = cachePolicy.second;
                                        } else if (cachePolicy.first == 1) {
                                            // Mode 1 compares its stored value with the speed in
                                            // bytes per second: a value of 50000 at a speed of
                                            // 200000 gives 50000*100/200000 = 25 percent, and a
                                            // value at or above the speed gives 100.
                                            percentage = (cachePolicy.second > speed ? speed : cachePolicy.second) * 100 / speed;
                                        }
                                        // After clamping to 10..100 the divisor below is never
                                        // zero, and a sleep is at most nine times the interval.
                                        percentage = percentage < 10 ? 10 : percentage > 100 ? 100 : percentage;
                                        if (percentage < 100) {
                                            // Sleeps so that reading takes about the given
                                            // percentage of wall time: at 25 percent after 120 ms
                                            // of reading, 120*75/25 = 360 ms. The same amount is
                                            // added to paused so the meter leaves it out of the
                                            // speed.
                                            paused += elapsed * (100 - percentage) / percentage;
                                            try {
                                                Thread.sleep(elapsed * (100 - percentage) / percentage);
                                            } catch (Throwable t) {
                                                ErrorLogger.log(t);
                                            }
                                        }
                                    }
                                }

                                // Taken after the sleep, so the next interval counts only time
                                // spent reading.
                                lastCheckTime = SystemClock.elapsedRealtime();
                            }
                        }

                        try {
                            fos.flush();
                            fos.close();
                        } catch (Throwable t) {
                            ErrorLogger.log(t);
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Throwable t) {
                                ErrorLogger.log(t);
                            }
                            is = null;
                        }
                        // The finished temporary file takes the final name that later calls check
                        // for.
                        file.renameTo(videoFile);
                        // With a listener, the trim and the unlock happen here in the worker
                        // before onDownloaded; without one, the blocking caller below does both.
                        if (listener != null) {
                            if (maxCount != 0)
                                CacheCleaner.trimDirectory(directory, maxCount);
                            keyLocker.unlock(url);
                            listener.onDownloaded(url, videoFile);

                        }
                        return videoFile;
                    } catch (Throwable t) {
                        // Any failure in this attempt, from the URL, the connection, the streams
                        // or the callback, falls through to the cleanup below.
                        error = t;
                    }

                    ErrorLogger.log(error);
                    try {
                        file.delete();
                    } catch (Throwable t) {
                        ErrorLogger.log(t);
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Throwable t) {
                            ErrorLogger.log(t);
                        }
                        is = null;
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Throwable t) {
                            ErrorLogger.log(t);
                        }
                        fos = null;
                    }
                    ErrorLogger.log(error);
                }
                // After the third failure, listener mode unlocks and reports onError; blocking
                // mode only returns null, and the caller's finally unlocks.
                if (listener != null) {
                    keyLocker.unlock(url);
                    listener.onError(url);
                    return null;
                }
                return null;
            }
        });
        // In blocking mode the url is unlocked once the download has ended, so another caller of
        // the same url waits for it instead of writing the same temp file.
        if (listener == null) {
            try {
                // Blocks the calling thread until the task ends, through all attempts and
                // throttling sleeps.
                File res = result.get();
                if (res != null && maxCount != 0)
                    CacheCleaner.trimDirectory(directory, maxCount);
                return res;
            } catch (InterruptedException e) {
                ErrorLogger.log(e);
            } catch (ExecutionException e) {
                ErrorLogger.log(e);
            } finally {
                // Releases the url whether get returned a file, returned null or threw.
                keyLocker.unlock(url);
            }
        }
        // With a listener the call returns null at once, and the file arrives through the
        // callbacks.
        return null;
    }

    /**
     * Public entry point that never forces a new download; cacheOptions must not be null, since
     * its fields are read directly.
     */
    public void getFile(final Context context, final String url, CacheOptions cacheOptions, String name, DownloadListener listener) {
        fetchFile(context, url, name, cacheOptions.getDirectory(), false, cacheOptions.getMaxCount(), listener);
    }
}
