/*
 * Sends HTTP GET and form-encoded POST requests and hands back the response as text or as a raw
 * stream. Every call opens its own connection, and the class keeps no shared state. A non-200
 * status is never thrown to the caller: the error body is read through readAll and written with
 * LogUtils.saveLog, along with the code, message and URL. Exceptions are caught, tagged with a
 * numeric Log.e line and passed to LogUtils.logException. httpPost relies on buildQuery to turn a
 * JSONObject into the request body.
 */
package com.dallero.sdk.ads.network;

import android.content.Context;
import android.util.Log;

import com.dallero.sdk.storage.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin wrapper around HttpURLConnection with the error/log conventions the
 * SDK uses.
 */
public class HttpHelper {

    /**
     * Reads the full response body from an {@link InputStream}.
     */
    private static String readAll(Context context, InputStream input) {

        // No charset is given, so the platform default decodes the bytes, while getText and
        // httpPost read with UTF-8.
        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so every line, the last one included, ends
                // with '\n'; for example, "a\r\nb" becomes "a\nb\n".
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            // An IOException part way through is logged, not rethrown, and the text read so far is
            // still returned.
            LogUtils.logException(context, e);
        } finally {
            try {
                // The caller's stream is closed in finally, so it is consumed and closed whether
                // or not reading fails.
                input.close();
            } catch (IOException e) {
                LogUtils.logException(context, e);
            }
        }

        return sb.toString();
    }

    /**
     * Performs a simple GET request and returns the text response, or
     * {@code null} if the request failed.
     */
    static String getText(Context context, String urlString) {
        String response = null;

        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // Only a read timeout is set here, so the connect phase uses the connection's default
            // timeout.
            urlConnection.setReadTimeout(15000 /* milliseconds */);
            urlConnection.connect();

            // Only 200 counts as success; any other code, including other 2xx codes, goes to the
            // error branch.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                try (BufferedReader bufferedReader =
                        new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // Try-with-resources closes the reader, and with it the connection's input
                        // stream, once the loop ends.
                        response += line + "\n";
                    }
                }
                return response;
            } else {
                // Read the error body and log the failure; response stays null.
                InputStream err = urlConnection.getErrorStream();
                // getErrorStream can return null when the server sent no body, so the log then
                // shows an empty error field.
                String body = "";
                if (err != null) {
                    body = readAll(context, err);
                }
                LogUtils.saveLog(context, "Code:" + urlConnection.getResponseCode()
                        + ",message:" + urlConnection.getResponseMessage()
                        + ",url:" + urlString + ",error:" + body);
            }
        } catch (MalformedURLException e) {
            // MalformedURLException is a subclass of IOException, so this catch must stay ahead of
            // the IOException catch or the code will not compile.
            Log.e("ADSDK", "<<<------ Exception on Ad : Error 12101 ------>>>");
            LogUtils.logException(context, e);
        } catch (IOException e) {
            Log.e("ADSDK", "<<<------ Exception on Ad : Error 13101 ------>>>");
            LogUtils.logException(context, e);
        } catch (Exception e) {
            // This catches the rest, for example a ClassCastException when the URL's scheme does
            // not give an HttpURLConnection.
            LogUtils.logException(context, e);
        }

        return response;
    }

    /**
     * POSTs a url-encoded form body to the given URL and returns the text
     * response, or {@code null} on failure.
     */
    public static String httpPost(Context context, JSONObject payload,
                                  String urlString) {
        String response = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // The connect timeout is 20 s and the read timeout is 15 s.
            conn.setConnectTimeout(20000 /* milliseconds */);
            conn.setReadTimeout(15000);
            conn.setDoInput(true);
            // setDoOutput(true) must come before getOutputStream, which is what turns the request
            // into one with a body.
            conn.setDoOutput(true);

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // An UnsupportedEncodingException from buildQuery is an IOException and ends at 13102;
            // a JSONException is not, and falls to the generic catch at 15103.
            writer.write(buildQuery(payload));

            writer.flush();
            // The writer is closed before getResponseCode, so the whole body is sent before the
            // response is read.
            writer.close();
            os.close();

            // On any non-200 code, response stays null and only the logged error body records what
            // the server sent.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                try (BufferedReader bufferedReader =
                        new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        response += line + "\n";
                    }
                }
            } else {
                InputStream err = conn.getErrorStream();
                String body = "";
                if (err != null) {
                    body = readAll(context, err);
                }
                LogUtils.saveLog(context, "Code:" + conn.getResponseCode()
                        + ",message:" + conn.getResponseMessage()
                        + ",url:" + urlString + ",error:" + body);
            }
        } catch (ProtocolException e) {
            // ProtocolException also extends IOException, so its catch must come before the
            // IOException one.
            Log.e("ADSDK", "<<<------ Exception on Ad : Error 14101 ------>>>");
            LogUtils.logException(context, e);
        } catch (MalformedURLException e) {
            Log.e("ADSDK", "<<<------ Exception on Ad : Error 12102 ------>>>");
            LogUtils.logException(context, e);
        } catch (IOException e) {
            Log.e("ADSDK", "<<<------ Exception on Ad : Error 13102 ------>>>");
            LogUtils.logException(context, e);
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("ADSDK", "<<<------ Exception on Ad : Error 15103 ------>>>");
            LogUtils.logException(context, e);
        }

        return response;
    }

    /**
     * Encodes a flat {@link JSONObject} as a {@code key=value&key=value}
     * form body.
     */
    private static String buildQuery(JSONObject payload)
            throws UnsupportedEncodingException, JSONException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        // Pairs come out in the JSONObject's key order; {"a":1,"b":"x y"} encodes to "a=1&b=x+y",
        // since URLEncoder turns a space into '+'.
        Iterator<String> itr = payload.keys();
        while (itr.hasNext()) {
            String key = itr.next();
            // Each key comes from the object's own key set, so get finds it; a JSON null gives
            // JSONObject.NULL, which is written as "null".
            Object value = payload.get(key);

            // The flag puts '&' only between pairs, so an empty object gives an empty body.
            if (first) {
                first = false;
            } else {
                result.append("&");
            }

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Performs a GET request and returns the raw response stream. Returns
     * {@code null} if the server returned a non-200 response.
     */
    public static InputStream openGetStream(Context context, String urlString) {
        URL url;
        InputStream errorInputStream = null;
        HttpURLConnection urlConnection;
        try {
            url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The caller gets the live response stream and is responsible for closing it; the
                // connection is not disconnected here.
                return urlConnection.getInputStream();
            }

            // The error stream is consumed and closed by readAll, so only the log keeps its
            // content.
            errorInputStream = urlConnection.getErrorStream();
            String errorBody = "";

            if (errorInputStream != null) {
                errorBody = readAll(context, errorInputStream);
            }
            LogUtils.saveLog(context, "Code:" + urlConnection.getResponseCode()
                    + ",message:" + urlConnection.getResponseMessage()
                    + ",url:" + urlString + ",error:" + errorBody);
            // A non-200 response returns null, not the error stream.
            return null;

        } catch (MalformedURLException e) {
            Log.e("ADSDK", "<<<------ Exception on Ad : Error 12100 ------>>>");
            LogUtils.logException(context, e);
        } catch (ProtocolException e) {
            Log.e("ADSDK", "<<<------ Exception on Ad : Error 14100 ------>>>");
            LogUtils.logException(context, e);
        } catch (IOException e) {
            Log.e("ADSDK", "<<<------ Exception on Ad : Error 13100 ------>>>");
            LogUtils.logException(context, e);
        } catch (Exception e) {
            LogUtils.logException(context, e);
        }

        // This line runs only after a caught exception; errorInputStream is non-null only if the
        // exception came after it was assigned.
        return errorInputStream;
    }
}
