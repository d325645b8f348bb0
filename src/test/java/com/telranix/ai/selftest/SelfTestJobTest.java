/*
 * Drives the hardware self-test flow under Robolectric, from the dashboard's self-test card
 * through the hub, the ten-step full inspection and single test screens. Helpers find a view by
 * its exact text, click it and then call AppLaunch.settle so posted work runs before the next
 * assertion. run and returnTo stand in for the system's activity-result round trip: the intent the
 * inspection started is built into a real screen, and a result is then handed back to the
 * still-open inspection. Outcomes are read back through SelfTestStore, where the assertions show 1
 * as pass, 2 as fail, 3 as skipped and 0 as not tested.
 */
package com.telranix.ai.selftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.BatteryManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.selftest.ui.HardwareTest;

import com.telranix.ai.AppLaunch;
import com.telranix.ai.MainActivity;
import com.telranix.ai.R;
import com.telranix.ai.report.CertificateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBiometricManager;

import store.SelfTestStore;

/** The hardware self-tests, from the dashboard card through the full inspection. */
@RunWith(RobolectricTestRunner.class)
public class SelfTestJobTest {

    /** The first view under root showing exactly this text. */
    static TextView find(View root, String text) {
        // Depth-first and pre-order, so the first match in child order wins. contentEquals
        // compares characters against any CharSequence, so styled text still matches. Returns null
        // when no view in the tree matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Asserting performClick's return checks that a click listener actually handled the tap, not
     * just that the view exists.
     */
    static void click(Activity activity, String text) {
        TextView view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view \"" + text + "\"", view);
        assertTrue(view.performClick());
        AppLaunch.settle();
    }

    /**
     * Assumes the id names a TextView; any other view type throws ClassCastException here.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the current step: opens its screen for result, returns it to the inspection, still open. */
    static <T extends Activity> T run(FullInspectionActivity inspection, Class<T> screen, String testId) {
        click(inspection, "Run");
        IntentForResult started = shadowOf(inspection).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(testId, started.intent.getStringExtra("test_id"));
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /**
     * Requires the screen to have finished itself (Pass, Fail or Skip). The result is always
     * RESULT_CANCELED with no data, so the step's outcome cannot travel in this result.
     */
    static void returnTo(FullInspectionActivity inspection, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(inspection).receiveResult(screen.getIntent(), Activity.RESULT_CANCELED, null);
        AppLaunch.settle();
    }

    /**
     * Counts traced: display pass (1), touch skip, vibration fail, six skips for steps 4 to 9,
     * microphone skip. That gives 1 passed, 1 failed and 1 + 6 + 1 = 8 skipped.
     */
    @Test
    public void fullInspectionFromTheDashboardRecordsEachStepAndOpensTheCertificate() {
        MainActivity activity = AppLaunch.start();
        assertEquals("--", text(activity, R.id.tvSelfTestValue));
        activity.findViewById(R.id.cardSelfTest).performClick();
        Intent hubIntent = shadowOf(activity).getNextStartedActivity();
        SelfTestActivity hub = Robolectric.buildActivity(SelfTestActivity.class, hubIntent).setup().get();
        click(hub, "Start full inspection");
        FullInspectionActivity inspection = Robolectric.buildActivity(FullInspectionActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        assertEquals("Step 1 of 10", inspection.progressView.getText().toString());

        // Display: cycle a colour, then Pass.
        DisplayTestActivity display = run(inspection, DisplayTestActivity.class, "display");
        // One tap moves the display test to the second of its six colours.
        display.screen.performClick();
        assertTrue(display.resultView.getText().toString().startsWith("Tap to change color (2/6)"));
        click(display, "Pass");
        returnTo(inspection, display);
        assertEquals("Touch screen", inspection.titleView.getText().toString());
        click(inspection, "Skip");

        // Vibration: two pulses, then Fail.
        VibrationTestActivity vibration = run(inspection, VibrationTestActivity.class, "vibration");
        click(vibration, "Vibrate");
        click(vibration, "Fail");
        returnTo(inspection, vibration);
        // Steps 4 to 9 are skipped, leaving the microphone as step 10.
        for (int i = 0; i < 6; i++) click(inspection, "Skip");

        // Microphone without the permission: the tap asks for it and records nothing; then Skip.
        assertEquals("Step 10 of 10", inspection.progressView.getText().toString());
        AudioTestActivity mic = run(inspection, AudioTestActivity.class, "microphone");
        click(mic, "Record & play back (3s)");
        // The tap starts the system permission request instead of recording, so the recording flag
        // stays false.
        assertFalse(mic.recording);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(mic).getNextStartedActivityForResult().intent.getAction());
        click(mic, "Skip");
        returnTo(inspection, mic);

        assertEquals("Inspection complete", inspection.titleView.getText().toString());
        assertEquals("1 passed · 1 failed · 8 skipped", inspection.hintView.getText().toString());
        assertEquals(1, SelfTestStore.getResult(activity, HardwareTest.DISPLAY));
        assertEquals(2, SelfTestStore.getResult(activity, HardwareTest.VIBRATION));
        assertEquals(3, SelfTestStore.getResult(activity, HardwareTest.MICROPHONE));
        // A test the inspection only skipped past before it was run keeps code 0, not tested.
        assertEquals(0, SelfTestStore.getResult(activity, HardwareTest.GYROSCOPE));
        click(inspection, "View certificate");
        assertEquals(CertificateActivity.class.getName(),
                shadowOf(inspection).getNextStartedActivity().getComponent().getClassName());
        // Opening the certificate also finishes the inspection.
        assertTrue(inspection.isFinishing());

        // Back on the dashboard the card counts passed of all fifteen tests, red with a failure.
        activity.binding.bottomNav.setSelectedItemId(R.id.nav_settings);
        AppLaunch.settle();
        activity.binding.bottomNav.setSelectedItemId(R.id.nav_dashboard);
        AppLaunch.settle();
        assertEquals("1/15", text(activity, R.id.tvSelfTestValue));
        assertEquals("Last run: 1 ✓  1 ✕", text(activity, R.id.tvSelfTestVerdict));
    }

    @Test
    public void hubListsEveryTestAndRunsThoseWithAScreen() {
        // Results are saved before the hub is built, so its rows show them on first layout.
        AppLaunch.prepare(true);
        SelfTestStore.saveResult(AppLaunch.app(), HardwareTest.DISPLAY, 1);
        SelfTestStore.saveResult(AppLaunch.app(), HardwareTest.CAMERA, 2);
        SelfTestStore.saveResult(AppLaunch.app(), HardwareTest.TOUCH, 3);
        SelfTestActivity hub = Robolectric.buildActivity(SelfTestActivity.class).setup().get();
        assertEquals(15, hub.testList.getChildCount());
        String[] shown = new String[15];
        for (int i = 0; i < 15; i++) {
            // Each row's second child holds the status text. Rows are indexed by enum ordinal, so
            // row order follows the HardwareTest order.
            shown[i] = ((TextView) ((ViewGroup) hub.testList.getChildAt(i)).getChildAt(1)).getText().toString();
        }
        assertEquals("Pass", shown[HardwareTest.DISPLAY.ordinal()]);
        assertEquals("Skipped", shown[HardwareTest.TOUCH.ordinal()]);
        assertEquals("Fail", shown[HardwareTest.CAMERA.ordinal()]);
        assertEquals("Not tested", shown[HardwareTest.ACCELEROMETER.ordinal()]);

        // A sensor test has no screen: its row does nothing.
        assertFalse(hub.testList.getChildAt(HardwareTest.GYROSCOPE.ordinal()).performClick());
        assertEquals(null, shadowOf(hub).getNextStartedActivity());
        hub.testList.getChildAt(HardwareTest.SPEAKER.ordinal()).performClick();
        Intent speaker = shadowOf(hub).getNextStartedActivity();
        assertEquals(AudioTestActivity.class.getName(), speaker.getComponent().getClassName());
        // The hub passes the test's id in the same test_id extra that the inspection uses.
        assertEquals("speaker", speaker.getStringExtra("test_id"));

        // Only run tests (pass or fail) count as run; a skip doesn't.
        assertEquals(2, SelfTestStore.getRunCount(hub));
        assertEquals(1, SelfTestStore.getFailedCount(hub));
    }

    @Test
    public void audioScreenTakesItsTestFromTheExtra() {
        AppLaunch.prepare(true);
        AudioTestActivity none = Robolectric.buildActivity(AudioTestActivity.class).setup().get();
        // With no test_id extra at all, the audio screen defaults to the speaker test.
        assertEquals(HardwareTest.SPEAKER, none.getTestType());
        assertEquals("Play test tone", none.actionButton.getText().toString());
        click(none, "Play test tone");
        assertEquals("Playing tone — do you hear it?", none.resultView.getText().toString());
        // An id no test has falls back to the display test.
        Intent unknown = new Intent(AppLaunch.app(), AudioTestActivity.class).putExtra("test_id", "mic");
        assertEquals(HardwareTest.DISPLAY,
                Robolectric.buildActivity(AudioTestActivity.class, unknown).setup().get().getTestType());
    }

    @Test
    public void screensSayWhatTheDeviceLacksOrDetects() {
        AppLaunch.prepare(true);
        FlashlightTestActivity flash = Robolectric.buildActivity(FlashlightTestActivity.class).setup().get();
        // The flashlight screen labels and disables its button when the device reports no flash.
        assertEquals("No flashlight", flash.toggleButton.getText().toString());
        assertFalse(flash.toggleButton.isEnabled());

        ((ShadowBiometricManager) Shadow.extract(AppLaunch.app().getSystemService(BiometricManager.class)))
                .setCanAuthenticate(false);
        BiometricTestActivity bio = Robolectric.buildActivity(BiometricTestActivity.class).setup().get();
        assertEquals("No biometric hardware on this device.", bio.statusText.getText().toString());
        assertFalse(bio.verifyButton.isEnabled());

        ButtonTestActivity keys = Robolectric.buildActivity(ButtonTestActivity.class).setup().get();
        // onKeyDown consumes the volume key (returns true). After only Volume Up, the prompt still
        // asks for both keys.
        assertTrue(keys.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals("Press the Volume Up and Volume Down keys.", keys.resultView.getText().toString());
        keys.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals("Both volume keys detected ✓ — mark Pass.", keys.resultView.getText().toString());

        ChargingTestActivity charging = Robolectric.buildActivity(ChargingTestActivity.class).setup().get();
        // Level 45 on a scale of 50 is shown as 90%, and plugged via USB reads "Charging · USB".
        charging.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        AppLaunch.settle();
        assertEquals("Charging · USB\n90%", charging.statusText.getText().toString());
    }
}
