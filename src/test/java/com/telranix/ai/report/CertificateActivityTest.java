/*
 * Covers the device certificate: DeviceReport built from the stored self-test results, the verdict
 * from the AI endpoint or a local summary, the rendered share card, and sharing it as a PNG. Tests
 * that need the AI start the Python server in stubs/server on a free local port, and count its
 * requests from its log. ready() waits for the card bitmap, which is built in the background.
 * parseAnalysis is also checked on its own for JSON and plain-text replies.
 */
package com.telranix.ai.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import app.device.report.DeviceReport;
import app.sharecard.ShareCardRenderer;
import app.selftest.ui.HardwareTest;

import com.telranix.ai.AppLaunch;
import com.telranix.ai.MainActivity;
import com.telranix.ai.R;
import com.telranix.ai.data.PrefsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import store.SelfTestStore;

/** The device certificate, with the AI stand-in and with AI off. */
@RunWith(RobolectricTestRunner.class)
public class CertificateActivityTest {

    /**
     * The server process, its output log and the base URL it listens on are kept per test so
     * stopServer and aiRequests can reach them.
     */
    Process server;
    File serverLog;
    String serverUrl;

    /** Starts stubs/server/server.py on a free 127.0.0.1 port and points the AI settings at it (base path). */
    void startServer(String path) throws Exception {
        int port;
        // Binding port 0 picks a free port. The socket is closed so the Python server can bind
        // that port.
        try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        serverLog = File.createTempFile("server", ".log");
        // Output and errors go to one log file, which aiRequests later reads.
        server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(serverLog).start();
        // Polls for a connection every 100 ms for up to 15 s. After the deadline the last
        // connection error is thrown.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(100);
            }
        }
        serverUrl = "http://127.0.0.1:" + port;
        // The path is appended to the base URL so a test can point the app at a path the server
        // does not serve.
        PreferenceManager.getDefaultSharedPreferences(AppLaunch.app()).edit()
                .putString("claude_base_url", serverUrl + path)
                .putString("claude_api_key", "test-key").commit();
    }

    @After
    public void stopServer() {
        // Runs after every test, including failed ones, so no server process is left running.
        if (server != null) server.destroy();
    }

    /** Requests the stand-in has logged (it logs just after answering). */
    int aiRequests() throws Exception {
        // The wait gives the server time to write its log line after answering.
        Thread.sleep(1000);
        String log = new String(Files.readAllBytes(serverLog.toPath()));
        // With limit −1, split keeps trailing empty parts, so n occurrences of "POST /" give n + 1
        // parts. For example, two logged POSTs give 3 parts and a count of 2.
        return log.split("\"POST /", -1).length - 1;
    }

    /** Two runs, one failure, one skip. */
    static void storeResults(Context ctx) {
        // Per reportCountsRunsAndFailuresAsTheCardReadsThem, status 1 counts as passed, 2 as
        // failed and 3 as neither.
        SelfTestStore.saveResult(ctx, HardwareTest.DISPLAY, 1);
        SelfTestStore.saveResult(ctx, HardwareTest.CAMERA, 2);
        SelfTestStore.saveResult(ctx, HardwareTest.TOUCH, 3);
    }

    static CertificateActivity ready(CertificateActivity cert) {
        // Waits up to 90 s for the card to be rendered.
        assertTrue("card made", AppLaunch.waitFor(() -> cert.card != null, 90000));
        return cert;
    }

    /**
     * Native graphics make the card a real bitmap, so its pixels and its width can be compared.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void certificateFromTheDashboardWithTheAiStandInIsSharedAsAnImage() throws Exception {
        MainActivity activity = AppLaunch.start();
        storeResults(activity);
        startServer("/");
        // The activity is built from the intent the dashboard card starts, as the app would open
        // it.
        activity.findViewById(R.id.cardCertificate).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        CertificateActivity cert = ready(Robolectric.buildActivity(CertificateActivity.class, open).setup().get());

        DeviceReport report = cert.report;
        assertTrue(report.reportId.matches("DC-[0-9A-F]{4}-[0-9A-F]{4}"));
        assertEquals("Certificate " + report.reportId, cert.statusView.getText().toString());
        // Building the certificate sent exactly one request.
        assertEquals(1, aiRequests());
        // The card's verdict is the stand-in's JSON reply to this report (asked again, it comes from the cache).
        CertificateActivity.DeviceVerdict verdict = CertificateActivity.buildDeviceVerdict(cert, new PrefsManager(cert), report);
        // The count stays at 1, so the second verdict came from the cache and not from the server.
        assertEquals(1, aiRequests());
        assertTrue(verdict.conclusion, verdict.conclusion.matches("\\d+ figures read from your data; .+"));
        assertTrue(verdict.suggestions.toString(), String.join(" ", verdict.suggestions).contains("(" + report.trustScore + "/100)"));
        // Rendering the same report and verdict again gives an identical bitmap, so the card was
        // built from this verdict.
        assertTrue(cert.card.sameAs(new ShareCardRenderer(cert, report, verdict).renderShareCard()));
        assertTrue(cert.shareButton.isEnabled());
        assertEquals(2160, cert.card.getWidth());

        cert.shareButton.performClick();
        // Sharing starts its chooser asynchronously, so the test waits up to 20 s for it.
        assertTrue(AppLaunch.waitFor(() -> shadowOf(cert).peekNextStartedActivity() != null, 20000));
        Intent chooser = shadowOf(cert).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.telranix.ai.fileprovider", uri.getAuthority());
        // The PNG is written to the cache's certificates folder under the report id and shared
        // through the app's file provider.
        File png = new File(new File(cert.getCacheDir(), "certificates"), report.reportId + ".png");
        assertTrue(png.length() > 0);
    }

    @Test
    public void reportCountsRunsAndFailuresAsTheCardReadsThem() {
        AppLaunch.prepare(true);
        Context ctx = AppLaunch.app();
        storeResults(ctx);
        DeviceReport report = DeviceReport.create(ctx);
        assertEquals(1, report.selfTestPassed);
        assertEquals("failed count", 1, report.selfTestFailed);
        assertEquals("tests run", 2, report.selfTestRun);
        // The report covers all 15 hardware tests, indexed by ordinal. An untested one such as
        // LIGHT has status 0.
        assertEquals(15, report.selfTestTotal);
        assertEquals(15, report.selfTests.size());
        assertEquals(2, report.selfTests.get(HardwareTest.CAMERA.ordinal()).status);
        assertEquals(0, report.selfTests.get(HardwareTest.LIGHT.ordinal()).status);
    }

    @Test
    public void aiOffLeavesTheVerdictOutAndAsksNothing() throws Exception {
        AppLaunch.prepare(true);
        Context ctx = AppLaunch.app();
        storeResults(ctx);
        startServer("/");
        // With AI switched off no request is sent. The card is shorter than one rendered with a
        // verdict, so the verdict section is left out.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("ai_enabled", false).commit();
        CertificateActivity cert = ready(Robolectric.buildActivity(CertificateActivity.class).setup().get());
        assertEquals(0, aiRequests());
        int withVerdict = new ShareCardRenderer(ctx, cert.report,
                new CertificateActivity.DeviceVerdict("Looks fine.", Arrays.asList("Keep it updated.")))
                .renderShareCard().getHeight();
        assertTrue(cert.card.getHeight() < withVerdict);
    }

    @Test
    public void verdictFallsBackToALocalSummaryUntilTheAiAnswers() throws Exception {
        AppLaunch.prepare(true);
        Context ctx = AppLaunch.app();
        storeResults(ctx);
        // A second failure makes two, which the local summary ends with.
        SelfTestStore.saveResult(ctx, HardwareTest.MICROPHONE, 2);
        // A base URL with a wrong path: the stand-in answers 404, so the summary is made locally.
        startServer("/wrong/");
        DeviceReport report = DeviceReport.create(ctx);
        CertificateActivity.DeviceVerdict local =
                CertificateActivity.buildDeviceVerdict(ctx, new PrefsManager(ctx), report);
        assertEquals(1, aiRequests());
        assertTrue(local.conclusion, local.conclusion.endsWith(" 2 hardware test(s) failed."));
        // The local summary gives at most three suggestions.
        assertTrue(local.suggestions.size() <= 3);

        // Once corrected, the stand-in's JSON reply gives the conclusion and the suggestions.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("claude_base_url", serverUrl + "/").commit();
        CertificateActivity.DeviceVerdict ai =
                CertificateActivity.buildDeviceVerdict(ctx, new PrefsManager(ctx), report);
        assertEquals(2, aiRequests());
        assertFalse(ai.conclusion, ai.conclusion.equals(local.conclusion) || ai.conclusion.startsWith("{"));
        assertFalse(ai.suggestions.isEmpty());
    }

    @Test
    public void aiReplyIsReadAsJsonOrPlainText() {
        // The JSON object is cut out of the surrounding text. The conclusion is trimmed, the blank
        // suggestion is dropped and only the first three remain, so a, " ", b, c, d gives a, b, c.
        CertificateActivity.DeviceVerdict json = CertificateActivity.parseAnalysis(
                "Sure: {\"conclusion\":\" Good phone. \",\"suggestions\":[\"a\",\" \",\"b\",\"c\",\"d\"]}");
        assertEquals("Good phone.", json.conclusion);
        assertEquals(Arrays.asList("a", "b", "c"), json.suggestions);
        // Two objects make an invalid span, so the whole text is the conclusion.
        assertEquals("x {a} y {b}", CertificateActivity.parseAnalysis("x {a} y {b}").conclusion);
        // Blank text gives null.
        assertNull(CertificateActivity.parseAnalysis("   "));
        char[] longText = new char[501];
        Arrays.fill(longText, 'a');
        // A 501-character reply with no JSON is rejected with null rather than used as the
        // conclusion.
        assertNull(CertificateActivity.parseAnalysis(new String(longText)));
        // Plain text becomes the conclusion with no suggestions.
        assertFalse(CertificateActivity.parseAnalysis("plain words").suggestions.iterator().hasNext());
        // No conclusion: the raw text stands in for it, the suggestions stay.
        CertificateActivity.DeviceVerdict noConclusion = CertificateActivity.parseAnalysis("{\"suggestions\":[\"a\"]}");
        assertEquals("{\"suggestions\":[\"a\"]}", noConclusion.conclusion);
        assertEquals(Arrays.asList("a"), noConclusion.suggestions);
    }
}
