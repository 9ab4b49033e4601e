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

/**
 * Ad card: a header row with brand label and close button above the ad image, sized from the
 * screen and animated in on creation.
 */
public class AdCardView extends LinearLayout {

    private ImageLoaderView adImage;
    private AdTextView brandLabel;
    private ImageView bannerImage;
    private LayoutParams containerParams;
    private RelativeLayout.LayoutParams labelParams;
    private RelativeLayout.LayoutParams closeParams;
    private LayoutParams adImageParams;
    private RelativeLayout container;
    private Activity activity2;
    private int orientation2;
    int adWidth;
    private AdObject adData2;
    int adHeight2;

    public AdCardView(Activity activity, int orientation, AdObject adData) {
        this(activity, null, orientation, adData);
    }

    public AdCardView(Activity activity, AttributeSet attrs, int orientation, AdObject adData) {
        this(activity, attrs, 0, orientation, adData);
    }

    public AdCardView(Activity activity, AttributeSet attrs, int defStyle, int orientation, AdObject adData) {
        super(activity, attrs, defStyle);

        this.activity2 = activity;
        this.orientation2 = orientation;
        this.adData2 = adData;

        initViews();
    }

    private void initViews() {
        bannerImage = new ImageView(activity2);
        // Uses -1, which equals View.NO_ID, so this button cannot be found by id.
        bannerImage.setId(-1);
        adImage = new ImageLoaderView(activity2);
        adImage.setId(IdGenerator.generateId());
        brandLabel = new AdTextView(activity2);
        brandLabel.setText("Dallero.com");
        brandLabel.setTextColor(Color.parseColor("#209C6C"));
        brandLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        adImage.getAdImage().setOnClickListener(new AdClickListener());
        bannerImage.setOnClickListener(new CloseButtonListener());
        container = new RelativeLayout(activity2);

        // computeSize must run before createLayoutParams, which reads adWidth and adHeight2.
        loadBanner();
        computeSize();

        createLayoutParams();
        buildLayout();

        animateViews();
    }

    /**
     * Close records the close, broadcasts a type-specific event (ad type 0 versus others), reports
     * and removes the ad, then finishes with RESULT_OK.
     */
    private class CloseButtonListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            StatePrefs.setAdClosed(activity2, 1);

            if (adData2.getAdType() == 0) {
                activity2.sendBroadcast(new Intent("com.dallero.sdk.View.AD_CLOSED"));
            } else {
                activity2.sendBroadcast(new Intent("com.dallero.sdk.View.AD_CLOSED_AFTER_VIDEO_COMPLETED"));
            }
            reportClick(adData2.getAdId(), adData2.getMultimediaId(), adData2.getBid(), adData2.getExtraInfo());
            activity2.setResult(Activity.RESULT_OK);
            activity2.finish();
        }
    }

    private class AdClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {

            StatePrefs.setAdClick(activity2, 1);

            // Only ads naming a package get an install record; the row starts unsent and
            // uninstalled so the install can be tracked and reported later.
            if (adData2.getPackageName() != null && !"".equals(adData2.getPackageName())) {

                StatePrefs.setAdInstall(activity2, 1);
                Date date = new Date();
                // Gives the date as an int such as 20240315.
                int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(date));
                AdDatabaseHelper db = new AdDatabaseHelper(activity2);

                PackageRecord packageRecord = new PackageRecord();
                packageRecord.setAdvId(adData2.getAdId());
                packageRecord.setPackageName(adData2.getPackageName());
                packageRecord.setMultimediaId(adData2.getMultimediaId());
                packageRecord.setBid(adData2.getBid());
                packageRecord.setIsSent(0);
                packageRecord.setToken(adData2.getExtraInfo());
                packageRecord.setIsInstalled(0);
                packageRecord.setIsRemoved(0);
                packageRecord.setIsRemoveSent(0);
                packageRecord.setDate(today);
                db.insertInstalledPackage(packageRecord);
            }
            AdActionHelper.openTarget(activity2, adData2.getActionType(), adData2.getAction());
            reportClick(adData2.getAdId(), adData2.getMultimediaId(), adData2.getBid(), adData2.getExtraInfo());
            // Unlike the close path, no result is set before finishing.
            activity2.finish();
        }
    }

    /**
     * Sets the view visible on both start and end, so it shows even if the animation ends without
     * its start callback reaching it.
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

    private void playAnimation(AnimatorSet anim, View visibleAfter, boolean fade) {
        configureAnimation(anim, fade);
        addVisibilityListener(anim, visibleAfter);
        anim.start();
    }

    private void configureAnimation(AnimatorSet anim, boolean fade) {
        anim.setInterpolator(new AccelerateInterpolator(1.5f));
        // Fades take 700 ms, slides 300 ms.
        anim.setDuration(fade ? 700 : 300);
    }

    private void animateViews() {
        slideInAdImage();
        fadeInBranding();
    }

    private void buildLayout() {
        setOrientation(VERTICAL);
        addView(container, containerParams);
        container.addView(bannerImage, closeParams);
        container.addView(brandLabel, labelParams);

        addView(adImage, adImageParams);
    }

    // Sizes the ad to a share of the screen, keeping a 16:9 aspect ratio
    private void computeSize() {
        int containerW = ScreenUtils.getScreenWidth(activity2);
        int containerH = ScreenUtils.getScreenHeight(activity2);
        float ratio = (float) containerW / containerH;

        if (ratio > 1) {
            if (orientation2 == LinearLayout.HORIZONTAL) {
                adWidth = (int) (ScreenUtils.getScreenWidth(activity2) * 0.77f);
                adHeight2 = adWidth * 9 / 16;
            } else {
                adHeight2 = (int) (ScreenUtils.getScreenHeight(activity2) * 0.86f);
                adWidth = adHeight2 * 9 / 16;
            }
        } else {
            if (orientation2 == LinearLayout.HORIZONTAL) {
                adWidth = (int) (ScreenUtils.getScreenWidth(activity2) * 0.95f);
                adHeight2 = adWidth * 9 / 16;
            } else {
                adHeight2 = (int) (ScreenUtils.getScreenHeight(activity2) * 0.77f);
                adWidth = adHeight2 * 9 / 16;
            }
        }
    }

    private void loadBanner() {
        File adFile = ResourceExtractor.getCacheFile(activity2, ResourceExtractor.clearIconName);
        bannerImage.setImageURI(Uri.fromFile(adFile));
    }

    private void createLayoutParams() {
        createButtonParams();
        createAdImageParams();
    }

    private void createButtonParams() {
        containerParams = new LayoutParams(adWidth, LayoutParams.WRAP_CONTENT);
        int mediumSize = DimensionUtils.toPixels(activity2, DimensionUtils.ICON_SIZE);
        closeParams = new RelativeLayout.LayoutParams(mediumSize, mediumSize);
        closeParams.rightMargin = DimensionUtils.toPixels(activity2, DimensionUtils.SPACING);
        closeParams.topMargin = DimensionUtils.toPixels(activity2, DimensionUtils.SPACING);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);

        labelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.leftMargin = DimensionUtils.toPixels(activity2, DimensionUtils.SPACING);
        labelParams.topMargin = DimensionUtils.toPixels(activity2, DimensionUtils.SPACING);
        labelParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_END, 1);
            labelParams.addRule(RelativeLayout.ALIGN_PARENT_START, 1);
            closeParams.setMarginEnd(DimensionUtils.toPixels(activity2, DimensionUtils.SPACING));
            labelParams.setMarginStart(DimensionUtils.toPixels(activity2, DimensionUtils.SPACING));
        }
    }

    private void createAdImageParams() {
        adImageParams = new LinearLayout.LayoutParams(adWidth, adHeight2);
    }

    private void fadeInBranding() {
        AnimatorSet anim = new AnimatorSet();
        anim.playTogether(
                ObjectAnimator.ofFloat(bannerImage, "alpha", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(brandLabel, "alpha", 0.0f, 1.0f)
        );
        playAnimation(anim, bannerImage, true);
    }

    private void slideInAdImage() {
        // Runs during construction, before layout, so getWidth and getLeft return 0 and these two
        // values are unused.
        int parentWidth = getWidth();
        int defaultPos = adImage.getLeft();
        // The slide always starts 500 px left of the resting place, whatever the screen width.
        int startPos = -500;
        AnimatorSet anim = new AnimatorSet();
        anim.playTogether(
                ObjectAnimator.ofFloat(adImage, "alpha", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(adImage, "translationX", startPos, 0)
        );
        playAnimation(anim, adImage, false);
    }

    public ImageLoaderView getADImage() {
        return this.adImage;
    }

    /**
     * Deletes the stored ad by its id before reporting, so the same ad is not served again.
     */
    private void reportClick(int fileId, int muliId, int buzzId, String extraInfo) {
        AdDatabaseHelper db = new AdDatabaseHelper(activity2);
        db.deleteAd(fileId);
        AdManager.showAdView(activity2, fileId, muliId, buzzId, extraInfo);
    }

}
