package ir.tapsell.sdk;

/**
 * An app's own listener for the ads of a zone, when the host is a plain Android app.
 */
public interface AdListener {
    void onAdAvailable(TapsellAd ad);

    /**
     * The error arrives as text, not as a code.
     */
    void onError(String error);

    void onExpiring(TapsellAd ad);

    void onNoAdAvailable();

    void onNoNetwork();
}
