/*
 * Does periodic upkeep on the SDK's local store. runDailyTasks uploads stored error logs through
 * AdManager, then calls cleanupExpired with today's date. dispatchPending acts on tracked package
 * records: a stale pending record is reported or removed. Without a pending record, it marks any
 * that the PackageManager now finds installed. isStale decides staleness from the record's
 * createdAt timestamp and falls back to the day-based isPastDay. Every method opens its own
 * AdDatabaseHelper on the given context.
 */
package com.dallero.sdk.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dallero.sdk.ads.network.AdManager;
import com.dallero.sdk.storage.AdDatabaseHelper;
import com.dallero.sdk.storage.ErrorLogItem;
import com.dallero.sdk.storage.LogUtils;
import com.dallero.sdk.storage.PackageRecord;

/**
 * Daily retrieve & send logs to the server
 */
class ErrorReporter {

    /**
     * Turns today's date into a yyyyMMdd integer, so a later day always compares as larger, even
     * across month and year ends, because the digits run from most to least significant. Error
     * logs are sent before cleanupExpired runs. sendErrors opens its own helper, so the one
     * created here serves only the cleanup.
     */
    static void runDailyTasks(Context context) {

        Date c = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String formattedDate = df.format(c);
        int currentDate = Integer.parseInt(formattedDate);

        AdDatabaseHelper mAdDatabaseHelper = new AdDatabaseHelper(
                context);

        sendErrors(context); //send error logs;

        mAdDatabaseHelper.cleanupExpired(context,currentDate);
    }

    /**
     * Formats the current time and parses it back with the same pattern and default time zone, so
     * both dates have second precision. The record is stale only when element 1 of
     * LogUtils.elapsedParts exceeds 6. An unparseable createdAt gives false. A
     * NullPointerException, which DateFormat.parse throws for a null createdAt, falls back to
     * isPastDay.
     */
    private static boolean isStale(Context context, PackageRecord packageRecord) {
        // "HH" is the 24-hour clock, the pattern the stored createdAt is written in.
        SimpleDateFormat df = new SimpleDateFormat("dd/M/yyyy HH:mm:ss");
        String inputCurrentDate = df.format(new Date());
        String inputOldDate = packageRecord.getCreatedAt();
        try {
            Date oldDate = df.parse(inputOldDate);
            Date currentDate = df.parse(inputCurrentDate);
            long[] differenceInParts = LogUtils.elapsedParts(oldDate, currentDate);
            if (differenceInParts[1] > 6) {//second part of the elapsed time must exceed 6
                return true;
            }
        } catch (ParseException e) {
            LogUtils.logException(context,e);
            return false;
        } catch (NullPointerException e){
            LogUtils.logException(context,e);
            return isPastDay(packageRecord);
        }

        return false;
    }

    /**
     * True only when today's yyyyMMdd integer is larger than the stored date, that is, when the
     * record is from an earlier day. The same day, or a larger stored value, gives false.
     */
    private static boolean isPastDay(PackageRecord packageRecord){
        Date c = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String formattedDate = df.format(c);
        int currentDate = Integer.parseInt(formattedDate);
        int pastDate = packageRecord.getDate();
        if (currentDate - pastDate > 0)
            return true;
        else
            return false;
    }

    /**
     * A pending package is handled only once stale: an installed, unsent one triggers
     * recordInstall, any other is dismissed. With no pending package, not-installed ones are
     * checked instead.
     */
    static void dispatchPending(Context context) {
        AdDatabaseHelper adDatabaseHelper = new AdDatabaseHelper(context);

        PackageRecord pendingPackage = adDatabaseHelper.findPendingPackage();
        // Only the single record that findPendingPackage returns is considered. While it is not
        // yet stale, nothing is changed, and a later call checks it again.
        if (pendingPackage != null) {
            if (isStale(context, pendingPackage)) {
                if (pendingPackage.getIsInstalled() == 1 && pendingPackage.getIsSent() == 0)
                    AdManager.recordInstall(context, pendingPackage);
                else
                    AdManager.removeInstall(context, pendingPackage);
            }
        } else { // mark packages that are installed by now
            List<PackageRecord> notInstalledPackages = adDatabaseHelper.getNotInstalledPackages();
            for(PackageRecord pr : notInstalledPackages){
                String packageName = pr.getPackageName();
                try {
                    PackageManager packageManager = context.getPackageManager();
                    // getApplicationInfo returns only if the package is installed. Otherwise
                    // NameNotFoundException is caught silently, so the record stays not-installed
                    // for the next call. Other exceptions are logged, and the loop goes on to the
                    // next record.
                    packageManager.getApplicationInfo(packageName, 0);
                    adDatabaseHelper.markInstalled(pr.getId());
                } catch (PackageManager.NameNotFoundException e) {
                }catch (Exception ex){
                    Log.e("DALLERO", "<<<------ Exception on Ad : Error 15111 ------>>>");
                    LogUtils.logException(context,ex);
                }
            }
        }
    }

    /**
     * Builds one JSON array of {error, created_at} objects and sends it with the log ids, as
     * strings in the same order. With no stored logs, nothing is sent. A JSONException leaves that
     * entry's object out of the array.
     */
    private static void sendErrors(Context context){
        AdDatabaseHelper adDatabaseHelper = new AdDatabaseHelper(context);
        Vector errorLogsToSend = adDatabaseHelper.getErrorLogs();
        if(errorLogsToSend.size() > 0) {
            String[] ids = new String[errorLogsToSend.size()];
            JSONArray j = new JSONArray();
            for (int i = 0; i < errorLogsToSend.size(); i++) {
                ids[i] = ((ErrorLogItem)errorLogsToSend.get(i)).getId() + "";
                JSONObject jTmp = new JSONObject();
                try {
                    jTmp.put("error", ((ErrorLogItem)errorLogsToSend.get(i)).getError());
                    jTmp.put("created_at", ((ErrorLogItem)errorLogsToSend.get(i)).getDate());
                    j.put(jTmp);
                } catch (JSONException e) {
                    LogUtils.logException(context,e);
                }
            }
            Log.v("errors", j.toString());
            AdManager.sendErrors(context, j.toString(), ids);
        }
    }
}
