package com.dallero.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AdActionHelper {

    /**
     * Returns null for any actionType outside 1 to 7, so callers showing this text must handle the
     * null.
     */
    public static String getLabel(int actionType) {
        String label = null;
        switch (actionType) {
            case 1:
                label = "لینک دانلود";
                break;
            case 2:
                label = "آدرس مارکت";
                break;
            case 3:
                label = "لینک";
                break;
            case 4:
                label = "شماره تماس";
                break;
            case 5:
                label = "شماره پیامک";
                break;
            case 6:
                label = "کانال تلگرام";
                break;
            case 7:
                label = "صفحه اینستاگرام";
                break;
        }

        return label;
    }

    /**
     * Types 1, 2, 3, 6 and 7 treat address as a full URI, type 4 prefixes "tel:", and type 5 hands
     * off to openSms. An unknown actionType still sends the click broadcast and starts a view
     * intent that has no data.
     */
    public static void openTarget(Context context, int actionType, String address) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        switch (actionType) {
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
                uri = Uri.parse(address);
                intent.setData(uri);
                break;
            case 4:
                uri = Uri.parse("tel:" + address);
                intent.setData(uri);
                break;
            case 5:
                // SMS opens its own intent and reports the click itself
                openSms(context, address);
                return;
        }

        // The click is announced before the activity starts, so it is still reported if
        // startActivity throws because no app handles the intent.
        context.sendBroadcast(new Intent("com.dallero.sdk.View.AD_CLICKED"));
        context.startActivity(intent);
    }

    private static void openSms(Context context, String address) {
        context.sendBroadcast(new Intent("com.dallero.sdk.View.AD_CLICKED"));
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        // Only the sms path encodes the address; the tel path above concatenates it unencoded.
        Uri uri = Uri.parse("sms:" + Uri.encode(address));
        smsIntent.setData(uri);
        context.startActivity(smsIntent);

    }
}
