package com.telranix.ai.network;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Normalized result of an IPQualityScore IP reputation lookup.
 *
 * {@link #raw} keeps every key the API returned, so callers can surface
 * whatever was delivered without this class needing to enumerate them all.
 */
public final class IpqsResult {

    /** Placeholder IPQS puts into premium-only fields. */
    public static final String PREMIUM_GATED = "Premium required.";

    public final boolean success;
    @Nullable public final String message;   // IPQS error text, if any
    public final String ip;
    /** Risk score 0–100, or -1 when the response didn't include one. */
    public final int fraudScore;
    public final boolean proxy;
    public final boolean vpn;
    public final boolean tor;
    public final boolean recentAbuse;

    /** Every key from the response, values stringified. Premium gates show as
     *  {@link #PREMIUM_GATED}; keys absent here were absent from the response. */
    public final Map<String, String> raw;

    private IpqsResult(boolean success, @Nullable String message, String ip, int fraudScore,
            boolean proxy, boolean vpn, boolean tor, boolean recentAbuse,
            Map<String, String> raw) {
        this.success = success;
        this.message = message;
        this.ip = ip;
        this.fraudScore = fraudScore;
        this.proxy = proxy;
        this.vpn = vpn;
        this.tor = tor;
        this.recentAbuse = recentAbuse;
        // The map is built locally in fromJson and only exposed through this read-only view, so
        // raw does not change after construction.
        this.raw = Collections.unmodifiableMap(raw);
    }

    /** Parse the full IPQS JSON payload. Tolerant of missing keys. */
    public static IpqsResult fromJson(String ip, JSONObject j) {
        Map<String, String> raw = new LinkedHashMap<>();
        // LinkedHashMap keeps the keys in the order the JSON object yields them.
        for (Iterator<String> it = j.keys(); it.hasNext(); ) {
            String key = it.next();
            // Nested objects and arrays are stored as their JSON text.
            raw.put(key, String.valueOf(j.opt(key)));
        }
        return new IpqsResult(
                j.optBoolean("success", false),
                j.has("message") ? j.optString("message", null) : null,
                ip,
                j.optInt("fraud_score", -1),
                j.optBoolean("proxy", false),
                j.optBoolean("vpn", false),
                j.optBoolean("tor", false),
                j.optBoolean("recent_abuse", false),
                raw);
    }

    /** True when any hostile-network flag is set. */
    public boolean flagged() {
        return proxy || vpn || tor || recentAbuse;
    }

    /** Value for a key, or null when the response didn't include it. */
    @Nullable
    public String value(String key) {
        return raw.get(key);
    }

    /** True when the response carries a real value for the key: present,
     *  non-empty, not the premium placeholder and not "N/A". */
    public boolean hasReal(String key) {
        String v = raw.get(key);
        // "N/A" is matched in any case; the premium placeholder only exactly.
        return v != null && !v.isEmpty()
                && !PREMIUM_GATED.equals(v)
                && !"N/A".equalsIgnoreCase(v);
    }
}
