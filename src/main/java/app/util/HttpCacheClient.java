/*
 * Wraps one lazily built OkHttp client with a disk cache and sends asynchronous requests under
 * four numbered cache policies. request gets the shared client and hands off to
 * requestWithCachePolicy. That method either rewrites the request's cache control or wraps the
 * caller's callback, so that a failed first attempt calls the same method again with another
 * policy. Callbacks run on OkHttp's dispatcher threads, not on the caller's thread.
 */
package app.util;

import app.core2.AppContext;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * okhttp封装
 */

public class HttpCacheClient {

    private static volatile OkHttpClient sharedClient;

    /**
     * This is resolved when the class loads, so the application in AppContext must already be set
     * before any member here is touched.
     */
    public static final File cacheDir = new File(AppContext.getApplication().getCacheDir(), "okhttp-cache");

    private static OkHttpClient createClient() {
        // The cache limit is 10 * 1024 * 1024 = 10485760 bytes. Connect and write time out after
        // 10 seconds, and reads after 30.
        return new OkHttpClient.Builder().cache(new Cache(cacheDir, 10 * 1024 * 1024))
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 根据设置的缓存策略发起请求
     *
     * @param request     请求
     * @param cachePolicy 缓存策略: 0 强制网络, 1 强制缓存, 2 先缓存后网络, 3 先网络后缓存
     * @param callback    请求的回调
     */
    public static void request(Request request, int cachePolicy, Callback callback) {
        OkHttpClient client = getClient();
        requestWithCachePolicy(client, request, cachePolicy, callback);
    }

    public static OkHttpClient getClient() {
        // This is double-checked locking. The volatile field lets the unsynchronized first check
        // see a fully built client, and the second check inside the lock stops two threads from
        // each building one.
        if (sharedClient == null) {
            synchronized (HttpCacheClient.class) {
                if (sharedClient == null) {
                    sharedClient = createClient();
                }
            }
        }
        return sharedClient;
    }

    /**
     * 根据设置的缓存策略发起请求
     *
     * @param client      OkHttpClient
     * @param request     请求
     * @param cachePolicy 缓存策略: 0 强制网络, 1 强制缓存, 2 先缓存后网络, 3 先网络后缓存
     * @param callback    请求的回调
     */
    public static void requestWithCachePolicy(final OkHttpClient client,
                                              final Request request,
                                              int cachePolicy,
                                              final Callback callback) {
        switch (cachePolicy) {
            case 0:
                Request requestForceNetwork = request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
                client.newCall(requestForceNetwork).enqueue(callback);
                break;
            case 1:
                Request requestForceCache = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                client.newCall(requestForceCache).enqueue(callback);
                break;
            case 2:
                Callback callbackCacheThenNetwork = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.onFailure(call, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Under FORCE_CACHE, OkHttp answers 504 when the cache cannot serve the
                        // request. Here that means a cache miss, so the original request is sent
                        // again under policy 0.
                        boolean responseInvalid = response.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                        if (responseInvalid) {
                            requestWithCachePolicy(client, request, 0, callback);
                        } else {
                            callback.onResponse(call, response);
                        }
                    }
                };
                Request requestCacheThenNetwork = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                client.newCall(requestCacheThenNetwork).enqueue(callbackCacheThenNetwork);
                break;
            case 3:
                Callback callbackNetworkThenCache = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.onFailure(call, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any status outside 200–299 counts as a failure here. An IOException
                        // instead goes straight to the caller's onFailure without trying the
                        // cache.
                        boolean responseInvalid = response == null || !response.isSuccessful();
                        if (responseInvalid) {
                            if (response != null) {
                                // The unused network response is closed before the cache retry, so
                                // that its connection is released.
                                response.close();
                            }
                            requestWithCachePolicy(client, request, 1, callback);
                        } else {
                            callback.onResponse(call, response);
                        }
                    }
                };
                client.newCall(request).enqueue(callbackNetworkThenCache);
                break;
            default:
                // Any other policy value sends the request as given, so its own cache control and
                // the normal HTTP caching rules decide.
                client.newCall(request).enqueue(callback);
                break;
        }
    }

}
