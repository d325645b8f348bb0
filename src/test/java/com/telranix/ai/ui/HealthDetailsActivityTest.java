/*
 * Tests the health details screen opened from the dashboard's health card, whether its analysis
 * comes from an AI endpoint or from the local summary, plus the quota charged for it. setUp clears
 * AndroidViewModelFactory's static instance and installs a MockWebServer dispatcher. That
 * dispatcher serves /v1/messages from a queue of answers, counting each request, and gives every
 * other path an empty 200 with a Date header. Helpers push battery, memory, storage and network
 * readings into Robolectric shadows and write the AI preferences before the dashboard starts.
 * tapHealthCard copies HealthDetailsActivity.pendingAnalysis into lastAnalysis right after the
 * start, so each tap can be checked. One test talks to a Python server script run as a child
 * process; the others use the mock server.
 */
package com.telranix.ai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.telranix.ai.AppLaunch;
import com.telranix.ai.MainActivity;
import com.telranix.ai.R;
import com.telranix.ai.data.DeviceStatus;
import com.telranix.ai.data.HealthScoreEngine;
import com.telranix.ai.data.LocaleHelper;
import com.telranix.ai.data.QuotaManager;
import com.telranix.ai.ui.dashboard.DashboardViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import app.trust.SparklineView;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import markdown.MarkdownRenderer;

/** The dashboard's health card: the AI explanation (or the local summary) and the health breakdown. */
@RunWith(RobolectricTestRunner.class)
public class HealthDetailsActivityTest {

    /**
     * Binary gigabyte, used to size the storage figures in blocks.
     */
    private static final long GB = 1024L * 1024 * 1024;

    private Context ctx;
    /**
     * Started only by the tests that need it; tearDown shuts it down.
     */
    private final MockWebServer mock = new MockWebServer();
    /**
     * Answers are served in the order queued, one per messages request.
     */
    private final Queue<MockResponse> answers = new ConcurrentLinkedQueue<>();
    /**
     * Counts only /v1/messages requests, so the date checks from startup do not count as AI calls.
     */
    private final AtomicInteger asked = new AtomicInteger();
    /**
     * The server script's process, destroyed in tearDown when it was started.
     */
    private Process standIn;
    /** The explanation the dashboard handed to the last screen it opened. */
    private static String lastAnalysis;

    @Before
    public void setUp() {
        ctx = AppLaunch.app();
        // AndroidViewModelFactory keeps the first application it saw in a static; one app per test here.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        // The AI endpoint: messages get the queued answers; the start's HEAD gets the date.
        mock.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Non-message paths, such as the startup date check, get an empty 200 whose Date
                // header is the current time.
                if (!"/v1/messages".equals(request.getPath())) return reply("", 200);
                asked.incrementAndGet();
                MockResponse next = answers.poll();
                // Once the queue is empty, any further messages request gets a 500 instead of an
                // answer.
                return next != null ? next : reply("", 500);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        mock.shutdown();
        if (standIn != null) standIn.destroy();
    }

    /** Battery 80 % at 31.2 °C charging, SoH 92 %, RAM used of 8192 MB, storage 48 of 64 GB. */
    private void feedDevice(long usedRamMb) {
        // Temperature 312 is in tenths of a degree, which the screen shows as 31.2°C. Level 80
        // over scale 100 is 80%.
        ctx.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf((BatteryManager) ctx.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(17, 92);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.totalMem = 8192L * 1024 * 1024;
        // Available memory is the remainder. With usedRamMb 7680 that is 512 MB free of 8192 MB
        // total.
        mi.availMem = (8192L - usedRamMb) * 1024 * 1024;
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        // 64 GB in 4096-byte blocks is 16,777,216 blocks, with 16 GB of them available, so 48 of
        // 64 GB count as used (75%). Both block counts fit in an int.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (64 * GB / 4096), 0, (int) (16 * GB / 4096));
    }

    /**
     * The active network gets INTERNET and VALIDATED capabilities. The offline case later replaces
     * them with an empty set.
     */
    private void online() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** The AI endpoint and key; one refresh only, so the status (and the prompt) stays put. */
    private void settings(String baseUrl, String key, boolean aiOn) {
        // commit writes synchronously, so the values are in place before the dashboard or the
        // screen reads them.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("claude_base_url", baseUrl)
                .putString("claude_api_key", key)
                .putBoolean("ai_enabled", aiOn)
                .putString("refresh_interval", "0")
                .commit();
    }

    private String startStandIn() throws Exception {
        int port;
        // Binding port 0 and then closing the socket yields a free port number to hand to the
        // script.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        standIn = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new File("target/standin-health.log")).start();
        final int p = port;
        // Waits up to 10 s until the script accepts a TCP connection on that port. Its combined
        // output goes to target/standin-health.log.
        assertTrue(AppLaunch.waitFor(() -> {
            try (Socket ignored = new Socket("127.0.0.1", p)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        return "http://127.0.0.1:" + port + "/";
    }

    private static MockResponse reply(String json, int code) {
        // Every reply carries the current UTC time in RFC 1123 form as its Date header.
        return new MockResponse().setResponseCode(code).setBody(json)
                .setHeader("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
    }

    private static DashboardViewModel model(MainActivity activity) {
        // Scoped to the nav host fragment, so repeated calls within one test return the same
        // DashboardViewModel instance.
        return new ViewModelProvider(activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment)).get(DashboardViewModel.class);
    }

    private static MainActivity startWithStatus() {
        MainActivity activity = AppLaunch.start();
        DashboardViewModel vm = model(activity);
        // Waits up to 15 s until both the device status and the health score have been published.
        assertTrue(AppLaunch.waitFor(() -> vm.deviceStatus.getValue() != null && vm.healthScore.getValue() != null, 15000));
        return activity;
    }

    /** Taps the health card and follows the screen it opens. */
    private static HealthDetailsActivity tapHealthCard(MainActivity activity) {
        activity.findViewById(R.id.cardHealthScore).performClick();
        // Waits up to 20 s, because the screen starts only after the analysis has been prepared.
        // peek leaves the intent queued for the get on the next line.
        assertTrue(AppLaunch.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 20000));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HealthDetailsActivity.class.getName(), next.getComponent().getClassName());
        // Read before the next tap can replace it.
        lastAnalysis = HealthDetailsActivity.pendingAnalysis;
        return Robolectric.buildActivity(HealthDetailsActivity.class, next).setup().get();
    }

    private static List<String> shown(HealthDetailsActivity screen) {
        return texts(screen.getWindow().getDecorView(), new ArrayList<>());
    }

    /**
     * Pre-order, so the list follows on-screen layout order, which the tests rely on when they
     * index from a label.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static <T extends View> List<T> views(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    /**
     * Builds the local summary the same way the app does, with the locale-wrapped context, so it
     * can be compared text for text.
     */
    private String localSummary(DeviceStatus status) {
        Context localized = LocaleHelper.wrap(ctx);
        return HealthScoreEngine.generateLocalSummary(localized, HealthScoreEngine.evaluate(localized, status));
    }

    @Test
    public void healthCardAsksTheAiAndShowsTheBreakdownTrendAndExplanation() throws Exception {
        feedDevice(7680);
        online();
        // The key typed with stray spaces still works: the app trims it.
        settings(startStandIn(), "  test-key  ", true);
        // 40 and 10 days of history before today.
        long now = System.currentTimeMillis();
        // Today's day number in local time: the zone offset is added to the epoch milliseconds,
        // then floor-divided by 86,400,000 so times before the epoch still round down. Each
        // history entry is [day, value, timestamp].
        long today = Math.floorDiv(now + TimeZone.getDefault().getOffset(now), 86_400_000L);
        ctx.getSharedPreferences("daily_metric_history", Context.MODE_PRIVATE).edit().putString("health_score",
                "[[" + (today - 40) + ",70," + now + "],[" + (today - 10) + ",75," + now + "]]").commit();

        MainActivity activity = startWithStatus();
        HealthScoreEngine.ScoreResult score = model(activity).healthScore.getValue();
        HealthDetailsActivity screen = tapHealthCard(activity);
        List<String> shown = shown(screen);
        QuotaManager quota = new QuotaManager(ctx);
        // One AI answer used one unit of the daily quota and set the in-app review's
        // pending_positive flag.
        assertEquals(1, quota.getDailyUsageCount());
        assertTrue(ctx.getSharedPreferences("in_app_review", Context.MODE_PRIVATE).getBoolean("pending_positive", false));

        // Hero: score, its verdict, out of 100.
        int s = score.score;
        assertEquals("Health Score", shown.get(0));
        assertEquals(String.valueOf(s), shown.get(1));
        // For example, a score of 72 is "Good" and 59 is "Fair".
        assertEquals(s >= 80 ? "Excellent" : s >= 60 ? "Good" : s >= 40 ? "Fair" : "Needs attention", shown.get(2));
        assertEquals(s + " / 100", shown.get(3));

        // Five component rows, weakest first, with what was measured.
        assertEquals("Breakdown", shown.get(4));
        // Each component row takes four texts starting at index 5, with the badge third. For
        // example, "63/100" parses to 63. The badges must never decrease, so the weakest component
        // comes first.
        int[] badges = new int[5];
        for (int i = 0; i < 5; i++) {
            String badge = shown.get(5 + 4 * i + 2);
            badges[i] = Integer.parseInt(badge.substring(0, badge.indexOf('/')));
            if (i > 0) assertTrue(badges[i - 1] <= badges[i]);
        }
        int memory = shown.indexOf("Memory");
        assertEquals(score.memoryScore + "/100", shown.get(memory + 1));
        assertTrue(shown.get(memory + 2).endsWith("% used · 7680 / 8192 MB"));
        int storage = shown.indexOf("Storage");
        // 48.0 of 64.0 GB is 75% used, matching feedDevice's storage.
        assertEquals("75% used · 48.0 / 64.0 GB", shown.get(storage + 2));
        assertTrue(shown.get(shown.indexOf("Battery") + 2).startsWith("80% · 31.2°C · "));

        // Trends: three days of health score with the 30-day change; one day of battery health.
        int trend = shown.indexOf("Health Score Trend");
        assertEquals(String.valueOf(s), shown.get(trend + 1));
        // The change is measured from 70, the entry 40 days back, not from the 75 ten days back. A
        // score of 82 gives "+12"; 65 gives "-5", because the minus sign comes from the number
        // itself.
        int delta = s - 70;
        assertEquals("Past 30 days: " + (delta > 0 ? "+" : "") + delta, shown.get(trend + 2));
        int battery = shown.indexOf("Battery Health Trend");
        assertEquals(List.of("92%", "Collecting data…", "A trend line appears after a few days of use."),
                shown.subList(battery + 1, battery + 4));
        List<SparklineView> lines = views(screen.getWindow().getDecorView(), SparklineView.class, new ArrayList<>());
        // Only the health score has a sparkline, with three samples: the two stored days plus
        // today. Battery health, with one day of data, shows the collecting text instead.
        assertEquals(1, lines.size());
        assertEquals(3, lines.get(0).samples.size());

        // The stand-in's answer, worked out from the prompt's figures, rendered from Markdown.
        int analysis = shown.indexOf("Analysis");
        String rendered = shown.get(analysis + 1);
        assertTrue(rendered, rendered.contains(s + "/100"));
        assertTrue(rendered.contains("Recommendations"));
        // No literal "##" remains, so the Markdown headings were rendered rather than shown raw.
        assertTrue(!rendered.contains("##"));
    }

    @Test
    public void localSummaryWhenAiIsOffTheKeyIsBlankOrOfflineAndNoQuotaSpent() throws Exception {
        feedDevice(4096);
        mock.start();
        settings(mock.url("/").toString(), "test-key", false);
        online();
        MainActivity activity = startWithStatus();
        DeviceStatus status = model(activity).deviceStatus.getValue();
        String local = localSummary(status);

        // AI switched off in the settings.
        List<String> shown = shown(tapHealthCard(activity));
        // Rendered with the same colour argument, so the expected text matches what the screen
        // displays.
        assertTrue(shown.contains(MarkdownRenderer.render(0xFF7FB0FF, local).toString()));

        // A key of spaces only counts as no key.
        settings(mock.url("/").toString(), "   ", true);
        tapHealthCard(activity);
        // A key of only spaces gives the plain local summary, just as when AI is switched off.
        assertEquals(local, lastAnalysis);

        // Offline: the local summary, marked as such.
        settings(mock.url("/").toString(), "test-key", true);
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        tapHealthCard(activity);
        assertEquals("📡 You are offline, so this is the local analysis.\n\n" + local, lastAnalysis);

        // None of the three taps reached the endpoint or used quota.
        assertEquals(0, asked.get());
        assertEquals(0, new QuotaManager(ctx).getDailyUsageCount());

        // Opened again without the dashboard's handoff (e.g. recreated): it says to re-open.
        HealthDetailsActivity bare = Robolectric.buildActivity(HealthDetailsActivity.class).setup().get();
        // Built without the intent the dashboard sends, the screen shows only this message.
        assertEquals(List.of("Health details unavailable. Re-open from the Dashboard."), shown(bare));
    }

    @Test
    public void quotaIsSpentOnlyOnAnAnswerOrACacheHit() throws Exception {
        feedDevice(2048);
        // The first queued answer is an overload error with status 529; the second is a successful
        // message.
        answers.add(reply("{\"type\":\"error\",\"error\":{\"type\":\"overloaded_error\",\"message\":\"Overloaded\"}}", 529));
        answers.add(reply("{\"id\":\"msg_1\",\"type\":\"message\",\"role\":\"assistant\",\"content\":"
                + "[{\"type\":\"text\",\"text\":\"Battery and memory are fine.\"}],\"stop_reason\":\"end_turn\"}", 200));
        mock.start();
        settings(mock.url("/").toString(), "test-key", true);
        online();
        MainActivity activity = startWithStatus();
        QuotaManager quota = new QuotaManager(ctx);
        String local = localSummary(model(activity).deviceStatus.getValue());

        // An API error: the local summary, free.
        tapHealthCard(activity);
        assertEquals(local, lastAnalysis);
        // An error falls back to the local summary without using quota.
        assertEquals(0, quota.getDailyUsageCount());

        // An answer: shown and paid for.
        tapHealthCard(activity);
        assertEquals("Battery and memory are fine.", lastAnalysis);
        assertEquals(1, quota.getDailyUsageCount());

        // The same question again: answered from the cache, still paid for, no request.
        tapHealthCard(activity);
        assertEquals("Battery and memory are fine.", lastAnalysis);
        assertEquals(2, quota.getDailyUsageCount());
        // The cache hit still used a unit of quota, but made no third request.
        assertEquals(2, asked.get());

        // Premium: the cache hit costs nothing.
        quota.setPremium(true);
        tapHealthCard(activity);
        assertEquals("Battery and memory are fine.", lastAnalysis);
        // With premium set, the cache hit leaves both the usage count and the request count
        // unchanged.
        assertEquals(2, quota.getDailyUsageCount());
        assertEquals(2, asked.get());
    }
}
