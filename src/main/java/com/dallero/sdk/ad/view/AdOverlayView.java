/*
 * Shows a full-screen overlay with an AdCardView in the center and a share bar docked at the
 * bottom, over a translucent black background. initViews builds the card and the bar, wires the
 * bar's bookmark and share taps, creates layout params, adds the children and then loads the
 * panel. The completed flag picks the panel: true loads the ad link, reports the ImageView type,
 * records a view and broadcasts a completion action. False loads the end picture and reports
 * AfterVideoView. Share sends the ad's action text through the system chooser.
 */
package com.dallero.sdk.ad.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dallero.sdk.ad.launch.AdObject;
import com.dallero.sdk.ui.listener.AdEventListener;
import com.dallero.sdk.ui.widget.DimensionUtils;
import com.dallero.sdk.storage.ResourceExtractor;
import com.dallero.sdk.util.AdActionHelper;
import com.dallero.sdk.util.IdGenerator;
import com.dallero.sdk.util.StatePrefs;

public class AdOverlayView extends RelativeLayout {

    /**
     * Not changed anywhere in this class; it is passed as-is to every loadImage call.
     */
    private boolean loaded = false;
    private Activity activity;
    private int orientation;
    private AdObject adData;
    private AdEventListener listener;
    /**
     * Chooses which picture the card shows, in both loadPanel and loadImage.
     */
    private boolean completed;
    private AdCardView adImageLayout;
    private ShareBarLayout shareBar;
    private LayoutParams cardParams, footerParams;

    public AdOverlayView(Activity activity, int orientation, AdObject adData, boolean completed, AdEventListener listener) {
        this(activity, null, orientation, adData, completed, listener);
    }

    public AdOverlayView(Activity activity, AttributeSet attrs, int orientation, AdObject adData, boolean completed, AdEventListener listener) {
        this(activity, attrs, 0, orientation, adData, completed, listener);
    }

    public AdOverlayView(Activity activity, AttributeSet attrs, int defStyle, int orientation, AdObject adData, boolean completed, AdEventListener listener) {
        super(activity, attrs, defStyle);

        this.activity = activity;
        this.orientation = orientation;
        this.adData = adData;
        this.completed = completed;
        this.listener = listener;

        initViews();
    }

    private class ShareClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            StatePrefs.setAdShare(activity, 1);
            shareAd();
        }
    }

    /**
     * Sets the bookmarked flag to 1, then reads it back to choose between the bookmarked icon file
     * and the plain one.
     */
    private class BookmarkClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            StatePrefs.setAdBookmarked(activity, 1);
            if (StatePrefs.getAdBookmarked(activity) == 1) {
                shareBar.getBookmark().setImageFile(ResourceExtractor.bookmarkedIconName);
            } else {
                shareBar.getBookmark().setImageFile(ResourceExtractor.bookmarkIconName);
            }
        }
    }

    /**
     * Layout params must exist before addViews adds the children with them, and the card must be
     * added before setupViews starts loading its image.
     */
    private void initViews() {
        adImageLayout = new AdCardView(activity, orientation, adData);
        shareBar = new ShareBarLayout(activity, orientation);
        shareBar.setId(IdGenerator.generateId());

        shareBar.getBookmark().setOnClickListener(new BookmarkClickListener());
        shareBar.getShare().setOnClickListener(new ShareClickListener());

        createLayoutParams();
        addViews();
        setupViews();
    }

    private void loadPanel() {
        if (completed) {
            listener.onViewTypeChanged(AdEventListener.ViewType.ImageView);
            adImageLayout.getADImage().loadImage(adData.getAdvLink(), loaded);
            StatePrefs.setAdView(activity, 1);
            activity.sendBroadcast(new Intent("com.dallero.sdk.View.view_complete_ad"));
        } else {
            listener.onViewTypeChanged(AdEventListener.ViewType.AfterVideoView);
            adImageLayout.getADImage().loadImage(adData.getAdvEndPicUrl(), loaded);
        }
        // #BF000000 is black at alpha 0xBF, which is 191 of 255, or about 75% opaque.
        setRootViewBackgroundColor(Color.parseColor("#BF000000"));
    }

    private void addViews() {
        // The bar starts hidden and nothing here makes it visible; callers use getShareBar to
        // reveal it.
        shareBar.setVisibility(INVISIBLE);

        addView(adImageLayout, cardParams);
        addView(shareBar, footerParams);
    }

    private void createLayoutParams() {
        createCardParams();
        createFooterParams();
    }

    private void createCardParams() {
        cardParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The two centering rules put the wrap-content card in the middle of the overlay.
        cardParams.addRule(CENTER_HORIZONTAL, 1);
        cardParams.addRule(CENTER_VERTICAL, 1);
    }

    private void createFooterParams() {
        footerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int padding = DimensionUtils.toPixels(activity, DimensionUtils.SPACING);
        footerParams.addRule(ALIGN_PARENT_BOTTOM, 1);
        // The bottom margin is 0, so the bar sits flush with the overlay's bottom edge while
        // keeping side and top spacing.
        footerParams.setMargins(padding, padding, padding, 0);
    }

    private void shareAd() {
        // The body is a fixed first line, then the label AdActionHelper gives for the action type,
        // a colon and the raw action value.
        String shareBody = "Dallero\n" + AdActionHelper.getLabel(adData.getActionType()) + ": " + adData.getAction();
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // createChooser wraps the send intent so the user always picks an app, and shows it under
        // a fixed title string.
        activity.startActivity(Intent.createChooser(sharingIntent, "\u0627\u0634\u062a\u0631\u0627\u06a9 \u06af\u0630\u0627\u0631\u06cc \u062a\u0628\u0644\u06cc\u063a"));
    }

    private void setRootViewBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * Re-running this repeats the whole panel setup, including the view-type callback and, when
     * completed, another view flag and broadcast.
     */
    public void setupViews() {
        loadPanel();
    }

    /**
     * Loads the picture of the current panel again.
     */
    public void loadImage() {
        // Unlike setupViews, this makes no listener call, changes no flag and sends no broadcast.
        adImageLayout.getADImage().loadImage(completed ? adData.getAdvLink() : adData.getAdvEndPicUrl(), loaded);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public AdCardView getAdImageLayout() {
        return adImageLayout;
    }

    public int getOrientation() {
        return orientation;
    }

    public ShareBarLayout getShareBar() {
        return shareBar;
    }

}
