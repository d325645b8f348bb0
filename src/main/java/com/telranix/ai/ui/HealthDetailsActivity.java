/*
 * Builds the device-health detail screen entirely in code from a score result, a device status and
 * optional analysis text handed over through static fields. onCreate copies and clears those
 * fields, loads theme colors and the language flag, and sets a scrolling vertical root as the
 * content view. It then shows either a hint or the full page: a score circle with verdict,
 * per-component cards sorted weakest first, two history trend cards and a markdown analysis card.
 * The helper methods read the color fields and isChinese, so they only give correct output after
 * onCreate has assigned them.
 */
package com.telranix.ai.ui;

import trust.MetricRow;
import app.trust.SparklineView;
import app.trust.ThemePalette;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telranix.ai.data.DailyMetricHistory;
import com.telranix.ai.data.DeviceStatus;
import com.telranix.ai.data.HealthScoreEngine;
import com.telranix.ai.data.MetricSample;

import base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import markdown.MarkdownRenderer;

/**
 * Full-screen view of the device-health breakdown: the overall score, the
 * per-component scores (memory / storage / battery / CPU / temperature),
 * history trends and optional analysis text.
 *
 * Data is handed over through static fields and cleared once read. If either
 * the score or the status is missing, a "re-open from the Dashboard" hint is
 * shown instead.
 */
public class HealthDetailsActivity extends BaseActivity {

    /** Read and cleared once in onCreate(). */
    public static HealthScoreEngine.ScoreResult pendingScore;
    /**
     * Set together with pendingScore before starting this activity. Read and cleared once in
     * onCreate().
     */
    public static DeviceStatus pendingStatus;
    /** 分析正文,在 onCreate() 中读取一次后清空。 */
    public static String pendingAnalysis;

    /**
     * Theme colors copied from ThemePalette in onCreate and read by every helper that builds a
     * view.
     */
    public int bgColor;
    public int cardColor;
    public int textColor;
    public int subTextColor;
    /**
     * True only when the first configured locale's language is "zh"; any other language, such as
     * "ja", falls back to English in localize and in the row titles.
     */
    public boolean isChinese;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isChinese = "zh".equals(getResources().getConfiguration().getLocales().get(0).getLanguage());
        ThemePalette palette = ThemePalette.fromActivity(this);
        bgColor = palette.backgroundColor;
        cardColor = palette.cardColor;
        textColor = palette.textColor;
        subTextColor = palette.secondaryTextColor;

        // Mark a pending positive moment for the in-app review prompt.
        getSharedPreferences("in_app_review", MODE_PRIVATE)
                .edit().putBoolean("pending_positive", true).apply();

        // Copying to locals before nulling the statics means a later onCreate, such as a
        // re-created activity, finds null and shows the hint instead of reusing old data.
        final HealthScoreEngine.ScoreResult result = pendingScore;
        final DeviceStatus status = pendingStatus;
        final String analysis = pendingAnalysis;
        pendingScore = null;
        pendingStatus = null;
        pendingAnalysis = null;

        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(bgColor);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(18), dp(20), dp(18), dp(28));
        // The ScrollView holds this single vertical root, and every later section is appended to
        // the root in order.
        scroll.addView(root);
        setContentView(scroll);

        // Both the score and the status are needed because the rows read from each; analysis text
        // alone cannot fill the page.
        if (result == null || status == null) {
            TextView empty = new TextView(this);
            empty.setText(localize("Health details unavailable. Re-open from the Dashboard.",
                    "暂无健康详情,请从主页重新打开。"));
            empty.setTextColor(subTextColor);
            root.addView(empty);
            return;
        }

        // Color bands are red below 50, orange for 50 to 69 and green from 70. They differ from
        // the verdict bands below, so 65 shows an orange circle labelled "Good".
        int scoreColor = result.score < 50 ? 0xFFF44336
                : result.score < 70 ? 0xFFFF9800 : 0xFF4CAF50;

        // ── Hero: big score circle + verdict ─────────────────────────────
        TextView heroTitle = new TextView(this);
        heroTitle.setText(localize("Health Score", "健康评分"));
        heroTitle.setTextColor(textColor);
        heroTitle.setTextSize(15);
        heroTitle.setLetterSpacing(0.04f);
        root.addView(heroTitle);

        LinearLayout hero = new LinearLayout(this);
        hero.setOrientation(LinearLayout.HORIZONTAL);
        hero.setGravity(Gravity.CENTER_VERTICAL);
        hero.setPadding(0, dp(10), 0, dp(6));
        root.addView(hero);

        // Big colored circle holding the score.
        TextView scoreCircle = new TextView(this);
        scoreCircle.setText(String.valueOf(result.score));
        scoreCircle.setTextColor(0xFFFFFFFF);
        scoreCircle.setTextSize(30);
        scoreCircle.setTypeface(Typeface.DEFAULT_BOLD);
        scoreCircle.setGravity(Gravity.CENTER);
        GradientDrawable circleBg = new GradientDrawable();
        circleBg.setShape(GradientDrawable.OVAL);
        circleBg.setColor(scoreColor);
        scoreCircle.setBackground(circleBg);
        LinearLayout.LayoutParams circleLp = new LinearLayout.LayoutParams(dp(84), dp(84));
        hero.addView(scoreCircle, circleLp);

        LinearLayout heroText = new LinearLayout(this);
        heroText.setOrientation(LinearLayout.VERTICAL);
        heroText.setPadding(dp(16), 0, 0, 0);
        hero.addView(heroText);

        TextView verdict = new TextView(this);
        // Verdict bands are Excellent from 80, Good for 60 to 79, Fair for 40 to 59, and Needs
        // attention below 40.
        String verdictText = result.score >= 80 ? localize("Excellent", "优秀")
                : result.score >= 60 ? localize("Good", "良好")
                : result.score >= 40 ? localize("Fair", "一般")
                : localize("Needs attention", "较差");
        verdict.setText(verdictText);
        verdict.setTextColor(scoreColor);
        verdict.setTextSize(19);
        verdict.setTypeface(Typeface.DEFAULT_BOLD);
        heroText.addView(verdict);

        TextView outOf = new TextView(this);
        outOf.setText(result.score + " / 100");
        outOf.setTextColor(subTextColor);
        outOf.setTextSize(13);
        heroText.addView(outOf);

        // ── Metric breakdown rows ────────────────────────────────────────
        ArrayList<MetricRow> rows = new ArrayList<>();
        // Locale.US keeps a dot as the decimal mark on any device; %.0f rounds, so 72.6 is shown
        // as "73% used".
        rows.add(new MetricRow("Memory", "内存",
                String.format(Locale.US, "%.0f%% used · %d / %d MB",
                        status.memoryUsagePercent, status.memoryUsedMB, status.memoryTotalMB),
                result.memoryScore));
        // The zero-total guard avoids dividing by zero; otherwise the ratio is truncated, so 48.3
        // of 128 GB gives 37.7, shown as 37.
        int storagePct = status.storageTotalGB > 0
                ? (int) (status.storageUsedGB / status.storageTotalGB * 100) : 0;
        rows.add(new MetricRow("Storage", "存储",
                String.format(Locale.US, "%d%% used · %.1f / %.1f GB",
                        storagePct, status.storageUsedGB, status.storageTotalGB),
                result.storageScore));
        // batteryStatus is appended as it is, without localization.
        rows.add(new MetricRow("Battery", "电池",
                status.batteryLevel + "% · "
                        + String.format(Locale.US, "%.1f°C", status.batteryTemp) + " · "
                        + status.batteryStatus,
                result.batteryScore));
        rows.add(new MetricRow("CPU", "CPU",
                String.format(Locale.US, "%.1f%% (app process)", status.cpuUsage),
                result.cpuScore));
        // The temperature row reuses batteryTemp, so it shows the same reading as the battery row.
        rows.add(new MetricRow("Temperature", "温度",
                String.format(Locale.US, "%.1f°C", status.batteryTemp),
                result.tempScore));

        // Lowest score first, so the weakest component leads the list.
        Collections.sort(rows, Comparator.comparingInt(row -> row.score));

        addSectionHeader(root, localize("Breakdown", "健康明细"));
        for (MetricRow row : rows) {
            // Uses the same red, orange and green thresholds as the hero circle, so a badge and
            // the circle agree for the same score.
            int color = row.score < 50 ? 0xFFF44336
                    : row.score < 70 ? 0xFFFF9800 : 0xFF4CAF50;
            LinearLayout card = addCard(root);

            LinearLayout titleRow = new LinearLayout(this);
            titleRow.setOrientation(LinearLayout.HORIZONTAL);
            titleRow.setGravity(Gravity.CENTER_VERTICAL);
            card.addView(titleRow);

            TextView bullet = new TextView(this);
            bullet.setText("●");
            bullet.setTextColor(color);
            bullet.setTextSize(14);
            // The fixed 26dp bullet width matches the detail text's 26dp left padding, so the
            // detail lines up under the title.
            bullet.setWidth(dp(26));
            titleRow.addView(bullet);

            TextView rowTitle = new TextView(this);
            rowTitle.setText(isChinese ? row.chineseTitle : row.englishTitle);
            rowTitle.setTextColor(textColor);
            rowTitle.setTextSize(15.5f);
            rowTitle.setTypeface(Typeface.DEFAULT_BOLD);
            // Zero width with weight 1 lets the title take the spare space and pushes the badge to
            // the right edge.
            titleRow.addView(rowTitle, new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

            TextView badge = new TextView(this);
            badge.setText(row.score + "/100");
            badge.setTextColor(0xFFFFFFFF);
            badge.setTextSize(12);
            badge.setTypeface(Typeface.DEFAULT_BOLD);
            badge.setPadding(dp(9), dp(3), dp(9), dp(3));
            GradientDrawable badgeBg = new GradientDrawable();
            badgeBg.setCornerRadius(dp(20));
            badgeBg.setColor(color);
            badge.setBackground(badgeBg);
            titleRow.addView(badge);

            TextView detail = new TextView(this);
            detail.setText(row.detail);
            detail.setTextColor(subTextColor);
            detail.setTextSize(13);
            detail.setPadding(dp(26), dp(5), 0, 0);
            card.addView(detail);
        }

        // ── Historical trend ─────────────────────────────────────────────
        // Device-health score + battery SOH over recent days.
        addTrendSection(root, localize("Health Score Trend", "健康评分趋势"),
                DailyMetricHistory.HEALTH_SCORE, false);
        // The health score trend has no suffix and the battery trend gets "%"; a section is left
        // out entirely when its history has no samples.
        addTrendSection(root, localize("Battery Health Trend", "电池健康趋势"),
                DailyMetricHistory.BATTERY_SOH, true);

        // ── Analysis ─────────────────────────────────────────────────────
        // Optional analysis text; skipped when blank.
        if (analysis != null && !analysis.trim().isEmpty()) {
            addSectionHeader(root, localize("Analysis", "分析"));
            LinearLayout analysisCard = addCard(root);
            TextView analysisText = new TextView(this);
            analysisText.setText(MarkdownRenderer.render(0xFF7FB0FF, analysis));
            analysisText.setTextColor(textColor);
            analysisText.setTextSize(14);
            analysisText.setLineSpacing(dp(3), 1f);
            // Without LinkMovementMethod, clickable spans in the rendered markdown would not
            // respond to taps.
            analysisText.setMovementMethod(
                    LinkMovementMethod.getInstance());
            analysisCard.addView(analysisText);
        }
    }

    /**
     * Adds a trend card: latest value, a 30-day delta and, once there are at
     * least two samples, a sparkline.
     */
    public final void addTrendSection(LinearLayout root, String title, DailyMetricHistory history, boolean percent) {
        // The last element is treated as the latest value, so the list is expected in time order,
        // oldest first.
        List<MetricSample> samples = history.samples(this);
        // Returns before adding the header, so an empty history leaves no trace on the page.
        if (samples.isEmpty()) return;
        MetricSample latest = samples.get(samples.size() - 1);
        String suffix = percent ? "%" : "";

        addSectionHeader(root, title);
        LinearLayout card = addCard(root);

        // Latest value + 30-day delta on one line.
        LinearLayout valueRow = new LinearLayout(this);
        valueRow.setOrientation(LinearLayout.HORIZONTAL);
        valueRow.setGravity(Gravity.CENTER_VERTICAL);
        card.addView(valueRow);

        TextView current = new TextView(this);
        current.setText(latest.value + suffix);
        current.setTextColor(textColor);
        current.setTextSize(24);
        current.setTypeface(Typeface.DEFAULT_BOLD);
        valueRow.addView(current, new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        // A null delta means no 30-day difference is available yet, and a status text is shown
        // instead. A positive delta gets an explicit "+" and a negative one already carries "-".
        // For example, -3 on the battery trend reads "Past 30 days: -3%" in orange, while 0 is
        // shown in green.
        Integer delta = history.deltaOverDays(this, 30);
        TextView deltaView = new TextView(this);
        deltaView.setTextSize(13);
        if (delta == null) {
            deltaView.setText(localize("Collecting data…", "数据积累中…"));
            deltaView.setTextColor(subTextColor);
        } else {
            String sign = delta > 0 ? "+" : "";
            deltaView.setText(localize("Past 30 days: ", "近 30 天：")
                    + sign + delta + suffix);
            deltaView.setTextColor(delta < 0 ? 0xFFFF9800 : 0xFF4CAF50);
        }
        valueRow.addView(deltaView);

        // A line needs at least two points. The sample list and paint colors are set directly on
        // the view, and invalidate asks it to redraw with them.
        if (samples.size() >= 2) {
            SparklineView sparkline = new SparklineView(this);
            sparkline.samples = samples;
            sparkline.linePaint.setColor(0xFF4C8DFF);
            sparkline.dotPaint.setColor(0xFF4C8DFF);
            sparkline.invalidate();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dp(64));
            lp.topMargin = dp(10);
            card.addView(sparkline, lp);
        } else {
            // With exactly one sample the value row still shows, and this hint takes the
            // sparkline's place.
            TextView hint = new TextView(this);
            hint.setText(localize("A trend line appears after a few days of use.", "使用几天后这里会显示趋势曲线。"));
            hint.setTextColor(subTextColor);
            hint.setTextSize(12);
            hint.setPadding(0, dp(8), 0, 0);
            card.addView(hint);
        }
    }

    /**
     * Appends a rounded card with an 8dp bottom margin to root and returns it empty, so the caller
     * adds its contents.
     */
    public final LinearLayout addCard(LinearLayout root) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setColor(cardColor);
        cardBg.setCornerRadius(dp(12));
        card.setBackground(cardBg);
        card.setPadding(dp(14), dp(12), dp(14), dp(12));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dp(8);
        root.addView(card, lp);
        return card;
    }

    /**
     * Converts dp to pixels and truncates toward zero; at density 2.75, dp(18) is 49.5, which
     * becomes 49.
     */
    public final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * The 22dp top padding is what separates one section from the previous card.
     */
    public final void addSectionHeader(LinearLayout parent, String text) {
        TextView header = new TextView(this);
        header.setText(text);
        header.setTextColor(subTextColor);
        header.setTextSize(13);
        header.setTypeface(Typeface.DEFAULT_BOLD);
        header.setLetterSpacing(0.06f);
        header.setPadding(dp(2), dp(22), 0, dp(8));
        parent.addView(header);
    }

    /**
     * Picks between the two literal strings using the flag set at the start of onCreate; before
     * that it always returns the English text.
     */
    public final String localize(String en, String zh) {
        return isChinese ? zh : en;
    }
}
