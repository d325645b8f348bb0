/*
 * Robolectric tests for the device info tab of MainActivity. A python3 process serving the spec
 * database is started once for the class on a free local port, and each test that needs it points
 * the client's static base URL at that server, which is reset after every test. Each test launches
 * the app, switches the bottom navigation to the tab, waits until the spec check has answered,
 * then reads section rows by label and the spec matrix by row and column. Build fields set through
 * ShadowBuild before launch decide which model the server is asked about.
 */
package com.telranix.ai.ui.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telranix.ai.AppLaunch;
import com.telranix.ai.MainActivity;
import com.telranix.ai.R;
import com.telranix.ai.databinding.FragmentDeviceInfoBinding;
import com.telranix.ai.network.DeviceDbClient;
import com.telranix.ai.ui.TrustDetailsActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.net.ServerSocket;
import java.net.Socket;


/** Device info tab: its sections, row actions, and the spec check against the stand-in spec DB. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoFragmentTest {

    private static Process server;
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        int port;
        // Binding port 0 makes the OS pick a free port, and the socket is closed again at once so
        // the python process can bind the same number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Both output streams are merged and discarded, so the child never blocks on a full pipe
        // that no one reads.
        server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        base = "http://127.0.0.1:" + port + "/";
        // Polls for up to 100 × 100 ms, about 10 s, and returns on the first TCP connect that
        // succeeds, since the process start does not wait for the server to listen.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        // Reached only when all 100 connect attempts failed.
        throw new AssertionError("stand-in server did not start");
    }

    @AfterClass
    public static void stopServer() {
        // Ends the python process once every test in the class has run.
        server.destroy();
    }

    /** The spec database's base URL (the build setting, empty by default) pointed at the stand-in. */
    private static void specDb(String url) {
        // A null argument is stored as "" rather than null, the unconfigured state that
        // unconfiguredSpecDbIsUnavailable expects.
        DeviceDbClient.baseUrl = url == null ? "" : url;
    }

    @After
    public void unconfigure() {
        // The base URL is a static field, so without this reset a URL set by one test would carry
        // into the next.
        specDb(null);
    }

    private static FragmentDeviceInfoBinding openTab(MainActivity activity) {
        activity.binding.bottomNav.setSelectedItemId(R.id.nav_device_info);
        AppLaunch.settle();
        // Binds to the fragment's existing view, so the binding fields reach the live widgets that
        // the spec check fills in.
        FragmentDeviceInfoBinding b = FragmentDeviceInfoBinding.bind(
                activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).requireView());
        // On the JVM Retrofit answers on OkHttp's thread, so the matrix is drawn while the test
        // looks: with a verdict, the source link, drawn last, says the matrix is complete.
        assertTrue("spec check answered", AppLaunch.waitFor(
                () -> !b.tvSpecStatus.getText().toString().startsWith("Checking")
                        && (b.tvSpecVerdict.getVisibility() != View.VISIBLE || b.tvSpecSource.getVisibility() == View.VISIBLE), 30_000));
        // The 30 s wait has already returned true here; a timeout fails the assertion instead of
        // returning a half-drawn tab.
        return b;
    }

    /**
     * Scans the rows of one section in order and compares the label text exactly; the first match
     * wins, and null is returned when no row has the label, which makes the caller's assertEquals
     * fail.
     */
    private static String value(LinearLayout section, String label) {
        for (int i = 0; i < section.getChildCount(); i++) {
            View row = section.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.tv_item_label)).getText().toString())) {
                return ((TextView) row.findViewById(R.id.tv_item_value)).getText().toString();
            }
        }
        return null;
    }

    /**
     * Each matrix row is a ViewGroup of TextViews, so row and column index straight into the grid;
     * the tests read data from row 1 on.
     */
    private static String cell(ViewGroup matrix, int row, int col) {
        return ((TextView) ((ViewGroup) matrix.getChildAt(row)).getChildAt(col)).getText().toString();
    }

    @Test
    public void deviceInfoTabShowsSectionsAndChecksTheSpecs() throws Exception {
        MainActivity activity = AppLaunch.start();
        // The URL is set after launch but before the tab opens, and the Genuine verdict below
        // shows the check used it.
        specDb(base);
        FragmentDeviceInfoBinding b = openTab(activity);

        assertEquals("robolectric", value(b.layoutBasicInfo, "Model"));
        // The display section writes the resolution with spaces, while the spec matrix writes the
        // same 320 by 470 as "320x470".
        assertEquals("320 x 470", value(b.layoutDisplayInfo, "Resolution"));
        assertEquals("Disconnected", value(b.layoutNetworkInfo, "USB"));

        // the Robolectric device is in the spec DB: platform and resolution match
        assertEquals("Genuine", b.tvSpecVerdict.getText().toString());
        assertEquals(activity.getString(R.string.spec_status_genuine), b.tvSpecStatus.getText().toString());
        // Three rows here: the tests read PLATFORM from row 1 and the resolution from row 2.
        assertEquals(3, b.layoutSpecCheck.getChildCount());
        assertEquals("PLATFORM", cell(b.layoutSpecCheck, 1, 0));
        assertEquals("✓ robolectric", cell(b.layoutSpecCheck, 1, 1));
        assertEquals("✓ 320x470", cell(b.layoutSpecCheck, 2, 1));
        assertEquals(View.GONE, b.tvSpecAdvisory.getVisibility());

        b.tvSpecSource.performClick();
        Intent source = shadowOf(activity).getNextStartedActivity();
        // The source link opens an activity whose data URL is the server base plus the spec path
        // for the model "robolectric".
        assertEquals(base + "v1/device/spec/robolectric", source.getData().toString());
    }

    @Test
    public void otherDeviceMismatchesAndUnknownModelHasNoReference() throws Exception {
        // Build fields are set before launch so the app reads the faked maker, model and product.
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Pixel 7");
        ShadowBuild.setProduct("panther");
        MainActivity activity = AppLaunch.start();
        specDb(base);
        FragmentDeviceInfoBinding b = openTab(activity);
        String verdict = b.tvSpecVerdict.getText().toString();
        assertTrue(verdict, verdict.endsWith("mismatch(es)"));
        // The verdict starts with the count, so "3 mismatch(es)" splits to 3, which formats the
        // expected status string.
        int n = Integer.parseInt(verdict.split(" ")[0]);
        assertEquals(activity.getString(R.string.spec_status_mismatch, n), b.tvSpecStatus.getText().toString());
        assertEquals("PLATFORM", cell(b.layoutSpecCheck, 7, 0));
        assertEquals("✕ robolectric", cell(b.layoutSpecCheck, 7, 1));
        // Column 1 holds the device value marked ✕, and column 2 holds "panther", the product just
        // set.
        assertEquals("panther", cell(b.layoutSpecCheck, 7, 2));

        // a model the DB doesn't hold (and a maker that matches nothing): no reference, no matrix
        ShadowBuild.setModel("Pixel 7a");
        ShadowBuild.setProduct("lynx");
        // A fresh launch and tab open run the check again with the changed model; the static base
        // URL still points at the server.
        activity = AppLaunch.start();
        specDb(base);
        b = openTab(activity);
        assertEquals(activity.getString(R.string.spec_status_none), b.tvSpecStatus.getText().toString());
        assertEquals(View.GONE, b.tvSpecVerdict.getVisibility());
        assertEquals(0, b.layoutSpecCheck.getChildCount());
    }

    @Test
    public void unconfiguredSpecDbIsUnavailable() {
        // No base URL is set, so the client keeps the empty value and reports the spec database as
        // unavailable.
        FragmentDeviceInfoBinding b = openTab(AppLaunch.start());
        assertEquals(AppLaunch.app().getString(R.string.spec_status_unavailable), b.tvSpecStatus.getText().toString());
        assertEquals(View.GONE, b.tvSpecVerdict.getVisibility());
        assertEquals(View.GONE, b.tvSpecSource.getVisibility());
    }

    @Test
    public void rowsCopyOnLongPressAndTheTrustRowOpensDetails() {
        MainActivity activity = AppLaunch.start();
        FragmentDeviceInfoBinding b = openTab(activity);

        // A long press on the first hardware row puts a clip on the clipboard whose label is that
        // row's label, "SoC".
        b.layoutHardwareInfo.getChildAt(0).performLongClick();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SoC", cm.getPrimaryClip().getDescription().getLabel().toString());

        // The trust score row is the last child of the basic section.
        View trustRow = b.layoutBasicInfo.getChildAt(b.layoutBasicInfo.getChildCount() - 1);
        assertEquals(activity.getString(R.string.basic_trust_score),
                ((TextView) trustRow.findViewById(R.id.tv_item_label)).getText().toString());
        trustRow.performClick();
        assertEquals(TrustDetailsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Clicking the row fills the static pendingResult as well as starting the details screen.
        assertTrue(TrustDetailsActivity.pendingResult != null);

        // the collapsed sensors section opens on its header
        assertEquals(View.GONE, b.layoutSensorInfo.getVisibility());
        b.headerSensors.performClick();
        assertEquals(View.VISIBLE, b.layoutSensorInfo.getVisibility());
        assertEquals(activity.getString(R.string.section_hide), b.tvSensorToggle.getText().toString());
    }
}
