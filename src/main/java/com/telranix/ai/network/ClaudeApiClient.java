package com.telranix.ai.network;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Reads the server's clock from the HTTP Date header of the AI endpoint. */
public final class ClaudeApiClient {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    private ClaudeApiClient() {}

    /**
     * Blocking HEAD request to baseUrl; the Date header in epoch ms, or 0 when the request fails
     * or the header is missing. Any HTTP status counts, since error replies carry a Date too.
     */
    public static long fetchServerDateMs(String baseUrl) {
        if (baseUrl == null || baseUrl.trim().isEmpty()) return 0L;
        try {
            Request req = new Request.Builder().url(baseUrl.trim()).head().build();
            try (Response res = CLIENT.newCall(req).execute()) {
                Date date = res.headers().getDate("Date");
                return date != null ? date.getTime() : 0L;
            }
        } catch (Exception e) {
            return 0L;
        }
    }
}
