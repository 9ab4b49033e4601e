/*
 * Dispatches HTTP calls. execute first answers from ResultCache by URL; otherwise it builds
 * headers from the context and submits a GetTask, PostFormTask or PostJsonTask to a shared
 * five-thread pool. Synchronous calls block on the Future and return its Response, while
 * asynchronous ones return null and report only through the callback. A synchronous 401 with a
 * callback triggers one token refresh and one retry. Creating the singleton also changes the
 * calling thread's StrictMode policy and may install a process-wide TLS socket factory.
 */
package ir.tapsell.sdk.network.request;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.webkit.URLUtil;

import ir.tapsell.sdk.AppSession;
import ir.tapsell.sdk.log.ErrorLogger;
import ir.tapsell.sdk.network.suggestion.AuthToken;
import ir.tapsell.sdk.utils.GsonHelper;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpClient {
    /**
     * volatile so that the unlocked null check in getInstance sees a fully built instance.
     */
    private static volatile HttpClient instance;
    private static final Semaphore instanceLock = new Semaphore(1);
    /**
     * Five fixed threads cap concurrent requests across all task types; further submissions wait
     * in the queue.
     */
    private ExecutorService executor;

    public HttpClient() {
        executor = Executors.newFixedThreadPool(5);
    }

    @SuppressLint("TrulyRandom")
    public static void initSslContext() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the platform defaults; the factory
            // then becomes the default for every later HttpsURLConnection in the process.
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception t) {
            ErrorLogger.log(t);
        }
    }

    void closeQuietly(Closeable c) {
        try {
            if(c != null)
                c.close();
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }

    void disconnectQuietly(HttpURLConnection c) {
        try {
            if(c != null)
                c.disconnect();
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * When offline it returns forNoNetwork without submitting anything; an exception from the
     * connectivity check itself is logged and the request is sent anyway.
     */
    private Response get(Context c, final String url, final Map<String, String> params, final Map<String, String> headers, final Callback callback, boolean sync) {
        try {
            if(!isNetworkAvailable(c)) {
                if(callback != null)
                    callback.onNoNetwork();
                return Response.forNoNetwork();
            }
        } catch (Throwable ignored) {
            ErrorLogger.log(ignored);
        }

        if(executor == null) {
            executor = Executors.newFixedThreadPool(5);
        }
        Future<Response> future = executor.submit(new GetTask(this, url, params, headers, callback));
        if(sync) {
            try {
                // Blocks until the task ends; an exception that escapes the task, such as a bad
                // URL, or an interrupt of the waiting thread, becomes a failed Response here
                // without any callback being notified.
                return future.get();
            } catch (Throwable throwable) {
                ErrorLogger.log(throwable);
                return Response.fromThrowable(throwable);
            }
        }
        // Asynchronous callers get null; the outcome reaches them only through the callback.
        return null;
    }

    public static void initSslContextIfHttps(String url) {

        if(URLUtil.isHttpsUrl(url)) {
            HttpClient.initSslContext();
        }
    }

    /**
     * The token server's base address: the system property "ir.tapsell.sdk.tokenBaseUrl", by
     * default the sdk's token server.
     */
    static String tokenBaseUrl() {
        return System.getProperty("ir.tapsell.sdk.tokenBaseUrl", "https://api.adserver.example/v2");
    }

    /**
     * Double-checked lazy creation guarded by a one-permit semaphore; the acquire is not
     * interrupted, so every release matches an acquire.
     */
    public static HttpClient getInstance() {
        if(instance == null) {
            try {
                instanceLock.acquireUninterruptibly();
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
            if (instance == null) {
                instance = new HttpClient();
                instance.enableStrictMode();
                // Runs only on first creation, and installs the TLS context only if the token base
                // URL is https.
                HttpClient.initSslContextIfHttps(tokenBaseUrl());
            }
            instanceLock.release();
        }
        return instance;
    }

    private Response postFormData(Context c, final String url, final Map<String, String> params, final Map<String, String> headers, final Callback callback, boolean sync) {
        try {
            if(!isNetworkAvailable(c)) {
                if(callback != null)
                    callback.onNoNetwork();
                return Response.forNoNetwork();
            }
        } catch (Throwable ignored) {
            ErrorLogger.log(ignored);
        }

        if(executor == null) {
            executor = Executors.newFixedThreadPool(5);
        }
        Future<Response> future = executor.submit(new PostFormTask(this, url, params, headers, callback));
        if(sync) {
            try {
                return future.get();
            } catch (Throwable throwable) {
                ErrorLogger.log(throwable);
                return Response.fromThrowable(throwable);
            }
        }
        return null;
    }

    private Response postJson(Context c, final String url, final Object data, final Map<String, String> headers, final Callback callback,  boolean sync) {
        try {
            if(!isNetworkAvailable(c)) {
                if(callback != null)
                    callback.onNoNetwork();
                return Response.forNoNetwork();
            }
        } catch (Throwable ignored) {
            ErrorLogger.log(ignored);
        }

        if(executor == null) {
            executor = Executors.newFixedThreadPool(5);
        }
        Future<Response> future = executor.submit(new PostJsonTask(this, url, data, headers, callback));
        if(sync) {
            try {
                return future.get();
            } catch (Throwable throwable) {
                ErrorLogger.log(throwable);
                return Response.fromThrowable(throwable);
            }
        }
        return null;
    }

    @TargetApi(9)
    private void relaxThreadPolicy() {
        // permitAll turns off every StrictMode check, but only for the thread that runs this, the
        // first caller of getInstance, not for the executor's threads.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    Response request(Context c, String url, Map<String, String> params, Object data, HttpMethod method, Callback callback, boolean sync, boolean noTokenRetry) {
        return execute(c, url, params, data, method, callback, sync, false, noTokenRetry);
    }

    Response execute(Context c, String url, Map<String, String> params, Object data, HttpMethod method, Callback callback, boolean sync, boolean forceUncached, boolean noTokenRetry) {
        // Search in cache
        Response cachedData = ResultCache.getInstance().get(url);
        if(cachedData != null) {
        // A cached entry with a body replays as onSuccess, with a missing status code passed as 0;
        // one with only an error replays as onFailure; one with neither returns without notifying.
        if(callback != null) {
            if(cachedData.getBody() != null)  {
                    callback.onSuccess(cachedData.getStatusCode() == null ? 0 : cachedData.getStatusCode(), cachedData.getBody());
            } else if(cachedData.getError() != null) {
                callback.onFailure(cachedData.getStatusCode(), cachedData.getError());
            }
        }
        return cachedData;
        }

        Map<String, String> headers = RequestHeaders.buildHeaders(c);
        Response response = null;
        // Any other method leaves response null.
        if(method == HttpMethod.GET) {
            response = get(c, url, params, headers, callback, sync);
        } else if(method == HttpMethod.POST_URLENCODED) {
            response = postFormData(c, url, params, headers, callback, sync);
        } else if(method == HttpMethod.POST_JSON) {
            response = postJson(c, url, data, headers, callback, sync);
        }

        // Unauthorized: refresh the token and retry once
        if(response != null && callback != null) {
            // The retry needs a non-null Response, which only sync calls return, and a callback;
            // an asynchronous 401 reaches only the callback's onSuccess.
            if(!noTokenRetry && response.getStatusCode() != null && response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                refreshToken(c);
                // The retry passes noTokenRetry = true, so a second 401 is returned as is rather
                // than looping.
                return request(c, url, params, data, method, callback, sync, true);
            }
        }

        return response;
    }

    /**
     * With no context or no ConnectivityManager the network is assumed available, so the request
     * is tried.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = null;
        if(context != null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        if (connectivityManager == null)
            return true;
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public Response refreshToken(Context c) {
        // Calls get directly, bypassing the cache and the 401 retry, synchronously and with no
        // callback, so the returned Response is the only result.
        Response tokenResponse = get(c, tokenBaseUrl() + "/token/", null, RequestHeaders.buildHeaders(c), null, true);
        AuthToken authToken = null;
        try {
            // If the body does not parse or the call failed, the error is logged and the stored
            // token stays as it was; the raw token Response is returned either way.
            authToken = GsonHelper.getCustomGson().fromJson(tokenResponse.getBody(), AuthToken.class);
            if(authToken != null)
                AppSession.getInstance().setToken(c, authToken.getToken());
        }
        catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return tokenResponse;
    }

    public void enableStrictMode() {
        // From API 9 the thread policy is relaxed directly; otherwise the reflective branch builds
        // a detectAll and penaltyLog policy, and any lookup or invoke failure is logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            relaxThreadPolicy();
        } else {
            try {
                Class<?> strictModeClass = Class.forName("android.os.StrictMode", true, Thread.currentThread().getContextClassLoader());
                Class<?> strictModeThreadPolicyClass = Class.forName("android.os.StrictMode$ThreadPolicy", true, Thread.currentThread().getContextClassLoader());
                Class<?> threadPolicyBuilderClass = Class.forName("android.os.StrictMode$ThreadPolicy$Builder", true, Thread.currentThread().getContextClassLoader());
                Method setThreadPolicyMethod = strictModeClass.getMethod("setThreadPolicy", strictModeThreadPolicyClass);
                Method detectAllMethod = threadPolicyBuilderClass.getMethod("detectAll");
                Method penaltyLogMethod = threadPolicyBuilderClass.getMethod("penaltyLog");
                Method buildMethod = threadPolicyBuilderClass.getMethod("build");

                Constructor<?> builderConstructor = threadPolicyBuilderClass.getConstructor();
                Object threadPolicyBuilderObject = builderConstructor.newInstance();
                Object result = detectAllMethod.invoke(threadPolicyBuilderObject);
                result = penaltyLogMethod.invoke(result);
                Object threadPolicyObject = buildMethod.invoke(result);
                // setThreadPolicy is static, so the receiver passed to invoke is ignored.
                setThreadPolicyMethod.invoke(strictModeClass, threadPolicyObject);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }
}
