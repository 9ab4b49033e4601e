package ir.tapsell.sdk;

/**
 * How a requested ad is to be cached: 1 for a direct call, 2 to cache it for later.
 */
public class TapsellAdRequestOptions {
    private final int cacheType;

    /**
     * Any int is stored as given; nothing here checks that it is 1 or 2.
     */
    public TapsellAdRequestOptions(int cacheType) {
        this.cacheType = cacheType;
    }

    public int getCacheType() {
        return cacheType;
    }
}
