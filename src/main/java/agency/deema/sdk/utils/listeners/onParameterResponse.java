/*
 * Callback pair delivering a built SendParameter or an error message.
 */
package agency.deema.sdk.utils.listeners;

import agency.deema.sdk.models.SendParameter;

public interface onParameterResponse {
    void processFinish(SendParameter sendParameter);
    void onError(String error);
}
