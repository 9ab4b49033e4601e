/*
 * Sends the params map as an application/x-www-form-urlencoded POST body and returns the reply the
 * same way as a GET. A status of 400 or more is read from the error stream, and the body goes to
 * onSuccess and into a Response. The body is written through a PrintWriter before getResponseCode
 * is called, and a write failure is only logged, so the status is still read. Streams and the
 * connection are released through the owning HttpClient on both paths. Errors while encoding or
 * opening the connection are thrown out of fetchForm.
 */
package ir.tapsell.sdk.network.request;

import android.webkit.URLUtil;

import ir.tapsell.sdk.log.ErrorLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

class PostFormTask implements Callable {
    final HttpClient owner;
    final String url;
    final Map params;
    final Map headers;
    final Callback callback;

    PostFormTask(HttpClient owner, String url, Map params, Map headers, Callback callback) {
        this.owner = owner;
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.callback = callback;
    }

    public Response fetchForm() throws IOException {
        Integer responseCode = null;
        Throwable localException = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        InputStreamReader reader = null;
        BufferedReader buffer = null;
        PrintWriter writer = null;

        String data = "";
        // The URL is used as given; the encoded pairs go into the body, not the query string.
        String path = url;

        if(params != null) {
            for (Iterator itr = params.entrySet().iterator(); itr.hasNext(); ) {
                Map.Entry entry = (Map.Entry) itr.next();
                data += URLEncoder.encode(((String) entry.getKey()), "UTF-8");
                data += "=";
                // For params {a: "b c", k: "1"} the body becomes a=b+c&k=1.
                data += (entry.getValue() == null ? entry.getValue() : URLEncoder.encode(((String) entry.getValue()), "UTF-8"));
                if (itr.hasNext()) {
                    data += "&";
                }
            }
        }
        URL url = new URL(path);
        System.setProperty("http.keepAlive", "false");
        if(URLUtil.isHttpsUrl(path)) {
            connection = (HttpsURLConnection) url.openConnection();
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("connection", "close");
        // These defaults are set before the caller's headers, and setRequestProperty overwrites,
        // so a caller header with the same name replaces them.
        connection.setRequestProperty("User-Agent", "Android-Agent");
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        if(headers != null) {
            for (Object key : headers.keySet()) {
                connection.setRequestProperty((String) key, (String) headers.get(key));
            }
        }
        // Fixed-length mode must be set before connecting and needs the exact byte count;
        // URL-encoded text is ASCII, so a=b+c gives 5 bytes, the same as its length in characters.
        connection.setFixedLengthStreamingMode(data.getBytes().length);
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(1200000);

        try {
            OutputStream out = null;
            try {
                // getOutputStream connects and sends the headers; a failure here or while writing
                // is logged, and the method still goes on to ask for the response code.
                out = connection.getOutputStream();
                writer = new PrintWriter(out);
                writer.write(data);
                writer.flush();
            } catch (Throwable e) {
                ErrorLogger.log(e);
            } finally {
                owner.closeQuietly(out);
            }

            owner.closeQuietly(writer);
            try {
                // A first failure to get the status is retried once; a second one goes to the
                // outer catch.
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
            owner.closeQuietly(writer);
            owner.disconnectQuietly(connection);
            inputStream = null;
            reader = null;
            buffer = null;
            writer = null;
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
        return fetchForm();
    }
}
