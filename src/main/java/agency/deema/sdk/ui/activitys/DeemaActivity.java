/*
 * Plays a VAST video full screen from the file path in the VastModel passed as an intent extra.
 * Every playback event is reported to the VASTPlayerListener that DeemaPlayer.playingListener
 * holds when the activity is created. The other extras control skip timing, the back key, the
 * confirm dialog and the orientation. Every way the activity ends goes through finish, so
 * onDestroy always closes with vastDismiss and activityClosed. A natural end reports
 * vastComplete(true) before those two, and a skip or back close reports vastComplete(false).
 */
package agency.deema.sdk.ui.activitys;

import agency.deema.sdk.DialogConfig;
import agency.deema.sdk.VideoOrientation;
import agency.deema.sdk.models.VastModel;
import agency.deema.sdk.network.HttpTools;
import agency.deema.sdk.vast.DeemaPlayer;
import agency.deema.sdk.vast.VASTPlayerListener;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.util.List;

/**
 * The full-screen video ad player: plays the downloaded file, offers skip after the minimum
 * seconds, opens the click-through on a tap, and reports to the ad's VASTPlayerListener.
 */
public class DeemaActivity extends Activity {
    /**
     * Intent extra keys. Missing extras fall back to their defaults: skip true, skip minimum 5,
     * back enabled, dialog shown.
     */
    public static final String EXTRA_VAST = "vast";
    public static final String EXTRA_SKIP = "skip";
    public static final String EXTRA_SKIP_MIN = "skipMin";
    public static final String EXTRA_BACK_DISABLED = "backDisabled";
    public static final String EXTRA_SHOW_DIALOG = "showDialog";
    public static final String EXTRA_DIALOG_CONFIG = "dialogConfig";
    public static final String EXTRA_ORIENTATION = "orientation";

    /**
     * Main-looper handler for the delayed skip button, and onDestroy clears it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VASTPlayerListener listener;
    private VastModel vast;
    private VideoView videoView;
    private Button skipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once, so DeemaPlayer.playingListener must be set before the activity starts; a null
        // here makes every report below throw.
        listener = DeemaPlayer.playingListener;
        vast = (VastModel) getIntent().getSerializableExtra(EXTRA_VAST);
        // A missing orientation or DEFAULT matches neither check, so the current orientation
        // stays.
        VideoOrientation orientation = (VideoOrientation) getIntent().getSerializableExtra(EXTRA_ORIENTATION);
        if (orientation == VideoOrientation.PORTRAIT) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (orientation == VideoOrientation.LANDSCAPE) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the video fills the root, and the skip
        // button sits at its natural size in the top end corner.
        root.addView(videoView, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        skipButton = new Button(this);
        skipButton.setText("رد کردن");
        // Hidden until the prepared handler's timer shows it.
        skipButton.setVisibility(Button.GONE);
        skipButton.setOnClickListener(v -> close());
        root.addView(skipButton, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        setContentView(root);

        videoView.setOnPreparedListener(mp -> {
            videoView.start();
            listener.vasPlay();
            fire(vast.impressions);
            fire(vast.startTrackers);
            // The delay is the seconds value times 1000, so the default 5 shows the button after
            // 5000 ms. With skip off, no timer is set, and the button is reachable only through
            // back.
            if (getIntent().getBooleanExtra(EXTRA_SKIP, true)) {
                handler.postDelayed(() -> skipButton.setVisibility(Button.VISIBLE),
                        getIntent().getIntExtra(EXTRA_SKIP_MIN, 5) * 1000L);
            }
        });
        videoView.setOnCompletionListener(mp -> {
            fire(vast.completeTrackers);
            listener.vastComplete(true);
            finish();
        });
        // Returning true tells VideoView that the error has been handled, so it shows no error
        // dialog of its own and calls no completion.
        videoView.setOnErrorListener((mp, what, extra) -> {
            listener.vastError(7);
            finish();
            return true;
        });
        videoView.setOnClickListener(v -> {
            listener.vastClick();
            fire(vast.clickTrackers);
            // Without a click-through, a tap still reports the click and fires the click trackers,
            // but opens nothing.
            if (vast.getClickThrough() != null) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(vast.getClickThrough())));
            }
        });
        videoView.setVideoPath(vast.getPickedMediaFileURL());
    }

    @Override
    public void onBackPressed() {
        // With back disabled, the key does nothing, so the video can end only by completing, by
        // error or by the skip button.
        if (!getIntent().getBooleanExtra(EXTRA_BACK_DISABLED, false)) {
            close();
        }
    }

    /**
     * Closes before the end, after the player's confirmation when the publisher asked for one.
     */
    private void close() {
        DialogConfig config = (DialogConfig) getIntent().getSerializableExtra(EXTRA_DIALOG_CONFIG);
        // Closes at once when the dialog is turned off or no DialogConfig was passed, even though
        // showing it is the default.
        if (!getIntent().getBooleanExtra(EXTRA_SHOW_DIALOG, true) || config == null) {
            listener.vastComplete(false);
            finish();
            return;
        }
        // Paused while the dialog is up, and the cancel button resumes playback.
        videoView.pause();
        new AlertDialog.Builder(this)
                .setTitle(config.getTitle())
                .setMessage(config.getDescription())
                .setPositiveButton(config.getOkButtonText(), (dialog, which) -> {
                    listener.vastComplete(false);
                    finish();
                })
                .setNegativeButton(config.getCancelButtonText(), (dialog, which) -> videoView.start())
                .show();
    }

    /**
     * Fires each URL in list order from the calling thread, and an empty list sends nothing.
     */
    private static void fire(List<String> urls) {
        for (String url : urls) {
            HttpTools.httpGetURLByOkhttp(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending skip-button post, so it cannot run after the views are gone.
        handler.removeCallbacksAndMessages(null);
        listener.vastDismiss();
        listener.activityClosed();
    }
}
