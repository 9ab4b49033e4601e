/*
 * Full-screen activity that shows one ad from an AdObject passed in the launching Intent: a
 * VideoAdView when its ad type is ADType.VIDEO, an AdOverlayView otherwise. onCreate asks for
 * coarse location on API 23 and up, reads the ad object, then builds the panel through
 * setOrientation and setData; saved state holds the same fields and rebuilds the panel on restore.
 * Lifecycle callbacks pause, restart and release the video and retry an image that had not loaded
 * by the last pause. A configuration change records a stat, broadcasts the UNREGISTER action and
 * finishes, and onDestroy sends the same broadcast.
 */
package com.dallero.sdk.ADView;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ADView.ADUtils.ADType;
import com.dallero.sdk.ad.launch.AdObject;
import com.dallero.sdk.ads.network.AdManager;
import com.dallero.sdk.storage.LogUtils;
import com.dallero.sdk.ui.listener.AdEventListener;
import com.dallero.sdk.video.VideoAdView;
import com.dallero.sdk.ad.view.AdOverlayView;

public class ADView extends Activity {

    private static final String TAG = "ADView";
    private static final String KEY_RESULT_LISTENER = "resultListener";
    /**
     * Keys read from the Intent's "bundle" extra (ad object, close flag) and written to saved
     * instance state (all four).
     */
    private static final String KEY_AD_TYPE = "AD_TYPE";
    private static final String KEY_AD_OBJECT = "KEY_AD_OBJECT";
    private static final String KEY_ORIENTATION = "ORIENTATION";
    private static final String KEY_CLOSE_ENABLE = "closeEnable";

    private AdOverlayView adImage;
    private VideoAdView adVideo;
    private boolean isCloseEnable;
    private ADResultListener mListener;
    private AdObject mAdObject;
    private int mAdType;
    AdEventListener.ViewType adViewState;
    /**
     * Given to AdOverlayView and called by initFullVideoPanel; it only stores the reported view
     * type in adViewState.
     */
    private AdEventListener listener;
    private int mOrientation;
    /**
     * 0 before any panel is built, 1 for the video panel, 2 for the image panel; onResume retries
     * image loading only in state 2.
     */
    private int currentState = 0;
    private int lastPosition = 0;
    /**
     * Set in onStop and cleared in onResume, so the video restart runs only after a stop, not
     * after a plain pause.
     */
    private boolean isStopped = false;
    private boolean mIsFirstTime = false;
    /**
     * Captured in onPause so onResume knows whether the image still needs loading.
     */
    private boolean isImageLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Runtime permission checks exist only from API 23; below that nothing is requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String permissions[] = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};

                if (ContextCompat.checkSelfPermission(ADView.this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    // The answer arrives in onRequestPermissionsResult, which does not check
                    // request code 100.
                    ActivityCompat.requestPermissions(ADView.this, permissions, 100);
                }
            }
        } catch (NoSuchMethodError e) {
            // Both failures are only logged, so onCreate goes on to load and show the ad either
            // way.
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 20100 ------>>>");
            Log.e("Dallero library", "Your support-v4 library does not have \"checkSelfPermission method\".  you should use at least version \"23.0.0\" of the support library.");
            LogUtils.logError(ADView.this, e);
        } catch (Exception e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 15100 ------>>>");
            LogUtils.logException(ADView.this, e);

        }
        // Must exist before the panel is built, because initFullVideoPanel calls it directly and
        // AdOverlayView receives it.
        listener = new AdEventListener() {
            @Override
            public void onViewTypeChanged(ViewType vt) {
                adViewState = vt;

            }
        };
        // getAdObject fills mOrientation and mAdType first; setData needs mAdType to pick the
        // panel.
        getAdObject();
        setOrientation(mOrientation);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_AD_OBJECT, mAdObject);
        outState.putInt(KEY_ORIENTATION, mOrientation);
        outState.putInt(KEY_AD_TYPE, mAdType);
        outState.putBoolean(KEY_CLOSE_ENABLE, isCloseEnable);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mAdObject = savedInstanceState.getParcelable(KEY_AD_OBJECT);
            mOrientation = savedInstanceState.getInt(KEY_ORIENTATION);
            mAdType = savedInstanceState.getInt(KEY_AD_TYPE);
            isCloseEnable = savedInstanceState.getBoolean(KEY_CLOSE_ENABLE);
            // Rebuilds the panel from the restored type, replacing the content view that onCreate
            // set.
            setData();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void getAdObject() {
        Intent intent = getIntent();
        Bundle extras = intent.getBundleExtra("bundle");
        // Expects the launching Intent to carry a Bundle extra named "bundle" holding the
        // AdObject.
        mAdObject = extras.getParcelable(KEY_AD_OBJECT);
        isCloseEnable = extras.getBoolean(KEY_CLOSE_ENABLE);
        // Without an ad object, mOrientation and mAdType keep their previous values.
        if (mAdObject != null) {
            mOrientation = mAdObject.getOrientation();
            mAdType = mAdObject.getAdType();

        }
    }

    private void setData() {
        // A video ad is shown as a video, anything else as an image
        if (mAdType == ADType.VIDEO) {
            mIsFirstTime = false;
            initFullVideoPanel();
        } else {
            // mIsFirstTime is true only on this path, where AdOverlayView receives it.
            mIsFirstTime = true;
            initFullImagePanel();
        }
    }

    /**
     * Only delegates to setData; the panels read the mOrientation field.
     */
    private void setOrientation(int mOrientation) {
        setData();
    }

    @Override
    public void onBackPressed() {}

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
        if (adVideo != null) {
            adVideo.setPlaybackState(7);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adVideo != null) {
            // Only a playing player is paused, and its position is saved first.
            if (adVideo.getMediaPlayer() != null && adVideo.getMediaPlayer().isPlaying()) {
                lastPosition = adVideo.getMediaPlayer().getCurrentPosition();
                adVideo.getMediaPlayer().pause();
            }
        }
        if (adImage != null) {
            isImageLoaded = adImage.isLoaded();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Records a stat with the ad id, multimedia id, bid and extra info before the activity
        // finishes.
        AdManager.recordStat(ADView.this, mAdObject.getAdId(), mAdObject.getMultimediaId(), mAdObject.getBid(), mAdObject.getExtraInfo());
        Toast.makeText(this, "در حین نمایش تبلیغ صفحه را نچرخانید", Toast.LENGTH_LONG).show();
        // Sends the same UNREGISTER broadcast as onDestroy.
        sendBroadcast(new Intent("com.dallero.sdk.AdView.UNREGISTER"));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-reads the ad object after the permission dialog but does not rebuild the panel.
        getAdObject();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isStopped) {
            isStopped = false;
            if (adVideo != null) {
                if (adVideo.getMediaPlayer() != null && !adVideo.getMediaPlayer().isPlaying()) {
                    // Seeks to the player's own current position and starts it, then calls the
                    // view's pausePlayback.
                    adVideo.getMediaPlayer().seekTo(adVideo.getMediaPlayer().getCurrentPosition());
                    adVideo.getMediaPlayer().start();
                    adVideo.pausePlayback();
                }
            }
        }

        // E.g. on the first resume of an image ad, currentState is 2 and isImageLoaded is still
        // false, so loadImage runs.
        if (currentState == 2 && !isImageLoaded) {
            adImage.loadImage();
        }
    }

    @Override
    protected void onDestroy() {
        if (adVideo != null) {
            // The video is released before super.onDestroy runs.
            adVideo.release();
        }
        super.onDestroy();
        sendBroadcast(new Intent("com.dallero.sdk.AdView.UNREGISTER"));
    }


    public void initFullImagePanel() {
        // Re-reads the Intent, so mAdObject and mOrientation come from the launch extras.
        getAdObject();
        currentState = 2;
        adImage = new AdOverlayView(this, mOrientation, mAdObject, mIsFirstTime, listener);
        // An orientation of 0 is replaced by the one the view reports.
        if (mOrientation == 0) {
            mOrientation = adImage.getOrientation();
        }
        // The ad view is the only child of a vertical LinearLayout used as the content view.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.addView(adImage);
        setContentView(layout);
    }

    private void initFullVideoPanel() {
        // Marks the video state, so onResume never calls loadImage on a video ad.
        currentState = 1;
        adVideo = new VideoAdView(this, mOrientation, mAdObject, mListener, isCloseEnable);
        if (mOrientation == 0) {
            mOrientation = adVideo.getOrientation();
        }
        // Records VideoView in adViewState through the same callback the image view receives.
        listener.onViewTypeChanged(AdEventListener.ViewType.VideoView);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(adVideo);
        setContentView(layout);
    }


}
