/*
 * Builds a black placeholder view shown while a video ad loads, holding a centred fixed-size icon
 * slot, a full-size content picture and a bottom block with a spinner and a waiting message. The
 * constructor runs four private steps in a fixed order: the views are created, then their layout
 * params, then the views are added, and finally an image is requested through AdManager. Which
 * image is fetched, and into which view, depends on whether the ad carries a non-empty
 * start-picture URL.
 */
package com.dallero.sdk.video;

import android.app.Activity;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dallero.sdk.ad.launch.AdObject;
import com.dallero.sdk.ads.network.AdManager;
import com.dallero.sdk.ui.widget.AdTextView;
import com.dallero.sdk.ui.widget.DimensionUtils;

public class BannerAdView extends RelativeLayout {

    private Activity activity;
    private AdObject adData;

    private ImageView contentImage;
    private LinearLayout loadingLayout;
    private AdTextView brandLabel;
    private ImageView topImage;
    private ProgressBar progressBar;
    private AdTextView loadingLabel;

    private LayoutParams brandParams;
    private LayoutParams contentParams;
    private LayoutParams topImageParams;
    private LayoutParams loadingParams;

    /**
     * buildLayouts must run before addViews, since addViews reads the params fields it fills;
     * createViews runs first so the views exist, and loadImage runs last so its target views are
     * already in place.
     */
    public BannerAdView(Activity activity, AttributeSet attrs, int defStyle, AdObject ad) {
        super(activity, attrs, defStyle);
        this.activity = activity;
        this.adData = ad;
        createViews();
        buildLayouts();
        addViews();
        loadImage();
    }

    public BannerAdView(Activity activity, AttributeSet attrs, AdObject ad) {
        this(activity, attrs, 0 ,ad);
    }

    public BannerAdView(Activity activity, AdObject ad) {
        this(activity , null , ad);
    }

    private void buildLayouts() {
        createLoadingParams();
        createBrandParams();
        createTopImageParams();
        createContentParams();
    }

    /**
     * The views get their look here, while their size and position come later from buildLayouts.
     * Both images keep their aspect ratio: FIT_CENTER scales each to fit inside its bounds, and
     * adjustViewBounds lets the view shrink to the scaled picture.
     */
    private void createViews() {
        createLoadingLayout();

        brandLabel = new AdTextView(activity);
        brandLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        brandLabel.setTextColor(Color.parseColor("#333333"));
        brandLabel.setText("brand.example");

        topImage = new ImageView(activity);
        topImage.setAdjustViewBounds(true);
        topImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        contentImage = new ImageView(activity);
        contentImage.setAdjustViewBounds(true);
        contentImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        setBackgroundColor(Color.parseColor("#000000"));
    }

    /**
     * Later children draw above earlier ones in a RelativeLayout, so the content picture covers
     * the icon when shown and the loading block sits on top of both.
     */
    private void addViews() {
        addView(topImage, topImageParams);
        addView(contentImage, contentParams);
        addView(loadingLayout , loadingParams);
    }

    private void createLoadingLayout() {
        loadingLayout = new LinearLayout(activity);
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        loadingLayout.setGravity(Gravity.CENTER);

        progressBar = new ProgressBar(activity);
        int pbSize = DimensionUtils.toPixels(activity , DimensionUtils.PROGRESS_SIZE);
        LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(pbSize , pbSize);
        pbParams.gravity = Gravity.CENTER;

        loadingLabel = new AdTextView(activity);
        loadingLabel.setTextColor(Color.parseColor("#c5c8cb"));
        loadingLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        loadingLabel.setText("بارگذاری ویدیو. کمی صبر کنید...");
        loadingLabel.setGravity(Gravity.CENTER);

        loadingLayout.setGravity(Gravity.CENTER);
        loadingLayout.addView(progressBar ,pbParams);
        loadingLayout.addView(loadingLabel);
    }

    /**
     * Spans the full width, sits at the bottom edge and keeps one MARGIN of space on all four
     * sides.
     */
    private void createLoadingParams() {
        loadingParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = DimensionUtils.toPixels(activity , DimensionUtils.MARGIN);
        loadingParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM , 1);
        loadingParams.setMargins(margin , margin , margin , margin);
    }

    private void createBrandParams() {
        brandParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        brandParams.leftMargin = DimensionUtils.toPixels(activity , DimensionUtils.MARGIN);
        brandParams.topMargin = DimensionUtils.toPixels(activity , DimensionUtils.MARGIN);
        brandParams.addRule(ALIGN_PARENT_TOP, 1);
        brandParams.addRule(CENTER_HORIZONTAL, 1);
    }

    /**
     * The icon slot is a fixed square of ICON_SIZE, centred both ways whatever the picture's own
     * size.
     */
    private void createTopImageParams(){
        int iconSize = DimensionUtils.toPixels(activity , DimensionUtils.ICON_SIZE);
        topImageParams = new LayoutParams(iconSize , iconSize);
        topImageParams.addRule(CENTER_HORIZONTAL, 1);
        topImageParams.addRule(CENTER_VERTICAL , 1);
    }

    private void createContentParams(){
        contentParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        contentParams.addRule(CENTER_HORIZONTAL, 1);
        contentParams.addRule(CENTER_VERTICAL , 1);
    }

    // Shows the start picture when the ad has one, otherwise only the icon.
    private void loadImage(){
        // Null is checked first, and equalsIgnoreCase against "" then treats an empty URL as
        // absent too, so both cases fall to the icon branch.
        if (adData.getStartPicUrl() != null && !"".equalsIgnoreCase(adData.getStartPicUrl())) {
            contentImage.setVisibility(View.VISIBLE);
            AdManager.loadImage(activity , adData.getStartPicUrl() , contentImage);
        } else {
            // Hiding the full-size picture leaves the centred icon underneath visible; the icon is
            // fetched with loadImageSimple rather than loadImage.
            contentImage.setVisibility(View.GONE);
            AdManager.loadImageSimple(activity , adData.getIconUrl() , topImage);
        }
    }
}
