/*
 * A process-wide cache mapping string keys to Responses, created on the first getInstance call.
 * Creation is checked again after taking the one-permit semaphore. Map access is synchronized, and
 * get returns null for a missing key.
 */
package ir.tapsell.sdk.network.request;

import ir.tapsell.sdk.log.ErrorLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class ResultCache {
    private final Map<String, Response> cache;
    private static ResultCache instance;
    private static final Semaphore lock = new Semaphore(1);

    private ResultCache() {
        cache = Collections.synchronizedMap(new HashMap<String, Response>());
    }

    public static ResultCache getInstance() {
        if (instance == null) {
            try {
                lock.acquire();
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }

            if (instance == null) {
                instance = new ResultCache();
            }

            lock.release();
        }

        return instance;
    }

    public Response get(String key) {
        return cache.get(key);
    }
}
