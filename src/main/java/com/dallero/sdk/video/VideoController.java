/*
 * Runs the playback overlay for a video ad. It adds a full-size controls layer to an anchor view,
 * then attaches itself at the bottom of that anchor and refreshes the progress bar and remaining
 * seconds once a second through a handler while the player plays. Elapsed time and the 25, 50 and
 * 75 percent milestones are written to StatePrefs. The mute button toggles the stored mute flag,
 * the icon and the player volume together. The close button ends the ad and its activity.
 * setAnchorView must run before show, and setMediaPlayer before any refresh does work.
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
import com.dallero.sdk.storage.AdDatabaseHelper;
import com.dallero.sdk.storage.LogUtils;
import com.dallero.sdk.storage.ResourceExtractor;
import com.dallero.sdk.util.ScreenUtils;
import com.dallero.sdk.util.StatePrefs;
import com.dallero.sdk.ui.widget.AdTextView;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class VideoController extends FrameLayout {

	private boolean attached;
	MediaPlayer mediaPlayer;
	private View.OnClickListener muteClickListener;
	private Handler handler;
	private ViewGroup anchorView;
	private VideoControls controls;
	private Activity activity;
	StringBuilder formatBuilder;
	Formatter formatter;
	private ProgressBar mProgress, loading;
	private ImageView mClose, mMute;
	private AdTextView mRemainingTime;
	private String extraInfo;
	private int adId, campaignId, multimediaId;
	private boolean closable;

	/**
	 * Starts true, so the first tap on the mute button mutes.
	 */
	private boolean soundOn = true;
	/**
	 * Static, so the value set by setVideoCurrentState is shared by every controller instance.
	 */
	private static int videoState;

	public VideoController(Activity activity, int adId, int multimediaId,
			ADResultListener cb, boolean closable, int campaignId, String extraInfo) {
		this(activity, null, adId, multimediaId, cb, closable, campaignId, extraInfo);
	}

	public VideoController(Activity activity, AttributeSet attrs, int adId,
			int multimediaId, ADResultListener cb, boolean closable, int campaignId,
			String extraInfo) {
		super(activity, attrs);
		this.activity = activity;
		this.muteClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The flag and icon follow the state before the flip: while sound is on, a tap
					// saves 1 and shows the disabled icon, then soundOn becomes false and
					// applyVolume silences the player.
					if (soundOn) {
						StatePrefs.setAdMuted(activity, 1);
						mMute.setImageURI(Uri.fromFile(ResourceExtractor
								.getCacheFile(activity,
										ResourceExtractor.volumeDisableIconName)));
					} else {
						StatePrefs.setAdMuted(activity, 0);
						mMute.setImageURI(Uri.fromFile(ResourceExtractor
								.getCacheFile(activity,
										ResourceExtractor.volumeEnableIconName)));
					}
					soundOn = !soundOn;
					applyVolume();
				} catch (Exception e) {
					LogUtils.logException(activity, e);
				}
			}
		};
		// The handler reaches this view only through a weak reference, so queued delayed messages
		// do not keep the view reachable.
		this.handler = new PlaybackHandler(VideoController.this);
		this.adId = adId;
		this.closable = closable;
		this.multimediaId = multimediaId;
		this.campaignId = campaignId;
		this.extraInfo = extraInfo;
		// Stays null until createControls builds the controls, and onFinishInflate checks it.
		this.controls = null;
	}

	protected View createControls() {
		controls = new VideoControls(activity);
		bindControls(controls);
		return controls;
	}

	public void setAnchorView(ViewGroup view) {
		anchorView = view;
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		View v = createControls();
		// The controls layer fills the anchor; show later adds this controller itself at the
		// bottom of the same anchor.
		anchorView.addView(v, frameParams);
	}

	private void bindControls(VideoControls controls) {
		mProgress = controls.getProgress();
		mMute = controls.getMute();
		mRemainingTime = controls.getRemainingTime();
		mClose = controls.getClose();
		loading = controls.getLoading();
		mMute.setOnClickListener(muteClickListener);
		mClose.setOnClickListener(new CloseClickListener());
		// A maximum of 100 matches the percentage that updateProgress computes.
		mProgress.setMax(100);
		if (closable) {
			mClose.setVisibility(VISIBLE);
		} else {
			// INVISIBLE rather than GONE, so the hidden close button still takes up its layout
			// space.
			mClose.setVisibility(INVISIBLE);
		}
		loading.setVisibility(INVISIBLE);
		formatBuilder = new StringBuilder();
		// The formatter writes into formatBuilder, and formatTime clears the builder before each
		// use so results do not pile up.
		formatter = new Formatter(formatBuilder, Locale.getDefault());

	}

	// Message 1 hides the controls, message 2 refreshes the progress every second while playing
	private class PlaybackHandler extends Handler {
		private final WeakReference<VideoController> panel;

		PlaybackHandler(VideoController panel) {
			this.panel = new WeakReference<VideoController>(panel);
		}

		@Override
		public void handleMessage(Message msg) {

			VideoController controller = panel.get();

			// Messages that arrive after the view is collected, or before a player is set, are
			// dropped.
			if (controller == null || controller.mediaPlayer == null) {
				return;
			}

			switch (msg.what) {
			case 1:
				controller.hide();
				break;
			case 2:
				int pos = controller.updateProgress();
				// pos is the remaining milliseconds, and -1 (no player or an error) ends the loop.
				// The next tick is queued only while attached and playing, so a pause or hide
				// stops the chain, and show or refresh restarts it.
				if (pos > -1) {
					if (controller.attached && controller.mediaPlayer.isPlaying()) {
						msg = obtainMessage(2);
						sendMessageDelayed(msg, 1000);
					}
				}
				break;
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (controls != null) {
			createControls();
		}
	}

	public void setMediaPlayer(MediaPlayer player) {
		mediaPlayer = player;
	}

	private void applyVolume() {
		try {
			if (soundOn) {
				mediaPlayer.setVolume(0.8f, 0.8f);
			} else {
				mediaPlayer.setVolume(0, 0);
			}
		} catch (Exception e) {
			LogUtils.logException(activity, e);
		}
	}

	public void show() {
		// Without this guard, adding a view that already has a parent would throw.
		if (!attached && anchorView != null) {
			updateProgress();
			LayoutParams frameParams = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM);
			anchorView.addView(this, frameParams);
			attached = true;
		}
		// Sent on every call, even when already attached, so show restarts the refresh loop after
		// a pause.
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
			// Dropping pending message 2 stops the refresh loop. attached is cleared below even if
			// the removal threw.
			handler.removeMessages(2);
		} catch (IllegalArgumentException ex) {
			Log.e("DALLERO", "<<<------ Exception on Ad : Error 18100 ------>>>");
			LogUtils.logException(activity, ex);
		}
		attached = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		show();
		// Returning true consumes the touch; the trackball handler returns false so the event goes
		// on.
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		show();
		return false;
	}

	// Updates the progress bar and remaining time; returns the remaining milliseconds or -1
	private int updateProgress() {
		if (mediaPlayer == null) {
			return -1;
		}
		try {
			int position = mediaPlayer.getCurrentPosition();
			int duration = mediaPlayer.getDuration();
			if (mProgress != null) {
				if (duration > 0) {
					// Example: position 30000 ms and duration 40000 ms give 0.75, then 75. Since
					// 75 is not above 75, only the 50 and 25 flags are set.
					float pos = (float) position / (float) duration;
					pos *= 100f;
					mProgress.setProgress((int) pos);
					StatePrefs.setAdViewPercent(activity, ScreenUtils.formatElapsed(formatTime(position)));
					if (pos > 75) {
						StatePrefs.setAdView75(activity, 1);
					}
					if (pos > 50) {
						StatePrefs.setAdView50(activity, 1);
					}
					if (pos > 25) {
						StatePrefs.setAdView25(activity, 1);
					}
				}
			}
			// With the same numbers, 10000 ms remain, and formatTime turns that into "10".
			int remainingMs = duration - position;
			mRemainingTime.setText(ScreenUtils.localizeDigits(formatTime(remainingMs)));
			return remainingMs;

		} catch (IllegalStateException e) {
			Log.e("DALLERO", "<<<------ Exception on Ad : Error 19100 ------>>>");
			LogUtils.logException(activity, e);
		} catch (Exception ex) {
			LogUtils.logException(activity, ex);
		}
		return -1;
	}

	private String formatTime(int timeMs) {
		// Integer division already truncates. Only the seconds within the minute are printed, so
		// 75000 ms gives 75 seconds and then "15".
		int totalSeconds = (int) Math.floor(timeMs / 1000);

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		formatBuilder.setLength(0);
		return formatter.format("%02d", seconds).toString();
	}

	public static void setVideoCurrentState(int state) {
		videoState = state;
	}

	public void onBuffered(int progress) {
		// Hides the loading spinner and shows the remaining-time text.
		loading.setVisibility(INVISIBLE);
		mRemainingTime.setVisibility(VISIBLE);
	}

	private class CloseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Runs in order: delete the stored ad, mark it closed, record the stat and broadcast
			// the close, then set a canceled result and finish the activity.
			AdDatabaseHelper helper = new AdDatabaseHelper(activity);
			helper.deleteAd(adId);
			StatePrefs.setAdClosed(activity, 1);
			AdManager.recordStat(activity, adId, multimediaId, campaignId, extraInfo);
			activity.sendBroadcast(new Intent("com.dallero.sdk.View.AD_CLOSED_ON_VIDEO_VIEW"));
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}
	}
}
