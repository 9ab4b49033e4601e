package com.dallero.sdk.ADView.ADUtils;

/**
 * Callback for ad availability and ad-lifecycle events. The token is the ad's verify token, or
 * null.
 */
public interface ADResultListener {

    /**
     * The ordinal is the code sent to Unity, so the order must not change.
     */
    enum ADResult {
        adAvailable,
        noAdReady,
        noAdAvailable,
        badTokenUsed,
        internalError,
        adClicked,
        adImageClosed,
        adVideoClosedOnView,
        adVideoClosedAfterFulView,
        adViewCompletely,
        /**
         * Added last, so its ordinal 10 is the highest code. New results must also go at the end.
         */
        noInternetAccess
    }

    void onAdResult(ADResult result, String token);
}
