package com.dallero.sdk.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.dallero.sdk.storage.ResourceExtractor;

import java.io.File;

/**
 * Text view of the ad screens, in the sdk's downloaded font once it is there.
 */
public class AdTextView extends TextView {
    public AdTextView(Context context) {
        super(context);
        File font = ResourceExtractor.getCacheFile(context, ResourceExtractor.fontFileName);
        // Without the font file the default typeface stays, so the view still works before the
        // download finishes.
        if (font.exists()) {
            setTypeface(Typeface.createFromFile(font));
        }
    }
}
