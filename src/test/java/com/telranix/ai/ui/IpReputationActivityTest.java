/*
 * Robolectric tests for the IP reputation screen, reached from the dashboard's IP card or built
 * directly. Tests that need the backend start a Python server on a free local port and point the
 * static BackendClient.baseUrl at it. tearDown stops that process and puts baseUrl back to the
 * build value, so each test starts from the same backend setting. Every test first waits for the
 * public-IP label to read unavailable. It then drives the screen through check(), which types,
 * clicks and reads the status line at once, and through waitForAnswer, which waits for the request
 * to end.
 */
package com.telranix.ai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.telranix.ai.AppLaunch;
import com.telranix.ai.BuildConfig;
import com.telranix.ai.MainActivity;
import com.telranix.ai.R;
import com.telranix.ai.data.IpReputationCache;
import com.telranix.ai.data.QuotaManager;
import com.telranix.ai.network.BackendClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/**
 * The IP reputation screen from the dashboard's IP card. The check needs the backend (the build
 * setting BACKEND_BASE_URL, empty by default): tests that check point it at the stand-in server;
 * without it the screen says the check isn't available in this build.
 */
@RunWith(RobolectricTestRunner.class)
public class IpReputationActivityTest {

    /**
     * Application context from AppLaunch, set before each test and used to read the cache and
     * premium state.
     */
    private Context ctx;
    /**
     * The server process started by startStandIn; it is null when none runs, which lets
     * stopStandIn be called from tearDown whether or not a test started one.
     */
    private Process standIn;

    @Before
    public void setUp() {
        ctx = AppLaunch.app();
    }

    @After
    public void tearDown() {
        // The process is stopped first, then baseUrl is restored; baseUrl is static, so a value
        // set by one test would otherwise carry into the next.
        stopStandIn();
        BackendClient.baseUrl = BuildConfig.BACKEND_BASE_URL;
    }

    /**
     * Binding port 0 lets the OS pick a free port, and the try-with-resources closes that socket
     * before the Python process starts, so the server can bind the same port.
     */
    private void startStandIn() {
        int port;
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        BackendClient.baseUrl = "http://127.0.0.1:" + port;
        try {
            // Output and errors both go to target/standin-ip.log, where the server's messages can
            // be read after a failed run.
            standIn = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(port))
                    .redirectErrorStream(true).redirectOutput(new File("target/standin-ip.log")).start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The condition is true once a TCP connection to the port succeeds, that is once the
        // server listens; the test fails if waitFor never sees it within 10000 ms.
        assertTrue(AppLaunch.waitFor(() -> {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        }, 10000));
    }

    /**
     * waitFor after destroy blocks until the process has exited, so its port is free before the
     * next test; on interrupt the thread's flag is set again instead of being lost.
     */
    private void stopStandIn() {
        if (standIn == null) return;
        standIn.destroy();
        try {
            standIn.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        standIn = null;
    }

    /**
     * Collects, depth first in child order, the text of each visible TextView under v; an
     * invisible ViewGroup is skipped with its whole subtree, so a GONE section drops out of the
     * list, and Button texts appear because Button extends TextView.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static Button checkButton(IpReputationActivity act) {
        // The check button is found by position, as the fifth child (index 4) of the input field's
        // parent, so reordering that layout breaks every test that calls this.
        return (Button) ((ViewGroup) act.ipInput.getParent()).getChildAt(4);
    }

    /** Resolving the public IP fails here (no network): the screen says so and the user types one. */
    private static void waitForIpLabel(IpReputationActivity act) {
        // The label must match "Your current IP: unavailable" exactly; the 90000 ms allowance
        // covers the failed lookup finishing.
        assertTrue(AppLaunch.waitFor(() -> "Your current IP: unavailable".equals(act.ipLabel.getText().toString()), 90000));
    }

    private static String check(IpReputationActivity act, String ip) {
        act.ipInput.setText(ip);
        checkButton(act).performClick();
        // The status is read right after the click with no waiting, so it holds the first state
        // the click sets: a validation message, the ad-loading line or Checking….
        return act.statusView.getText().toString();
    }

    private static void waitForAnswer(IpReputationActivity act) {
        // An answer counts as done only when the activity's checking flag is false and the button
        // is enabled again.
        assertTrue(AppLaunch.waitFor(() -> !act.checking && checkButton(act).isEnabled(), 30000));
    }

    @Test
    public void dashboardIpCardChecksTypedAddressesAfterARewardedAdAndKeepsTheLastForTheCard() {
        startStandIn();
        MainActivity activity = AppLaunch.start();
        activity.findViewById(R.id.cardIpReputation).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IpReputationActivity.class.getName(), next.getComponent().getClassName());
        IpReputationActivity act = Robolectric.buildActivity(IpReputationActivity.class, next).setup().get();
        waitForIpLabel(act);

        // A slip: an octet over 255.
        assertEquals("That doesn't look like a valid IPv4 / IPv6 address.", check(act, "192.0.2.300"));
        // rewardCount 0 shows an address rejected by validation never reaches the ad step.
        assertEquals(0, act.ipLookup.rewardCount);

        // A clean address: the ad first, then the check.
        assertEquals("Loading ad, please wait…", check(act, " 192.0.2.10 "));
        assertFalse(checkButton(act).isEnabled());
        waitForAnswer(act);
        assertEquals(1, act.ipLookup.rewardCount);
        // On success the status line is GONE and the card lists address, score, score caption,
        // verdict and the details toggle.
        assertEquals(View.GONE, act.statusView.getVisibility());
        assertEquals(Arrays.asList("192.0.2.10", "0", "Fraud score (0–100)", "Clean — likely genuine",
                "View full details  ▼"), texts(act.resultsContainer, new ArrayList<>()));

        // A Tor exit: the card is replaced, red, with its reasons.
        check(act, "203.0.113.9");
        waitForAnswer(act);
        assertEquals(2, act.ipLookup.rewardCount);
        // The second check replaces the card rather than adding one (the list still holds one
        // address), and rewardCount is 2, one ad for each non-premium check.
        List<String> card = texts(act.resultsContainer, new ArrayList<>());
        assertEquals(Arrays.asList("203.0.113.9", "100", "Fraud score (0–100)",
                "High risk — proxy / VPN / anomalous IP", "⚠ Proxy · Tor · recent abuse", "View full details  ▼"), card);
        // The score is the second child of the card, itself the first child of resultsContainer;
        // 0xFFF44336 is the same colour value the failure test asserts for the status line.
        TextView score = (TextView) ((ViewGroup) act.resultsContainer.getChildAt(0)).getChildAt(1);
        assertEquals(0xFFF44336, score.getCurrentTextColor());

        // The details toggle shows the risk, network and location sections and hides them again.
        TextView toggle = (TextView) ((ViewGroup) act.resultsContainer.getChildAt(0)).getChildAt(5);
        toggle.performClick();
        assertEquals("Hide full details  ▲", toggle.getText().toString());
        List<String> details = texts(act.sectionsLayout, new ArrayList<>());
        // These sections come from the server's answer for this address: Risk, Network and
        // Location are present and Device fingerprint is not; the second-to-last text is the
        // request_id line.
        assertTrue(details.containsAll(Arrays.asList("Risk", "tor", "true", "Network", "ISP", "Location", "country_code")));
        assertFalse(details.contains("Device fingerprint"));
        assertTrue(details.get(details.size() - 2).startsWith("request_id: "));
        toggle.performClick();
        // Hiding sets sectionsLayout to GONE, and texts() would then skip it whole.
        assertEquals(View.GONE, act.sectionsLayout.getVisibility());
        assertEquals("View full details  ▼", toggle.getText().toString());

        // Kept for the dashboard's IP card.
        IpReputationCache cached = IpReputationCache.load(ctx);
        // The cache holds the last successful check, here the Tor exit with score 100 and flagged
        // true.
        assertEquals(100, cached.fraudScore);
        assertTrue(cached.flagged);
        assertEquals("203.0.113.9", cached.ip);
        activity.binding.bottomNav.setSelectedItemId(R.id.nav_settings);
        activity.binding.bottomNav.setSelectedItemId(R.id.nav_dashboard);
        AppLaunch.settle();
        assertEquals("100", ((TextView) activity.findViewById(R.id.tvIpScoreValue)).getText().toString());
        assertEquals("High risk  ·  203.0.113.9", ((TextView) activity.findViewById(R.id.tvIpVerdict)).getText().toString());
    }

    @Test
    public void withoutABackendTheCheckIsNotAvailableAndTheKeyboardHides() {
        // An empty baseUrl is the no-backend case, where the check answers with a not-available
        // message.
        BackendClient.baseUrl = "";
        IpReputationActivity act = Robolectric.buildActivity(IpReputationActivity.class).setup().get();
        waitForIpLabel(act);
        // The field stays empty because the public IP could not be resolved.
        assertEquals("", act.ipInput.getText().toString());

        // The user taps the field and the keyboard comes up (Robolectric's activity reports focus as set here).
        act.ipInput.requestFocus();
        shadowOf(act).setCurrentFocus(act.ipInput);
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(act.ipInput, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertEquals("IP reputation is not available in this build.", check(act, "192.0.2.10"));
        // The check hides the soft keyboard even though it ends in an error; the message uses the
        // error colour, the button stays enabled and no ad is counted.
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertEquals(0xFFF44336, act.statusView.getCurrentTextColor());
        assertTrue(checkButton(act).isEnabled());
        assertEquals(0, act.ipLookup.rewardCount);

        // Refresh tries the public IP again.
        ((ViewGroup) act.ipLabel.getParent()).getChildAt(1).performClick();
        assertEquals("Your current IP: loading…", act.ipLabel.getText().toString());
        waitForIpLabel(act);
        // Refresh leaves the address typed by the earlier check in the field.
        assertEquals("192.0.2.10", act.ipInput.getText().toString());
    }

    @Test
    public void emptyFieldPremiumWithoutAdAndFailedLookups() {
        startStandIn();
        IpReputationActivity act = Robolectric.buildActivity(IpReputationActivity.class).setup().get();
        waitForIpLabel(act);

        // Whitespace only counts as empty, and the warning uses 0xFFFF9800, a different colour
        // value from the error line.
        assertEquals("Enter an IP, or wait for your current IP to load.", check(act, "   "));
        assertEquals(0xFFFF9800, act.statusView.getCurrentTextColor());

        // Premium: straight to the check, no ad.
        new QuotaManager(ctx).setPremium(true);
        // IPv6 is accepted, and premium skips the ad, so the first status is Checking… and
        // rewardCount stays 0.
        assertEquals("Checking…", check(act, "2001:db8::5"));
        waitForAnswer(act);
        assertEquals(0, act.ipLookup.rewardCount);
        // Index 1 of the card texts is the score; the server's 15 for this address still gets the
        // clean verdict at index 3.
        assertEquals("15", texts(act.resultsContainer, new ArrayList<>()).get(1));
        assertEquals("Clean — likely genuine", texts(act.resultsContainer, new ArrayList<>()).get(3));

        // The backend has no reputation for a private address: shown in red, nothing cached.
        check(act, "10.1.2.3");
        waitForAnswer(act);
        assertEquals("Couldn't check IP: Private or reserved IP address: 10.1.2.3 has no public reputation.",
                act.statusView.getText().toString());
        assertEquals(0xFFF44336, act.statusView.getCurrentTextColor());
        // A failed lookup leaves the cached entry from the last success, 2001:db8::5.
        assertEquals("2001:db8::5", IpReputationCache.load(ctx).ip);

        // Backend down and no IPQS key of its own: the lookup fails and says why.
        stopStandIn();
        check(act, "192.0.2.10");
        waitForAnswer(act);
        assertEquals("Couldn't check IP: IPQS key not configured", act.statusView.getText().toString());
        // Again the cache keeps the last success, not the failed address.
        assertEquals("2001:db8::5", IpReputationCache.load(ctx).ip);
    }
}
