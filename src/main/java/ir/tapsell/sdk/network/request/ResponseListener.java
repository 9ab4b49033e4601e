/*
 * Receives ApiClient results: a parsed body, or an error code, which is 0 when no status is known.
 */
package ir.tapsell.sdk.network.request;

public interface ResponseListener<T> {
    void onSuccess(T responseBody);

    void onError(int errorCode, Throwable error);

    void onComplete();
}
