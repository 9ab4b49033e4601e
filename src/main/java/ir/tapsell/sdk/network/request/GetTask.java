/*
 * Sends one HTTP GET: it builds a query string from the params map and opens an HTTP or HTTPS
 * connection with the caller's headers. It then reads the whole reply line by line, hands it to
 * the callback and wraps it in a Response. Errors while encoding the URL or opening the connection
 * are thrown out of fetch. Errors from the status read onward are caught, so streams and the
 * connection are released through the owning HttpClient's quiet helpers and a failed Response is
 * returned.
 */
package ir.tapsell.sdk.network.request;

import android.webkit.URLUtil;

import ir.tapsell.sdk.log.ErrorLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

/**
 * Callable that runs one GET and reports the result to the callback and to the returned Response.
 */
class GetTask implements Callable {
    final HttpClient owner;
    final String url;
    /**
     * Keys and values are cast to String, so any other type throws ClassCastException out of fetch
     * before a connection exists.
     */
    final Map params;
    final Map headers;
    final Callback callback;

    GetTask(HttpClient owner, String url, Map params, Map headers, Callback callback) {
        this.owner = owner;
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.callback = callback;
    }

    /**
     * A status of 400 or more is not treated as a failure here: its body is read from the error
     * stream and reported through onSuccess and Response.fromResponse, while onFailure is kept for
     * thrown errors.
     */
    public Response fetch() throws IOException {
        Integer responseCode = null;
        Throwable localException = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        InputStreamReader reader = null;
        BufferedReader buffer = null;

        String path = url + "?";
        if(params != null) {
            for (Iterator itr = params.entrySet().iterator(); itr.hasNext(); ) {
                Map.Entry entry = (Map.Entry) itr.next();
                path += URLEncoder.encode(((String) entry.getKey()), "UTF-8");
                path += "=";
                path += (entry.getValue() == null ? entry.getValue() : URLEncoder.encode(((String) entry.getValue()), "UTF-8"));
                if (itr.hasNext()) {
                    path += "&";
                }
            }
        }
        URL url = new URL(path);
        // This is a JVM-wide system property, so it turns off connection reuse for every
        // HttpURLConnection in the process, not only this one.
        System.setProperty("http.keepAlive", "false");

        if(URLUtil.isHttpsUrl(path)) {
            connection = (HttpsURLConnection) url.openConnection();
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }
        connection.setRequestProperty("connection", "close");
        if(headers != null) {
            for (Object key : headers.keySet()) {
                connection.setRequestProperty((String) key, (String) headers.get(key));
            }
        }
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(1200000);//20 min

        connection.setDoOutput(false);
        try {
            try {
                // getResponseCode is what actually sends the request; a first failure is retried
                // once, and a second failure goes to the outer catch.
                responseCode = connection.getResponseCode();
            } catch (Throwable e) {
                responseCode = connection.getResponseCode();
            }
            if(responseCode >= 400) {
                inputStream = connection.getErrorStream();
            } else {
                inputStream = connection.getInputStream();
            }
            reader = new InputStreamReader(inputStream);
            buffer = new BufferedReader(reader);

            String line;
            StringBuilder result = new StringBuilder();
            while ((line = buffer.readLine()) != null) {
                result.append(line);
                result.append('\n');
            }
            owner.closeQuietly(inputStream);
            owner.closeQuietly(reader);
            owner.closeQuietly(buffer);

            owner.disconnectQuietly(connection);
            inputStream = null;
            reader = null;
            buffer = null;
            connection = null;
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
            localException = e;
            owner.closeQuietly(inputStream);
            owner.closeQuietly(reader);
            owner.closeQuietly(buffer);
            owner.disconnectQuietly(connection);
        }
        // Reached only through the catch; responseCode stays null unless the failure came after
        // the status was read.
        ErrorLogger.log(localException);
        if(callback != null)
            callback.onFailure(responseCode, localException);
        return Response.fromThrowable(localException);
    }

    @Override
    public Object call() throws IOException {
        // An IOException thrown by fetch escapes here and reaches a synchronous caller as an
        // ExecutionException from Future.get.
        return fetch();
    }
}
