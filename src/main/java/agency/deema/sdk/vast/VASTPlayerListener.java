package agency.deema.sdk.vast;

/**
 * What the player reports about an ad: loading, download, play, click and close.
 */
public interface VASTPlayerListener {
    void vastReady();

    void vasPlay();

    /**
     * Numeric codes come from DeemaPlayer.read (2 to 6); text comes from cache and download
     * failures.
     */
    void vastError(int code);

    void vastError(String message);

    void vastClick();

    void vastComplete(boolean completed);

    void vastDismiss();

    void vastDownloaded();

    void setDownloadProgress(int percent);

    void activityClosed();

    void downloadFailed();
}
