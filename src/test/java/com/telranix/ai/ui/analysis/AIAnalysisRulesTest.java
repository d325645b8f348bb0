/*
 * Drives the AI tab of a Robolectric-started MainActivity and checks its rules: the daily quota
 * and the rewarded-ad bonus with its cap of fifteen, the premium bypass, the interstitial gate,
 * how API and network errors are shown, and the local answers when no AI is set up. Tests that
 * need the AI point its base URL at a MockWebServer. Its dispatcher answers each POST from the
 * answers queue and counts it in asked, so a test can assert how many requests really went out.
 * Pages are reached through open, which starts the activity once and then only switches tabs.
 * Quota state is set through QuotaManager on the same default preferences the app reads.
 */
package com.telranix.ai.ui.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.tabs.TabLayout;
import com.telranix.ai.AppLaunch;
import com.telranix.ai.MainActivity;
import com.telranix.ai.R;
import com.telranix.ai.data.QuotaManager;
import com.telranix.ai.ui.settings.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import app.consent.AdManager;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The AI tab's rules: quota and the rewarded ad, the interstitial gate, API errors, local answers. */
@RunWith(RobolectricTestRunner.class)
public class AIAnalysisRulesTest {

    /**
     * The app's default preferences; the AI settings written here are what the tab reads when a
     * button is tapped.
     */
    private SharedPreferences prefs;
    /**
     * Works on the same stored counters as the app, so consuming or adding quota here changes what
     * the tab shows on its next refresh.
     */
    private QuotaManager quota;
    private final MockWebServer server = new MockWebServer();
    /** The answers to the AI requests (POSTs), in order; the start's server-clock HEAD gets a 404. */
    private final Queue<MockResponse> answers = new ConcurrentLinkedQueue<>();
    /**
     * Counts only the POSTs the dispatcher answered. A request that fails before reaching the
     * server, or an answer made locally, leaves it unchanged.
     */
    private final AtomicInteger asked = new AtomicInteger();
    /**
     * Null until the first open, which starts the app once per test; later calls reuse it.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(AppLaunch.app());
        quota = new QuotaManager(AppLaunch.app());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** The AI at the mock server, online; AiCache is process-wide, so each test asks in its own language. */
    private void aiAtServer(String language) throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any other method gets a 404 without touching the queue or the counter.
                if (!"POST".equals(request.getMethod())) return new MockResponse().setResponseCode(404);
                asked.incrementAndGet();
                // Each POST takes the next queued answer, so a test must queue one before each
                // request it expects; Queue.remove throws on an empty queue.
                return answers.remove();
            }
        });
        server.start();
        // Marks the device online so the tab takes the network path, not the offline note checked
        // at the end of the API error test.
        AIAnalysisJobTest.online();
        // commit, not apply, so the URL, key and language are stored before the tab reads them.
        prefs.edit().putString("claude_base_url", server.url("/").toString())
                .putString("claude_api_key", "test-key").putString("language", language).commit();
    }

    /**
     * The text is pasted into the JSON unescaped, so it must hold no double quotes or backslashes;
     * markdown such as ** is passed through for the app to render.
     */
    private static MockResponse answer(String text) {
        return new MockResponse().setBody("{\"type\":\"message\",\"role\":\"assistant\","
                + "\"content\":[{\"type\":\"text\",\"text\":\"" + text + "\"}]}");
    }

    /** Starts the app, opens the AI tab and the page at this position. */
    private View open(int position) {
        if (activity == null) {
            activity = AppLaunch.start();
            // Selecting the bottom-nav item swaps in the fragment that holds the tabs; settle lets
            // that transaction and its layout finish.
            activity.binding.bottomNav.setSelectedItemId(R.id.nav_ai_analysis);
            AppLaunch.settle();
        }
        Fragment ai = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        ((TabLayout) ai.getView().findViewById(R.id.tabLayout)).getTabAt(position).view.performClick();
        AppLaunch.settle();
        // Pages are found by the "f" plus position tag that FragmentStateAdapter gives its
        // fragments, so a page is found only once the pager has created it.
        return ai.getChildFragmentManager().findFragmentByTag("f" + position).getView();
    }

    private String quotaLine() {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        ViewGroup column = (ViewGroup) tabs.getParent();
        // The quota line is the TextView placed directly before the TabLayout in the same parent;
        // moving it in the layout breaks this lookup.
        return ((TextView) column.getChildAt(column.indexOfChild(tabs) - 1)).getText().toString();
    }

    private String snackbar() {
        // Reads the snackbar now attached to the window; with none shown the lookup returns null
        // and the call fails.
        return ((TextView) activity.getWindow().getDecorView().findViewById(R.id.snackbar_text)).getText().toString();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Child i of the chat column is one bubble. In the chat test questions and answers alternate,
     * so odd indexes are answers.
     */
    private static String bubble(ViewGroup chat, int i) {
        return ((TextView) chat.getChildAt(i).findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void usedUpQuotaOffersTheRewardedAdForOneMoreAnswerUpToFifteenAndPremiumAsksAnyway() throws Exception {
        aiAtServer("fr");
        // Five consumptions use up the five free analyses, giving the "0/5 (used up)" line.
        for (int i = 0; i < 5; i++) quota.consumeQuota();
        View perf = open(0);
        assertEquals("\u23f1\ufe0f Quota: 0/5 (used up)", quotaLine());

        // With nothing left the tap only offers the ad; asked staying 0 shows that no request was
        // made.
        perf.findViewById(R.id.btnAnalyze).performClick();
        AppLaunch.settle();
        assertEquals(activity.getString(R.string.quota_use_ad), snackbar());
        assertEquals(0, asked.get());

        answers.add(answer("**One more** answer."));
        // The snackbar action plays the rewarded ad. Its reward grants one bonus and runs the
        // analysis, which spends it, so the bonus count reads 1 while the line still says used up.
        activity.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        // Waits up to 10000 ms for the served answer; the ** markers are gone, leaving "One more
        // answer.".
        assertTrue(AppLaunch.waitFor(() -> text(perf, R.id.tvAnalysisResult).startsWith("One more answer."), 10000));
        assertEquals(1, quota.getBonusQuota());
        assertEquals("\u23f1\ufe0f Quota: 0/5 (used up)", quotaLine());

        // the battery page's ad tells how many rewards are left; the shown answer gets the quota footer
        View battery = open(1);
        battery.findViewById(R.id.btnBatteryAnalyze).performClick();
        AppLaunch.settle();
        assertEquals(activity.getString(R.string.quota_use_ad), snackbar());
        activity.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        AppLaunch.settle();
        // Two rewards earned against the cap of fifteen leave 13. This reward is not spent on an
        // answer, so the line shows 1/5.
        assertEquals("Earned a bonus analysis! 13 reward(s) remaining today.", snackbar());
        assertEquals("\u23f1\ufe0f Quota: 1/5", quotaLine());
        // The answer already shown on the performance page is rewritten with the new quota under a
        // separator line.
        assertEquals("One more answer.\n\n\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n"
                + "Quota: 1/5", text(perf, R.id.tvAnalysisResult));
        // the footer keeps the answer's styling
        assertEquals(1, ((Spanned) ((TextView) perf.findViewById(R.id.tvAnalysisResult)).getText())
                .getSpans(0, 8, StyleSpan.class).length);

        // fifteen bonus answers earned and spent: no more ads today
        quota.addBonusQuota(13);
        // The 13 added plus the one left from the battery reward are 14 bonuses, all spent here.
        // getBonusQuota counts bonuses earned, so it reads 15 while none are left.
        for (int i = 0; i < 14; i++) quota.consumeQuota();
        open(0);
        perf.findViewById(R.id.btnAnalyze).performClick();
        AppLaunch.settle();
        // At the cap the action shows ai_bonus_max with 15 instead of an ad. asked still at 1
        // shows that neither this tap nor the battery reward sent a request.
        activity.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        AppLaunch.settle();
        assertEquals(activity.getString(R.string.ai_bonus_max, 15), snackbar());
        assertEquals(15, quota.getBonusQuota());
        assertEquals(1, asked.get());

        // premium (set only here, in test code) asks with the quota used up
        quota.setPremium(true);
        // Premium skips the quota check, so this tap reaches the server although nothing is left,
        // and the line switches to Unlimited.
        answers.add(answer("Premium answer."));
        perf.findViewById(R.id.btnAnalyze).performClick();
        assertTrue(AppLaunch.waitFor(() -> text(perf, R.id.tvAnalysisResult).startsWith("Premium answer."), 10000));
        assertEquals("\u23f1\ufe0f Quota: Unlimited (Premium)", quotaLine());
        assertEquals(2, asked.get());
    }

    @Test
    public void aRewardThatArrivesAfterThePageIsGoneStillGrantsTheBonus() throws Exception {
        aiAtServer("es");
        for (int i = 0; i < 5; i++) quota.consumeQuota();
        // The Analyze button ids of page 0 and page 1, in tab order.
        int[] analyze = {R.id.btnAnalyze, R.id.btnBatteryAnalyze};
        for (int page = 0; page < 2; page++) {
            open(page).findViewById(analyze[page]).performClick();
            AppLaunch.settle();
            // Starts the ad; its reward is delivered on a later settle, after the AI tab has been
            // replaced.
            activity.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
            // the ad is full screen: the tab is left before it reports the reward
            activity.binding.bottomNav.setSelectedItemId(R.id.nav_settings);
            // Runs the navigation's transaction now, so the AI fragment and its pages are gone
            // before settle delivers the reward.
            activity.getSupportFragmentManager().executePendingTransactions();
            AppLaunch.settle();
            // The bonus grows by one per pass, 1 then 2, so each reward was kept although its page
            // had been destroyed.
            assertEquals(page + 1, quota.getBonusQuota());
            quota.consumeQuota(); // the bonus is spent, so the next page asks for an ad again
            // Coming back recreates the AI tab; open on the next pass looks the fragment up again
            // and finds the new page.
            activity.binding.bottomNav.setSelectedItemId(R.id.nav_ai_analysis);
            AppLaunch.settle();
        }
    }

    @Test
    public void interstitialSkipsTheFirstSuccessThenWaitsTwoMinutesAndNeverWhenAdFree() {
        View perf = open(0); // no API key: each Analyze is a local success at once
        // The activity's AdManager exposes its counters and last-show time as fields that are read
        // and changed directly here.
        AdManager ads = activity.consentLoader;
        // Expected analysis count and interstitials shown after each tap. The first success shows
        // none, the second shows one, and the third falls inside the two-minute wait.
        int[][] countAndShown = {{1, 0}, {2, 1}, {3, 1}};
        for (int[] expected : countAndShown) {
            perf.findViewById(R.id.btnAnalyze).performClick();
            // Advancing the main looper three seconds lets any delayed ad step run before the
            // counters are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(expected[0], ads.analysisCount);
            assertEquals(expected[1], ads.interstitialShownCount);
        }
        ads.lastInterstitialTime -= 120_000; // as if two minutes had passed (the app reads the wall clock)
        // With the wait passed, the fourth success shows the second interstitial.
        perf.findViewById(R.id.btnAnalyze).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, ads.interstitialShownCount);

        // Premium makes the app ad-free: the fifth tap leaves analysisCount at 4 and shows
        // nothing, although the wait has passed again.
        quota.setPremium(true);
        ads.lastInterstitialTime -= 120_000;
        perf.findViewById(R.id.btnAnalyze).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(4, ads.analysisCount);
        assertEquals(2, ads.interstitialShownCount);
    }

    @Test
    public void anApiErrorIsShownAsTheCodeFormatsItAboveTheLocalAnalysisAndSpendsNothing() throws Exception {
        aiAtServer("de");
        // A 429 carrying the API's error JSON; the shown header takes the error's type and its
        // message.
        answers.add(new MockResponse().setResponseCode(429).setBody("{\"type\":\"error\",\"error\":"
                + "{\"type\":\"rate_limit_error\",\"message\":\"Too many requests\"}}"));
        View perf = open(0);
        perf.findViewById(R.id.btnAnalyze).performClick();
        assertTrue(AppLaunch.waitFor(() -> text(perf, R.id.tvAnalysisResult).startsWith("[API Error"), 10000));
        // The error block sits above a rule line and the local analysis, which starts with its
        // health score.
        assertTrue(text(perf, R.id.tvAnalysisResult).startsWith("[API Error \u2014 rate_limit_error]\n"
                + "Too many requests\n\n\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\n\n"
                + "Overall health score: "));

        // a body that isn't the API's error, then no server at all
        answers.add(new MockResponse().setResponseCode(502).setBody("Bad gateway"));
        View battery = open(1);
        battery.findViewById(R.id.btnBatteryAnalyze).performClick();
        assertTrue(AppLaunch.waitFor(() -> text(battery, R.id.tvBatteryResult).startsWith("[API Error"), 10000));
        // A body that isn't the error JSON gives http_ plus the status code as the type, and the
        // raw body as the message.
        assertTrue(text(battery, R.id.tvBatteryResult).startsWith("[API Error \u2014 http_502]\nBad gateway\n"));
        // With the server stopped the request cannot connect, so a network error naming the
        // exception class is shown.
        server.shutdown();
        battery.findViewById(R.id.btnBatteryAnalyze).performClick();
        assertTrue(AppLaunch.waitFor(() -> text(battery, R.id.tvBatteryResult).startsWith("[Network Error"), 10000));
        assertTrue(text(battery, R.id.tvBatteryResult).startsWith("[Network Error: ConnectException: "));
        // Only the 429 and the 502 reached the server, and none of the three failures spent quota,
        // so the line still reads 5/5.
        assertEquals(2, asked.get());
        assertEquals("\u23f1\ufe0f Quota: 5/5", quotaLine());

        // offline: the local analysis with a note, no request
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // Capabilities without INTERNET make the app treat the device as offline.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        battery.findViewById(R.id.btnBatteryAnalyze).performClick();
        AppLaunch.settle();
        // The offline note comes first, then the local battery text. No battery broadcast is sent
        // in this test, so the level reads 0%.
        assertTrue(text(battery, R.id.tvBatteryResult).startsWith(
                "\ud83d\udce1 " + activity.getString(R.string.msg_no_network) + "\n\nBattery: 0% ("));
    }

    @Test
    public void withoutAiTheAnswersAreLocalAndAiOffLeadsToSettings() {
        View perf = open(0); // no API key
        perf.findViewById(R.id.btnAnalyze).performClick();
        // Without a key the result is filled during the click itself, with no settle needed.
        assertTrue(text(perf, R.id.tvAnalysisResult).startsWith("Overall health score: "));
        View battery = open(1);
        battery.findViewById(R.id.btnBatteryAnalyze).performClick();
        assertTrue(text(battery, R.id.tvBatteryResult).contains("\n\u2022 Low battery: charge soon"));

        // keyword answers: the first topic that matches wins; a question over 1000 characters is cut
        View qa = open(2);
        ViewGroup chat = qa.findViewById(R.id.layoutChat);
        TextView input = qa.findViewById(R.id.etQuestion);
        // The third question is 1206 characters long, over the 1000 limit.
        String[] questions = {"My battery is hot", "Is my storage full?", "hello " + "x".repeat(1200)};
        for (String q : questions) {
            input.setText(q);
            qa.findViewById(R.id.btnSend).performClick();
            AppLaunch.settle();
        }
        // Each send adds a question bubble and an answer bubble: three sends, six children.
        assertEquals(6, chat.getChildCount());
        assertTrue(bubble(chat, 1), bubble(chat, 1).endsWith(activity.getString(R.string.temp_normal)));
        assertTrue(bubble(chat, 3), bubble(chat, 3).endsWith(activity.getString(R.string.storage_ok)));
        // Bubble 4 is the third question, cut to exactly 1000 characters.
        assertEquals(1000, bubble(chat, 4).length());
        // A question that matches no topic gets the fallback hint.
        assertTrue(bubble(chat, 5).endsWith("Ask about heat, speed, battery, storage or memory for more."));

        // AI switched off: the question stays, and the snackbar leads to the Settings tab
        prefs.edit().putBoolean("ai_enabled", false).commit();
        input.setText("Why is my phone slow?");
        qa.findViewById(R.id.btnSend).performClick();
        AppLaunch.settle();
        assertEquals(activity.getString(R.string.ai_disabled_hint), snackbar());
        // Nothing was added and the input keeps its text, so the user can send again once AI is
        // on.
        assertEquals(6, chat.getChildCount());
        assertEquals("Why is my phone slow?", input.getText().toString());
        // The snackbar's action switches the host to SettingsFragment.
        activity.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        AppLaunch.settle();
        assertEquals(SettingsFragment.class,
                activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getClass());
    }
}
