/*
 * Wraps an ImageView under a centered ProgressBar and gives the image a rounded light-grey
 * background with a white border. loadImage disables this wrapper, shows the progress bar and
 * passes the URL, image view, bar and loaded flag to AdManager.loadImageWithProgress, which does
 * the actual load.
 */
package com.dallero.sdk.ad.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dallero.sdk.ads.network.AdManager;
import com.dallero.sdk.ui.widget.DimensionUtils;

public class ImageLoaderView extends RelativeLayout {

    private ImageView imageView;
    private ProgressBar progressBar;
    private Context context;

    public ImageLoaderView(Context context) {
        this(context, null);
    }

    public ImageLoaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageLoaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        initViews();
        applyBackground();
    }

    private void initViews() {
        imageView = new ImageView(context);
        progressBar = new ProgressBar(context);
        // The bar stays hidden until loadImage shows it.
        progressBar.setVisibility(INVISIBLE);

        LayoutParams pBarParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pBarParams.addRule(CENTER_HORIZONTAL, 1);
        pBarParams.addRule(CENTER_VERTICAL, 1);

        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Padding equals the border width, so the picture is inset by the width of the stroke the
        // background draws.
        int padding = DimensionUtils.toPixels(context, DimensionUtils.BORDER_WIDTH);
        imageView.setPadding(padding, padding, padding, padding);

        addView(imageView, imageParams);
        // The bar is added after the image, so it draws on top of it.
        addView(progressBar, pBarParams);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private void applyBackground() {

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(DimensionUtils.toPixels(context, DimensionUtils.SPACING));
        shape.setColor(Color.parseColor("#DDDDDD"));
        shape.setStroke(DimensionUtils.toPixels(context, DimensionUtils.BORDER_WIDTH), Color.parseColor("#FFFFFF"));

        // setBackground exists from API 16; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setBackground(shape);
        } else {
            imageView.setBackgroundDrawable(shape);
        }

    }

    public void loadImage(String url, boolean loaded) {
        // The wrapper is disabled and the bar shown before the load is handed off.
        setEnabled(false);
        progressBar.setVisibility(VISIBLE);
        AdManager.loadImageWithProgress(context, url, imageView, progressBar, loaded);
    }

    public ImageView getAdImage() {
        return imageView;
    }
}
