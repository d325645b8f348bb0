/*
 * Keeps the per-day analysis counter, the bonus allowance and the premium flag in the default
 * shared preferences. Callers are expected to pass server time to anchorServerDay before they
 * check or consume quota, so that a new day clears both counters first. consumeQuota increments
 * only the used count, and the remaining quota is recomputed from used and bonus on every call.
 * The premium flag is consulted only by getQuotaInfo; canAnalyze and consumeQuota count against
 * the quota regardless of it.
 */
package com.telranix.ai.data;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * 每日限额管理：免费用户每日 5 次 AI 分析，另有加成额度；Premium 用户无限。
 * 跨时区对齐：配合 anchorServerDay(serverTimeMs)，每日额度按
 * "服务器时间所在的 UTC 日"重置 —— 全球所有用户在同一个瞬间切新的一天。
 * 加成额度封顶 15 次。
 */
public class QuotaManager {

    private static final int DAILY_FREE_QUOTA = 5;
    private static final int MAX_BONUS = 15;
    private static final int BONUS_PER_AD = 1;

    private static final String PREF_DAILY_QUOTA_USED = "daily_quota_used";
    private static final String PREF_QUOTA_BONUS = "quota_bonus";
    private static final String PREF_IS_PREMIUM = "is_premium";

    /** 当前锚定的 UTC 日号（服务器时间 / 86400000），用以检测跨日 */
    private static final String PREF_STORED_SERVER_DAY = "quota_server_day";

    private final SharedPreferences prefs;

    public QuotaManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 用服务器时间（毫秒）锚定"今天"。服务器时间跨进新的 UTC 日时
     * 立刻重置当日分析次数和加成额度。
     * serverTimeMs <= 0 表示时间源不可用，跳过。
     */
    public void anchorServerDay(long serverTimeMs) {
        if (serverTimeMs <= 0) return;
        long day = utcDay(serverTimeMs);
        // The default of -1 makes the first valid call always reset and anchor. For example,
        // 1,700,000,000,000 ms divided by 86,400,000 gives day 19675.
        long stored = prefs.getLong(PREF_STORED_SERVER_DAY, -1L);
        // Only forward movement resets: a repeated call on the same day does nothing, and a server
        // time that moves back to an earlier day leaves the counters alone.
        if (day > stored) {
            // All three values go into one edit, so the reset and the new anchor are committed
            // together.
            prefs.edit()
                    .putInt(PREF_DAILY_QUOTA_USED, 0)
                    .putInt(PREF_QUOTA_BONUS, 0)
                    .putLong(PREF_STORED_SERVER_DAY, day)
                    .apply();
        }
    }

    private static long utcDay(long epochMs) {
        // Integer division floors the value for positive input; the caller filters out
        // non-positive times before this is reached.
        return epochMs / 86_400_000L;
    }

    public boolean isPremium() {
        return prefs.getBoolean(PREF_IS_PREMIUM, false);
    }

    public void setPremium(boolean premium) {
        prefs.edit().putBoolean(PREF_IS_PREMIUM, premium).apply();
    }

    public int getDailyUsageCount() {
        return prefs.getInt(PREF_DAILY_QUOTA_USED, 0);
    }

    /**
     * 剩余次数 = 每日免费额度 + 加成额度 - 已用次数，最少为 0
     */
    public int getRemainingQuota() {
        int used = prefs.getInt(PREF_DAILY_QUOTA_USED, 0);
        // With a bonus of 3 and 6 analyses used, this gives 3 + 5 - 6 = 2; a negative result is
        // clamped to 0.
        int remaining = prefs.getInt(PREF_QUOTA_BONUS, 0) + DAILY_FREE_QUOTA - used;
        return Math.max(0, remaining);
    }

    /** 是否还能领取加成额度 */
    public boolean canEarnBonus() {
        // Only the cap is checked here; usage has no effect on whether more bonus can be earned.
        return prefs.getInt(PREF_QUOTA_BONUS, 0) < MAX_BONUS;
    }

    public boolean canAnalyze() {
        return getRemainingQuota() > 0;
    }

    /**
     * 增加加成额度，封顶 {@link #MAX_BONUS}。
     */
    public void addBonusQuota(int amount) {
        int current = prefs.getInt(PREF_QUOTA_BONUS, 0);
        // Caps the total, so a current bonus of 14 plus 3 is stored as 15.
        int next = Math.min(MAX_BONUS, current + amount);
        prefs.edit().putInt(PREF_QUOTA_BONUS, next).apply();
    }

    public boolean consumeQuota() {
        // Refuses when nothing is left. Otherwise it adds one to the used count and leaves the
        // bonus untouched, so bonus is spent only through the remaining-quota formula.
        if (!canAnalyze()) return false;
        int used = getDailyUsageCount();
        prefs.edit().putInt(PREF_DAILY_QUOTA_USED, used + 1).apply();
        return true;
    }

    public QuotaInfo getQuotaInfo() {
        if (isPremium()) {
            // The value -1 fills remaining and daily for premium users, who have no count.
            return new QuotaInfo("Premium", -1, -1, true);
        }
        int remaining = getRemainingQuota();
        // Remaining can exceed the daily figure when a bonus exists, so text such as "12/5" is
        // possible.
        return new QuotaInfo(remaining + "/" + DAILY_FREE_QUOTA, remaining, DAILY_FREE_QUOTA, false);
    }

    public static class QuotaInfo {
        public final String displayText;
        public final int remaining;
        public final int daily;
        public final boolean isPremium;

        public QuotaInfo(String displayText, int remaining, int daily, boolean isPremium) {
            this.displayText = displayText;
            this.remaining = remaining;
            this.daily = daily;
            this.isPremium = isPremium;
        }
    }

    public int getBonusQuota() { return prefs.getInt(PREF_QUOTA_BONUS, 0); }
    public int getMaxBonus() { return MAX_BONUS; }

    /**
     * Removing the stored day makes the next valid anchorServerDay call treat any day as new. That
     * call resets the counters again and records the day.
     */
    public void resetQuota() {
        prefs.edit()
                .putInt(PREF_DAILY_QUOTA_USED, 0)
                .putInt(PREF_QUOTA_BONUS, 0)
                .remove(PREF_STORED_SERVER_DAY)
                .apply();
    }
}
