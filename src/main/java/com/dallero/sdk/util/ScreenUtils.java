package com.dallero.sdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Screen sizes and the text forms that the ad views and the requests use.
 */
public class ScreenUtils {

    private static final String PERSIAN_DIGITS = "۰۱۲۳۴۵۶۷۸۹";

    /**
     * In pixels of the current display metrics, so width and height swap on rotation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 0 for landscape and 1 for portrait, as LinearLayout.HORIZONTAL and VERTICAL.
     */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
    }

    /**
     * Base64 of the UTF-8 text, as the log upload carries it.
     */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * ASCII digits and a dot, whatever the default locale wrote.
     */
    public static String formatSize(String size) {
        StringBuilder sb = new StringBuilder();
        for (char c : size.toCharArray()) {
            // Both the comma and the Arabic decimal separator become a dot.
            if (c == ',' || c == '٫') {
                sb.append('.');
            } else if (Character.isDigit(c)) {
                // Any Unicode decimal digit becomes its ASCII form, so "۱٫۵" gives "1.5".
                sb.append(Character.forDigit(Character.digit(c, 10), 10));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Persian digits for the labels shown to the user.
     */
    public static String localizeDigits(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Every decimal digit maps to the Persian digit of the same value, so "12:05" gives
            // "۱۲:۰۵".
            sb.append(Character.isDigit(c) ? PERSIAN_DIGITS.charAt(Character.digit(c, 10)) : c);
        }
        return sb.toString();
    }

    public static String formatElapsed(String time) {
        return formatSize(time);
    }

    public static String formatRemaining(String time) {
        return localizeDigits(time);
    }
}
