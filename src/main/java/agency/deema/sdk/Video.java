/*
 * Manages one video ad placement: it fetches the ad description over the network, hands it to a
 * DeemaPlayer to download and show, and passes the player's callbacks on to a DeemaVideoListener.
 * Builder configures an instance, reuses any matching one held in DeemaPlayer.videoList, and
 * starts a preload unless that is disabled. Control runs from loadVideo to sendRequest on a worker
 * thread, then through RequestAPI to a player load on the main thread; the player then reports
 * progress, download, ready, play, error, dismiss and close through the VASTPlayerListener
 * methods. Boolean flags shared by those threads decide whether a new load may start, whether play
 * goes straight to the player or waits behind a progress dialog, and when a failed download is
 * retried by timer.
 */
package agency.deema.sdk;

import agency.deema.sdk.models.SuccessVideoResponse;
import agency.deema.sdk.network.RequestAPI;
import agency.deema.sdk.utils.listeners.onRequestVideo;
import agency.deema.sdk.utils.tools.Tools;
import agency.deema.sdk.utils.tools.VastLog;
import agency.deema.sdk.vast.DeemaPlayer;
import agency.deema.sdk.vast.VASTPlayerListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements VASTPlayerListener so that the DeemaPlayer created in initPlayer reports back to this
 * instance.
 */
public class Video implements VASTPlayerListener {
    private String TAG = "DeemaSDKLog:Video";

    private DeemaPlayer vastPlayer;
    private DeemaVideoListener listener;
    private Context context;
    private Activity activity;
    /**
     * Serves both as part of the cache file name and as the key build() uses to find an existing
     * instance.
     */
    public String placementId = null;
    private DialogConfig dialogConfig;
    private boolean backDisabled = false;
    private boolean showDialog = true;
    private boolean preloadDisabled = false;
    private VideoOrientation videoOrientation = VideoOrientation.DEFAULT;
    /**
     * Set when a load cycle starts and cleared only by clearFlags; while set, canRequest is false
     * and loadVideo does nothing.
     */
    private boolean clickFlag = false;
    private boolean readyFlag = false;
    private boolean playFlag = false;
    private boolean isDownloading = false;
    /**
     * True once the player has finished downloading and the ad has not yet been played; play()
     * sets it back to false.
     */
    private boolean downloaded = false;
    /**
     * True while the user is waiting for the ad behind the wait dialog; vastDownloaded then starts
     * playback by itself.
     */
    private boolean playRequested = false;
    private AlertDialog waitDialog = null;
    private ProgressBar progressBar = null;
    private Timer mRetryTimer = null;
    /**
     * The last download percentage reported by the player; it is reset to 0 on a new request, on
     * completion and on failure.
     */
    private int mPercentage = 0;
    /**
     * Present only if setActivity was called; its isPaused result stops automatic playback while
     * the activity is in the background.
     */
    private AdTraceActivityLifeCycle adTraceActivityLifeCycle;

    /**
     * Package-private, so code outside the package gets instances only through Builder.
     */
    Video(){ }

    private void loadVideo(){
        // Returns early if a download is running, a load cycle is active, the ad is playing, or it
        // is already ready; for example, a retry timer that fires during playback is ignored.
        if(isDownloading || !canRequest() || playFlag || readyFlag) return;
        if (!downloaded){
            isDownloading = true;
            initPlayer();
            // clickFlag makes canRequest false, so later loadVideo calls are ignored until
            // clearFlags runs after an error, dismiss or close; it is set before the request starts
            // so that a quick error clears it.
            clickFlag = true;
            // The network request runs on its own thread, and its results are posted back to the
            // main looper before the player is touched.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendRequest();
                }
            }).start();
        }else {
            showFromCache();
        }
    }

    /**
     * Replays an ad whose media was already downloaded, using the skip settings saved by
     * sendRequest's success callback.
     */
    private void showFromCache() {
        clickFlag = true;
        initPlayer();
        SuccessVideoResponse successVideoResponse = (SuccessVideoResponse) Tools.getObjFromFile(context,"rObj.tmp"+placementId) ;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (successVideoResponse != null){
                        vastPlayer.loadVideoFromCache(successVideoResponse.getSkip(),successVideoResponse.getSkipmin());
                    }else {
                        // When no saved response can be read, the ad is shown as skippable with a
                        // minimum of 5.
                        vastPlayer.loadVideoFromCache(true,5);
                    }
                }
            });
    }

    public void play(){
        if(playFlag) return;
        // The fast path needs a finished download with no newer download running; otherwise the
        // request is queued behind the wait dialog.
        if (downloaded && !isDownloading) {
            if (vastPlayer != null){
                playFlag = true;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        vastPlayer.play(backDisabled,showDialog,dialogConfig);
                        // Clearing downloaded means the next load fetches a new ad instead of
                        // replaying this one from the cache.
                        downloaded = false;
                        playRequested = false;
                    }
                });
            }
        }else {
            showWaitDialog();
            playRequested = true;
            // If a download is already running, nothing more is started here; vastDownloaded sees
            // playRequested and calls play() again.
            if (!isDownloading){
                loadVideo();
            }
        }
    }

    private boolean canRequest() {
        return !clickFlag;
    }

    /**
     * Each load builds a new player, which replaces the previous one.
     */
    private void initPlayer(){
        vastPlayer = new DeemaPlayer(context, this, activity);
    }

    private void sendRequest() {
        // Cancels any pending retry so that a timer and this request do not both start a load.
        stopRetryTimer();
        resetPercentage();
        new RequestAPI(activity,context,placementId,"v").getResponseVideo(new onRequestVideo() {

            @Override
            public void onSuccess(SuccessVideoResponse response) {
                // Saved under a name tied to the placement, so showFromCache for each placement
                // reads only its own response.
                Tools.saveObjToFile(context,response,"rObj.tmp"+placementId);
                loadVideo(response.getAdm(),response.getSkip(),response.getSkipmin());
            }

            @Override
            public void onError(String error) {
                VastLog.e(TAG,"Error:" + error);
                // downloadFailed schedules the retry; clearFlags then resets clickFlag, without
                // which the retry's loadVideo call would return at its guard.
                downloadFailed();
                sendOnError(error);
                clearFlags();
                // The toast is shown only when the user was actually waiting to play.
                if (playRequested){
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            playRequested = false;
                            dismissWaitDialog();
                            Toast.makeText(context,context.getString(R.string.video_toast_notavailable),Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

        });
    }

    private void resetPercentage() {
        mPercentage = 0;
    }

    /**
     * Passes the ad markup, the skippable flag and the minimum skip value, together with the
     * orientation set on the builder, to the player on the main thread.
     */
    private void loadVideo(final String VAST, final Boolean isSkip, final int skip){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                vastPlayer.loadVideoWithData(VAST, isSkip,skip , videoOrientation);
            }
        });
    }

    @Override
    public void vastReady() {
        // readyFlag blocks further loadVideo calls until clearFlags runs.
        readyFlag = true;
        listener.videoReady();
        VastLog.d(TAG,"videoReady callback invoked");
    }

    @Override
    public void vasPlay() {
        // Marks playback as started, which keeps loadVideo from starting a new load during
        // playback.
        playFlag = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                VastLog.d(TAG,"Video file is ready to be played");
            }
        });
    }

    @Override
    public void vastError(int myError) {
        // Flags are cleared first, so a listener that reacts to the error can trigger a new load.
        clearFlags();
        dismissWaitDialog();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Each player error code becomes a text message for videoError; code 0 is still
                // reported through the error callback.
                switch( myError ) {
                    case 0:
                        sendOnError("NO ERROR");
                        break;
                    case 1:
                        sendOnError("ERROR: NO NETWORK");
                        break;
                    case 2:
                        sendOnError("XML OPEN OR READ ERROR");
                        break;
                    case 3:
                        sendOnError("XML PARSE ERROR");
                        break;
                    case 4:
                        sendOnError("SCHEMA VALIDATION ERROR");
                        break;
                    case 5:
                        sendOnError("POST VALIDATION ERROR");
                        break;
                    case 6:
                        sendOnError("ERROR: EXCEEDED WRAPPER LIMIT");
                        break;
                    case 7:
                        sendOnError("VIDEO PLAYBACK ERROR");
                        break;
                    default:
                        sendOnError("UNKNOWN VIDEO ERROR");
                        break;
                }
                VastLog.d(TAG,"videoError callback invoked");
            }
        });
    }

    @Override
    public void vastError(final String myError) {
        clearFlags();
        dismissWaitDialog();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sendOnError(myError);
            }
        });
        VastLog.d(TAG,"videoError callback invoked");
    }

    @Override
    public void vastClick() {
        VastLog.d(TAG,"videoClick callback invoked");
    }

    @Override
    public void vastComplete(final boolean completed) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.videoComplete(completed);
                VastLog.d(TAG,"videoComplete callback invoked");
            }
        });
    }

    /**
     * Only clears the flags; unlike activityClosed, it does not start a new preload.
     */
    @Override
    public void vastDismiss() {
        listener.videoDismiss();
        clearFlags();
        VastLog.d(TAG,"videoDismiss callback invoked");
    }

    @Override
    public void vastDownloaded() {
        // Marking the download finished before play() is called lets play() take its direct path.
        downloaded = true;
        isDownloading = false;
        mPercentage = 0;
        if (adTraceActivityLifeCycle != null){
            // Plays only when the user is waiting and the activity is in the foreground; if the
            // activity is paused, the pending request is dropped and the media stays cached for a
            // later play().
            if (!playRequested || adTraceActivityLifeCycle.isPaused()){
                playRequested = false;
                dismissWaitDialog();
            }else {
                play();
                dismissWaitDialog();
            }
        }else {
            playRequested = false;
            dismissWaitDialog();
        }
    }

    @Override
    public void setDownloadProgress(int percentage) {
        mPercentage = percentage;
        // The progress bar is updated only while the user waits; if the activity goes to the
        // background in the meantime, the wait is cancelled and the listener is told.
        if (waitDialog != null && playRequested){
            if(progressBar != null) progressBar.setProgress(percentage);
            if (adTraceActivityLifeCycle != null && adTraceActivityLifeCycle.isPaused()){
                playRequested = false;
                dismissWaitDialog();
                playRequestCanceled();
            }
        }
    }

    @Override
    public void activityClosed() {
        // After the ad's activity closes, the next ad is preloaded unless preloading is disabled
        // or a download is already running.
        clearFlags();
        if (!isDownloading && !preloadDisabled)
            loadVideo();
    }

    @Override
    public void downloadFailed() {
        isDownloading = false;
        mPercentage = 0;
        downloaded = false;
        // With preloading disabled, a failure is not retried and nothing loads until play() is
        // called again.
        if (!preloadDisabled){
            stopRetryTimer();
            startRetryTimer();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dismissWaitDialog();
            }
        });
    }

    /**
     * Leaves isDownloading, downloaded and playRequested untouched; only the gates checked by
     * loadVideo are reset.
     */
    private void clearFlags(){
        readyFlag = false;
        clickFlag = false;
        playFlag = false;
    }

    private void showWaitDialog(){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only one wait dialog exists at a time; repeated play() calls reuse the dialog
                // that is already showing.
                if(waitDialog == null){
                    LayoutInflater inflater = activity.getLayoutInflater();
                    // The dialog cannot be cancelled, so the neutral button is the only way for
                    // the user to stop waiting; it cancels the play request and tells the
                    // listener.
                    waitDialog = new AlertDialog.Builder(activity,AlertDialog.THEME_HOLO_DARK)
                            .setCancelable(false)
                            .setView(inflater.inflate(R.layout.layout_progressdialog,null))
                            .setNeutralButton("لغو", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    playRequested  = false;
                                    playRequestCanceled();
                                    dismissWaitDialog();
                                }
                            })
                            .create();
                    waitDialog.show();
                    // AlertDialog creates its buttons only once the dialog is shown, so the color
                    // is set after show().
                    waitDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.parseColor("#FFFFFF"));
                    progressBar = (ProgressBar) waitDialog.findViewById(R.id.progressbar);
                }
            }
        });
    }

    private void dismissWaitDialog(){
        // Setting the field to null lets the next showWaitDialog build a new dialog.
        if(waitDialog != null){
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    private void sendOnError(String error){
        listener.videoError(error);
    }

    private void playRequestCanceled(){
        listener.playRequestCanceled();
    }

    private void stopRetryTimer()
    {
        // Cancelling drops the pending retry, and setting the field to null makes a second call do
        // nothing.
        if (mRetryTimer != null) {
            mRetryTimer.cancel();
            mRetryTimer.purge();
            mRetryTimer = null;
        }
    }

    // Retries loading the video after three minutes
    private void startRetryTimer(){
        mRetryTimer = new Timer();
        // The task runs on the Timer's own thread, not on the main thread.
        mRetryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                loadVideo();
            }
        },180 * 1000L);
    }

    /**
     * Returns 0 before a download starts and after one completes or fails.
     */
    public int getDownloadProgress(){
        return mPercentage;
    }

    public static class Builder {
        private Video video;

        public Builder(Context context){
            video = new Video();
            video.context = context ;
        }

        /**
         * The lifecycle callbacks are registered on the Application so that pauses of the activity
         * can be detected.
         */
        public Builder setActivity(Activity activity){
            video.activity = activity;
            video.adTraceActivityLifeCycle = new AdTraceActivityLifeCycle();
            activity.getApplication().registerActivityLifecycleCallbacks(video.adTraceActivityLifeCycle);
            return this;
        }

        public Builder setPlacementId(String placementId){
            video.placementId = placementId;
            return this;
        }

        public Builder setCallBack(DeemaVideoListener listener) {
            video.listener = listener;
            return this;
        }

        public Builder setBackDisabled(boolean backDisabled){
            video.backDisabled = backDisabled;
            return this;
        }

        /**
         * With preloading disabled, build() and activityClosed do not load, and failures set no
         * retry timer.
         */
        public Builder setPreloadDisabled(boolean preloadDisabled){
            video.preloadDisabled = preloadDisabled;
            return this;
        }

        public Builder setShowDialog(boolean showDialog){
            video.showDialog = showDialog;
            return this;
        }

        public Builder setDialogConfig(String title,String description,String okButtonText,String cancelButtonText){
            DialogConfig dialogConfig = new DialogConfig();
            dialogConfig.setTitle(title);
            dialogConfig.setDescription(description);
            dialogConfig.setOkButtonText(okButtonText);
            dialogConfig.setCancelButtonText(cancelButtonText);
            video.dialogConfig = dialogConfig;
            return this;
        }

        public Builder setDialogConfig(DialogConfig dialogConfig){
            video.dialogConfig = dialogConfig;
            return this;
        }

        public Builder setOrientation(VideoOrientation or){
            video.videoOrientation = or;
            return this;
        }

        // Reuses an existing instance with the same placement id if the player already holds one
        public Video build() {
            // The instance configured here is kept so that it can be unregistered if it is
            // replaced.
            Video built = video;
            if (DeemaPlayer.videoList != null){
                for (Video v : DeemaPlayer.videoList){
                    if (v != null && v.placementId.equals(video.placementId)){
                        // If several instances match, the last one wins; the settings given to
                        // this builder stay on the discarded instance.
                        video = v;
                    }
                }
            }
            // A dropped instance lets go of the lifecycle callbacks that setActivity registered.
            if (video != built && built.adTraceActivityLifeCycle != null)
                built.activity.getApplication().unregisterActivityLifecycleCallbacks(built.adTraceActivityLifeCycle);
            // For a reused instance that is already loading, ready or playing, this call is
            // stopped by loadVideo's guard.
            if (!video.preloadDisabled)
                video.loadVideo();
            return video;
        }
    }
}
