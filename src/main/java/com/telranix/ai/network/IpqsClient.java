package com.telranix.ai.network;

import android.content.Context;
import android.util.Log;

import com.telranix.ai.security.DeviceSecurity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IP-reputation lookups via IPQualityScore.
 *
 * {@link #reputation} tries the backend first when one is configured and
 * falls back to a direct IPQS call with the key from {@link DeviceSecurity}.
 *
 * Public-IP discovery is always direct from the device to independent
 * resolvers and never goes through the backend.
 */
public final class IpqsClient {
    private IpqsClient() {}

    /** Log tag under which every IPQS routing decision is logged. */
    public static final String ROUTE_TAG = "DCRoute";
    private static final String IPQS_HOST = "ipqualityscore.com";
    private static final int TIMEOUT_S = 15;

    /**
     * One shared client for all reputation calls, with 15-second connect and read timeouts.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_S, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_S, TimeUnit.SECONDS)
            .build();

    // Dedicated client for public-IP discovery: short timeouts, retry on
    // connection failure, and no idle-connection reuse.
    private static final OkHttpClient IP_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(7, TimeUnit.SECONDS)
            .readTimeout(7, TimeUnit.SECONDS)
            .connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS))
            .retryOnConnectionFailure(true)
            .build();

    /**
     * Array order is the fallback order in resolvePublicIp; the first source yielding a valid
     * address wins. extractIp picks the parser by URL substring, so changing a URL can change
     * which parser runs.
     */
    private static final String[] IP_SOURCES = {
            "https://www.cloudflare.com/cdn-cgi/trace", // ip=... line
            "https://api.ipify.org?format=json",        // {"ip":"..."}
            "https://api.ipify.org",                    // bare text
            "https://myip.ipip.net",                    // free text, matched by pattern
    };
    /**
     * Candidates only: the pattern allows octets like 999 and empty groups, so each match is
     * re-checked with IpFormat.isValid.
     */
    private static final Pattern IP_PATTERN =
            Pattern.compile("(\\d{1,3}(?:\\.\\d{1,3}){3})"
                    + "|([0-9A-Fa-f]{0,4}(?::[0-9A-Fa-f]{0,4}){2,7})");

    /** Parse an IPv4/IPv6 address out of any of the discovery services' responses. */
    private static String extractIp(String url, String body) {
        // Only the "ip=" line of the trace is used; if it is absent or invalid, null is returned
        // without trying the general pattern.
        if (url.contains("cdn-cgi/trace")) {
            for (String line : body.split("\n")) {
                if (line.startsWith("ip=")) {
                    String ip = line.substring(3).trim();
                    return IpFormat.isValid(ip) ? ip : null;
                }
            }
            return null;
        }
        // Unparseable JSON or a missing or invalid "ip" falls through to the plain-text and
        // pattern checks below.
        if (url.contains("format=json")) {
            try {
                String ip = new JSONObject(body).optString("ip", "").trim();
                if (IpFormat.isValid(ip)) return ip;
            } catch (JSONException ignored) {}
        }
        String trimmed = body.trim();
        if (IpFormat.isValid(trimmed)) return trimmed;
        // Matches are tried in body order and the first valid one is returned.
        Matcher m = IP_PATTERN.matcher(body);
        while (m.find()) {
            String ip = m.group();
            if (IpFormat.isValid(ip)) return ip;
        }
        return null;
    }

    /** GET with "Connection: close"; body on 2xx, otherwise null. */
    private static String get(OkHttpClient client, String url) {
        // With IP_CLIENT's pool keeping no idle connections, each source is fetched over its own
        // connection.
        Request req = new Request.Builder()
                .url(url)
                .get()
                .header("Connection", "close")
                .build();
        // A non-2xx status, a missing body, or an IOException from the call or body read all give
        // null, so the caller moves on to the next source.
        try (Response res = client.newCall(req).execute()) {
            return res.isSuccessful() && res.body() != null
                    ? res.body().string() : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Reputation lookup for an already-known address. Throws IOException on network/HTTP error, bad JSON or empty key. */
    public static IpqsResult lookup(String key, String ip, String userAgent) throws IOException {
        // An empty key is rejected before any network call.
        if (key.isEmpty()) {
            throw new IOException("IPQS key not configured");
        }
        // Key and address go in as path segments, which HttpUrl percent-encodes; the user agent is
        // a query parameter.
        HttpUrl url = new HttpUrl.Builder()
                .scheme("https").host(IPQS_HOST)
                .addPathSegments("api/json/ip")
                .addPathSegment(key)
                .addPathSegment(ip)
                .addQueryParameter("strictness", "0")
                .addQueryParameter("allow_public_access_points", "true")
                .addQueryParameter("user_agent", userAgent)
                .build();
        Request req = new Request.Builder().url(url).get().build();
        try (Response res = CLIENT.newCall(req).execute()) {
            ResponseBody body = res.body();
            // The body is read before the status check; on a non-2xx status it is discarded and
            // only the code is reported.
            String json = body != null ? body.string() : "";
            if (!res.isSuccessful()) {
                throw new IOException("IPQS HTTP " + res.code());
            }
            try {
                // The result carries the address passed in, not any address from the response.
                return IpqsResult.fromJson(ip, new JSONObject(json));
            } catch (JSONException e) {
                throw new IOException("Malformed IPQS response", e);
            }
        }
    }

    /**
     * Full pipeline: resolve the device's public IP, then look it up.
     * Throws IOException if the public IP cannot be determined.
     */
    public static IpqsResult lookupOwnIp(String key, String userAgent) throws IOException {
        String ip = resolvePublicIp();
        return lookup(key, ip, userAgent);
    }

    /**
     * Backend first when configured; if it fails, falls back to a direct
     * IPQS call with the built-in key. Without a backend it always goes direct.
     */
    public static IpqsResult reputation(Context ctx, String ip, String userAgent) throws IOException {
        if (BackendClient.isConfigured()) {
            IpqsResult viaBackend = tryBackend(ctx, ip);
            if (viaBackend != null) {
                Log.i(ROUTE_TAG, "IPQS -> backend (worker)");
                return viaBackend;
            }
            Log.i(ROUTE_TAG, "IPQS -> backend FAILED, falling back to direct built-in key");
        }
        Log.i(ROUTE_TAG, "IPQS -> direct built-in key");
        // If no key is stored, this reaches lookup with an empty key and throws IOException.
        return lookup(DeviceSecurity.getIpqsKey(ctx), ip, userAgent);
    }

    /**
     * Resolves the device's public IP directly from the device, trying the
     * sources in order (Cloudflare trace, ipify JSON, ipify text, ipip).
     * Throws only when all of them fail.
     */
    public static String resolvePublicIp() throws IOException {
        // Sources are tried one after another, so a full failure can take several 7-second
        // timeouts.
        for (String source : IP_SOURCES) {
            String body = get(IP_CLIENT, source);
            if (body != null) {
                String ip = extractIp(source, body);
                if (ip != null) {
                    Log.i(ROUTE_TAG, "publicIP -> " + source + " (device-direct, never via worker)");
                    return ip;
                }
            }
        }
        throw new IOException("Could not resolve public IP");
    }

    /** One backend attempt; returns null on any transport/parse failure so the caller can fall back. */
    private static IpqsResult tryBackend(Context ctx, String ip) {
        try {
            BackendClient.BackendResponse r = BackendClient.postJson(
                    ctx, "/v1/ip/reputation",
                    new JSONObject().put("ip", ip).toString());
            // Only 200 counts; any other code, and any exception including JSON errors, returns
            // null and triggers the direct fallback.
            if (r.code == 200) {
                return IpqsResult.fromJson(ip, new JSONObject(r.body));
            }
        } catch (Exception ignored) {}
        return null;
    }

}
