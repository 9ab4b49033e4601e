/*
 * Callbacks for a video download: completion, failure message and percent progress.
 */
package agency.deema.sdk.utils.listeners;

public interface VideoDownloaderAsyncResponse {
    void onFinish();
    void onError(String error);
    void updateProgress(int percent);
}
