/*
 * Checks the Dashboard tab of a Robolectric-started MainActivity against fixed device readings
 * that feedDevice plants through platform shadows. It covers the ring labels and detail lines, the
 * health and trust scores and where they are stored, the cards' screens, the IP and self-test
 * cards, the banner and interstitial, and the rewarded-ad path once the daily quota is spent.
 * Scores are read from the fragment's DashboardViewModel, fetched with ViewModelProvider on that
 * fragment so the test sees the instance the views observe. The first test serves the AI from a
 * MockWebServer on /v1/messages and then inspects the recorded request. Quota and AI settings go
 * into default preferences with commit before the activity starts.
 */
package com.telranix.ai.ui.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.telranix.ai.AppLaunch;
import com.telranix.ai.MainActivity;
import com.telranix.ai.R;
import com.telranix.ai.data.DailyMetricHistory;
import com.telranix.ai.data.DeviceStatus;
import com.telranix.ai.data.IpReputationCache;
import com.telranix.ai.data.MetricSample;
import com.telranix.ai.data.QuotaManager;
import com.telranix.ai.data.ScoreCache;
import com.telranix.ai.data.TrustScoreEngine;
import com.telranix.ai.report.CertificateActivity;
import com.telranix.ai.selftest.SelfTestActivity;
import com.telranix.ai.ui.HealthDetailsActivity;
import com.telranix.ai.ui.IpReputationActivity;
import com.telranix.ai.ui.TrustDetailsActivity;
import com.telranix.ai.ui.widget.StatusWidgetProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import app.selftest.ui.HardwareTest;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import store.SelfTestStore;

/** The Dashboard tab, started from MainActivity: readings, score cards, the cards' screens, ads and quota. */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    private static final String AI_TEXT = "Memory is nearly full; close a few apps.";
    /**
     * Bytes in a gibibyte, used for the storage figures handed to ShadowStatFs.
     */
    private static final long GB = 1024L * 1024 * 1024;

    /**
     * The application context the app also uses, so broadcasts, shadows and preferences set
     * through it are what the app reads.
     */
    private final Context ctx = AppLaunch.app();
    /**
     * Started only by the first test.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // Snackbars time out, so that the next test's snackbar isn't queued behind this one's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        server.shutdown();
    }

    /** Battery 80 % charging at 4012 mV and 850 mA, RAM 7680 of 8192 MB, storage 48 of 64 GB; SoH -1 = none. */
    private void feedDevice(int stateOfHealth) {
        // A sticky broadcast is returned at once to a later registration for battery changes.
        // Level 80 of scale 100 gives 80%, and the temperature is in tenths of a degree, 31.2 °C.
        ctx.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 4012)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        BatteryManager bm = (BatteryManager) ctx.getSystemService(Context.BATTERY_SERVICE);
        // CURRENT_NOW is in microamperes, so 850000 shows as 850 mA; with 4012 mV that gives the
        // 3410 mW status (4.012 V × 0.85 A).
        shadowOf(bm).setLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, 850_000L);
        // Only a positive state of health is set. With -1 the property keeps its default, the case
        // the second test treats as no state of health.
        if (stateOfHealth > 0) shadowOf(bm).setIntProperty(17, stateOfHealth);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // 8192 MB total with 512 MB available is 7680 MB used, 93.75 %, which the ring labels 93%.
        mi.totalMem = 8192L * 1024 * 1024;
        mi.availMem = 512L * 1024 * 1024;
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        // Counts of 4096-byte blocks: 64 GB total and 16 GB available give 48 GB used, 75%.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (64 * GB / 4096), 0, (int) (16 * GB / 4096));
    }

    private static DashboardFragment dashboard(MainActivity activity) {
        // The cast holds only while the dashboard is the host's current fragment.
        return (DashboardFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    private static DashboardViewModel model(MainActivity activity) {
        // Keyed to the fragment, this returns the view model the fragment already holds rather
        // than a new one.
        return new ViewModelProvider(dashboard(activity)).get(DashboardViewModel.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text and action views of the snackbar shown last. */
    private static View[] snackbar(MainActivity activity) {
        // Settles first so that a snackbar posted by the last tap is attached before the search.
        AppLaunch.settle();
        View[] found = new View[2];
        // Breadth-first walk over the whole window. A later match overwrites an earlier one, and a
        // slot stays null if no such view exists.
        java.util.ArrayDeque<View> queue = new java.util.ArrayDeque<>();
        queue.add(activity.getWindow().getDecorView());
        while (!queue.isEmpty()) {
            View v = queue.poll();
            if (v.getId() == com.google.android.material.R.id.snackbar_text) found[0] = v;
            if (v.getId() == com.google.android.material.R.id.snackbar_action) found[1] = v;
            if (v instanceof android.view.ViewGroup) {
                android.view.ViewGroup g = (android.view.ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) queue.add(g.getChildAt(i));
            }
        }
        return found;
    }

    private static int last(List<MetricSample> samples) {
        // Value of the newest sample; the list must not be empty.
        return samples.get(samples.size() - 1).value;
    }

    private MainActivity startWithScores() {
        MainActivity activity = AppLaunch.start();
        DashboardViewModel vm = model(activity);
        // Waits up to 15 s for the first trust score, then settles so the views show it.
        assertTrue(AppLaunch.waitFor(() -> vm.trustScore.getValue() != null, 15000));
        AppLaunch.settle();
        return activity;
    }

    @Test
    public void readingsAndScoresThenQuotaOutWatchAdGrantsBonusAndOpensTheAnalysis() throws Exception {
        // State of health 92 is recorded below as today's battery sample.
        feedDevice(92);
        AppLaunch.prepare(true); // the placed widget schedules its refresh work
        // A placed widget, so the score update also reaches its views.
        int widgetId = shadowOf(AppWidgetManager.getInstance(ctx))
                .createWidget(StatusWidgetProvider.class, R.layout.widget_status);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any other path gets an empty 200 answer.
                if (!"/v1/messages".equals(request.getPath())) return new MockResponse();
                // The Date header carries the current UTC time in RFC 1123 form, the format HTTP
                // Date headers use.
                return new MockResponse()
                        .setHeader("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)))
                        .setBody("{\"id\":\"msg_1\",\"type\":\"message\",\"role\":\"assistant\",\"content\":"
                                + "[{\"type\":\"text\",\"text\":\"" + AI_TEXT + "\"}],\"stop_reason\":\"end_turn\"}");
            }
        });
        server.start();
        // A key, a refresh of once (interval 0) and today's five free analyses already used.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("claude_base_url", server.url("/").toString())
                .putString("claude_api_key", "test-key")
                .putString("refresh_interval", "0")
                .putLong("quota_server_day", System.currentTimeMillis() / 86_400_000L)
                .putInt("daily_quota_used", 5)
                .commit();
        // INTERNET plus VALIDATED make the active network count as online.
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        MainActivity activity = startWithScores();
        DashboardViewModel vm = model(activity);
        View root = dashboard(activity).requireView();

        // Labels follow from feedDevice: memory 93%, battery 80%, storage 75%.
        assertEquals("93%", ((RingGaugeView) root.findViewById(R.id.ringMemory)).label);
        assertEquals("7680MB / 8192MB", text(root, R.id.tvMemoryDetail));
        assertEquals("80%", ((RingGaugeView) root.findViewById(R.id.ringBattery)).label);
        assertTrue(text(root, R.id.tvBatteryTemp).endsWith("°C | 4012mV | 850mA (Charging)"));
        assertEquals("Charging | 3410 mW", text(root, R.id.tvBatteryStatus));
        assertEquals("75%", ((RingGaugeView) root.findViewById(R.id.ringStorage)).label);
        assertEquals("48.0GB / 64.0GB (16.0GB free)", text(root, R.id.tvStorageDetail));
        // Only the form of the CPU line is checked, since the core count depends on the machine
        // running the test.
        assertTrue(text(root, R.id.tvCpuDetail).matches("App process \\| \\d+ cores available"));
        // Traffic varies, so only the unit is checked.
        assertTrue(text(root, R.id.tvNetDown).endsWith("B/s"));

        // Memory scores 0; on a tie the first dimension (memory) is named.
        int health = vm.healthScore.getValue().score;
        // The circular gauge shows the view model's health score.
        assertEquals(health, ((CircularScoreView) root.findViewById(R.id.circularScore)).score);
        assertEquals("Memory needs attention now.", text(root, R.id.tvHealthSummary));
        TrustScoreEngine.Result trust = vm.trustScore.getValue();
        assertEquals(String.valueOf(trust.score), text(root, R.id.tvTrustScoreValue));
        // The card shows verdict(false).
        assertEquals(trust.verdict(false), text(root, R.id.tvTrustVerdict));
        // Both scores are also stored in ScoreCache.
        assertEquals(health, ScoreCache.getHealth(ctx));
        assertEquals(trust.score, ScoreCache.getTrust(ctx));
        // Waits up to 5 s for the battery history to get its first sample.
        assertTrue(AppLaunch.waitFor(() -> !DailyMetricHistory.BATTERY_SOH.samples(ctx).isEmpty(), 5000));
        assertEquals(92, last(DailyMetricHistory.BATTERY_SOH.samples(ctx)));
        assertEquals(health, last(DailyMetricHistory.HEALTH_SCORE.samples(ctx)));
        View widget = shadowOf(AppWidgetManager.getInstance(ctx)).getViewFor(widgetId);
        // The placed widget shows the same health number.
        assertEquals(String.valueOf(health), text(widget, R.id.widget_health_text));

        // Quota out: the tap offers an ad instead of the analysis.
        root.findViewById(R.id.cardHealthScore).performClick();
        View[] bar = snackbar(activity);
        // Nothing has been opened yet: the tap only offered the ad.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(ctx.getString(R.string.quota_use_ad), ((TextView) bar[0]).getText().toString());
        assertEquals(ctx.getString(R.string.quota_watch_ad), ((TextView) bar[1]).getText().toString());
        // The watch-ad action plays the rewarded ad. Its reward funds the analysis, which then
        // opens the details screen.
        bar[1].performClick();

        assertTrue(AppLaunch.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 15000));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HealthDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AI_TEXT, HealthDetailsActivity.pendingAnalysis);
        // One reward gives bonus 1 and usage 6, the five free analyses plus the bonus one, leaving
        // 0.
        assertEquals(1, activity.consentLoader.rewardCount);
        QuotaManager quota = new QuotaManager(ctx);
        assertEquals(1, quota.getBonusQuota());
        assertEquals(6, quota.getDailyUsageCount());
        assertEquals(0, quota.getRemainingQuota());
        RecordedRequest ask;
        // takeRequest blocks until a request arrives; requests to other paths are skipped until
        // the AI request is found.
        do {
            ask = server.takeRequest();
        } while (!"/v1/messages".equals(ask.getPath()));
        assertEquals("test-key", ask.getHeader("x-api-key"));
        // The prompt carries the health score as "the score is N/100".
        assertTrue(ask.getBody().readUtf8().contains("the score is " + health + "/100"));
        // Building the details screen from the sent intent shows that it starts with the pending
        // analysis.
        Robolectric.buildActivity(HealthDetailsActivity.class, next).setup();
    }

    @Test
    public void refreshesWhileResumedStopsOnPauseAndSkipsAnUnknownBatteryHealth() throws Exception {
        // -1 leaves the state of health unset.
        feedDevice(-1);
        AppLaunch.prepare(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        DashboardViewModel vm = model(controller.get());
        assertTrue(AppLaunch.waitFor(() -> vm.trustScore.getValue() != null, 15000));

        DeviceStatus first = vm.deviceStatus.getValue();
        // A new DeviceStatus object, different from the first, shows that the periodic refresh
        // ran.
        assertTrue("refreshed every 2 s", AppLaunch.waitFor(() -> vm.deviceStatus.getValue() != first, 15000));
        // Only the first, full refresh records today's health score; -1 (no state of health) is not recorded.
        assertEquals(1, DailyMetricHistory.HEALTH_SCORE.samples(ctx).size());
        assertTrue(DailyMetricHistory.BATTERY_SOH.samples(ctx).isEmpty());

        // Once paused, ten looper seconds pass and the very same object is still held, so the
        // refresh has stopped.
        controller.pause();
        AppLaunch.settle();
        DeviceStatus paused = vm.deviceStatus.getValue();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AppLaunch.settle();
        assertSame(paused, vm.deviceStatus.getValue());

        // Resuming restarts the refresh.
        controller.resume();
        assertTrue(AppLaunch.waitFor(() -> vm.deviceStatus.getValue() != paused, 15000));
    }

    @Test
    public void cardsOpenTheirScreens() {
        feedDevice(-1);
        MainActivity activity = startWithScores();
        DashboardViewModel vm = model(activity);
        View root = dashboard(activity).requireView();

        // No AI key: the health card opens the local summary and uses no quota.
        root.findViewById(R.id.cardHealthScore).performClick();
        AppLaunch.settle();
        // The local summary is handed over through a static field that is set before the screen
        // starts.
        assertNotNull(HealthDetailsActivity.pendingAnalysis);
        assertEquals(0, new QuotaManager(ctx).getDailyUsageCount());
        Intent health = shadowOf(activity).getNextStartedActivity();
        assertEquals(HealthDetailsActivity.class.getName(), health.getComponent().getClassName());
        Robolectric.buildActivity(HealthDetailsActivity.class, health).setup();

        root.findViewById(R.id.cardTrustScore).performClick();
        // The trust card hands over the view model's own result object, not a copy.
        assertSame(vm.trustScore.getValue(), TrustDetailsActivity.pendingResult);

        int[] cards = {R.id.cardTrustScore, R.id.cardIpReputation, R.id.cardSelfTest, R.id.cardCertificate};
        Class<?>[] screens = {TrustDetailsActivity.class, IpReputationActivity.class, SelfTestActivity.class,
                CertificateActivity.class};
        for (int i = 0; i < cards.length; i++) {
            // The trust card was already tapped above, so the first pass reads the intent that tap
            // queued instead of tapping again.
            if (i > 0) root.findViewById(cards[i]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<android.app.Activity> screen = (Class<android.app.Activity>) screens[i];
            // Each screen must build through setup with the intent it was sent.
            assertNotNull(Robolectric.buildActivity(screen, next).setup().get());
            AppLaunch.settle();
        }
    }

    @Test
    public void ipAndSelfTestCardsReloadOnResume() {
        AppLaunch.prepare(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppLaunch.settle();
        View root = dashboard(controller.get()).requireView();
        // With no saved results both cards show "--" and their empty-state strings.
        assertEquals("--", text(root, R.id.tvIpScoreValue));
        assertEquals(ctx.getString(R.string.dashboard_ip_no_result), text(root, R.id.tvIpVerdict));
        assertEquals("--", text(root, R.id.tvSelfTestValue));
        assertEquals(ctx.getString(R.string.dashboard_selftest_not_run), text(root, R.id.tvSelfTestVerdict));

        // Results saved by the screens opened from here; a skipped test is not counted as run.
        IpReputationCache.save(ctx, 60, false, "203.0.113.7");
        // Results for the first three tests. One counts as passed, one as failed and one is not
        // counted, giving 1 of all tests and "1 ✓  1 ✕".
        HardwareTest[] tests = HardwareTest.values();
        SelfTestStore.saveResult(ctx, tests[0], 1);
        SelfTestStore.saveResult(ctx, tests[1], 2);
        SelfTestStore.saveResult(ctx, tests[2], 3);
        // A pause and a resume make both cards read their stores again.
        controller.pause().resume();
        assertEquals("60", text(root, R.id.tvIpScoreValue));
        // A score of 60 falls in the medium band, from 50 up to 84.
        assertEquals("Medium risk  ·  203.0.113.7", text(root, R.id.tvIpVerdict));
        assertTrue(text(root, R.id.tvIpHint).endsWith(" · Tap to check again"));
        assertEquals("1/" + tests.length, text(root, R.id.tvSelfTestValue));
        assertEquals("Last run: 1 ✓  1 ✕", text(root, R.id.tvSelfTestVerdict));

        // A flagged IP is high risk whatever its score; the bands start at 85, 50 and 25.
        int[] scores = {10, 85, 25, 24};
        boolean[] flagged = {true, false, false, false};
        String[] verdicts = {"High risk", "High risk", "Low risk", "Clean"};
        // 10 flagged gives High; unflagged, 85 gives High, 25 gives Low and 24 gives Clean.
        for (int i = 0; i < scores.length; i++) {
            IpReputationCache.save(ctx, scores[i], flagged[i], "203.0.113.7");
            controller.pause().resume();
            assertEquals(verdicts[i] + "  ·  203.0.113.7", text(root, R.id.tvIpVerdict));
        }
    }

    @Test
    public void adsStartAfterConsentAndTheBannerIsForNonPremiumOnly() {
        MainActivity activity = AppLaunch.start();
        app.consent.AdManager ads = activity.consentLoader;
        View banner = dashboard(activity).requireView().findViewById(R.id.adView);
        // The banner is shown before premium is set.
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner waited for MobileAds init and then loaded: it takes the banner's height.
        banner.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(banner.getMeasuredHeight() > 0);
        // The interstitial is loaded once consent allows ads.
        assertNotNull(ads.interstitialAd);
        assertTrue(ads.isReady());

        // Premium is set after start. Switching tabs away and back rebuilds the dashboard view,
        // which then hides the banner.
        new QuotaManager(ctx).setPremium(true);
        activity.binding.bottomNav.setSelectedItemId(R.id.nav_settings);
        activity.binding.bottomNav.setSelectedItemId(R.id.nav_dashboard);
        AppLaunch.settle();
        assertEquals(View.GONE, dashboard(activity).requireView().findViewById(R.id.adView).getVisibility());
        assertTrue(ads.isAdFree());
    }

    @Test
    public void watchAdOffersNoAdAtTheBonusCapAndReloadsWhenNoneIsReady() {
        // 20 analyses used and 15 bonuses earned today: the bonus cap is reached.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("claude_api_key", "test-key")
                .putLong("quota_server_day", System.currentTimeMillis() / 86_400_000L)
                .putInt("daily_quota_used", 20)
                .putInt("quota_bonus", 15)
                .commit();
        MainActivity activity = AppLaunch.start();
        View root = dashboard(activity).requireView();

        root.findViewById(R.id.cardHealthScore).performClick();
        // Index 1 is the watch-ad action. At the cap it shows the max message instead of an ad,
        // and no reward is counted.
        snackbar(activity)[1].performClick();
        assertEquals(ctx.getString(R.string.ai_bonus_max, 15), ((TextView) snackbar(activity)[0]).getText().toString());
        assertEquals(0, activity.consentLoader.rewardCount);

        // Below the cap but with no ad loaded yet: "not ready", a new load, and no reward.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("quota_bonus", 3).commit();
        // Drops the loaded rewarded ad so the next tap finds none ready.
        activity.consentLoader.loadedAd = null;
        root.findViewById(R.id.cardHealthScore).performClick();
        snackbar(activity)[1].performClick();
        // The not-ready notice is a toast, not a snackbar.
        assertEquals(ctx.getString(R.string.ad_not_ready), ShadowToast.getTextOfLatestToast());
        AppLaunch.settle();
        // After settling a new ad has loaded, but no reward was paid, so the bonus stays at 3.
        assertTrue(activity.consentLoader.isReady());
        assertEquals(0, activity.consentLoader.rewardCount);
        assertEquals(3, new QuotaManager(ctx).getBonusQuota());
    }
}
