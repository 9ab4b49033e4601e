/*
 * Stores error records in the SDK database as a message tagged with the class, method and line of
 * one stack frame, plus an encoded timestamp. Both log methods build the same text shape and pass
 * it to saveLog. elapsedParts splits a time span into days, hours, minutes and seconds.
 */
package com.dallero.sdk.storage;

import android.content.Context;

import com.dallero.sdk.util.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils {

    public static void logError(Context activity, Error e) {
        // Frame 1, the caller of the code that built the throwable, is used when the trace has
        // more than one frame; otherwise frame 0 is used. The text looks like
        // message@Class(method;line) followed by a newline.
        if (e.getStackTrace().length > 1) {
            saveLog(activity, e.getMessage() +"@"+ e.getStackTrace()[1].getClassName() + "(" + e.getStackTrace()[1].getMethodName() + ";" + e.getStackTrace()[1].getLineNumber() + ") \n");

        } else {
            saveLog(activity, e.getMessage() +"@"+ e.getStackTrace()[0].getClassName() + "(" + e.getStackTrace()[0].getMethodName() + ";" + e.getStackTrace()[0].getLineNumber() + ") \n");

        }
    }

    /**
     * Builds the same message as logError, but for an Exception.
     */
    public static void logException(Context activity, Exception e) {
        if (e.getStackTrace().length > 1) {
            saveLog(activity, e.getMessage() +"@"+ e.getStackTrace()[1].getClassName() + "(" + e.getStackTrace()[1].getMethodName() + ";" + e.getStackTrace()[1].getLineNumber() + ") \n");

        } else {
            saveLog(activity, e.getMessage() +"@"+ e.getStackTrace()[0].getClassName() + "(" + e.getStackTrace()[0].getMethodName() + ";" + e.getStackTrace()[0].getLineNumber() + ") \n");

        }
    }

    /**
     * Splits second minus first into {days, hours, minutes, seconds}. Example: 90061000 ms gives
     * {1, 1, 1, 1}. If second is earlier, every part comes out zero or negative.
     */
    public static long[] elapsedParts(Date first, Date second) {
        long elapsedMillis = second.getTime() - first.getTime();
        // 24*60*60*1000 = 86400000 ms per day; each later part takes the remainder and divides by
        // the next smaller unit.
        long days = elapsedMillis / (24 * 60 * 60 * 1000);
        long hours = (elapsedMillis % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        long minutes = ((elapsedMillis % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) / (60 * 1000);
        long seconds = (((elapsedMillis % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) % (60 * 1000)) / (1000);
        return new long[]{days, hours, minutes, seconds};
    }

    public static void saveLog(Context context, String text) {
        AdDatabaseHelper db = new AdDatabaseHelper(context);

        String created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The timestamp and the message both go through ScreenUtils.encode before insertion.
        created = ScreenUtils.encode(created);
        String message = ScreenUtils.encode(text);
        db.insertErrorLog(new ErrorLogItem(message, created));
    }

}
