/*
 * Builds the Retrofit service for the Claude API on first use and reuses it until a call passes a
 * different base URL. Every service built this way shares one lazily created OkHttp client with
 * fixed timeouts.
 */
package com.telranix.ai.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Creates and caches the Retrofit/OkHttp stack for the Claude API. */
public final class RetrofitClient {

    /**
     * Volatile so the unlocked first read in okHttpClient() sees a fully built client.
     */
    private static volatile OkHttpClient okHttpClient;
    private static ClaudeApiService cachedApi;
    private static String cachedBaseUrl;

    private RetrofitClient() {}

    /**
     * Holds the class lock, so the base URL and its service change together. Only one service is
     * cached: switching from URL A to B and back rebuilds twice.
     */
    public static synchronized ClaudeApiService getApi(String baseUrl) {
        if (cachedApi == null || !baseUrl.equals(cachedBaseUrl)) {
            cachedBaseUrl = baseUrl;
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            cachedApi = retrofit.create(ClaudeApiService.class);
        }
        return cachedApi;
    }

    private static OkHttpClient okHttpClient() {
        // Double-checked locking: the outer check skips the lock once the client exists, and the
        // inner check stops two racing threads from building two clients.
        if (okHttpClient == null) {
            synchronized (RetrofitClient.class) {
                if (okHttpClient == null) {
                    HttpLoggingInterceptor log = new HttpLoggingInterceptor();
                    // Level NONE: no request/response headers or bodies
                    // (credentials, chat content) are written to logcat.
                    log.setLevel(HttpLoggingInterceptor.Level.NONE);
                    okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .addInterceptor(log)
                            .build();
                }
            }
        }
        return okHttpClient;
    }
}
