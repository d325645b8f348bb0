/*
 * Static holder for the last health and trust scores, kept in a private preferences file named
 * separately from the default settings. It always goes through the application context, so any
 * Context can be passed in.
 */
package com.telranix.ai.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 把最近一次算出的健康度/可信度缓存到 SharedPreferences，供首页快速展示。
 * 这里只存两个分数。
 */
public final class ScoreCache {

    private static final String PREFS = "score_cache";
    private static final String K_HEALTH = "health";
    private static final String K_TRUST = "trust";

    private ScoreCache() {}

    private static SharedPreferences prefs(Context c) {
        return c.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void putHealth(Context c, int score) {
        prefs(c).edit().putInt(K_HEALTH, score).apply();
    }

    public static void putTrust(Context c, int score) {
        prefs(c).edit().putInt(K_TRUST, score).apply();
    }

    /** 返回 -1 表示尚未缓存过 */
    public static int getHealth(Context c) {
        return prefs(c).getInt(K_HEALTH, -1);
    }

    public static int getTrust(Context c) {
        // Like getHealth, this returns -1 when no trust score has been stored.
        return prefs(c).getInt(K_TRUST, -1);
    }
}
