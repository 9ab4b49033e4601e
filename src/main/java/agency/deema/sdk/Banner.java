/*
 * Shows a banner ad returned by RequestAPI inside a FrameLayout that the caller owns. The Builder
 * collects a placement id and a listener, and build asks RequestAPI for type "b". On success it
 * puts a new WebView holding the markup into the container, sized from the response, and then
 * passes the response on. Both success and error reach the listener on the UI thread.
 */
package agency.deema.sdk;

import agency.deema.sdk.models.SuccessBannerResponse;
import agency.deema.sdk.network.RequestAPI;
import agency.deema.sdk.utils.listeners.onRequestBanner;
import android.app.Activity;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * A banner ad: its markup shown in the container that Ads added to the activity.
 */
public class Banner {

    public static class Builder {
        /**
         * The container's context must be an Activity, because build casts it to one.
         */
        private final FrameLayout container;
        private String placementId;
        private onRequestBanner listener;

        public Builder(FrameLayout container) {
            this.container = container;
        }

        public Builder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public Builder setCallBack(onRequestBanner listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Requests a banner and, once it comes, shows it in the container at its size in dp.
         */
        public void build() {
            // A container whose context is not an Activity throws ClassCastException here, before
            // any request is made.
            final Activity activity = (Activity) container.getContext();
            new RequestAPI(activity, activity, placementId, "b").getResponseBanner(new onRequestBanner() {
                @Override
                public void onSuccess(final SuccessBannerResponse response) {
                    // Views are touched only through runOnUiThread, because the callback's thread
                    // is not known here.
                    activity.runOnUiThread(() -> {
                        WebView web = new WebView(activity);
                        web.loadDataWithBaseURL(null, response.getAdm(), "text/html", "utf-8", null);
                        // Clearing first means a second build replaces the earlier banner instead
                        // of stacking a new one on top.
                        container.removeAllViews();
                        container.addView(web, new FrameLayout.LayoutParams(dp(activity, response.getWidth()), dp(activity, response.getHeight())));
                        // setCallBack must come before build, because the listener is used with no
                        // null check.
                        listener.onSuccess(response);
                    });
                }

                @Override
                public void onError(final String error) {
                    activity.runOnUiThread(() -> listener.onError(error));
                }
            });
        }

        /**
         * applyDimension multiplies by the display density and the cast truncates: 25 dp at
         * density 1.5 gives 37.5, so 37 px.
         */
        private static int dp(Activity activity, int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
        }
    }
}
