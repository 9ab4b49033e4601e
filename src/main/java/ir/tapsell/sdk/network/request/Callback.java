package ir.tapsell.sdk.network.request;

import java.io.IOException;

/**
 * The outcome of one HTTP request: a response with its status, an error, or no network; then
 * onComplete.
 */
public abstract class Callback {
    public abstract void onResponse(int statusCode, String body);

    public abstract void onError(Integer statusCode, Throwable error);

    public void onComplete() {
    }

    /**
     * onComplete follows onResponse or onError, but it is skipped if they throw.
     */
    public void onSuccess(int statusCode, String body) {
        onResponse(statusCode, body);
        onComplete();
    }

    public void onFailure(Integer statusCode, Throwable error) {
        onError(statusCode, error);
        onComplete();
    }

    /**
     * No network takes the same onError path as other failures, with a null status and an
     * IOException.
     */
    public void onNoNetwork() {
        onFailure(null, new IOException("No network"));
    }
}
