/*
 * Receives the SDK's ad broadcasts and turns each action string into one ADResultListener
 * callback. It passes along the token that AdLauncher stores with setToken once the server reply
 * is parsed. Most results end the flow: the receiver clears the ad-loading flag in AdSettings and
 * unregisters itself, so one instance serves one ad request.
 */
package com.dallero.sdk.ADView.ADUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallero.sdk.storage.AdSettings;

public class ActionCall extends BroadcastReceiver {


    private ADResultListener listener;
    /**
     * Set by AdLauncher after registration, so a broadcast handled before setToken passes null to
     * the listener.
     */
    private String token;

    public ActionCall(ADResultListener listener) {
        this.listener = listener;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String actionMessage = intent.getAction();
        ADResultListener.ADResult result = null;

        // AdLauncher sends this action only for a successful check request, and it clears the
        // loading flag itself after storing the ad, so the flag is not cleared here.
        if (actionMessage.equalsIgnoreCase("com.dallero.sdk.AdView.response_success")) {
            listener.onAdResult(ADResultListener.ADResult.adAvailable, token);
            context.unregisterReceiver(this);
            return;
        } else if (actionMessage.equalsIgnoreCase("com.dallero.sdk.AdView.no_ad_ready")) {
            result = ADResultListener.ADResult.noAdReady;
        } else if (actionMessage.equalsIgnoreCase("com.dallero.sdk.AdView.no_ad_available")) {
            result = ADResultListener.ADResult.noAdAvailable;
        } else if (actionMessage.equalsIgnoreCase("com.dallero.sdk.AdView.bad_token_used")) {
            result = ADResultListener.ADResult.badTokenUsed;
        } else if (actionMessage.equalsIgnoreCase("com.dallero.sdk.AdView.internal_error")) {
            result = ADResultListener.ADResult.internalError;
        } else if (actionMessage.equalsIgnoreCase("com.dallero.sdk.View.AD_CLICKED")) {
            result = ADResultListener.ADResult.adClicked;
        } else if (actionMessage.equalsIgnoreCase("com.dallero.sdk.View.AD_CLOSED")) {
            result = ADResultListener.ADResult.adImageClosed;
        } else if (actionMessage.equalsIgnoreCase("com.dallero.sdk.View.AD_CLOSED_ON_VIDEO_VIEW")) {
            result = ADResultListener.ADResult.adVideoClosedOnView;
        } else if (actionMessage.equalsIgnoreCase("com.dallero.sdk.View.AD_CLOSED_AFTER_VIDEO_COMPLETED")) {
            result = ADResultListener.ADResult.adVideoClosedAfterFulView;
        } else if (actionMessage.equalsIgnoreCase("com.dallero.sdk.View.view_complete_ad")) {
            listener.onAdResult(ADResultListener.ADResult.adViewCompletely, token);
            return;
        } else if (actionMessage.equalsIgnoreCase("com.dallero.sdk.AdView.UNREGISTER")) {
            AdSettings.setAdLoading(context, false);
            context.unregisterReceiver(this);
            return;
        } else return;

        // Shared tail for the error, click and close results: notify first, then clear the flag,
        // then unregister.
        listener.onAdResult(result, token);
        AdSettings.setAdLoading(context, false);
        context.unregisterReceiver(this);

    }

}
