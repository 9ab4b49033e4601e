/*
 * Drives a control layer over a playing video ad, with a progress bar, remaining-time text, and
 * mute and close buttons taken from a VideoControls view. setAnchorView must come first, since it
 * builds and binds those controls and sets the parent that show and hide use; setMediaPlayer
 * supplies the player that the progress code and handler need. show attaches the overlay and posts
 * message 2, and PlaybackHandler answers by calling updateProgress once a second while attached
 * and playing. A static state value shared by every instance decides whether updateProgress
 * restarts playback, and progress, mute and close events go to StatePrefs.
 */
package com.dallero.sdk.video;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ads.network.AdManager;
import com.dallero.sdk.ui.widget.AdTextView;
import com.dallero.sdk.storage.AdDatabaseHelper;
import com.dallero.sdk.storage.LogUtils;
import com.dallero.sdk.storage.ResourceExtractor;
import com.dallero.sdk.util.ScreenUtils;
import com.dallero.sdk.util.StatePrefs;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class VideoControlOverlay extends FrameLayout {

    MediaPlayer mediaPlayer;
    StringBuilder timeBuilder;
    Formatter formatter;

    private Activity activity;
    private ProgressBar progressBar;
    private ImageView muteButton;
    private AdTextView remainingTime;
    private ImageView closeButton;
    private ProgressBar loadingBar;
    private ViewGroup anchorView;
    private VideoControls videoControls;
    private Handler handler;
    private boolean muted = true;
    private int adId;
    private boolean closable;
    private int campaignId;
    private int adType;
    private String videoUrl;

    /**
     * Static, so one value set through setVideoCurrentState applies to every overlay; it starts at
     * 0, which makes updateProgress neither restart playback nor stop.
     */
    private static int videoState;

    /**
     * True between show adding the overlay to anchorView and hide removing it; it keeps show from
     * adding the view twice and lets the handler stop rescheduling.
     */
    private boolean attached;

    public VideoControlOverlay(Activity activity, int adId, int campaignId, ADResultListener adResultListener, boolean closeable, int adType, String videoUrl) {
        this(activity , null , adId, campaignId,  adResultListener, closeable, adType, videoUrl);
    }

    public VideoControlOverlay(Activity activity, AttributeSet attrs , int adId, int campaignId, ADResultListener adResultListener, boolean closeable, int adType, String videoUrl) {
        super(activity, attrs);
        this.activity = activity;
        // Handler's no-argument constructor binds to the constructing thread's Looper, so the
        // overlay must be built on a thread that has one, normally the UI thread.
        this.handler = new PlaybackHandler(this);
        this.adId = adId;
        this.closable = closeable;
        this.campaignId = campaignId;
        this.adType = adType;
        this.videoUrl = videoUrl;
        videoControls = null;
    }


    private void bindControls(VideoControls videoControls) {
        progressBar = videoControls.getProgress();
        muteButton = videoControls.getMute();
        remainingTime = videoControls.getRemainingTime();
        closeButton = videoControls.getClose();
        loadingBar = videoControls.getLoading();

        muteButton.setOnClickListener(muteClickListener);
        closeButton.setOnClickListener(new CloseClickListener());
        progressBar.setMax(100);

        if(closable){
            closeButton.setVisibility(VISIBLE);
        }else{
            closeButton.setVisibility(INVISIBLE);
        }

        loadingBar.setVisibility(INVISIBLE);
        timeBuilder = new StringBuilder();
        formatter = new Formatter(timeBuilder, Locale.getDefault());
    }

    private String formatTime(int timeMs) {
        // Integer division already drops the fraction, so 65999 ms gives 65 seconds; minutes wrap
        // at 60, so 3725000 ms (62 min 5 s) prints "02:05".
        int totalSeconds = (int) Math.floor(timeMs / 1000);
        int seconds = totalSeconds % 60;
        // Minutes and the seconds within the minute, so 65400 ms prints "01:05".
        int minutes = (totalSeconds / 60) % 60;
        // The formatter appends to timeBuilder, so clearing it first keeps earlier results out of
        // the returned string.
        timeBuilder.setLength(0);
        return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    private void applyVolume() {
        try {
            if (muted) {
                mediaPlayer.setVolume(0.8f, 0.8f);
            } else {
                mediaPlayer.setVolume(0f, 0f);
            }
        } catch (Exception e) {
            LogUtils.logException(activity , e);
        }
    }

    // Updates the progress bar and remaining time; returns the remaining milliseconds or -1.
    private int updateProgress() {
        if (mediaPlayer == null) {
            return -1;
        }
        try {
            // States 3 to 5 and 8 upward restart a paused player before reading its position,
            // state 6 returns -1 at once and so ends the refresh loop, and any other state only
            // reads the position.
            if ((videoState > 2) && (videoState != 7)) {
                if (videoState == 6) {
                    return -1;
                }
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }
            int currentPosition = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();

            // The duration check avoids dividing by zero before the player knows the length; the
            // remaining-time text below is still set.
            if ((progressBar != null) && (duration > 0)) {
                // Example: at 30000 ms of 120000 ms the percent is 25.0, so the bar shows 25 but
                // no flag is set, because each check needs strictly more than its threshold.
                float percent = currentPosition / (float) duration;
                float percentNumber = (100.0F * percent);

                progressBar.setProgress((int) percentNumber);

                StatePrefs.setAdViewPercent(activity, ScreenUtils.formatElapsed(formatTime(currentPosition)));

                // The three checks are independent, so passing 75 percent sets the 50 and 25 flags
                // in the same call; this method never resets them.
                if (percentNumber > 75.0F) {
                    StatePrefs.setAdView75(activity, 1);
                }
                if (percentNumber > 50.0F) {
                    StatePrefs.setAdView50(activity, 1);
                }
                if (percentNumber > 25.0F) {
                    StatePrefs.setAdView25(activity, 1);
                }
            }
            remainingTime.setText(ScreenUtils.formatRemaining(formatTime(duration - currentPosition)));
            return duration - currentPosition;

        } catch (IllegalStateException e) {
            // MediaPlayer throws IllegalStateException when queried in an invalid state, such as
            // after release; it is logged and -1 is returned.
            Log.e("ADSDK", "<<<------ Exception on Ad : Error 19100 ------>>>");
            LogUtils.logException(activity , e);
        } catch (Exception e) {
            LogUtils.logException(activity , e);
        }

        return -1;
    }

    public static void setVideoCurrentState(int state) {
        videoState = state;
    }

    protected View createControls() {

        videoControls = new VideoControls(activity);
        bindControls(videoControls);
        return videoControls;
    }

    /**
     * The loading spinner ends up visible only when percent is 0 or less, and the remaining-time
     * text is made visible on every call.
     */
    public void onBuffered(int percent) {

        loadingBar.setVisibility(View.INVISIBLE);
        remainingTime.setVisibility(View.VISIBLE);
        if (percent > 0) {
            loadingBar.setVisibility(View.INVISIBLE);
        } else {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        // Without an anchor the overlay is never attached, so the message posted below refreshes
        // once and then stops because attached is false.
        if (!attached && anchorView != null) {
            updateProgress();
            LayoutParams tlp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

            anchorView.addView(this, tlp);

            attached = true;
        }

        handler.sendEmptyMessage(2);
    }

    public void refresh() {
        updateProgress();
        handler.sendEmptyMessage(2);
    }

    public void hide() {
        if (anchorView == null) {
            return;
        }
        try {
            anchorView.removeView(this);
            handler.removeMessages(2);
        } catch (IllegalArgumentException e) {
            Log.e("ADSDK", "<<<------ Exception on Ad : Error 18100 ------>>>");
            LogUtils.logException(activity , e);
        }

        attached = false;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        if (videoControls != null) {
            createControls();
        }
    }

    /**
     * Returning true consumes the touch so the rest of the gesture also comes here; every touch
     * re-shows the overlay and posts another refresh.
     */
    public boolean onTouchEvent(MotionEvent event) {
        show();

        return true;
    }

    public boolean onTrackballEvent(MotionEvent ev) {
        show();

        return false;
    }

    private View.OnClickListener muteClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                // The stored flag and icon follow the state before the flip below, and applyVolume
                // then acts on the new value; any exception is logged so a click never throws.
                if (muted) {
                    StatePrefs.setAdMuted(activity, 1);
                    muteButton.setImageURI(Uri.fromFile(ResourceExtractor.getCacheFile(activity, ResourceExtractor.volumeDisableIconName)));
                } else {
                    StatePrefs.setAdMuted(activity, 0);
                    muteButton.setImageURI(Uri.fromFile(ResourceExtractor.getCacheFile(activity, ResourceExtractor.volumeEnableIconName)));
                }

                muted = (!muted);

                applyVolume();
            } catch (Exception e) {
                LogUtils.logException(activity , e);
            }
        }
    };

    private class CloseClickListener implements View.OnClickListener {
        private CloseClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The ad record is deleted and the close recorded before the stat call and broadcast;
            // finish comes last, after the result is set to 0, which equals
            // Activity.RESULT_CANCELED.
            AdDatabaseHelper db = new AdDatabaseHelper(activity);
            db.deleteAd(adId);
            StatePrefs.setAdClosed(activity, 1);
            AdManager.recordStat(activity, adId, campaignId, adType, videoUrl);
            activity.sendBroadcast(new Intent("com.dallero.sdk.View.AD_CLOSED_ON_VIDEO_VIEW"));
            activity.setResult(0);
            activity.finish();
        }
    }

    /**
     * Must be called before show, hide or refresh: it creates and binds the controls, which fill
     * the anchor, while show later adds the overlay itself to the same anchor.
     */
    public void setAnchorView(ViewGroup paramViewGroup) {
        anchorView = paramViewGroup;
        LayoutParams localLayoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        paramViewGroup.addView(createControls(), localLayoutParams);
    }


    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    // Message 2 refreshes the progress every second while playing; message 1 hides the view.
    private class PlaybackHandler extends Handler {
        /**
         * Holding the overlay weakly lets it be collected while messages are still queued;
         * handleMessage then gets null and does nothing.
         */
        private final WeakReference<VideoControlOverlay> panel;

        PlaybackHandler(VideoControlOverlay videoView) {
            this.panel = new WeakReference<VideoControlOverlay>(videoView);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoControlOverlay playbackView = this.panel.get();

            if ((playbackView == null) || (playbackView.mediaPlayer == null)) {
                return;
            }

            switch (msg.what) {
                case 2:
                    int next = playbackView.updateProgress();

                    // Rescheduling happens only while time remains, the overlay is attached and
                    // the player is playing, so a pause, a hide or the end of the video ends the
                    // one-second loop.
                    if ((next < 0) || (!playbackView.attached) || (!playbackView.mediaPlayer.isPlaying())) {
                        break;
                    }

                    msg = obtainMessage(2);

                    sendMessageDelayed(msg, 1000L);

                    break;
                case 1:
                    playbackView.hide();
            }
        }
    }
}
