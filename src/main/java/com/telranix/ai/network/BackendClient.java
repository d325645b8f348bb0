package com.telranix.ai.network;

import android.content.Context;

import com.telranix.ai.BuildConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's own backend ("worker"), whose base URL is the build setting BACKEND_BASE_URL; empty
 * means this build has no backend.
 */
public final class BackendClient {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /** The build setting BACKEND_BASE_URL; a test may point it at a local server. */
    public static String baseUrl = BuildConfig.BACKEND_BASE_URL;

    private BackendClient() {}

    public static final class BackendResponse {
        public final int code;
        public final String body;

        public BackendResponse(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    public static boolean isConfigured() {
        return !baseUrl.trim().isEmpty();
    }

    /** Blocking POST of a JSON body to base + path; any HTTP status is returned, not thrown. */
    public static BackendResponse postJson(Context context, String path, String jsonBody) throws IOException {
        if (!isConfigured()) throw new IOException("Backend not configured");
        String base = baseUrl.trim().replaceAll("/+$", "");
        Request req = new Request.Builder()
                .url(base + (path.startsWith("/") ? path : "/" + path))
                .post(RequestBody.create(jsonBody, JSON))
                .build();
        try (Response res = CLIENT.newCall(req).execute()) {
            ResponseBody body = res.body();
            return new BackendResponse(res.code(), body != null ? body.string() : "");
        }
    }
}
