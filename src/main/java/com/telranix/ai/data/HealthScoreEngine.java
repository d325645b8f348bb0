/*
 * Scores a DeviceStatus snapshot from 0 to 100. Memory, storage, CPU and temperature map linearly
 * onto 100..0 through linearScore, battery uses its own piecewise rule, and the five parts are
 * combined with fixed weights. With a Context, evaluate also adds localized problem and suggestion
 * texts against separate thresholds; generateLocalSummary then formats a ScoreResult into plain
 * text.
 */
package com.telranix.ai.data;

import android.content.Context;

import com.telranix.ai.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class HealthScoreEngine {

    private HealthScoreEngine() {}

    /**
     * Per-dimension scores each fall between 0 and 100; the problem and suggestion lists stay
     * empty when evaluate ran without a Context.
     */
    public static class ScoreResult {
        public final int score;
        public final int memoryScore;
        public final int storageScore;
        public final int batteryScore;
        public final int cpuScore;
        public final int tempScore;
        public final List<String> problems;
        public final List<String> suggestions;

        public ScoreResult(int score, int memoryScore, int storageScore,
                           int batteryScore, int cpuScore, int tempScore,
                           List<String> problems, List<String> suggestions) {
            this.score = score;
            this.memoryScore = memoryScore;
            this.storageScore = storageScore;
            this.batteryScore = batteryScore;
            this.cpuScore = cpuScore;
            this.tempScore = tempScore;
            this.problems = problems;
            this.suggestions = suggestions;
        }
    }

    // Weights for composite health score
    private static final float W_MEMORY = 0.30f;
    /**
     * The five weights add up to 1.0, so a composite of fully scored dimensions stays within 0 to
     * 100 before clamping.
     */
    private static final float W_STORAGE = 0.20f;
    private static final float W_BATTERY = 0.20f;
    private static final float W_CPU = 0.15f;
    private static final float W_TEMP = 0.15f;

    /**
     * Evaluate device health from current status snapshot.
     * Returns a 0–100 composite score with dimension breakdowns.
     */
    public static ScoreResult evaluate(DeviceStatus status) {
        return evaluateInternal(status, null);
    }

    /** Context-aware variant that also fills localized problems and suggestions. */
    public static ScoreResult evaluate(Context context, DeviceStatus status) {
        return evaluateInternal(status, context);
    }

    /**
     * locCtx doubles as the switch for text output: when it is null, only the numeric scores are
     * computed.
     */
    private static ScoreResult evaluateInternal(DeviceStatus status, Context locCtx) {
        List<String> problems = new ArrayList<>();
        List<String> suggestions = new ArrayList<>();

        // 1. Memory score: 0% -> 100pts, 85% -> 0pts
        int memScore = linearScore(status.memoryUsagePercent, 0f, 85f);
        if (locCtx != null) {
            String memStr = String.format(Locale.US, "%.0f", status.memoryUsagePercent);
            // Problem thresholds are separate from the score curve, e.g. 70% used adds a moderate
            // notice and scores (1 - 70/85) * 100 = 17.6, truncated to 17.
            if (status.memoryUsagePercent > 80)
                { problems.add(LocaleHelper.getString(locCtx, R.string.health_mem_high, memStr)); suggestions.add(LocaleHelper.getString(locCtx, R.string.health_suggest_mem)); }
            else if (status.memoryUsagePercent > 60)
                problems.add(LocaleHelper.getString(locCtx, R.string.health_mem_moderate, memStr));
        }

        // 2. Storage score: 0% -> 100pts, 95% -> 0pts
        float storageUsedPct = status.storageTotalGB > 0
                ? (status.storageUsedGB / status.storageTotalGB) * 100f : 0f;
        // Storage percent is derived from used over total, e.g. 60 of 120 GB is 50%, ratio 50 / 95
        // = 0.526, score 47.
        int storScore = linearScore(storageUsedPct, 0f, 95f);
        if (locCtx != null) {
            String storStr = String.format(Locale.US, "%.0f", storageUsedPct);
            if (storageUsedPct > 90)
                { problems.add(LocaleHelper.getString(locCtx, R.string.health_stor_high, storStr)); suggestions.add(LocaleHelper.getString(locCtx, R.string.health_suggest_stor)); }
            else if (storageUsedPct > 75)
                { problems.add(LocaleHelper.getString(locCtx, R.string.health_stor_moderate, storStr)); suggestions.add(LocaleHelper.getString(locCtx, R.string.health_suggest_stor_warn)); }
        }

        // 3. Battery score: >=80% -> 100pts, 20-79% -> level * 100 / 80
        int batScore;
        // For example, a level of 50 gives 5000 / 80 = 62.5, truncated to 62, and a level of 10
        // gives 20.
        if (status.batteryLevel >= 80) {
            batScore = 100;
        } else if (status.batteryLevel >= 20) {
            batScore = (int) ((status.batteryLevel * 100) / 80f);
        } else {
            batScore = status.batteryLevel * 2; // linear 0-40pts in 0-20% range
        }
        // A negative level, such as -1, gives -2 in the low branch and is clamped to 0 here.
        if (batScore < 0) batScore = 0;
        if (batScore > 100) batScore = 100;
        if (locCtx != null) {
            // Battery notices use levels below 15 and below 30, independent of the score bands.
            if (status.batteryLevel < 15)
                { problems.add(LocaleHelper.getString(locCtx, R.string.health_batt_low, status.batteryLevel)); suggestions.add(LocaleHelper.getString(locCtx, R.string.health_suggest_batt)); }
            else if (status.batteryLevel < 30)
                { problems.add(LocaleHelper.getString(locCtx, R.string.health_batt_warn, status.batteryLevel)); suggestions.add(LocaleHelper.getString(locCtx, R.string.health_suggest_batt_warn)); }
        }

        // 4. CPU score: 0% -> 100pts, 80% -> 0pts
        int cpuScore = linearScore(status.cpuUsage, 0f, 80f);
        if (locCtx != null) {
            String cpuStr = String.format(Locale.US, "%.0f", status.cpuUsage);
            // Above 60% the CPU adds a problem and a suggestion, and above 35% it adds only a
            // notice; 60% itself scores (1 - 60/80) * 100 = 25.
            if (status.cpuUsage > 60)
                { problems.add(LocaleHelper.getString(locCtx, R.string.health_cpu_high, cpuStr)); suggestions.add(LocaleHelper.getString(locCtx, R.string.health_suggest_cpu)); }
            else if (status.cpuUsage > 35)
                problems.add(LocaleHelper.getString(locCtx, R.string.health_cpu_warn, cpuStr));
        }

        // 5. Temperature score: 30C -> 100pts, 45C -> 0pts
        int tempScore = linearScore(status.batteryTemp, 30f, 45f);
        if (locCtx != null) {
            String tmpStr = String.format(Locale.US, "%.1f", status.batteryTemp);
            // For example, 40.0 °C adds the warning text and scores (1 - 10/15) * 100 = 33.
            if (status.batteryTemp > 42)
                { problems.add(LocaleHelper.getString(locCtx, R.string.health_temp_high, tmpStr)); suggestions.add(LocaleHelper.getString(locCtx, R.string.health_suggest_cpu_warn)); }
            else if (status.batteryTemp > 37)
                { problems.add(LocaleHelper.getString(locCtx, R.string.health_temp_warn, tmpStr)); suggestions.add(LocaleHelper.getString(locCtx, R.string.health_suggest_cpu_warn2)); }
        }

        // Weighted composite
        int composite = (int) (
                memScore * W_MEMORY +
                storScore * W_STORAGE +
                batScore * W_BATTERY +
                cpuScore * W_CPU +
                tempScore * W_TEMP);

        // The weighted sum is truncated, e.g. scores 17, 47, 62, 100 and 50 give 5.1 + 9.4 + 12.4
        // + 15 + 7.5 = 49.4, so 49.
        if (composite < 0) composite = 0;
        if (composite > 100) composite = 100;

        // With a Context the problem list is never empty: when no threshold fired, an all-good
        // line and a no-action suggestion are added.
        if (locCtx != null && problems.isEmpty()) {
            problems.add(LocaleHelper.getString(locCtx, R.string.health_all_good));
            suggestions.add(LocaleHelper.getString(locCtx, R.string.health_suggest_no_action));
        }

        return new ScoreResult(composite, memScore, storScore, batScore, cpuScore, tempScore,
                problems, suggestions);
    }

    /**
     * Builds a localized plain-text summary: overall score, verdict, per-dimension
     * breakdown, problems and suggestions.
     */
    public static String generateLocalSummary(Context ctx, ScoreResult r) {
        // Verdict bands are 80 and above, 60 to 79, 40 to 59, and below 40.
        int score = r.score;
        int summaryRes;
        if (score >= 80) summaryRes = R.string.summary_excellent;
        else if (score >= 60) summaryRes = R.string.summary_good;
        else if (score >= 40) summaryRes = R.string.summary_fair;
        else summaryRes = R.string.summary_poor;

        StringBuilder sb = new StringBuilder();
        sb.append(LocaleHelper.getString(ctx, R.string.summary_overall, r.score)).append("\n\n");
        sb.append(LocaleHelper.getString(ctx, summaryRes)).append("\n\n");

        sb.append(LocaleHelper.getString(ctx, R.string.summary_breakdown_title)).append("\n");
        sb.append(LocaleHelper.getString(ctx, R.string.summary_mem, r.memoryScore)).append("\n");
        sb.append(LocaleHelper.getString(ctx, R.string.summary_stor, r.storageScore)).append("\n");
        sb.append(LocaleHelper.getString(ctx, R.string.summary_batt, r.batteryScore)).append("\n");
        sb.append(LocaleHelper.getString(ctx, R.string.summary_cpu, r.cpuScore)).append("\n");
        sb.append(LocaleHelper.getString(ctx, R.string.summary_temp, r.tempScore)).append("\n\n");

        sb.append(LocaleHelper.getString(ctx, R.string.summary_issues_title)).append("\n");
        // A result from evaluate without a Context has empty lists, so these sections print only
        // their titles.
        for (String p : r.problems) {
            sb.append("  - ").append(p).append("\n");
        }

        sb.append("\n").append(LocaleHelper.getString(ctx, R.string.summary_suggest_title)).append("\n");
        for (String s : r.suggestions) {
            sb.append("  - ").append(s).append("\n");
        }
        return sb.toString();
    }

    /**
     * Linear scoring function: maps value from [min, max] to [100, 0].
     */
    private static int linearScore(float value, float min, float max) {
        // An empty or inverted range gives a full score rather than dividing by zero or by a
        // negative range.
        if (max <= min) return 100;
        float range = max - min;
        float ratio = (value - min) / range;
        // Values outside the range are clamped, so for min 30 and max 45, a value of 25 gives 100
        // and 50 gives 0.
        if (ratio < 0) ratio = 0;
        if (ratio > 1) ratio = 1;
        // The cast truncates toward zero, e.g. ratio 0.826 gives 17.4, returned as 17.
        return (int) ((1f - ratio) * 100f);
    }
}
