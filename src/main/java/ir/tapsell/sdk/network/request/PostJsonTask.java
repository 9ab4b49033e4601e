/*
 * Serializes the body object to JSON with the shared Gson setup, POSTs it with a JSON content type
 * and reads the reply. A status of 400 or more comes from the error stream, and the body goes to
 * onSuccess and into a Response. The write runs in its own block before the response is read, and
 * a write failure is only logged. Cleanup goes through the owning HttpClient on both paths.
 * Serialization, URL or connection-setup errors are thrown out of fetchJson.
 */
package ir.tapsell.sdk.network.request;

import android.webkit.URLUtil;

import ir.tapsell.sdk.log.ErrorLogger;
import ir.tapsell.sdk.utils.GsonHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

class PostJsonTask implements Callable {
    final HttpClient owner;
    final String url;
    final Object body;
    final Map headers;
    final Callback callback;

    PostJsonTask(HttpClient owner, String url, Object body, Map headers, Callback callback) {
        this.owner = owner;
        this.url = url;
        this.body = body;
        this.headers = headers;
        this.callback = callback;
    }

    public Response fetchJson() throws IOException {
        Integer responseCode = null;
        Throwable localException = null;
        HttpURLConnection con = null;
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        String jsonStr = null;
        // Serialized before any connection is opened, so a serialization failure throws out of
        // fetchJson without touching the network.
        jsonStr = GsonHelper.getCustomGson().toJson(body);
        URL url = new URL(this.url);

        System.setProperty("http.keepAlive", "false");
        if(URLUtil.isHttpsUrl(this.url)) {
            con = (HttpsURLConnection) url.openConnection();
        } else {
            con = (HttpURLConnection) url.openConnection();
        }
        con.setRequestProperty("connection", "close");
        con.setRequestMethod("POST");
        // No fixed-length or chunked streaming mode is set, so HttpURLConnection buffers the whole
        // body before sending it.
        con.setDoOutput(true);

        con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        con.setRequestProperty("User-Agent", "Android-Agent");
        con.setRequestProperty("Accept", "application/json");

        // The caller's headers are applied last and overwrite the defaults above when names match.
        if(headers != null) {
            for (Object key : headers.keySet()) {
                con.setRequestProperty((String) key, (String) headers.get(key));
            }
        }

        con.setConnectTimeout(30000);
        con.setReadTimeout(1200000);
        OutputStream out = null;
        try {
            try {
                // A failure here is logged and swallowed, and the method still moves on to read a
                // response code.
                out = con.getOutputStream();
                out.write(jsonStr.getBytes());
                out.flush();
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
        } finally {
            // Closing the output stream before getResponseCode ends the request body.
            owner.closeQuietly(out);
        }
        try {
            try {
                // A first failure to get the status is retried once; a second one goes to the
                // catch below.
                responseCode = con.getResponseCode();
            } catch (Throwable e) {
                responseCode = con.getResponseCode();
            }

            if(responseCode >= 400) {
                is = con.getErrorStream();
            } else {
                is = con.getInputStream();
            }
            isr = new InputStreamReader(is);

            br = new BufferedReader(isr);
            String line;
            StringBuilder result = new StringBuilder();
            while ((line = br.readLine()) != null) {
                result.append(line);
                result.append('\n');
            }

            owner.closeQuietly(is);
            owner.closeQuietly(isr);
            owner.closeQuietly(br);
            owner.disconnectQuietly(con);
            is = null;
            isr = null;
            br = null;
            con = null;
            String responseBody = result.toString();
            if(callback != null) {
                try {
                    callback.onSuccess(responseCode, responseBody);
                } catch (Throwable listenerError) {
                    // The listener's own failure does not turn the request into a failure.
                    ErrorLogger.log(listenerError);
                }
            }
            return Response.fromResponse(responseCode, responseBody);
        } catch (Throwable e) {
            // Only throwables from the response stage get here; write failures were already
            // consumed above.
            localException = e;
            owner.closeQuietly(is);
            owner.closeQuietly(isr);
            owner.closeQuietly(br);
            owner.disconnectQuietly(con);
        }
        // Unlike the other tasks, this failure is not passed to ErrorLogger; only the callback and
        // the Response carry it.
        if(callback != null)
            callback.onFailure(responseCode, localException);
        return Response.fromThrowable(localException);
    }

    @Override
    public Object call() throws IOException {
        // An exception from serialization or connection setup escapes here and reaches a
        // synchronous caller through Future.get.
        return fetchJson();
    }
}
