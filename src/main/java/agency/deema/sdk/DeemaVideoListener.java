package agency.deema.sdk;

/**
 * The publisher's video ad callbacks.
 */
public interface DeemaVideoListener {
    /**
     * Callbacks of one video ad, from loading through playback to its dismissal.
     */
    void videoReady();

    void videoComplete(boolean completed);

    void videoDismiss();

    void videoError(String error);

    void playRequestCanceled();
}
