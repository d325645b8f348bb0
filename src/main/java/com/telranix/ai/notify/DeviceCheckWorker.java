package com.telranix.ai.notify;

import notifications.DeviceCheckNotifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.OneTimeWorkRequest;

import androidx.work.WorkManager;

import com.telranix.ai.R;
import com.telranix.ai.data.ScoreCache;

/**
 * Local device check that posts on-device notifications only:
 * - a storage warning when the data partition is at least 90% full,
 *   at most once per 24 hours;
 * - a device report with the cached health and trust scores,
 *   at most once per week.
 * Runs only when notifications are enabled and the OS permission is granted.
 */
public class DeviceCheckWorker extends Worker {

    public DeviceCheckWorker(@NonNull Context ctx, @NonNull WorkerParameters params) {
        super(ctx, params);
    }

    /** Enqueue a one-time run of this worker. */
    public static void schedule(Context ctx) {
        // Each call enqueues a separate one-time run; nothing here repeats it.
        WorkManager.getInstance(ctx).enqueue(new OneTimeWorkRequest.Builder(DeviceCheckWorker.class).build());
    }

    private static final String KEY_LAST_STORAGE = "notif_last_storage";
    private static final String KEY_LAST_REPORT = "notif_last_report";
    /**
     * 86,400,000 ms; WEEK_MS is 604,800,000 ms.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final long WEEK_MS = 7 * DAY_MS;

    @NonNull
    @Override
    public final Result doWork() {
        Context ctx = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Defaults to true, so checks run until the user turns notifications off.
        if (!prefs.getBoolean("notifications_enabled", true)) {
            return Result.success();
        }
        if (!DeviceCheckNotifier.canNotify(ctx)) {
            return Result.success(); // permission gate
        }
        long now = System.currentTimeMillis();
        int storagePct = storageUsedPercent();
        // A failed storage read gives -1 and never reaches 90. The stored time defaults to 0, so
        // the first qualifying run always alerts.
        if (storagePct >= 90 && now - prefs.getLong(KEY_LAST_STORAGE, 0) >= DAY_MS) {
            DeviceCheckNotifier.notify(ctx, 1001,
                    ctx.getString(R.string.notif_storage_title),
                    ctx.getString(R.string.notif_storage_text, storagePct));
            // Saved only when the alert is posted, so the 24-hour window starts at the last alert.
            prefs.edit().putLong(KEY_LAST_STORAGE, now).apply();
        }
        if (now - prefs.getLong(KEY_LAST_REPORT, 0) >= WEEK_MS) {
            int health = ScoreCache.getHealth(ctx);
            int trust = ScoreCache.getTrust(ctx);
            // A score of -1 means it is not cached; when only one score is known, the other is
            // shown as 0.
            if (health >= 0 || trust >= 0) { // skip when no scores are cached yet
                DeviceCheckNotifier.notify(ctx, 1002,
                        ctx.getString(R.string.notif_report_title),
                        ctx.getString(R.string.notif_report_text,
                                Math.max(0, health), Math.max(0, trust)));
            }
            // Saved even when no report was posted, so the next attempt comes a week later.
            prefs.edit().putLong(KEY_LAST_REPORT, now).apply();
        }
        return Result.success();
    }

    /** Used-storage percentage of the internal data partition; -1 if unknown. */
    private int storageUsedPercent() {
        try {
            StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
            long total = fs.getTotalBytes();
            if (total <= 0) return -1;
            long used = total - fs.getAvailableBytes();
            // For example, 64 GB total with 6 GB available gives 58 × 100 / 64 = 90.6, rounded to
            // 91.
            return (int) Math.round(used * 100.0 / total);
        } catch (Exception e) {
            return -1; // a storage-read failure just skips the alert
        }
    }
}
