/*
 * Shows a video ad inside the host activity: a banner fades in first, and once the surface exists
 * a MediaPlayer streams the ad link. When the player is prepared, the surface is sized to the
 * video, the banner is hidden and playback starts under a VideoController. The constructor runs
 * initViews, attachViews and setupController in that order, and surface creation is what starts
 * loading. The playback state is a static int, copied into VideoController on each change. On
 * completion the player is released and the host, which must be an ADView, shows its full image
 * panel; on error the activity is finished.
 */
package com.dallero.sdk.video;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ADView.ADView;
import com.dallero.sdk.ad.launch.AdObject;
import com.dallero.sdk.ads.network.AdManager;
import com.dallero.sdk.storage.LogUtils;
import com.dallero.sdk.util.ScreenUtils;
import com.dallero.sdk.util.StatePrefs;

import java.io.IOException;

public class VideoAdView extends RelativeLayout implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
    /**
     * Static, so it holds whatever the last instance set. Values traced here: 1 before async
     * prepare, 2 when prepared, 3 once started and 6 on completion.
     */
    private static int videoState;
    private ADResultListener resultListener;
    private RelativeLayout container;
    private BannerAdView bannerView;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private RelativeLayout.LayoutParams bannerParams;
    private RelativeLayout.LayoutParams containerParams;
    private VideoController controlBar;
    private int orientation;
    /**
     * resized and waitingForPrepare gate onVideoSizeChanged: a size change refits the surface only
     * after a fit attempt or an error has run and no fit has succeeded yet.
     */
    private boolean resized = false;
    private boolean waitingForPrepare = true;
    /**
     * Set only by onError; it keeps onCompletion from reporting a failed video as viewed.
     */
    private boolean playbackError = false;
    private boolean autoDismiss;
    private AdObject adData;
    private Activity activity;
    public VideoAdView(Activity activity, int  orientationStatus, AdObject ad, ADResultListener listener, boolean mode) {
        this(activity, (AttributeSet) null, orientationStatus, ad, listener, mode);
    }

    public VideoAdView(Activity context, AttributeSet attrs, int orientationStatus, AdObject ad, ADResultListener listener, boolean mode) {
        this(context, attrs, 0, orientationStatus, ad, listener, mode);
    }

    public VideoAdView(Activity context, AttributeSet attrs, int defStyleAttr, int orientationStatus, AdObject ad, ADResultListener listener, boolean mode) {
        super(context, attrs, defStyleAttr);
        this.activity = context;
        this.orientation = orientationStatus;
        this.adData = ad;
        this.autoDismiss = mode;
        this.resultListener = listener;
        this.initViews();
        this.attachViews();
        this.setupController();
    }

    // Scales the surface so the video keeps its aspect ratio inside the current frame
    private boolean fitVideoSize(float videoWidth, float videoHeight) {
        float framelWidth = (float)this.surfaceView.getWidth();
        float frameHeight = (float)this.surfaceView.getHeight();
        float frameAspect = framelWidth / frameHeight;
        float videoAspect = videoWidth / videoHeight;
        int resizedH1 = (int)(frameHeight * videoAspect);
        int resizedW2 = (int)(framelWidth / videoAspect);
        ViewGroup.LayoutParams params = this.surfaceView.getLayoutParams();
        // A zero width or height, which the player reports while the size is unknown, leaves the
        // surface as it is and clears waitingForPrepare so a later onVideoSizeChanged can fit it.
        if(videoWidth == 0.0F || videoHeight == 0.0F) {
            this.resized = false;
            this.waitingForPrepare = false;
            return false;
        }

        // In a landscape frame, a video wider than the frame fills its width and any other fills
        // its height.
        if(frameAspect > 1.0F && videoAspect > frameAspect) {
            // Example: a 1080x608 frame (aspect about 1.78) and a 1920x800 video (aspect 2.4) give
            // width 1080 and height 1080 / 2.4 = 450.
            params.width = (int)framelWidth;
            params.height = resizedW2;
        } else if(frameAspect > 1.0F && videoAspect <= frameAspect) {
            // Example: the same frame with a 4:3 video gives width 608 x 4 / 3, about 810, and
            // height 608.
            params.width = resizedH1;
            params.height = (int)frameHeight;
        } else if(frameAspect <= 1.0F && videoAspect > 1.0F || frameAspect <= 1.0F && videoAspect <= 1.0F) {
            // Both portrait cases fill the width: a 720x1280 frame with a 16:9 video gives height
            // 720 x 9 / 16 = 405.
            params.width = (int)framelWidth;
            params.height = resizedW2;
        }

        this.resized = true;
        this.waitingForPrepare = false;
        this.surfaceView.setZOrderOnTop(false);
        this.surfaceView.setLayoutParams(params);
        return true;
    }

    private void startPlayback(float videoWidth, float videoHeight) {
        // Below API 16 the aspect fit is skipped in favour of a fixed 16:9 box at full screen
        // width.
        if(Build.VERSION.SDK_INT >= 16) {
            this.fitVideoSize(videoWidth, videoHeight);
        } else {
            this.applyFullSizeLayout();
        }

        // Only a live player is started and marked state 3; the banner is hidden and the
        // controller shown either way.
        if(this.mediaPlayer != null) {
            this.mediaPlayer.start();
            this.setPlaybackState(3);
        }

        this.bannerView.clearAnimation();
        this.bannerView.setVisibility(8);
        this.container.setVisibility(0);
        this.controlBar.setMediaPlayer(this.mediaPlayer);
        this.controlBar.show();
    }

    private void initViews() {
        this.bannerView = new BannerAdView(this.activity, this.adData);
        this.createSurface();
        this.createBannerParams();
        this.createContainerParams();
        this.fadeInBanner();
    }

    private void attachViews() {
        this.bannerView.setVisibility(0);
        // The container starts invisible (4) and the banner visible (0); startPlayback swaps them,
        // setting the banner to gone (8).
        this.container.setVisibility(4);
        this.addView(this.bannerView, this.bannerParams);
        this.addView(this.container, this.containerParams);
    }

    private void setupController() {
        // The controller reports ad results to the listener given to the constructor.
        this.controlBar = new VideoController(this.activity, this.adData.getAdId(), this.adData.getMultimediaId(), this.resultListener, this.autoDismiss, this.adData.getBid(), this.adData.getExtraInfo());
        // Pushes the shared static state into the new controller so both start with the same
        // value.
        VideoController.setVideoCurrentState(videoState);
        this.surfaceHolder = this.surfaceView.getHolder();
        this.surfaceHolder.setFixedSize(ScreenUtils.getScreenWidth(this.activity), ScreenUtils.getScreenHeight(this.activity));
        this.surfaceHolder.setFormat(1);
        this.controlBar.setAnchorView(this.container);
        // Registered last, because surfaceCreated uses the holder and the player's callbacks use
        // the controller.
        this.surfaceHolder.addCallback(this);
    }

    private void fadeInBanner() {
        AnimatorSet fadeInAnimatorSet = new AnimatorSet();
        fadeInAnimatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(this.bannerView, "alpha", new float[]{0.0F, 1.0F})});
        fadeInAnimatorSet.setInterpolator(new AccelerateInterpolator(1.5F));
        // A 300 ms fade from alpha 0 to 1 on an accelerating curve; the listener keeps the banner
        // visible at start and end.
        fadeInAnimatorSet.setDuration(300L);
        fadeInAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                VideoAdView.this.bannerView.setVisibility(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                VideoAdView.this.bannerView.setVisibility(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        fadeInAnimatorSet.start();
    }

    private void createSurface() {
        this.container = new RelativeLayout(this.activity);
        this.surfaceView = new SurfaceView(this.activity);
        this.container.setBackgroundColor(Color.parseColor("#000000"));
        this.surfaceView.setZOrderOnTop(false);
        // MATCH_PARENT width and WRAP_CONTENT height; rules 15 and 14 centre the surface
        // vertically and horizontally in the black container.
        LayoutParams surfaceParam = new LayoutParams(-1, -2);
        surfaceParam.addRule(15, 1);
        surfaceParam.addRule(14, 1);
        this.container.addView(this.surfaceView, surfaceParam);
    }

    public static int getVideoCurrentState() {
        return videoState;
    }

    private void createContainerParams() {
        // Fills this view and is centred, like bannerParams, so banner and container cover the
        // same area, with the container added last and drawn on top.
        this.containerParams = new RelativeLayout.LayoutParams(-1, -1);
        this.containerParams.addRule(14, 1);
        this.containerParams.addRule(15, 1);
    }

    private void createBannerParams() {
        this.bannerParams = new RelativeLayout.LayoutParams(-1, -1);
        this.bannerParams.addRule(14, 1);
        this.bannerParams.addRule(15, 1);
    }

    // Fallback for older devices: full screen width at a 16:9 ratio
    private void applyFullSizeLayout() {
        float width = (float)ScreenUtils.getScreenWidth(this.activity);
        // Example: a 1080 px wide screen gives height 1080 x 9 / 16 = 607.5, cut to 607.
        float height = width * 9.0F / 16.0F;
        ViewGroup.LayoutParams parram = this.surfaceView.getLayoutParams();
        parram.width = (int)width;
        parram.height = (int)height;
        this.resized = true;
        this.waitingForPrepare = false;
        this.surfaceView.setZOrderOnTop(false);
        this.surfaceView.setLayoutParams(parram);
    }

    public static void setVideoCurrentState(int videoCurrentState) {
        videoState = videoCurrentState;
    }

    public void pausePlayback() {
        // Only asks the controller to refresh; the player itself is not touched here.
        this.controlBar.refresh();
    }

    public void setPlaybackState(int playbackState) {
        videoState = playbackState;
        VideoController.setVideoCurrentState(videoState);
    }

    public void release() {
        if(this.mediaPlayer != null) {
            try {
                // stop runs only while playing; an IllegalStateException from the player is
                // logged, and reset and release still run.
                if(this.mediaPlayer.isPlaying()) {
                    this.controlBar.hide();
                    this.mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                LogUtils.logException(this.activity, e);
            }

            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            // Nulling the field makes repeat calls do nothing and makes startPlayback skip a
            // released player.
            this.mediaPlayer = null;
        }
    }

    public MediaPlayer getMediaPlayer() {
        return this.mediaPlayer;
    }

    public int getOrientation() {
        return this.orientation;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        this.controlBar.onBuffered(percent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // -1 is Activity.RESULT_OK. Release runs before the error check, so the player is null
        // afterwards whether or not the video failed.
        this.setPlaybackState(6);
        this.activity.setResult(-1);
        this.release();
        if(!this.playbackError) {
            this.activity.sendBroadcast(new Intent("com.dallero.sdk.View.view_complete_ad"));
            // These steps run only for a video that played without error, and the cast that
            // follows requires the hosting activity to be an ADView.
            StatePrefs.setAdView(this.activity, 1);
            ((ADView)this.activity).initFullImagePanel();
        }

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // When the player itself reports the error, returning false makes MediaPlayer call
        // onCompletion next, where this flag skips the success reporting.
        this.playbackError = true;
        this.waitingForPrepare = false;
        LogUtils.saveLog(this.activity, "Error in MediaPlayer->what=" + what + ", extra=" + extra);
        // Records a stat with the ad's ids, bid and extra info before announcing the internal
        // error and closing the activity.
        AdManager.recordStat(this.activity, this.adData.getAdId(), this.adData.getMultimediaId(), this.adData.getBid(), this.adData.getExtraInfo());
        this.activity.sendBroadcast(new Intent("com.dallero.sdk.AdView.internal_error"));
        this.activity.finish();
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // 701: buffering started
        if(what == 701) {
            // Buffering start shows as 0 percent; any other info code, not only buffering end,
            // shows as 100.
            this.controlBar.onBuffered(0);
        } else {
            this.controlBar.onBuffered(100);
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        this.setPlaybackState(2);
        this.startPlayback((float)mp.getVideoWidth(), (float)mp.getVideoHeight());
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if(!this.resized && !this.waitingForPrepare) {
            this.fitVideoSize((float)width, (float)height);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new player is built each time the surface is created; playback begins when onPrepared
        // fires.
        this.mediaPlayer = new MediaPlayer();
        String url = this.adData.getAdvLink();

        try {
            this.mediaPlayer.setDisplay(this.surfaceHolder);
            this.mediaPlayer.setDataSource(url);
            this.setPlaybackState(1);
            this.mediaPlayer.prepareAsync();
            this.mediaPlayer.setOnPreparedListener(this);
            this.mediaPlayer.setOnCompletionListener(this);
            this.mediaPlayer.setOnErrorListener(this);
            this.mediaPlayer.setOnInfoListener(this);
            this.mediaPlayer.setOnBufferingUpdateListener(this);
            this.mediaPlayer.setOnVideoSizeChangedListener(this);
        } catch (IOException e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 13107 ------>>>");
            LogUtils.logException(this.activity, e);
            this.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (Exception e) {
            LogUtils.logException(this.activity, e);
            this.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
