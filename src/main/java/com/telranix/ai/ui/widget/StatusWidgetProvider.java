/*
 * Renders a home-screen status widget showing battery, RAM and storage percentages plus health,
 * trust and fraud scores. buildViews reads the current values and fills one RemoteViews through
 * setMetricRow and setScoreRow, and updateAllWidgets pushes that result to every placed instance.
 * Redraws happen on system update requests, when a power connected or disconnected intent reaches
 * onReceive, and from a unique periodic job named "widget_refresh" that onEnabled and onUpdate
 * enqueue and onDisabled cancels.
 */
package com.telranix.ai.ui.widget;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.widget.RemoteViews;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.telranix.ai.MainActivity;
import com.telranix.ai.R;
import com.telranix.ai.data.IpReputationCache;
import com.telranix.ai.data.ScoreCache;
import com.telranix.ai.data.TelemetryHelper;

import java.util.concurrent.TimeUnit;

public class StatusWidgetProvider extends AppWidgetProvider {
@Override
public final void onReceive(Context context, Intent intent) {
    // The superclass call dispatches the standard widget actions to onUpdate, onEnabled and
    // onDisabled; power changes additionally trigger a full redraw.
    super.onReceive(context, intent);
    String action = intent.getAction();
    if (Intent.ACTION_POWER_CONNECTED.equals(action)
        || Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
        updateAllWidgets(context);
    }
}
@Override
public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    // Schedule a periodic WorkManager refresh.
    PeriodicWorkRequest refreshWork = new PeriodicWorkRequest.Builder(StatusWidgetWorker.class, 15, TimeUnit.MINUTES).build();
    // KEEP leaves an already scheduled "widget_refresh" job untouched, so repeated onUpdate calls
    // do not restart the 15-minute period.
    WorkManager.getInstance(context).enqueueUniquePeriodicWork("widget_refresh", ExistingPeriodicWorkPolicy.KEEP, refreshWork);
    for (int appWidgetId : appWidgetIds) {
        // Views are rebuilt for each id here, while updateAllWidgets builds them once and shares
        // them.
        RemoteViews views = buildViews(context);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
public static void updateAllWidgets(Context context) {
    android.appwidget.AppWidgetManager mgr = android.appwidget.AppWidgetManager.getInstance(context);
    android.content.ComponentName cn = new android.content.ComponentName(context, StatusWidgetProvider.class);
    int[] ids = mgr.getAppWidgetIds(cn);
    // Returns early when no instance is placed, which skips all stat and cache reads.
    if (ids == null || ids.length == 0) return;
    RemoteViews views = buildViews(context);
    for (int id : ids) {
        mgr.updateAppWidget(id, views);
    }
}
@Override
public final void onEnabled(Context context) {
    PeriodicWorkRequest work = new PeriodicWorkRequest.Builder(StatusWidgetWorker.class, 15, TimeUnit.MINUTES).build();
    WorkManager.getInstance(context).enqueueUniquePeriodicWork("widget_refresh", ExistingPeriodicWorkPolicy.KEEP, work);
    TelemetryHelper.log(context, "widget_added");
}
@Override
public final void onDisabled(Context context) {
    // Cancelling by the shared unique name stops periodic refreshes once the last instance is
    // removed.
    WorkManager.getInstance(context).cancelUniqueWork("widget_refresh");
    TelemetryHelper.log(context, "widget_removed");
}
/** Build the full widget RemoteViews with current system stats, scores, and external scores. */
public static RemoteViews buildViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_status);
        // Battery level
        int batteryLevel = -1;
        // A null receiver for the sticky battery broadcast only returns the last battery intent
        // without subscribing; the result can be null.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0 && scale > 0) {
                // Scaled to a percentage, e.g. level 45 of scale 50 gives 90; missing extras leave
                // -1.
                batteryLevel = Math.round(level * 100f / scale);
            }
        }
        // RAM in use
        int ramPercent = -1;
        android.app.ActivityManager am = (android.app.ActivityManager)
            context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            if (mi.totalMem > 0) {
                // Used memory is total minus available, e.g. 8 GB total with 2 GB available gives
                // 75.
                ramPercent = (int) Math.round((double)(mi.totalMem - mi.availMem) * 100 / mi.totalMem);
            }
        }
        // Storage in use
        int storagePercent = -1;
        try {
            android.os.StatFs stat = new android.os.StatFs(
                Environment.getDataDirectory().getPath());
            long total = stat.getTotalBytes();
            long free = stat.getAvailableBytes();
            // Any failure reading the data partition is swallowed, leaving -1 so the row shows
            // "--".
            if (total > 0) storagePercent = (int) Math.round((double)(total - free) * 100 / total);
        } catch (Exception ignored) {}
        // Set metric values
        setMetricRow(views, R.id.widget_battery_text, R.id.widget_battery_bar, batteryLevel);
        setMetricRow(views, R.id.widget_ram_text, R.id.widget_ram_bar, ramPercent);
        setMetricRow(views, R.id.widget_storage_text, R.id.widget_storage_bar, storagePercent);
        // Scores color-coded text
        setScoreRow(views, R.id.widget_health_text, ScoreCache.getHealth(context), false);
        setScoreRow(views, R.id.widget_trust_text, ScoreCache.getTrust(context), false);
        IpReputationCache rep = IpReputationCache.load(context);
        // The fraud row uses inverted thresholds and gets -1 when the cache holds no result.
        setScoreRow(views, R.id.widget_fraud_text, rep.hasResult() ? rep.fraudScore : -1, true);
        // Tap to open app
        Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent across rebuilds
        // instead of creating new ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_status_root, pendingIntent);
        return views;
    }
/** Update a metric row (text + progress bar) */
public static void setMetricRow(RemoteViews views, int textId, int barId, int percent) {
        // A negative value is the "unavailable" marker from buildViews; the bar is reset to 0 of
        // max 100.
        if (percent < 0) {
            views.setTextViewText(textId, "--");
            views.setProgressBar(barId, 100, 0, false);
        } else {
            views.setTextViewText(textId, percent + "%");
            views.setProgressBar(barId, 100, percent, false);
        }
    }
/** Update a score row: color-coded number text */
public static void setScoreRow(RemoteViews views, int textId, int score, boolean invert) {
        if (score < 0) {
            views.setTextViewText(textId, "--");
            // Missing scores get a fixed neutral color.
            views.setTextColor(textId, 0xFF9AA4B2);
        } else {
            views.setTextViewText(textId, String.valueOf(score));
            int color;
            if (invert) {
                // Inverted: below 25 gets the first color, 25 to 49 the middle, 50 and up the
                // last; e.g. 30 gets the middle color.
                color = score < 25 ? 0xFF4CAF50 : score < 50 ? 0xFFFFC107 : 0xFFF44336;
            } else {
                // Normal: 70 and up gets the first color, 40 to 69 the middle, below 40 the last;
                // e.g. 55 gets the middle color.
                color = score >= 70 ? 0xFF4CAF50 : score >= 40 ? 0xFFFFC107 : 0xFFF44336;
            }
            views.setTextColor(textId, color);
        }
    }
}
