/*
 * Sends the SDK's ad-server calls through the HttpClient singleton and turns each raw status and
 * JSON reply into typed ResponseListener callbacks. The public endpoint methods add a path to
 * baseUrl() and pass through doRequest. doRequest wraps the listener in an HttpClient Callback
 * that may resend after a 401, reports statuses of 400 or more as errors, and otherwise parses the
 * body with the SDK's Gson into the requested class. execute runs queued requests: a retry count
 * of 1 takes the reward path through doRequest, and any other count goes straight to HttpClient.
 */
package ir.tapsell.sdk.network.request;

import android.content.Context;

import ir.tapsell.sdk.AppSession;
import ir.tapsell.sdk.log.ErrorLogger;
import ir.tapsell.sdk.network.queue.QueuedRequest;
import ir.tapsell.sdk.network.suggestion.CachingStrategy;
import ir.tapsell.sdk.network.suggestion.RewardResponse;
import ir.tapsell.sdk.network.suggestion.SuggestionList;
import ir.tapsell.sdk.utils.GsonHelper;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class ApiClient {

    /**
     * The ad network's base address: the system property "ir.tapsell.sdk.baseUrl", by default the
     * sdk's server.
     */
    public static String baseUrl() {
        return System.getProperty("ir.tapsell.sdk.baseUrl", "https://api.adnetwork.example/v2");
    }
    /**
     * A null request or context is returned as an error Response instead of throwing; the request
     * is checked first, so when both are null the error says "Null Request".
     */
    public static Response execute(final Context context, final QueuedRequest request) {
        if (request == null) {
            return Response.fromThrowable(new NullPointerException("Null Request"));
        }
        if (context == null) {
            return Response.fromThrowable(new NullPointerException("Null Context"));
        }
        // Retry count 1 marks a reward request: its reply is parsed as RewardResponse, and the
        // request's two id lists are stored in AppSession after a success.
        if (request.getRetryCount() == 1) {
            return doRequest(context, request.getUrl(), request.getParams(), request.getBody(),
                    request.getCallback(), RewardResponse.class, new ResponseListener<RewardResponse>() {
                        @Override
                        public void onSuccess(RewardResponse response) {
                            AppSession.getInstance().saveUrlList(context, request.getUrlList());
                            AppSession.getInstance().saveAltUrlList(context, request.getAltUrlList());
                        }

                        @Override
                        public void onError(int statusCode, Throwable error) {
                            // An HTTP 500 also stores the id lists, the same as a success; every
                            // error, including a 500, is then logged.
                            if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                                AppSession.getInstance().saveUrlList(context, request.getUrlList());
                                AppSession.getInstance().saveAltUrlList(context, request.getAltUrlList());
                            }
                            ErrorLogger.log(error);
                        }

                        @Override
                        public void onComplete() {

                        }
                    }, true, request.shouldRetry());
        }

        // Any other retry count is sent with no callback, so the outcome is known only from the
        // returned Response.
        return HttpClient.getInstance().request(context, request.getUrl(), request.getParams(), request.getBody(),
                request.getCallback(), null, true, request.shouldRetry());
    }

    /**
     * Shared by every endpoint here. allowReauth and allowRetry are passed to HttpClient
     * unchanged, and allowReauth also gates the 401 handling below. A responseType of String.class
     * skips parsing and hands over the raw body. The return value is whatever HttpClient.request
     * returns.
     */
    private static Response doRequest(final Context context, final String url, final Map params, final Object body,
                                       final HttpMethod method, final Class responseType,
                                       final ResponseListener listener, final boolean allowReauth, final boolean allowRetry) {
        return HttpClient.getInstance().request(context, url, params, body, method, new Callback() {
            @Override
            public void onResponse(int statusCode, String json) {

                // Unauthorized: refresh the token and repeat the request once
                if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && !allowReauth) {
                    // This branch is reached only when allowReauth is false, as in the endpoint
                    // methods below. The resend is synchronous, with no callback and true for both
                    // flags. Its status and body replace the original ones, so the checks below
                    // judge the retried reply; a null result keeps the 401, which then reaches
                    // onError.
                    HttpClient.getInstance().refreshToken(context);
                    Response response = HttpClient.getInstance().request(context, url, params, body, method, null, true, true);
                    if (response != null) {
                        json = response.getBody();
                        statusCode = response.getStatusCode();
                    }
                }
                // Any status of 400 or more goes to onError with an IOException that carries the
                // code and body, e.g. 404 gives "HTTP 404: " followed by the body, and parsing is
                // skipped.
                if (listener != null && statusCode >= 400) {
                    listener.onError(statusCode, new java.io.IOException("HTTP " + statusCode + ": " + json));
                    return;
                }
                if (listener != null) {
                    try {
                        if (responseType == String.class) {
                            listener.onSuccess(json);
                        } else {
                            // Malformed JSON throws and is caught below, reaching onError with the
                            // current status; an exception thrown from the listener's own
                            // onSuccess lands there too.
                            final Object telemetryResponse = GsonHelper.getCustomGson().fromJson(json, responseType);
                            listener.onSuccess(telemetryResponse);
                        }
                    } catch (Throwable jsonError) {
                        listener.onError(statusCode, jsonError);
                    }
                }
            }

            @Override
            public void onError(Integer statusCode, Throwable error) {
                // A null status is passed on to the listener as 0.
                if (listener != null) {
                    listener.onError(statusCode == null ? 0 : statusCode, error);
                }
            }

            @Override
            public void onComplete() {
                if (listener != null) {
                    listener.onComplete();
                }
            }

        }, allowReauth, allowRetry);
    }

    /**
     * The counts are sent as string query params, and zoneId is left out when null; the reply is
     * parsed into CachingStrategy.
     */
    public static void fetchCachingStrategy(final Context context, String zoneId, int doneCount, int doingCount,
                                            final ResponseListener<CachingStrategy> listener) {
        Map params = new HashMap();
        params.put("doneCount", String.valueOf(doneCount));
        params.put("doingCount", String.valueOf(doingCount));
        if (zoneId != null)
            params.put("zoneId", zoneId);

        doRequest(context, baseUrl() + "/strategies/caching", params, null,
                HttpMethod.GET,
                CachingStrategy.class,
                listener,
                false,
                true);
    }

    /**
     * For example, suggestionId "abc" gives baseUrl() + "/suggestions/abc/status/", and a null id
     * becomes the text "null".
     */
    static String buildStatusUrl(String suggestionId) {
        return baseUrl() + "/suggestions/" + suggestionId + "/status/";
    }

    /**
     * Posts the given object as a JSON body and parses the reply into SuggestionList.
     */
    public static void postSuggestion(final Context context, final ResponseListener<SuggestionList> listener,
                                      final Object requestSuggestion) {
        doRequest(context, baseUrl() + "/suggestions/", null, requestSuggestion, HttpMethod.POST_JSON,
                SuggestionList.class, listener, false, true);
    }

    /**
     * No listener and retry disabled, so the outcome of this call is dropped.
     */
    public static void sendCrashReport(Context context, Object crashObj) {
        doRequest(context, baseUrl() + "/common/send-crash", null, crashObj, HttpMethod.POST_JSON,
                String.class, null, false, false);
    }

    public static void postTrackerDone(final Context context, final ResponseListener<String> listener,
                                       final Object suggestionRequest) {
        // The reply body reaches the listener as a raw String, with no parsing.
        doRequest(context, baseUrl() + "/suggestions/tracker/done/", null, suggestionRequest,
                HttpMethod.POST_JSON, String.class, listener, false, true);
    }

}
