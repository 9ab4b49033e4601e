/*
 * Shows one ad full screen from the TapsellAd passed as the ad extra. The screen is a black
 * FrameLayout with a VideoView filling it, a call-to-action button when the creative has a valid
 * one, and a close button. Playback starts once the video is prepared, and reaching the end marks
 * the ad watched and finishes the screen. However the screen ends, onDestroy reports the ad and
 * that flag to AdManager.
 */
package ir.tapsell.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import ir.tapsell.sdk.network.suggestion.model.Creative;

/**
 * The full-screen ad: the creative's video, its call to action and a close button. Back closes it
 * only when allowed; rotation is locked unless allowed.
 */
public class TapsellAdActivity extends Activity {
    static final String EXTRA_AD = "ad";
    static final String EXTRA_BACK = "back";
    static final String EXTRA_ROTATE = "rotate";
    private TapsellAd ad;
    private boolean watched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put the ad in the Intent, because later lines use it without a check.
        ad = (TapsellAd) getIntent().getSerializableExtra(EXTRA_AD);
        // Rotation and back are both allowed when their extras are absent, because both default to
        // true.
        if (!getIntent().getBooleanExtra(EXTRA_ROTATE, true)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        VideoView video = new VideoView(this);
        // In these layout params, -1 means MATCH_PARENT and -2 means WRAP_CONTENT.
        root.addView(video, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        final Creative creative = ad.getSuggestion().getCreative();
        if (creative.hasValidCta()) {
            Button cta = new Button(this);
            cta.setText("اطلاعات بیشتر");
            // Opens the creative's URL with ACTION_VIEW and does not finish this screen.
            cta.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(creative.getCtaUrl()))));
            root.addView(cta, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        Button close = new Button(this);
        close.setText("بستن");
        close.setOnClickListener(v -> finish());
        root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        setContentView(root);
        // The video starts only once it is prepared.
        video.setOnPreparedListener(mp -> video.start());
        video.setOnCompletionListener(mp -> {
            // Only a natural end of the video sets watched, so closing or pressing back leaves it
            // false.
            watched = true;
            finish();
        });
        // The path is set after both listeners are attached.
        video.setVideoPath(ad.getMediaPath());
    }

    @Override
    public void onBackPressed() {
        // When the back extra is false, back is ignored and only close or completion can end the
        // ad.
        if (getIntent().getBooleanExtra(EXTRA_BACK, true)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every exit, including close and back, so AdManager always hears the outcome and
        // whether it was watched.
        AdManager.onAdClosed(getApplicationContext(), ad, watched);
    }
}
