/*
 * Runs on its own thread to report stored suggestions whose target app is now installed.
 * scheduleIfNeeded starts a worker only when a day has passed since the last completed run and
 * five minutes since the last start in this process. run reads the stored suggestions, checks each
 * install-type tracker against the installed packages and posts a tracker-done request for each
 * match, marking the suggestion as sent when the server answers with success.
 */
package ir.tapsell.sdk.permission;

import android.content.Context;
import android.content.pm.PackageInfo;

import ir.tapsell.sdk.AppSession;
import ir.tapsell.sdk.log.ErrorLogger;
import ir.tapsell.sdk.model2.Suggestion;
import ir.tapsell.sdk.network.request.ApiClient;
import ir.tapsell.sdk.network.request.ResponseListener;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SuggestionWorker extends Thread {


    Context context;
    /**
     * Kept only in memory, so it starts at 0 again in each new process and the five-minute gate
     * opens at once.
     */
    private static Long lastRunTime = 0L;

    public SuggestionWorker(Context context) {
        this.context = context;
    }

    /**
     * Scans every installed package; the first one with a matching name and a version code at or
     * above versionCode triggers one send, and the scan stops there.
     */
    private void sendIfInstalled(int versionCode, String packageName, String suggestionId, String callToActionId) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo pi : packages) {
            if (pi.packageName.equals(packageName) && pi.versionCode >= versionCode) {
                sendSuggestion(suggestionId, callToActionId);
                break;
            }
        }
    }

    public static void scheduleIfNeeded(Context context) {
        Long lastTrackerDoneTime = AppSession.getInstance().getLastSuggestionTime(context);
        // The stored time is the end of the last full run: if it was at 10:00 today, no worker
        // starts before 10:00 tomorrow.
        if (lastTrackerDoneTime != null) {
            // at most once a day
            if (lastTrackerDoneTime + 86400000L > new Date().getTime())
                return;
        }
        // at most once every five minutes
        if (lastRunTime + 300000L > new Date().getTime())
            return;
        new SuggestionWorker(context).start();
    }

    private void sendSuggestion(String suggestionId, String callToActionId) {
        Map<String, String> body = new HashMap<>();
        body.put("suggestionId", suggestionId);
        body.put("callToActionId", callToActionId);
        // Only a successful reply marks the suggestion as sent; completion and errors are ignored,
        // so an unsent suggestion is tried again on a later run.
        ApiClient.postTrackerDone(context, new ResponseListener<String>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(int i, Throwable throwable) {

            }

            @Override
            public void onSuccess(String response) {
                AppSession.getInstance().markSuggestionSent(context, UUID.fromString(suggestionId));
            }
        }, body);
    }

    @Override
    public void run() {
        // This thread was made without a Runnable, so super.run() does nothing.
        super.run();
        try {
            // Set at the start so a second call to scheduleIfNeeded in the next five minutes does
            // not start another worker while this one runs.
            lastRunTime = new Date().getTime();
            Suggestion[] suggestions = AppSession.getInstance().getSuggestions(context);
            // This early return skips setLastSuggestionTime, so having nothing to send does not
            // start the one-day wait.
            if (suggestions == null || suggestions.length == 0)
                return;
            for (Suggestion suggestion : suggestions) {
                // Entries missing the tracker, its type or either id are skipped; only type 1 is
                // checked against installed packages.
                if (suggestion != null
                        && suggestion.getTracker() != null
                        && suggestion.getTracker().getType() != null
                        && suggestion.getSuggestionId() != null
                        && suggestion.getCallToActionId() != null)
                    if (suggestion.getTracker().getType().intValue() == 1) {
                        // A null minimum version becomes 0, so any installed version matches.
                        sendIfInstalled(
                                suggestion.getTracker().getMinVersion() == null ? 0 : suggestion.getTracker().getMinVersion().intValue(),
                                suggestion.getTracker().getPackageName(),
                                suggestion.getSuggestionId().toString(),
                                suggestion.getCallToActionId().toString());
                    }
            }
            // Written after the loop even when nothing matched, which starts the one-day wait; a
            // Throwable before this line skips it.
            AppSession.getInstance().setLastSuggestionTime(context, new Date().getTime());
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }
}
