package com.dallero.sdk.ui.listener;

/**
 * Reports which panel of the ad screen is showing.
 */
public interface AdEventListener {

    enum ViewType {
        VideoView,
        ImageView,
        AfterVideoView
    }

    /**
     * Receives the panel that has just become visible.
     */
    void onViewTypeChanged(ViewType viewType);
}
