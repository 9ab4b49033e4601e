/*
 * Callback pair delivering a banner ad response or an error message.
 */
package agency.deema.sdk.utils.listeners;

import agency.deema.sdk.models.SuccessBannerResponse;

public interface onRequestBanner {
    void onSuccess(SuccessBannerResponse response);
    void onError(String error);
}
