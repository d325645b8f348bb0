package com.telranix.ai.data;

import android.content.Context;
import android.content.SharedPreferences;

/** Persists the last IP-reputation result so it can be shown without a new lookup. */
public final class IpReputationCache {
    /**
     * File and key names are the stored format; renaming any of them loses previously saved
     * results.
     */
    private static final String PREFS = "ip_reputation";
    private static final String K_SCORE = "fraud_score";
    private static final String K_FLAGGED = "flagged";
    private static final String K_IP = "ip";
    private static final String K_TS = "ts";

    public final int fraudScore;
    public final boolean flagged;
    public final String ip;
    public final long timestamp;

    private IpReputationCache(int fraudScore, boolean flagged,
                              String ip, long timestamp) {
        this.fraudScore = fraudScore;
        this.flagged = flagged;
        this.ip = ip;
        this.timestamp = timestamp;
    }

    /** Loads the cached result; see {@link #hasResult()} for whether anything was stored. */
    public static IpReputationCache load(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Defaults of -1 for score and 0 for timestamp mark "nothing stored".
        return new IpReputationCache(
            sp.getInt(K_SCORE, -1),
            sp.getBoolean(K_FLAGGED, false),
            sp.getString(K_IP, ""),
            sp.getLong(K_TS, 0));
    }

    /** Persists a fresh result, stamped with the current time. */
    public static void save(Context context, int fraudScore, boolean flagged, String ip) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously; a load() in the same process sees the new values
        // straight away.
        sp.edit()
            .putInt(K_SCORE, fraudScore)
            .putBoolean(K_FLAGGED, flagged)
            .putString(K_IP, ip)
            .putLong(K_TS, System.currentTimeMillis())
            .apply();
    }

    public boolean hasResult() {
        // Both must hold, so a saved negative fraudScore reads as no result.
        return timestamp > 0 && fraudScore >= 0;
    }
}
