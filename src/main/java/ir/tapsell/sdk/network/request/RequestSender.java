/*
 * Packages outgoing SDK calls as QueuedRequests and hands them to the RequestQueue rather than
 * sending them directly. build fills the url, body, method, retry count and the two id lists, and
 * the static helpers shape the bodies for reward and state calls. The retry count also decides how
 * ApiClient.execute treats the request: 1 for the reward call, 0 for a state update.
 */
package ir.tapsell.sdk.network.request;

import android.content.Context;

import ir.tapsell.sdk.network.queue.QueuedRequest;
import ir.tapsell.sdk.network.queue.RequestQueue;
import ir.tapsell.sdk.network.requestmodels.RewardRequest;

import java.util.HashMap;
import java.util.Map;

public class RequestSender {
    private QueuedRequest request;

    /**
     * No query params are set here, so only the URL and body carry data.
     */
    public static RequestSender build(String url, Object body, HttpMethod callback, int retryCount, String[] urlList, String[] altUrlList) {
        RequestSender sender = new RequestSender();
        sender.request = new QueuedRequest();
        sender.request.setUrl(url);
        sender.request.setBody(body);
        sender.request.setCallback(callback);
        sender.request.setRetryCount(retryCount);
        sender.request.setUrlList(urlList);
        sender.request.setAltUrlList(altUrlList);
        return sender;
    }

    public static void sendSuggestionReward(Context context, RewardRequest requestBody) {
        // Gives one slot per suggestion, in the same order. A null suggestion or a missing id
        // leaves a null slot, e.g. three suggestions with the middle one lacking an id give [id0,
        // null, id2]. A null body or list gives an empty array.
        String[] urlList = new String[(requestBody != null && requestBody.getSuggestions() != null) ? requestBody.getSuggestions().size() : 0];
        if (requestBody != null && requestBody.getSuggestions() != null)
            for (int j = 0; j < requestBody.getSuggestions().size(); j++) {
                if (requestBody.getSuggestions().get(j) != null && requestBody.getSuggestions().get(j).getSuggestionId() != null)
                    urlList[j] = requestBody.getSuggestions().get(j).getSuggestionId().toString();
            }

        // Built the same way from the alternative suggestion ids.
        String[] altUrlList = new String[(requestBody != null &&
                requestBody.getAltSuggestions() != null &&
                requestBody.getAltSuggestions().getIds() != null) ? requestBody.getAltSuggestions().getIds().size() : 0];
        if (requestBody != null && requestBody.getAltSuggestions() != null && requestBody.getAltSuggestions().getIds() != null)
            for (int j = 0; j < altUrlList.length; j++) {
                if (requestBody.getAltSuggestions().getIds().get(j) != null)
                    altUrlList[j] = requestBody.getAltSuggestions().getIds().get(j).toString();
            }

        // Retry count 1 sends this through the reward branch of ApiClient.execute, which stores
        // urlList and altUrlList in AppSession after a success or HTTP 500.
        RequestSender sender = build(ApiClient.baseUrl() + "/suggestions/get-reward",
                requestBody,
                HttpMethod.POST_JSON,
                1,
                urlList,
                altUrlList
        );
        sender.send(context);
    }

    public static void sendNewState(Context context, String suggestionId, int newState) {
        // The body is a one-entry map holding the new state under "newState".
        Map<String, Object> body = new HashMap<>();
        body.put("newState", newState);

        // Retry count 0 and no id lists, so ApiClient.execute sends this straight through
        // HttpClient.
        RequestSender sender = build(
                ApiClient.buildStatusUrl(suggestionId),
                body,
                HttpMethod.POST_JSON,
                0,
                null,
                null
        );

        sender.send(context);
    }

    public void send(Context context) {
        // Only enqueues; nothing is sent from this method.
        RequestQueue.getInstance(context).enqueue(context, request);

    }
}
