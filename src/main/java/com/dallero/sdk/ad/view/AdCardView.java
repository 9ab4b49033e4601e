/*
 * Builds a vertical ad card with a top row (brand label on the left, close icon on the right)
 * above an image panel sized from the screen. The constructor runs initViews, which creates the
 * children, loads the close icon from the resource cache, computes adWidth and adHeight, builds
 * layout params from those sizes, adds the views and starts the entry animations. Tapping the
 * image records a click, stores a pending install row when the ad names a package, opens the ad's
 * target and finishes the activity. Tapping close marks the ad closed, broadcasts one of two close
 * actions and finishes with RESULT_OK. Both taps go through reportClick, which deletes the ad row
 * and records a stat.
 */
package com.dallero.sdk.ad.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dallero.sdk.ADView.ADUtils.ADType;
import com.dallero.sdk.ad.launch.AdObject;
import com.dallero.sdk.ads.network.AdManager;
import com.dallero.sdk.ui.widget.AdTextView;
import com.dallero.sdk.ui.widget.DimensionUtils;
import com.dallero.sdk.storage.AdDatabaseHelper;
import com.dallero.sdk.storage.PackageRecord;
import com.dallero.sdk.storage.ResourceExtractor;
import com.dallero.sdk.util.AdActionHelper;
import com.dallero.sdk.util.IdGenerator;
import com.dallero.sdk.util.ScreenUtils;
import com.dallero.sdk.util.StatePrefs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdCardView extends LinearLayout {

    private ImageLoaderView adImage;
    private AdTextView brandLabel;
    private ImageView closeButton;
    /**
     * The four layout params are built by createButtonParams and createAdImageParams and stay null
     * until initViews reaches createLayoutParams.
     */
    private LayoutParams containerParams;
    private RelativeLayout.LayoutParams labelParams;
    private RelativeLayout.LayoutParams closeParams;
    private LayoutParams adImageParams;
    private RelativeLayout container;
    private Activity activity;
    /**
     * Compared only with LinearLayout.HORIZONTAL in computeSize; any other value takes the branch
     * that fixes the height first and derives a narrow 9:16 width.
     */
    private int orientation;
    /**
     * Card width in pixels, set by computeSize; both adWidth and adHeight are package-private
     * rather than private.
     */
    int adWidth;
    private AdObject adData;
    int adHeight;

    public AdCardView(Activity activity, int orientation, AdObject adData) {
        this(activity, null, orientation, adData);
    }

    public AdCardView(Activity activity, AttributeSet attrs, int orientation, AdObject adData) {
        this(activity, attrs, 0, orientation, adData);
    }

    public AdCardView(Activity activity, AttributeSet attrs, int defStyle, int orientation, AdObject adData) {
        super(activity, attrs, defStyle);

        this.activity = activity;
        this.orientation = orientation;
        this.adData = adData;

        initViews();
    }

    private void initViews() {
        closeButton = new ImageView(activity);
        // This button cannot be found by id.
        closeButton.setId(View.NO_ID);
        adImage = new ImageLoaderView(activity);
        // The image wrapper gets a generated id, while the close button keeps NO_ID.
        adImage.setId(IdGenerator.generateId());
        brandLabel = new AdTextView(activity);
        brandLabel.setText("Dallero.com");
        brandLabel.setTextColor(Color.parseColor("#209C6C"));
        brandLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The click listener is set on the inner ImageView returned by getAdImage, not on the
        // ImageLoaderView wrapper itself.
        adImage.getAdImage().setOnClickListener(new AdClickListener());
        closeButton.setOnClickListener(new CloseButtonListener());
        container = new RelativeLayout(activity);

        // computeSize must run before createLayoutParams, which reads adWidth and adHeight.
        loadCloseIcon();
        computeSize();

        createLayoutParams();
        buildLayout();

        // Animations start from the constructor, so they begin as soon as the card is built.
        animateViews();
    }

    /**
     * The flag, the broadcast and reportClick all run before finish, while the activity can still
     * send broadcasts and open the database.
     */
    private class CloseButtonListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            StatePrefs.setAdClosed(activity, 1);

            // Only IMAGE ads broadcast AD_CLOSED; every other type sends the after-video close
            // action.
            if (adData.getAdType() == ADType.IMAGE) {
                activity.sendBroadcast(new Intent("com.dallero.sdk.View.AD_CLOSED"));
            } else {
                activity.sendBroadcast(new Intent("com.dallero.sdk.View.AD_CLOSED_AFTER_VIDEO_COMPLETED"));
            }
            reportClick(adData.getAdId(), adData.getMultimediaId(), adData.getBid(), adData.getExtraInfo());
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    private class AdClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {

            StatePrefs.setAdClick(activity, 1);

            // Install tracking runs only for a non-null, non-empty package name; an empty string
            // skips the whole block.
            if (adData.getPackageName() != null && !"".equals(adData.getPackageName())) {

                StatePrefs.setAdInstall(activity, 1);
                Date date = new Date();
                // yyyyMMdd is parsed as one eight-digit int, so a later day always yields a larger
                // number.
                int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(date));
                AdDatabaseHelper db = new AdDatabaseHelper(activity);

                PackageRecord packageRecord = new PackageRecord();
                packageRecord.setAdvId(adData.getAdId());
                packageRecord.setPackageName(adData.getPackageName());
                packageRecord.setMultimediaId(adData.getMultimediaId());
                packageRecord.setBid(adData.getBid());
                // The new row starts with every status flag at 0: not sent, not installed, not
                // removed and removal not sent.
                packageRecord.setIsSent(0);
                packageRecord.setToken(adData.getExtraInfo());
                packageRecord.setIsInstalled(0);
                packageRecord.setIsRemoved(0);
                packageRecord.setIsRemoveSent(0);
                packageRecord.setDate(today);
                db.insertInstalledPackage(packageRecord);
            }
            // The target is opened before reportClick deletes the ad row and before the activity
            // finishes.
            AdActionHelper.openTarget(activity, adData.getActionType(), adData.getAction());
            reportClick(adData.getAdId(), adData.getMultimediaId(), adData.getBid(), adData.getExtraInfo());
            activity.finish();
        }
    }

    /**
     * Makes visibleAfter VISIBLE when the set starts and again when it ends; a cancel or repeat
     * changes nothing.
     */
    private void addVisibilityListener(AnimatorSet anim, final View visibleAfter) {
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                visibleAfter.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
                visibleAfter.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Duration and interpolator are set before start; an AnimatorSet's setDuration applies to
     * every child animator.
     */
    private void playAnimation(AnimatorSet anim, View visibleAfter, boolean fade) {
        configureAnimation(anim, fade);
        addVisibilityListener(anim, visibleAfter);
        anim.start();
    }

    private void configureAnimation(AnimatorSet anim, boolean fade) {
        // A factor of 1.5 starts slower and ends faster than the default factor of 1.
        anim.setInterpolator(new AccelerateInterpolator(1.5f));
        // The fade of the top row takes 700 ms, and the image slide takes 300 ms.
        anim.setDuration(fade ? 700 : 300);
    }

    private void animateViews() {
        slideInAdImage();
        fadeInBranding();
    }

    /**
     * The top row is added first, so in this vertical layout the label and close icon sit above
     * the image.
     */
    private void buildLayout() {
        setOrientation(VERTICAL);
        addView(container, containerParams);
        container.addView(closeButton, closeParams);
        container.addView(brandLabel, labelParams);

        addView(adImage, adImageParams);
    }

    // Sizes the ad to a share of the screen, keeping a 16:9 aspect ratio
    private void computeSize() {
        int containerW = ScreenUtils.getScreenWidth(activity);
        int containerH = ScreenUtils.getScreenHeight(activity);
        // Width over height above 1 counts as landscape; square and portrait screens take the else
        // branch.
        float ratio = (float) containerW / containerH;

        if (ratio > 1) {
            if (orientation == LinearLayout.HORIZONTAL) {
                // Example on a 1920x1080 screen: adWidth = 1920*0.77 = 1478 and adHeight =
                // 1478*9/16 = 831, with integer division truncating.
                adWidth = (int) (ScreenUtils.getScreenWidth(activity) * 0.77f);
                adHeight = adWidth * 9 / 16;
            } else {
                // Example on a 1920x1080 screen: adHeight = 1080*0.86 = 928 and adWidth = 928*9/16
                // = 522.
                adHeight = (int) (ScreenUtils.getScreenHeight(activity) * 0.86f);
                adWidth = adHeight * 9 / 16;
            }
        } else {
            if (orientation == LinearLayout.HORIZONTAL) {
                // Example on a 1080x1920 screen: adWidth = 1080*0.95 = 1026 and adHeight =
                // 1026*9/16 = 577.
                adWidth = (int) (ScreenUtils.getScreenWidth(activity) * 0.95f);
                adHeight = adWidth * 9 / 16;
            } else {
                // Example on a 1080x1920 screen: adHeight = 1920*0.77 = 1478 and adWidth =
                // 1478*9/16 = 831.
                adHeight = (int) (ScreenUtils.getScreenHeight(activity) * 0.77f);
                adWidth = adHeight * 9 / 16;
            }
        }
    }

    private void loadCloseIcon() {
        // The icon is read from a cached file through a file Uri rather than from an app resource.
        File adFile = ResourceExtractor.getCacheFile(activity, ResourceExtractor.clearIconName);
        closeButton.setImageURI(Uri.fromFile(adFile));
    }

    private void createLayoutParams() {
        createButtonParams();
        createAdImageParams();
    }

    private void createButtonParams() {
        // The top row is exactly adWidth wide, so its left and right alignment rules line up with
        // the image's edges below.
        containerParams = new LayoutParams(adWidth, LayoutParams.WRAP_CONTENT);
        int mediumSize = DimensionUtils.toPixels(activity, DimensionUtils.ICON_SIZE);
        closeParams = new RelativeLayout.LayoutParams(mediumSize, mediumSize);
        closeParams.rightMargin = DimensionUtils.toPixels(activity, DimensionUtils.SPACING);
        closeParams.topMargin = DimensionUtils.toPixels(activity, DimensionUtils.SPACING);
        // The left and right rules serve every API level; the start and end rules added for API 17
        // and above repeat the same placement so it follows the layout direction.
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);

        labelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.leftMargin = DimensionUtils.toPixels(activity, DimensionUtils.SPACING);
        labelParams.topMargin = DimensionUtils.toPixels(activity, DimensionUtils.SPACING);
        labelParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_END, 1);
            labelParams.addRule(RelativeLayout.ALIGN_PARENT_START, 1);
            closeParams.setMarginEnd(DimensionUtils.toPixels(activity, DimensionUtils.SPACING));
            labelParams.setMarginStart(DimensionUtils.toPixels(activity, DimensionUtils.SPACING));
        }
    }

    private void createAdImageParams() {
        adImageParams = new LinearLayout.LayoutParams(adWidth, adHeight);
    }

    private void fadeInBranding() {
        AnimatorSet anim = new AnimatorSet();
        anim.playTogether(
                ObjectAnimator.ofFloat(closeButton, "alpha", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(brandLabel, "alpha", 0.0f, 1.0f)
        );
        // Only closeButton gets the visibility listener; brandLabel depends on its alpha animation
        // alone.
        playAnimation(anim, closeButton, true);
    }

    private void slideInAdImage() {
        // The image slides in from 500 px left of its final place to 0 while fading in.
        int startPos = -500;
        AnimatorSet anim = new AnimatorSet();
        anim.playTogether(
                ObjectAnimator.ofFloat(adImage, "alpha", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(adImage, "translationX", startPos, 0)
        );
        playAnimation(anim, adImage, false);
    }

    /**
     * AdOverlayView calls this to load the card picture.
     */
    public ImageLoaderView getADImage() {
        return this.adImage;
    }

    /**
     * Deletes the stored ad by adId, then records the stat; both the close tap and the image tap
     * call it.
     */
    private void reportClick(int adId, int multimediaId, int bid, String extraInfo) {
        AdDatabaseHelper db = new AdDatabaseHelper(activity);
        db.deleteAd(adId);
        AdManager.recordStat(activity, adId, multimediaId, bid, extraInfo);
    }

}
