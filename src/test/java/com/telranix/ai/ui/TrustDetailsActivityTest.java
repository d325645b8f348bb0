/*
 * Robolectric tests for the trust details screen and the certificate prompt it may show. A result
 * reaches the screen through the static TrustDetailsActivity.pendingResult, which open() sets
 * before building the activity and which the screen clears once read. The first two tests read
 * every TextView text in the window to check the header, one section per category with its count,
 * and each finding's tile and severity badge. The third drives the paused main looper with idleFor
 * to time the prompt, shown for genuine results scoring at least 80. Its state lives in the
 * share_prompt preferences, where last_ms marks the last showing and done ends the prompts.
 */
package com.telranix.ai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telranix.ai.AppLaunch;
import com.telranix.ai.MainActivity;
import com.telranix.ai.R;
import com.telranix.ai.data.TrustScoreEngine;
import com.telranix.ai.data.TrustScoreEngine.Finding;
import com.telranix.ai.data.TrustScoreEngine.Severity;
import com.telranix.ai.report.CertificateActivity;
import com.telranix.ai.ui.dashboard.DashboardViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Trust details from the dashboard's trust card, and the certificate prompt 800 ms after opening. */
@RunWith(RobolectricTestRunner.class)
public class TrustDetailsActivityTest {

    /**
     * 72 hours in milliseconds: 72 × 60 × 60 × 1000 = 259,200,000.
     */
    private static final long H72 = 72L * 60 * 60 * 1000;

    /**
     * Every TextView text under v, depth first, visible or not.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static List<String> screen(TrustDetailsActivity act) {
        return texts(act.getWindow().getDecorView(), new ArrayList<>());
    }

    private static String lastEvent() {
        List<String> events = ReflectionHelpers.getField(FirebaseAnalytics.getInstance(AppLaunch.app()), "events");
        // Unlike the onboarding helper, this expects at least one logged event.
        return events.get(events.size() - 1);
    }

    private static SharedPreferences prompt() {
        return AppLaunch.app().getSharedPreferences("share_prompt", Context.MODE_PRIVATE);
    }

    private static void idle(long ms) {
        // Advances the paused main looper by ms and runs the delayed tasks due in that span, which
        // is how the 800 ms prompt delay is reached without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the screen with the result handed over as the dashboard does. */
    private static ActivityController<TrustDetailsActivity> open(TrustScoreEngine.Result r) {
        // Must be set before setup, since the screen takes the result while it is created.
        TrustDetailsActivity.pendingResult = r;
        return Robolectric.buildActivity(TrustDetailsActivity.class).setup();
    }

    @Test
    public void dashboardTrustCardShowsEveryFindingByCategory() {
        MainActivity activity = AppLaunch.start();
        DashboardViewModel vm = new ViewModelProvider(activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment)).get(DashboardViewModel.class);
        // The dashboard computes the trust score off the main thread, so the test waits for the
        // view model's value before clicking the card.
        assertTrue(AppLaunch.waitFor(() -> vm.trustScore.getValue() != null, 15000));
        TrustScoreEngine.Result result = vm.trustScore.getValue();

        activity.findViewById(R.id.cardTrustScore).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrustDetailsActivity.class.getName(), next.getComponent().getClassName());
        TrustDetailsActivity act = Robolectric.buildActivity(TrustDetailsActivity.class, next).setup().get();
        // The screen cleared pendingResult after taking it, so a later creation gets nothing.
        assertNull("handed over once", TrustDetailsActivity.pendingResult);
        List<String> shown = screen(act);

        // The score appears both alone and as "score / 100".
        assertTrue(shown.contains(String.valueOf(result.score)));
        assertTrue(shown.contains(result.score + " / 100"));
        // This host is a container with a wired interface: the engine calls it a cloud phone.
        assertTrue(shown.contains(result.verdict()));
        // The capped-score warning, naming result.deviceKind, is shown exactly when
        // result.notGenuine is true.
        assertEquals(result.notGenuine, shown.contains("⚠ Detected as a non-genuine device ("
                + result.deviceKind + ") — score is capped."));
        // One section per category, in category order, counting its findings; every finding has a tile.
        int sections = 0, counted = 0, previous = -1;
        for (String s : shown) {
            for (TrustScoreEngine.Category c : TrustScoreEngine.Category.values()) {
                if (s.startsWith(c.title(false) + "  ·  ")) {
                    assertTrue(c.ordinal() > previous);
                    previous = c.ordinal();
                    sections++;
                    counted += Integer.parseInt(s.substring(s.lastIndexOf(' ') + 1));
                }
            }
        }
        assertTrue(sections > 1);
        assertEquals(result.findings.size(), counted);
        for (Finding f : result.findings) {
            // findingTexts maps a key to a title at [0] and a description at [1]; a key with no
            // entry falls back to the finding's own title.
            String[] t = TrustDetailsActivity.findingTexts.get(f.key);
            assertTrue(f.key, shown.contains(t == null ? f.title(false) : t[0]));
            if (t != null) assertTrue(f.key, shown.contains(t[1]));
        }
        // Opening the screen sets pending_positive in the in_app_review preferences and logs
        // feature_opened with feature=trust.
        assertTrue(AppLaunch.app().getSharedPreferences("in_app_review", Context.MODE_PRIVATE).getBoolean("pending_positive", false));
        assertEquals("feature_opened Bundle[{feature=trust}]", lastEvent());

        // Not a genuine device: no certificate prompt, and the 72 h clock doesn't start.
        idle(1000);
        // 1000 ms is well past the 800 ms delay, yet no dialog exists and last_ms stays 0.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0L, prompt().getLong("last_ms", 0L));
    }

    @Test
    public void findingsOrderedNotesInfoFailuresPassesAndBadgedBySeverity() {
        // Made result: three hardware findings, one root finding, one key without texts.
        TrustScoreEngine.Result r = new TrustScoreEngine.Result(64, Arrays.asList(
                new Finding("basic_sensors", "Sensors", "all present", Severity.HIGH, true),
                new Finding("camera_present", "Camera", "none reported", Severity.MEDIUM, false),
                new Finding("root", "Root", "su found", Severity.INFO, false),
                new Finding("abi_arch", "ABI", "", Severity.CRITICAL, false),
                new Finding("some_new_check", "A new check", "its evidence", Severity.INFO, true)), false, null);
        // Score 64 and notGenuine false go to the screen through open().
        TrustDetailsActivity act = open(r).get();
        List<String> shown = screen(act);

        // For this score the header verdict reads "Some anomalies".
        assertTrue(shown.contains("Some anomalies"));
        // basic_sensors, camera_present, abi_arch and some_new_check land in hardware (count 4)
        // and root alone in its own section; the two header positions bound the hardware tiles.
        int hw = shown.indexOf("Hardware consistency  ·  4");
        int root = shown.indexOf("Root and system modifications  ·  1");
        assertTrue(hw > 0 && root > hw);
        // Within a section: INFO, then failures in their order, then passes; the pill says why.
        List<String> hardware = shown.subList(hw + 1, root);
        // Titles come from findingTexts, so "Camera" shows as "Camera present", while the unknown
        // key some_new_check keeps "A new check".
        int info = hardware.indexOf("A new check");
        int camera = hardware.indexOf("Camera present");
        int abi = hardware.indexOf("CPU architecture is consistent");
        int sensors = hardware.indexOf("Core sensors present");
        // Expected order: the INFO finding, then the failures camera (MEDIUM) and abi (CRITICAL)
        // in input order, then the passing sensors.
        assertTrue(info >= 0 && info < camera && camera < abi && abi < sensors);
        // An INFO tile reads icon "—", title, badge "INFO", then its evidence.
        assertEquals(Arrays.asList("—", "A new check", "INFO", "its evidence"), hardware.subList(info - 1, info + 3));
        // A failed MEDIUM finding's badge reads −8; camera + 2 holds its description, so evidence
        // is at camera + 3.
        assertEquals("−8", hardware.get(camera + 1));
        assertEquals("none reported", hardware.get(camera + 3));
        // An empty evidence line is left out.
        assertEquals(Arrays.asList("✗", "CPU architecture is consistent", "−25",
                TrustDetailsActivity.findingTexts.get("abi_arch")[1], "✓"), hardware.subList(abi - 1, abi + 4));
        // A pass's badge reads PASS; above, the CRITICAL failure shows −25, and its description is
        // followed straight by the next tile's ✓ icon.
        assertEquals("PASS", hardware.get(sensors + 1));
        // A failed INFO finding (root) shows "!" and NOTE, where the passing INFO one showed "—"
        // and INFO.
        assertEquals(Arrays.asList("!", "Root status", "NOTE"), shown.subList(root + 1, root + 4));

        // Opened again without a handoff (e.g. recreated): it asks to re-open from the Dashboard.
        TrustDetailsActivity again = Robolectric.buildActivity(TrustDetailsActivity.class).setup().get();
        // pendingResult is null here because the earlier open cleared it.
        assertTrue(screen(again).contains("Trust details unavailable. Re-open from the Dashboard."));
    }

    @Test
    public void certificatePromptForAGenuineDeviceOfEightyOrMoreOnceEvery72HoursUntilAccepted() {
        TrustScoreEngine.Result genuine80 = new TrustScoreEngine.Result(80, new ArrayList<>(), false, null);
        TrustScoreEngine.Result genuine79 = new TrustScoreEngine.Result(79, new ArrayList<>(), false, null);

        // 79 is not enough; closing the screen before 800 ms shows nothing either.
        open(genuine79);
        // The 79 screen gets no dialog after 1000 ms; the 80 screen is finished at 700 ms, so its
        // prompt due at 800 ms never shows.
        idle(1000);
        ActivityController<TrustDetailsActivity> closed = open(genuine80);
        idle(700);
        closed.get().finish();
        idle(300);
        assertNull(ShadowDialog.getLatestDialog());

        // 80: the prompt appears 800 ms after the screen is up, not before, and starts the 72 h wait.
        long opening = SystemClock.uptimeMillis();
        open(genuine80);
        long up = SystemClock.uptimeMillis();
        idle(opening + 799 - up);
        assertNull(ShadowDialog.getLatestDialog());
        idle(up + 800 - SystemClock.uptimeMillis());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Your device passed ✓", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        long shownAt = prompt().getLong("last_ms", 0L);
        // last_ms becomes non-zero when the prompt shows, starting the 72 h wait.
        assertTrue(shownAt > 0);
        assertEquals("share_prompt_shown", lastEvent());
        Button later = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Later", later.getText().toString());
        // Later dismisses the dialog without setting done, so the prompt can return after the
        // wait.
        later.performClick();
        idle(10);
        assertFalse(dialog.isShowing());
        assertFalse(prompt().getBoolean("done", false));

        // Within 72 hours: no prompt.
        open(genuine80);
        idle(1000);
        // assertSame proves no new dialog was created within 72 hours.
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // 72 hours later: asked again; "Create certificate" opens the certificate and ends the prompts.
        prompt().edit().putLong("last_ms", shownAt - H72).commit();
        // Score 97 qualifies too, being at least 80.
        TrustDetailsActivity act = open(new TrustScoreEngine.Result(97, new ArrayList<>(), false, null)).get();
        idle(800);
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        Button create = second.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Create certificate", create.getText().toString());
        create.performClick();
        idle(10);
        // Create certificate starts CertificateActivity from this screen, sets done and logs
        // share_prompt_accept.
        Intent cert = shadowOf(act).getNextStartedActivity();
        assertEquals(CertificateActivity.class.getName(), cert.getComponent().getClassName());
        assertTrue(prompt().getBoolean("done", false));
        assertEquals("share_prompt_accept", lastEvent());

        // Even with last_ms reset to 0, done stops further prompts: the latest dialog stays the
        // second one.
        prompt().edit().putLong("last_ms", 0L).commit();
        open(genuine80);
        idle(1000);
        assertSame(second, ShadowDialog.getLatestDialog());
    }
}
