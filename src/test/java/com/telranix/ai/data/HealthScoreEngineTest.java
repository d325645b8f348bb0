/*
 * Checks HealthScoreEngine's weighted health score against hand-built DeviceStatus samples. It
 * tests each sub-score's bands and clamping, the problem and suggestion lists produced when a
 * Context is given, and the verdict text of the local summary. All strings compared are the
 * English resources.
 */
package com.telranix.ai.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telranix.ai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HealthScoreEngineTest {

    /**
     * The application context is needed for the string-backed problems, suggestions and summary.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Builds a sample from the six inputs the score uses; free storage is total minus used and the
     * other positions are zero, null or empty.
     */
    private static DeviceStatus status(float cpu, float mem, int batt, float temp, float storUsed, float storTotal) {
        return new DeviceStatus(cpu, null, mem, 0, 0, batt, temp, "", storUsed, storTotal,
                storTotal - storUsed, 0, 0, 0, 0, 0, 0);
    }

    @Test
    public void compositeIsTheWeightedSumOfTheFiveScores() {
        // All five inputs at their best give 100.
        assertEquals(100, HealthScoreEngine.evaluate(status(0, 0, 100, 25, 0, 100)).score);
        // one dimension at its worst at a time: weights 0.30, 0.20, 0.20, 0.15, 0.15
        assertEquals(70, HealthScoreEngine.evaluate(status(0, 85, 100, 25, 0, 100)).score);
        // Storage 95% used scores 0, so the weight of 0.20 is lost: 100 - 20 = 80.
        assertEquals(80, HealthScoreEngine.evaluate(status(0, 0, 100, 25, 95, 100)).score);
        // Battery 0 scores 0: 100 - 20.
        assertEquals(80, HealthScoreEngine.evaluate(status(0, 0, 0, 25, 0, 100)).score);
        // CPU 80 and temperature 45 each lose their 0.15 weight: 100 - 15 = 85.
        assertEquals(85, HealthScoreEngine.evaluate(status(80, 0, 100, 25, 0, 100)).score);
        assertEquals(85, HealthScoreEngine.evaluate(status(0, 0, 100, 45, 0, 100)).score);
        // Every input at or past its worst gives 0.
        assertEquals(0, HealthScoreEngine.evaluate(status(95, 90, 0, 50, 99, 100)).score);

        // memory 42.5/85, CPU 40/80 and 37.5 °C on 30..45 each score 50; battery 50 gives 62
        HealthScoreEngine.ScoreResult r = HealthScoreEngine.evaluate(status(40, 42.5f, 50, 37.5f, 0, 100));
        // Sub-scores listed as memory, storage, battery, CPU, temperature, the same order as the
        // weights.
        assertEquals(Arrays.asList(50, 100, 62, 50, 50),
                Arrays.asList(r.memoryScore, r.storageScore, r.batteryScore, r.cpuScore, r.tempScore));
        assertEquals(62, r.score); // 15 + 20 + 12.4 + 7.5 + 7.5

        // no storage total counts as empty storage
        assertEquals(100, HealthScoreEngine.evaluate(status(0, 0, 100, 25, 5, 0)).storageScore);
    }

    @Test
    public void batteryBands() {
        // Pairs of battery level and expected score, taken on both sides of the 80 and 20 band
        // edges; a negative level is expected to score 0.
        int[][] cases = {{100, 100}, {80, 100}, {79, 98}, {50, 62}, {20, 25}, {19, 38}, {0, 0}, {-1, 0}};
        for (int[] c : cases) {
            assertEquals("level " + c[0], c[1],
                    HealthScoreEngine.evaluate(status(0, 0, c[0], 25, 0, 100)).batteryScore);
        }
    }

    @Test
    public void linearScoresClampAtBothEnds() {
        // Memory below 0 clamps to 100 and memory at 85 to 0; CPU 120 and temperature 45 clamp to
        // 0, and 20 °C, below 30, clamps to 100.
        assertEquals(100, HealthScoreEngine.evaluate(status(0, -5, 100, 30, 0, 100)).memoryScore);
        assertEquals(0, HealthScoreEngine.evaluate(status(0, 85, 100, 30, 0, 100)).memoryScore);
        HealthScoreEngine.ScoreResult hot = HealthScoreEngine.evaluate(status(120, 100, 100, 45, 0, 100));
        assertEquals(0, hot.memoryScore);
        assertEquals(0, hot.cpuScore);
        assertEquals(0, hot.tempScore);
        assertEquals(100, HealthScoreEngine.evaluate(status(0, 0, 100, 20, 0, 100)).tempScore);
    }

    @Test
    public void problemsAndSuggestionsNeedAContext() {
        // Every input is past its high threshold.
        DeviceStatus bad = status(70, 81, 10, 43, 95, 100);
        HealthScoreEngine.ScoreResult plain = HealthScoreEngine.evaluate(bad);
        // Without a Context no texts are built, but the score is the same, as checked at the end.
        assertTrue(plain.problems.isEmpty());
        assertTrue(plain.suggestions.isEmpty());

        HealthScoreEngine.ScoreResult r = HealthScoreEngine.evaluate(ctx, bad);
        // One problem per dimension, in the order memory, storage, battery, CPU, temperature.
        assertEquals(Arrays.asList(
                "Memory usage is high (81%)", "Storage is almost full (95% used)", "Battery is low (10%)",
                "App CPU usage is high (70%)", "Battery temperature is high (43.0 °C)"), r.problems);
        assertEquals(5, r.suggestions.size());
        assertEquals(HealthScoreEngine.evaluate(bad).score, r.score);
    }

    @Test
    public void warningThresholdsAndAllGood() {
        // Each value sits just past its warning threshold: memory 61 over 60, storage 76 over 75,
        // battery 29 under 30, CPU 36 over 35, temperature 38 over 37.
        HealthScoreEngine.ScoreResult warn = HealthScoreEngine.evaluate(ctx, status(36, 61, 29, 38, 76, 100));
        assertEquals(Arrays.asList(
                "Memory usage is moderate (61%)", "Storage is filling up (76% used)",
                "Battery is getting low (29%)", "App CPU usage is elevated (36%)", "Battery is warm (38.0 °C)"),
                warn.problems);
        // memory and CPU warnings carry no suggestion
        assertEquals(3, warn.suggestions.size());

        // exactly on every threshold is still fine
        HealthScoreEngine.ScoreResult ok = HealthScoreEngine.evaluate(ctx, status(35, 60, 30, 37, 75, 100));
        // No problem found gives one "all good" line and one "no action" suggestion, never empty
        // lists.
        assertEquals(Collections.singletonList(ctx.getString(R.string.health_all_good)), ok.problems);
        assertEquals(Collections.singletonList(ctx.getString(R.string.health_suggest_no_action)), ok.suggestions);
    }

    @Test
    public void summaryVerdictBands() {
        // Verdict bands: 80 and above excellent, 60 to 79 good, 40 to 59 fair, below 40 poor, each
        // tested on both edges.
        int[][] bands = {{80, R.string.summary_excellent}, {79, R.string.summary_good}, {60, R.string.summary_good},
                {59, R.string.summary_fair}, {40, R.string.summary_fair}, {39, R.string.summary_poor}};
        for (int[] b : bands) {
            // The sub-scores 1 to 5 are set apart so the text shows which field lands on which
            // line.
            HealthScoreEngine.ScoreResult r = new HealthScoreEngine.ScoreResult(b[0], 1, 2, 3, 4, 5,
                    Collections.singletonList("p"), Collections.singletonList("s"));
            String text = HealthScoreEngine.generateLocalSummary(ctx, r);
            assertTrue(text, text.startsWith("Overall health score: " + b[0] + "/100\n\n"
                    + ctx.getString(b[1]) + "\n\n"));
            assertTrue(text, text.contains("Memory: 1/100\nStorage: 2/100\nBattery: 3/100\nCPU: 4/100\nTemperature: 5/100"));
            // The summary ends with the problem list, then "Suggestions:", each entry indented as
            // "  - ".
            assertTrue(text, text.endsWith("  - p\n\nSuggestions:\n  - s\n"));
        }
    }
}
