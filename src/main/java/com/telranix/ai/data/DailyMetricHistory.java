package com.telranix.ai.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * One value per local calendar day for a metric, kept in SharedPreferences for the last
 * MAX_DAYS recorded days. A second record on the same day replaces that day's value.
 */
public enum DailyMetricHistory {
    HEALTH_SCORE("health_score"),
    BATTERY_SOH("battery_soh");

    private static final String PREFS = "daily_metric_history";
    private static final int MAX_DAYS = 120;

    private final String key;

    DailyMetricHistory(String key) {
        this.key = key;
    }

    /** Records today's value; a negative value means "unavailable" and is ignored. */
    public void record(Context context, int value) {
        if (value < 0) return;
        long now = System.currentTimeMillis();
        long today = localDay(now);
        synchronized (DailyMetricHistory.class) {
            List<MetricSample> list = samples(context);
            if (!list.isEmpty() && list.get(list.size() - 1).epochDay == today) {
                list.remove(list.size() - 1);
            }
            list.add(new MetricSample(today, value, now));
            if (list.size() > MAX_DAYS) list = list.subList(list.size() - MAX_DAYS, list.size());
            JSONArray arr = new JSONArray();
            for (MetricSample s : list) {
                JSONArray row = new JSONArray();
                row.put(s.epochDay).put(s.value).put(s.recordedAt);
                arr.put(row);
            }
            prefs(context).edit().putString(key, arr.toString()).apply();
        }
    }

    /** Stored samples, oldest first; empty when nothing was recorded. */
    public List<MetricSample> samples(Context context) {
        List<MetricSample> out = new ArrayList<>();
        String raw = prefs(context).getString(key, null);
        if (raw == null) return out;
        try {
            JSONArray arr = new JSONArray(raw);
            for (int i = 0; i < arr.length(); i++) {
                JSONArray row = arr.getJSONArray(i);
                out.add(new MetricSample(row.getLong(0), row.getInt(1), row.getLong(2)));
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
        Collections.sort(out, (a, b) -> Long.compare(a.epochDay, b.epochDay));
        return out;
    }

    /**
     * Latest value minus the value of the newest sample at least {@code days} days older, or null
     * when no sample is that old yet.
     */
    public Integer deltaOverDays(Context context, int days) {
        List<MetricSample> list = samples(context);
        if (list.isEmpty()) return null;
        MetricSample latest = list.get(list.size() - 1);
        for (int i = list.size() - 1; i >= 0; i--) {
            MetricSample s = list.get(i);
            if (s.epochDay <= latest.epochDay - days) return latest.value - s.value;
        }
        return null;
    }

    private static long localDay(long epochMs) {
        return Math.floorDiv(epochMs + TimeZone.getDefault().getOffset(epochMs), 86_400_000L);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
