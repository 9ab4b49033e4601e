package agency.deema.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks whether the host app's own activities are in the foreground, ignoring the SDK's activity;
 * isPaused() is true after a host activity paused, or stopped while it was the last one resumed,
 * and false once one is created, started or resumed.
 */
class AdTraceActivityLifeCycle implements Application.ActivityLifecycleCallbacks {

    private boolean isPaused = false;
    private Activity resumedActivity;
    private final String deemaSDKPackageName = "com.atitel.deemaads/agency.deema.sdk.ui.activitys.deemaactivity";


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The match is on the lowercased "package/class" short form, so the constant must stay all
        // lowercase or no activity would ever be skipped.
        if (activity.getComponentName().flattenToShortString().toLowerCase().contains(deemaSDKPackageName))
            return;

        isPaused = false;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity.getComponentName().flattenToShortString().toLowerCase().contains(deemaSDKPackageName))
            return;

        isPaused = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity.getComponentName().flattenToShortString().toLowerCase().contains(deemaSDKPackageName))
            return;

        resumedActivity = activity;
        isPaused = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity.getComponentName().flattenToShortString().toLowerCase().contains(deemaSDKPackageName))
            return;

        isPaused = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity.getComponentName().flattenToShortString().toLowerCase().contains(deemaSDKPackageName))
            return;

        // A host activity that another one has replaced in the foreground stops after that one
        // resumed, so only the last resumed one's stop counts.
        if (activity == resumedActivity)
            isPaused = true;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destruction only lets go of the activity; the state only moves on pause, stop, create,
        // start and resume.
        if (activity.getComponentName().flattenToShortString().toLowerCase().contains(deemaSDKPackageName))
            return;

        if (activity == resumedActivity)
            resumedActivity = null;
    }


    boolean isPaused() {
        return isPaused;
    }

}
