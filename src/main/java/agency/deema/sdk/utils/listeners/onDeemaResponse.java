/*
 * Callback pair for a request: the JSON response or an error message.
 */
package agency.deema.sdk.utils.listeners;

import org.json.JSONObject;

public interface onDeemaResponse {
    void onSuccess(JSONObject response);
    void onError(String error);
}
