package agency.deema.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Entry point that hands out builders; the banner builder gets a container attached to the given
 * activity.
 */
public class Ads {

    private Context context;
    private FrameLayout simplelayout;


    public Ads(Activity activity) {
        context = activity;
        final Activity activity1 = activity;
        // The container is made at once, so createBanner() has it even when called from another
        // thread before the UI thread has added it.
        simplelayout = new FrameLayout(activity1);
        activity1.runOnUiThread(new Runnable() {

            @Override
            public void run() {


                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // WRAP_CONTENT keeps the empty container from covering the activity's own content.
                activity1.addContentView(simplelayout, params);

            }
        });
    }

    public Banner.Builder createBanner() {
        return new Banner.Builder(simplelayout);
    }

    public Video.Builder createVideo() {
        return new Video.Builder(context);
    }

    public Native.Builder createNative() {
        return new Native.Builder(context);
    }

}
