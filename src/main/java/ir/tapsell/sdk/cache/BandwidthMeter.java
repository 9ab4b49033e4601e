/*
 * Keeps one process-wide running estimate of download speed: a download calls start(), then
 * record() with each batch of bytes, the time it took and the time spent sleeping, and the
 * throttling code reads the estimate through getSpeed().
 */
package ir.tapsell.sdk.cache;

public class BandwidthMeter {
    private static BandwidthMeter instance;
    /**
     * Stays -1 until the first record() made after start(), which readers use as "no estimate
     * yet".
     */
    private long speed = -1;//bytes per second
    private static final Object lock = new Object();
    private boolean measuring = false;
    private long totalBytes = 0;
    private long totalPausedMillis = 0;
    private long totalElapsedMillis = 0;

    public static BandwidthMeter getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new BandwidthMeter();
                }
            }
        }
        return instance;
    }

    public synchronized void record(int bytes, long elapsedMillis, long pausedMillis) {
        if (!measuring)
            return;

        totalBytes += bytes;
        totalPausedMillis += pausedMillis;
        totalElapsedMillis += elapsedMillis;
        // Speed is bytes over active time: 102400 bytes in 1000 ms, of which 500 ms were paused,
        // gives 102400*1000/500 = 204800 bytes per second.
        speed = totalBytes * 1000 / (totalElapsedMillis - totalPausedMillis);

    }

    public long getSpeed() {
        return speed;
    }

    public void start() {
        measuring = true;
    }
}
