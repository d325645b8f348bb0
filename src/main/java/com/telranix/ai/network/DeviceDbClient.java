package com.telranix.ai.network;

import com.telranix.ai.BuildConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The device spec database client, at the build setting DEVICE_DB_BASE_URL. When that is empty
 * every lookup fails with an IOException, without touching the network.
 */
public final class DeviceDbClient {

    /** The build setting DEVICE_DB_BASE_URL; a test may point it at a local server. */
    public static String baseUrl = BuildConfig.DEVICE_DB_BASE_URL;

    private static DeviceDbService api;
    private static String apiBase;

    private DeviceDbClient() {}

    public static boolean isConfigured() {
        return !baseUrl.trim().isEmpty();
    }

    public static synchronized DeviceDbService get() {
        if (api == null || !baseUrl.equals(apiBase)) {
            apiBase = baseUrl;
            OkHttpClient.Builder http = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS);
            String base = baseUrl.trim();
            if (!isConfigured()) {
                base = "https://devicedb.invalid/";
                http.addInterceptor(chain -> { throw new IOException("Device DB not configured"); });
            } else if (!base.endsWith("/")) {
                base = base + "/";
            }
            api = new Retrofit.Builder()
                    .baseUrl(base)
                    .client(http.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(DeviceDbService.class);
        }
        return api;
    }
}
