/*
 * Builds the full export text in memory from ScoreCache, each DailyMetricHistory metric and
 * IpReputationCache, then writes it in one go as UTF-8 to a new timestamped file. JSON nests
 * device details and per-metric sample objects; CSV flattens everything into four-column rows.
 */
package com.telranix.ai.data;

import android.content.Context;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Writes the app's stored results (cached scores, daily history, last IP check) to a JSON or CSV
 * file in the app's own files folder and returns the file's path.
 */
public final class DataExporter {

    private DataExporter() {}

    /** format is "json" or anything else for "csv". Throws when the file cannot be written. */
    public static String export(Context context, String format) throws Exception {
        // Only the exact string "json" selects JSON; null, "JSON" or any other text give CSV.
        boolean json = "json".equals(format);
        // Content is built before any file is opened, so a failure in buildJson leaves no file
        // behind.
        String content = json ? buildJson(context) : buildCsv(context);
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; the internal files
        // folder is used then.
        if (dir == null) dir = context.getFilesDir();
        if (!dir.exists() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, "telranix_export_" + stamp + (json ? ".json" : ".csv"));
        // try-with-resources closes the writer even when write throws, and the exception then
        // reaches the caller.
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            w.write(content);
        }
        return file.getAbsolutePath();
    }

    private static String buildJson(Context context) throws Exception {
        JSONObject root = new JSONObject();
        root.put("exported_at", System.currentTimeMillis());
        JSONObject device = new JSONObject();
        device.put("manufacturer", Build.MANUFACTURER);
        device.put("model", Build.MODEL);
        device.put("sdk", Build.VERSION.SDK_INT);
        root.put("device", device);
        root.put("health_score", ScoreCache.getHealth(context));
        root.put("trust_score", ScoreCache.getTrust(context));
        JSONObject history = new JSONObject();
        for (DailyMetricHistory metric : DailyMetricHistory.values()) {
            JSONArray arr = new JSONArray();
            for (MetricSample s : metric.samples(context)) {
                arr.put(new JSONObject().put("epoch_day", s.epochDay).put("value", s.value)
                        .put("recorded_at", s.recordedAt));
            }
            // HEALTH_SCORE becomes "health_score"; Locale.US avoids locale-specific case rules
            // such as the Turkish dotless i.
            history.put(metric.name().toLowerCase(Locale.US), arr);
        }
        root.put("history", history);
        IpReputationCache ip = IpReputationCache.load(context);
        // The ip_reputation object is left out altogether when no check result is stored.
        if (ip.hasResult()) {
            root.put("ip_reputation", new JSONObject().put("ip", ip.ip)
                    .put("fraud_score", ip.fraudScore).put("flagged", ip.flagged)
                    .put("checked_at", ip.timestamp));
        }
        return root.toString(2);
    }

    private static String buildCsv(Context context) {
        StringBuilder sb = new StringBuilder("metric,epoch_day,value,recorded_at\n");
        long now = System.currentTimeMillis();
        // Cached scores have no day, so epoch_day is empty and recorded_at is the export time.
        sb.append("health_score_cached,,").append(ScoreCache.getHealth(context)).append(',').append(now).append('\n');
        sb.append("trust_score_cached,,").append(ScoreCache.getTrust(context)).append(',').append(now).append('\n');
        for (DailyMetricHistory metric : DailyMetricHistory.values()) {
            List<MetricSample> samples = metric.samples(context);
            for (MetricSample s : samples) {
                sb.append(metric.name().toLowerCase(Locale.US)).append(',').append(s.epochDay).append(',')
                        .append(s.value).append(',').append(s.recordedAt).append('\n');
            }
        }
        IpReputationCache ip = IpReputationCache.load(context);
        if (ip.hasResult()) {
            // Only the fraud score and check time are written here; the CSV, unlike the JSON, has
            // no IP or flagged column.
            sb.append("ip_fraud_score,,").append(ip.fraudScore).append(',').append(ip.timestamp).append('\n');
        }
        return sb.toString();
    }
}
