package ir.tapsell.sdk.cache;

import java.util.HashSet;
import java.util.Set;

/**
 * One holder a key at a time; any thread may unlock a key, and unlocking a free key does nothing.
 */
class KeyLocker {
    private final Set<String> locked = new HashSet<>();

    /**
     * Not reentrant: a thread that locks a key it already holds waits forever.
     */
    synchronized void lock(String key) throws InterruptedException {
        while (locked.contains(key)) {
            // wait releases the monitor. notifyAll wakes every waiter, and each one rechecks its
            // own key in the loop.
            wait();
        }
        locked.add(key);
    }

    synchronized void unlock(String key) {
        locked.remove(key);
        notifyAll();
    }
}
