package com.telranix.ai.network;

import android.content.Context;

import com.google.gson.Gson;
import com.telranix.ai.data.PrefsManager;

import java.io.IOException;
import java.util.Date;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Sends one Messages API request with the effective key and base URL from settings. Blocking:
 * call it off the main thread. Throws IOException on a network failure; an HTTP error comes back
 * as a response whose {@code error} is set.
 */
public final class AiClient {

    static final String ANTHROPIC_VERSION = "2023-06-01";

    private AiClient() {}

    public static ClaudeResponse analyze(Context context, PrefsManager prefs, ClaudeRequest request)
            throws IOException {
        String key = prefs.getEffectiveClaudeApiKey();
        String base = prefs.getEffectiveClaudeBaseUrl();
        Response<ClaudeResponse> res = RetrofitClient.getApi(base)
                .createMessage(key, ANTHROPIC_VERSION, request).execute();
        ClaudeResponse out = res.isSuccessful() ? res.body() : errorResponse(res.code(), res.errorBody());
        if (out == null) out = new ClaudeResponse();
        Date date = res.headers().getDate("Date");
        out.serverEpochMs = date != null ? date.getTime() : 0L;
        return out;
    }

    /** The API's error body, or an "http_<code>" error when the body isn't one. */
    private static ClaudeResponse errorResponse(int code, ResponseBody errorBody) {
        String raw = "";
        try {
            if (errorBody != null) raw = errorBody.string();
        } catch (IOException ignored) {
        }
        ClaudeResponse parsed = null;
        try {
            parsed = new Gson().fromJson(raw, ClaudeResponse.class);
        } catch (RuntimeException ignored) {
        }
        if (parsed == null || parsed.error == null) {
            parsed = new ClaudeResponse();
            parsed.error = new ClaudeResponse.ApiError();
            parsed.error.type = "http_" + code;
            parsed.error.message = raw.trim().isEmpty() ? "HTTP " + code : raw.trim();
        }
        return parsed;
    }
}
