/*
 * Pairs an icon with a white 13sp label inside a LinearLayout. A vertical orientation puts the
 * icon above the label, while any other value lays them out horizontally with the label first. The
 * icon comes either from a cached file by name or from a drawable resource, and a missing resource
 * is logged through LogUtils instead of being thrown to the caller.
 */
package com.dallero.sdk.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import com.dallero.sdk.ui.widget.AdTextView;
import com.dallero.sdk.ui.widget.DimensionUtils;
import com.dallero.sdk.ui.ResourceException;
import com.dallero.sdk.storage.LogUtils;
import com.dallero.sdk.storage.ResourceExtractor;

public class IconLabelView extends LinearLayout {

    private AdTextView text;
    private ImageView icon;
    private int orientation, imageRes;
    private Context context;

    public IconLabelView(Context context, int orientation) {
        this(context, null, orientation);
    }

    public IconLabelView(Context context, AttributeSet attrs, int orientation) {
        this(context, attrs, 0, orientation);
    }

    public IconLabelView(Context context, AttributeSet attrs, int defStyle, int orientation) {
        super(context, attrs, defStyle);
        this.context = context;
        this.orientation = orientation;
        init();
    }

    private void init() {
        // Any value other than VERTICAL becomes HORIZONTAL.
        int orientationConst = orientation == LinearLayout.VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
        setOrientation(orientationConst);

        createIcon();
        createLabel();

        addChildren();
    }

    private void createLabel() {
        text = new AdTextView(context);
        LayoutParams afterIconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        afterIconParams.gravity = Gravity.CENTER;
        text.setLayoutParams(afterIconParams);
        text.setTextColor(Color.parseColor("#FFFFFF"));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    }

    private void createIcon() {
        icon = new ImageView(context);
        // The icon is a square of ICON_SIZE converted to pixels, centered in the cross axis.
        int size = DimensionUtils.toPixels(context, DimensionUtils.ICON_SIZE);
        LayoutParams iconParams = new LayoutParams(size, size);
        iconParams.gravity = Gravity.CENTER;
        icon.setLayoutParams(iconParams);
        // adjustViewBounds keeps the image's aspect ratio inside the square bounds.
        icon.setAdjustViewBounds(true);
    }

    /**
     * The child order sets the visual order: the icon comes first only when vertical.
     */
    private void addChildren() {
        if (orientation == LinearLayout.VERTICAL) {
            addView(icon);
            addView(text);
        } else {
            addView(text);
            addView(icon);
        }
    }

    public ImageView getIcon() {
        return icon;
    }

    public AdTextView getText() {
        return text;
    }

    public void setImageFile(String filename) {
        // The filename is resolved to a file in the resource cache, then loaded through a file
        // Uri.
        final Uri imageUri = Uri.fromFile(ResourceExtractor.getCacheFile(context, filename));
        icon.setImageURI(imageUri);
    }

    @SuppressWarnings("deprecation")
    public void setImageRes(int res) {
        // imageRes is stored even when no drawable is found.
        imageRes = res;
        // The icon is set only when a drawable is returned; otherwise a ResourceException is
        // created and caught at once just so it can be logged and printed.
        if ((ResourcesCompat.getDrawable(context.getResources(), res, null)) != null) {
            icon.setImageResource(res);
        } else {
            try {
                throw new ResourceException("No resource found. Did you add library drawables completely?");
            } catch (ResourceException e) {
                LogUtils.logException(context, e);
                e.printStackTrace();
            }
        }
    }

    public void setText(CharSequence text) {
        // Converts to String so both overloads end in the same setText on the label.
        setText(text.toString());
    }

    public void setText(String text) {
        this.text.setText(text);
    }

}
