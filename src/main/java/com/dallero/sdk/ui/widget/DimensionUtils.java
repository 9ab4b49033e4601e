/*
 * Holds view sizes in dp, which toPixels scales by the display density: 32 dp at density 2 gives
 * 64 pixels.
 */
package com.dallero.sdk.ui.widget;

import android.content.Context;
import android.util.TypedValue;

/**
 * Sizes of the ad views in dp, and their conversion to pixels.
 */
public class DimensionUtils {
    public static final int ICON_SIZE = 32;
    public static final int SPACING = 8;
    public static final int BORDER_WIDTH = 2;
    public static final int MARGIN = 8;
    public static final int PROGRESS_SIZE = 48;
    public static final int iconSize = 32;
    public static final int iconMargin = 8;
    public static final int progressHeight = 4;
    public static final int loadingSize = 48;

    public static int toPixels(Context context, float dp) {
        // The int cast drops the fraction, so 1.5 dp at density 1 gives 1 pixel.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
