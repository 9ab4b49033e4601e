/*
 * Hands out unique runtime view ids through View.generateViewId.
 */
package com.dallero.sdk.util;

import android.view.View;

public class IdGenerator {
    public static int generateId() {
        return View.generateViewId();
    }
}
