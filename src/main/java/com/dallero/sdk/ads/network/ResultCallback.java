package com.dallero.sdk.ads.network;

/**
 * Receives a connectivity result code: 5001 reachable, 5002 no network, 5003 no internet access.
 */
public interface ResultCallback {
    /**
     * Only 5001 means the server can be reached; 5002 and 5003 are failures.
     */
    void onResult(int code);
}
