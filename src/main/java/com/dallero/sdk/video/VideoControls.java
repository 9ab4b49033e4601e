/*
 * Builds an overlay of ad video controls in code: a close icon at the top right, a mute icon at
 * the top left, a loading spinner in the centre, and a bottom row holding a progress bar and
 * remaining-time text. The constructor must create the views, then their layout params, then add
 * them, since adding needs both. The class has no behaviour of its own; its getters hand each
 * control to outside code to wire up and update.
 */
package com.dallero.sdk.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dallero.sdk.storage.LogUtils;
import com.dallero.sdk.storage.ResourceExtractor;
import com.dallero.sdk.ui.widget.AdTextView;
import com.dallero.sdk.ui.widget.DimensionUtils;

public class VideoControls extends RelativeLayout {
    private Context context;

    private ImageView closeButton;
    private ImageView muteButton;

    private ProgressBar progressBar;
    private ProgressBar loadingBar;

    private AdTextView remainingTime;

    private RelativeLayout.LayoutParams closeParams;
    private RelativeLayout.LayoutParams muteParams;

    private LinearLayout.LayoutParams progressParams;
    private LinearLayout.LayoutParams remainingParams;

    private RelativeLayout.LayoutParams loadingParams;
    private RelativeLayout.LayoutParams bottomBarParams;
    /**
     * Bottom row holding progressBar and remainingTime side by side.
     */
    private LinearLayout progressRow;

    public VideoControls(Context context) {
        this(context, (AttributeSet) null);
    }

    public VideoControls(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoControls(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.createViews();
        this.createLayoutParams();
        this.addChildViews();
    }

    private void createLayoutParams() {
        this.createRemainingParams();
        this.createProgressParams();
        this.createBottomBarParams();
        this.createCloseParams();
        this.createMuteParams();
        this.createLoadingParams();
    }

    private void addChildViews() {
        this.addView(this.closeButton, this.closeParams);
        this.addView(this.muteButton, this.muteParams);
        this.progressRow.addView(this.progressBar, this.progressParams);
        this.progressRow.addView(this.remainingTime, this.remainingParams);
        this.addView(this.progressRow, this.bottomBarParams);
        this.addView(this.loadingBar, this.loadingParams);
    }

    private void createViews() {
        this.closeButton = new ImageView(this.context);
        this.muteButton = new ImageView(this.context);
        // The horizontal style attribute gives a bar that fills by level, unlike the spinner
        // default used for loadingBar.
        this.progressBar = new ProgressBar(this.context, (AttributeSet)null, android.R.attr.progressBarStyleHorizontal);
        this.loadingBar = new ProgressBar(this.context);
        this.remainingTime = new AdTextView(this.context);
        this.remainingTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        this.remainingTime.setTextColor(Color.parseColor("#EEEEEE"));
        // 17 is Gravity.CENTER.
        this.remainingTime.setGravity(17);
        this.progressRow = new LinearLayout(this.context);
        this.progressRow.setOrientation(LinearLayout.HORIZONTAL);
        this.progressRow.setGravity(Gravity.CENTER);


        // Icons are read from cached files via ResourceExtractor; if that fails the exception is
        // logged and the button keeps its size but shows no image.
        try {
            this.closeButton.setImageURI(Uri.fromFile(ResourceExtractor.getCacheFile(this.context, ResourceExtractor.clearIconName)));
        } catch (Exception e) {
            LogUtils.logException(context, e);
        }

        try {
            this.muteButton.setImageURI(Uri.fromFile(ResourceExtractor.getCacheFile(this.context, ResourceExtractor.volumeEnableIconName)));
        } catch (Exception e) {
            LogUtils.logException(context, e);

        }
        // Must run after progressBar is created, since it replaces that bar's progress drawable.
        this.styleProgressBar();
    }

    private void styleProgressBar() {
        ShapeDrawable progressBg = new ShapeDrawable();
        progressBg.getPaint().setStyle(Paint.Style.FILL);
        progressBg.getPaint().setColor(Color.parseColor("#CCCCCC"));
        ShapeDrawable progressProgress = new ShapeDrawable();
        progressProgress.getPaint().setStyle(Paint.Style.FILL);
        progressProgress.getPaint().setColor(Color.parseColor("#1D4477"));
        // Wrapping the fill in a ClipDrawable lets the bar's level cut it horizontally from the
        // start edge, so the blue part grows with progress over the grey layer.
        ClipDrawable clipProgressProgress = new ClipDrawable(progressProgress, Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable resultDrawable = new LayerDrawable(new Drawable[]{progressBg, clipProgressProgress});
        // The background and progress ids tell ProgressBar which layer is the track and which one
        // to clip by progress.
        resultDrawable.setId(0, android.R.id.background);
        resultDrawable.setId(1, android.R.id.progress);
        this.progressBar.setProgressDrawable(resultDrawable);
    }

    private void createCloseParams() {
        int size = DimensionUtils.toPixels(this.context, DimensionUtils.iconSize);
        int margin = DimensionUtils.toPixels(this.context, DimensionUtils.iconMargin);
        this.closeParams = new RelativeLayout.LayoutParams(size, size);
        // Rules 10 and 11 align to the parent's top and right; from API 17, rule 21 also aligns to
        // the end edge.
        this.closeParams.addRule(10, 1);
        this.closeParams.addRule(11, 1);
        if (Build.VERSION.SDK_INT >= 17) {
            this.closeParams.addRule(21, 1);
        }
        this.closeParams.setMargins(margin, margin, margin, margin);
    }

    private void createMuteParams() {
        int size = DimensionUtils.toPixels(this.context, DimensionUtils.iconSize);
        int margin = DimensionUtils.toPixels(this.context, DimensionUtils.iconMargin);
        this.muteParams = new RelativeLayout.LayoutParams(size, size);
        // Rules 10 and 9 align to the parent's top and left; from API 17, rule 20 also aligns to
        // the start edge.
        this.muteParams.addRule(10, 1);
        this.muteParams.addRule(9, 1);
        if (Build.VERSION.SDK_INT >= 17) {
            this.muteParams.addRule(20, 1);
        }
        this.muteParams.setMargins(margin, margin, margin, margin);
    }

    private void createBottomBarParams() {
        this.bottomBarParams = new RelativeLayout.LayoutParams(-1, -2);
        // Rules 12 and 14 pin the full-width row to the bottom, centred horizontally.
        this.bottomBarParams.addRule(12, 1);
        this.bottomBarParams.addRule(14, 1);

    }

    private void createProgressParams() {
        int height = DimensionUtils.toPixels(this.context, DimensionUtils.progressHeight);
        this.progressParams = new LinearLayout.LayoutParams(0, height);
        this.progressParams.gravity = Gravity.BOTTOM;
        // With remainingParams at weight 1, the bar takes 9 of 10 parts of the row: in a 1000 px
        // row, 900 px for the bar and 100 px for the text.
        this.progressParams.weight = 9.0F;
    }

    private void createRemainingParams() {
        // Zero width so the weight alone sets this view's share of the row.
        this.remainingParams = new LinearLayout.LayoutParams(0, -2);
        this.remainingParams.gravity = Gravity.CENTER;
        this.remainingParams.weight = 1.0F;
    }
    private void createLoadingParams() {
        int size = DimensionUtils.toPixels(this.context, DimensionUtils.loadingSize);
        this.loadingParams = new RelativeLayout.LayoutParams(size, size);
        // Rules 14 and 15 centre the spinner horizontally and vertically.
        this.loadingParams.addRule(14, 1);
        this.loadingParams.addRule(15, 1);
    }

    /**
     * Getters return the same instances added to this layout, so callers change the shown controls
     * directly.
     */
    public ProgressBar getLoading() {
        return this.loadingBar;
    }

    public ImageView getClose() {
        return this.closeButton;
    }


    public ImageView getMute() {
        return this.muteButton;
    }

    public ProgressBar getProgress() {
        return this.progressBar;
    }

    public AdTextView getRemainingTime() {
        return this.remainingTime;
    }
}
