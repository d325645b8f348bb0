/*
 * Covers the periodic device check's notifications and the home-screen status widget.
 * DeviceCheckWorker posts a storage alert at 90% or more used, at most once a day, and a weekly
 * report of the cached health and trust scores. It keeps its last-post times in the default shared
 * preferences under notif_last_storage and notif_last_report, and the tests move those times back
 * to make the next post due. Storage use is faked through ShadowStatFs, and posted notifications
 * are read back as "title: text". The widget shows the same ScoreCache values and is redrawn by a
 * charger broadcast and by StatusWidgetWorker.
 */
package com.telranix.ai.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestListenableWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.telranix.ai.AppLaunch;
import com.telranix.ai.MainActivity;
import com.telranix.ai.R;
import com.telranix.ai.data.IpReputationCache;
import com.telranix.ai.data.ScoreCache;
import com.telranix.ai.ui.widget.StatusWidgetProvider;
import com.telranix.ai.ui.widget.StatusWidgetWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

/** The periodic device check's notifications, and the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCheckWorkerTest {

    private final Context app = AppLaunch.app();

    @Before
    public void grant() {
        // Each test starts with notification permission granted; one test revokes it.
        shadowOf((Application) app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** The data partition, with the given share of its 100 blocks in use. */
    private static void storageUsed(int percent) {
        // 100 blocks, with 100 − percent free and available. For example, 95 leaves 5 free, which
        // reads as 95% in use.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 100 - percent, 100 - percent);
    }

    private List<String> posted() {
        List<String> out = new ArrayList<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            out.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
        }
        return out;
    }

    private void check() throws Exception {
        // Runs one pass of the worker and blocks on its future until it finishes.
        TestListenableWorkerBuilder.from(app, DeviceCheckWorker.class).build().startWork().get();
    }

    @Test
    public void periodicCheckPostsStorageAlertAndReportAndTheWidgetShowsTheScores() throws Exception {
        // The fake storage is set before the app starts, so the check that runs at startup already
        // sees 95%.
        storageUsed(95);
        MainActivity activity = AppLaunch.start();
        int health = ScoreCache.getHealth(app), trust = ScoreCache.getTrust(app);
        assertTrue("the dashboard cached its scores", health >= 0 && trust >= 0);

        // the first check ran at the start, before any score was cached: the alert only
        assertEquals(List.of("Storage almost full: 95% of the internal storage is in use."), posted());

        // a week later the next period posts the report with the cached scores, not the alert again
        app.getSystemService(NotificationManager.class).cancelAll();
        // Eight days ago is more than a week, so the report is due at the next period.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("notif_last_report", System.currentTimeMillis() - 8 * 24 * 3600_000L).commit();
        WorkInfo check = WorkManager.getInstance(activity).getWorkInfosForUniqueWork("device_check").get().get(0);
        // Marking the period as met runs the unique "device_check" work that the app enqueued.
        WorkManagerTestInitHelper.getTestDriver(app).setPeriodDelayMet(check.getId());
        // Storage is still 95%, but the alert was posted earlier the same day, so only the report
        // appears.
        assertEquals(List.of("Weekly device report: Health score " + health + ", trust score " + trust + "."), posted());

        // the widget shows the same cached scores; no IP check yet shows "--"; a tap opens the app
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget runs the provider's update, which draws the cached scores.
        int id = widgets.createWidget(StatusWidgetProvider.class, R.layout.widget_status);
        View view = widgets.getViewFor(id);
        assertEquals(String.valueOf(health), ((TextView) view.findViewById(R.id.widget_health_text)).getText().toString());
        assertEquals(String.valueOf(trust), ((TextView) view.findViewById(R.id.widget_trust_text)).getText().toString());
        assertEquals("--", ((TextView) view.findViewById(R.id.widget_fraud_text)).getText().toString());
        assertEquals("95%", ((TextView) view.findViewById(R.id.widget_storage_text)).getText().toString());
        // Showing the widget also leaves the "widget_refresh" work enqueued.
        assertEquals(WorkInfo.State.ENQUEUED,
                WorkManager.getInstance(app).getWorkInfosForUniqueWork("widget_refresh").get().get(0).getState());
        // The click on the widget's root view opens MainActivity.
        view.findViewById(R.id.widget_status_root).performClick();
        Intent open = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void storageAlertAtNinetyPercentAtMostOnceADay() throws Exception {
        // Only health is cached, and the report shows trust as 0.
        ScoreCache.putHealth(app, 80);
        // 89% is below the alert threshold, so only the report is posted.
        storageUsed(89);
        check();
        assertEquals(List.of("Weekly device report: Health score 80, trust score 0."), posted());

        storageUsed(90);
        check();
        // The earlier report is still in the tray and the report is not repeated, so the alert
        // brings the count to two.
        assertEquals(2, posted().size());
        assertTrue(posted().contains("Storage almost full: 90% of the internal storage is in use."));

        // the next run the same day posts nothing new; a day later it alerts again
        app.getSystemService(NotificationManager.class).cancelAll();
        check();
        assertEquals(0, posted().size());
        // 25 hours is more than a day, so the alert may be posted again.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("notif_last_storage", System.currentTimeMillis() - 25 * 3600_000L).commit();
        check();
        assertEquals(List.of("Storage almost full: 90% of the internal storage is in use."), posted());
    }

    @Test
    public void nothingPostedWhenOffUnpermittedOrWithoutScores() throws Exception {
        storageUsed(99);
        // With notifications switched off, not even 99% storage posts anything.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notifications_enabled", false).commit();
        check();
        assertEquals(0, posted().size());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notifications_enabled", true).commit();
        shadowOf((Application) app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        check();
        assertEquals(0, posted().size());

        // no scores cached: the report is skipped, yet not tried again before a week
        storageUsed(50);
        shadowOf((Application) app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        check();
        ScoreCache.putTrust(app, 64);
        // Trust is cached now, but the skipped attempt still counts as this week's report, and 50%
        // storage raises no alert.
        check();
        assertEquals(0, posted().size());
    }

    @Test
    public void widgetRefreshesOnChargerAndFromItsWorker() throws Exception {
        AppLaunch.prepare(true);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(StatusWidgetProvider.class, R.layout.widget_status);
        // "--" is shown while no health score is cached.
        assertEquals("--", ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_health_text)).getText().toString());

        ScoreCache.putHealth(app, 35);
        // A saved IP reputation of 60 becomes the fraud figure on the widget.
        IpReputationCache.save(app, 60, true, "203.0.113.9");
        // A charger broadcast to the provider redraws the widget with the new cache values.
        new StatusWidgetProvider().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        TextView health = widgets.getViewFor(id).findViewById(R.id.widget_health_text);
        assertEquals("35", health.getText().toString());
        // Health 35 and health 75 get different text colours, asserted as ARGB values.
        assertEquals(0xFFF44336, health.getCurrentTextColor());
        assertEquals("60", ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_fraud_text)).getText().toString());

        ScoreCache.putHealth(app, 75);
        // Running the refresh worker directly redraws the widget too.
        TestListenableWorkerBuilder.from(app, StatusWidgetWorker.class).build().startWork().get();
        health = widgets.getViewFor(id).findViewById(R.id.widget_health_text);
        assertEquals("75", health.getText().toString());
        assertEquals(0xFF4CAF50, health.getCurrentTextColor());
    }
}
