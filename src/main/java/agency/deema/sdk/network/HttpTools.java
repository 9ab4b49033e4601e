/*
 * Runs HTTP GET requests with OkHttp in three forms: a background call that only logs the status
 * code, a background call that parses a 200 body as a JSON object and hands it or an error to a
 * listener, and a blocking call that returns the body stream of a 200 response. Each call builds
 * its own OkHttpClient, so no client or connection state is shared between calls. The listener
 * form is package-private, and RequestAPI in this package uses it to fetch its JSON responses.
 */
package agency.deema.sdk.network;

import agency.deema.sdk.utils.listeners.onDeemaResponse;
import agency.deema.sdk.utils.tools.VastLog;

import android.text.TextUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpTools {//Multi-purpose Http API

    private static String TAG = "DeemaSDKLog:HttpTools";

    public static void httpGetURLByOkhttp(final String url) {

        // TextUtils.isEmpty is true for both null and a zero-length string, so in either case no
        // thread starts and only a warning is logged.
        if (!TextUtils.isEmpty(url)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        //Prepare the http get connection
                        VastLog.v(TAG, "connection to URL:" + url);

                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder()
                                .url(url)
                                .build();

                        // execute() blocks, which is why it runs off the calling thread; only
                        // the code is read, then the response is closed.
                        Response response = client.newCall(request).execute();
                        int responseCode = response.code();
                        response.close();

                        VastLog.v(TAG, "response code:" + responseCode + ", for URL:" + url);
                    } catch (Exception ex) {
                        // Any failure is logged and then dropped, and the caller gets no signal.
                        // This includes a malformed url rejected by Request.Builder and a network
                        // IOException.
                        VastLog.w(TAG, url + ": " + ex.getMessage() + ":" + ex.toString());
                    }
                }
            }.start();
        } else {
            VastLog.w(TAG, "url is null or empty");
        }
    }

    /**
     * Results arrive on the new worker thread, not the caller's thread, so a listener that touches
     * UI must switch threads itself. An empty or null url is the exception: its onError runs
     * synchronously on the calling thread.
     */
    static void httpGetURLDeemaByOkhttp(final String url, final onDeemaResponse deemaResponse) {

        if (!TextUtils.isEmpty(url)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        //Prepare the http get connection
                        VastLog.v(TAG, "connection to URL:" + url);

                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder()
                                .url(url)
                                .build();

                        Response response = client.newCall(request).execute();
                        int responseCode = response.code();

                        VastLog.v(TAG, "response code:" + responseCode + ", for URL:" + url);
                        // Only 200 counts as success. Any other code, such as 204 or 404, goes to
                        // onError with a message like "Error: Server Response Code: 404".
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            VastLog.d(TAG, "Server response code: " + responseCode);

                            // The whole body is read as text. A body that is not a JSON object
                            // throws JSONException, which the catch below reports through onError.
                            // An exception thrown by the listener's onSuccess lands in the same
                            // catch.
                            JSONObject body = new JSONObject(response.body().string());
                            deemaResponse.onSuccess(body);
                        } else {
                            VastLog.d(TAG, "Server response code: " + responseCode);
                            response.close();
                            deemaResponse.onError("Error: Server Response Code: " + String.valueOf(responseCode));
                        }
                    } catch (Exception ex) {
                        VastLog.w(TAG, url + ": " + ex.getMessage() + ":" + ex.toString());
                        // getMessage() can be null, so onError may receive null here.
                        deemaResponse.onError(ex.getMessage());
                    }
                }
            }.start();
        } else {
            VastLog.w(TAG, "URL is null or empty");
            deemaResponse.onError("URL is null or empty");
        }
    }

    /**
     * This blocks the calling thread, so it must not be called from Android's main thread. It
     * returns null for a non-200 code or for any exception. On success the caller owns the
     * returned stream and must close it.
     */
    public static InputStream getHttpConnectionByOkHttp(String urlString) {
        InputStream inputStream = null;

        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(urlString)
                    .build();

            Response response = client.newCall(request).execute();
            if (response.code() == HttpURLConnection.HTTP_OK) {
                inputStream = response.body().byteStream();
            } else {
                response.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return inputStream;
    }

}
