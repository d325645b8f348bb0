/*
 * Robolectric tests for the settings tab. Each test launches the app, switches to settings and
 * taps preferences by key through the fragment. It then checks the effects outside the list: the
 * state of the unique "device_check" work, started activities and services, toasts and dialogs,
 * stored preferences, AppCompat night mode and locales, the analytics collection flag, and the ad
 * privacy entry's visibility under a faked consent object. The about entry's tap counter runs on
 * wall-clock time, so the tests sleep in real time between taps.
 */
package com.telranix.ai.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telranix.ai.AppLaunch;
import com.telranix.ai.MainActivity;
import com.telranix.ai.R;
import com.telranix.ai.ads.AdDiagnosticsActivity;
import com.telranix.ai.data.QuotaManager;
import com.telranix.ai.data.TelemetryHelper;
import com.telranix.ai.overlay.FloatingWindowService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** Settings tab, entry by entry. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** Night mode and app locales are process-wide: leave them as the app starts. */
    @After
    public void restoreDefaults() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        AppCompatDelegate.setApplicationLocales(androidx.core.os.LocaleListCompat.getEmptyLocaleList());
    }

    private static SettingsFragment openTab(MainActivity activity) {
        activity.binding.bottomNav.setSelectedItemId(R.id.nav_settings);
        AppLaunch.settle();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    /**
     * Settles after the tap so that dialogs, toasts and enqueued work posted by the handler exist
     * before the caller asserts.
     */
    private static void click(SettingsFragment f, String key) {
        f.findPreference(key).performClick();
        AppLaunch.settle();
    }

    /**
     * get() blocks on WorkManager's future; the state of the last WorkInfo in the list is
     * returned.
     */
    private static WorkInfo.State deviceCheck(MainActivity activity) throws Exception {
        List<WorkInfo> work = WorkManager.getInstance(activity).getWorkInfosForUniqueWork("device_check").get();
        return work.get(work.size() - 1).getState();
    }

    /** The tap window is on the wall clock. */
    private static void tapAbout(SettingsFragment f, int times, long gapMs) throws InterruptedException {
        // The sleep comes before each tap, so gapMs also separates the first tap from any earlier
        // ones; with 0 all taps land back to back.
        for (int i = 0; i < times; i++) {
            Thread.sleep(gapMs);
            f.findPreference("about").performClick();
        }
    }

    @Test
    public void settingsEntriesActWhenTapped() throws Exception {
        // Granted before launch, so turning notifications on needs no permission request here,
        // unlike in switchesAskForWhatTheyNeed.
        shadowOf((android.app.Application) AppLaunch.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = AppLaunch.start();
        SettingsFragment f = openTab(activity);

        // advanced AI shows its four entries, and hides them again
        click(f, "advanced_ai_toggle");
        assertTrue(f.findPreference("claude_api_key").isVisible());
        assertTrue(f.findPreference("advanced_ai_toggle").getTitle().toString().endsWith("\u25b4"));
        click(f, "advanced_ai_toggle");
        assertFalse(f.findPreference("claude_base_url").isVisible());

        // notifications off cancels the periodic check, on enqueues it again
        click(f, "notifications_enabled");
        assertEquals(WorkInfo.State.CANCELLED, deviceCheck(activity));
        click(f, "notifications_enabled");
        assertEquals(WorkInfo.State.ENQUEUED, deviceCheck(activity));

        // export as CSV: the file is written and its path shown
        click(f, "export_data");
        // List item 1 is the CSV choice; the toast reads "Exported to " followed by the file path,
        // which is cut off and checked on disk.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        String done = ShadowToast.getTextOfLatestToast();
        String path = done.substring("Exported to ".length());
        assertTrue(path, path.endsWith(".csv") && new File(path).length() > 0);

        // about: version, then seven quick taps open the ad diagnostics
        assertTrue(f.findPreference("about").getSummary().toString().startsWith("v"));
        tapAbout(f, 7, 0);
        Intent diag = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdDiagnosticsActivity.class.getName(), diag.getComponent().getClassName());
        // Builds the diagnostics screen from the captured intent, so it gets the same extras; its
        // content is a ScrollView around a single TextView report.
        Activity screen = Robolectric.buildActivity(AdDiagnosticsActivity.class, diag).setup().get();
        ScrollView scroll = (ScrollView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        String shown = ((TextView) scroll.getChildAt(0)).getText().toString();
        // Premium was never set in this test, so the report shows "ad free: false".
        assertTrue(shown, shown.contains("== Consent (UMP) ==") && shown.contains("consent status: ")
                && shown.contains("ad free: false"));
    }

    @Test
    public void switchesAskForWhatTheyNeed() throws Exception {
        MainActivity activity = AppLaunch.start();
        SettingsFragment f = openTab(activity);

        // notifications on without the permission: asks for it, the periodic check is enqueued anyway
        click(f, "notifications_enabled");
        // Without the grant, the first tap turns the switch off and the second turns it on, which
        // requests the permission.
        click(f, "notifications_enabled");
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(WorkInfo.State.ENQUEUED, deviceCheck(activity));

        // floating window without the overlay permission opens the system screen and stays off
        click(f, "overlay_enabled");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", next.getAction());
        assertFalse(((androidx.preference.SwitchPreferenceCompat) f.findPreference("overlay_enabled")).isChecked());
        // with it, the service starts; off stops it
        ShadowSettings.setCanDrawOverlays(true);
        // With overlays allowed, one tap starts FloatingWindowService and the next one stops it.
        click(f, "overlay_enabled");
        assertEquals(FloatingWindowService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        click(f, "overlay_enabled");
        assertEquals(FloatingWindowService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());

        // telemetry off: stored and handed to analytics
        click(f, "telemetry_enabled");
        assertFalse(TelemetryHelper.isEnabled(activity));
        // The analytics collection flag is read from the private field "collectionEnabled" by
        // reflection.
        Field enabled = FirebaseAnalytics.class.getDeclaredField("collectionEnabled");
        enabled.setAccessible(true);
        assertFalse((Boolean) enabled.get(FirebaseAnalytics.getInstance(activity)));

        // theme
        ((androidx.preference.ListPreference) f.findPreference("theme_mode")).callChangeListener("dark");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        ((androidx.preference.ListPreference) f.findPreference("theme_mode")).callChangeListener("system");
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());

        // language: stored and applied as the app's locales
        ((androidx.preference.ListPreference) f.findPreference("language")).callChangeListener("zh");
        // The stored "zh" must come from the listener, since callChangeListener saves nothing.
        assertEquals("zh", androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity).getString("language", null));
        assertEquals("zh", AppCompatDelegate.getApplicationLocales().toLanguageTags());
    }

    @Test
    public void dialogsIntentsAndSlowAboutTaps() throws Exception {
        MainActivity activity = AppLaunch.start();
        SettingsFragment f = openTab(activity);

        click(f, "send_feedback");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        // The mail body carries a line with the Android version.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android: "));

        click(f, "privacy_policy");
        assertEquals(activity.getString(R.string.settings_privacy_policy_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // a file where the export folder should be: the error is shown
        File dir = activity.getExternalFilesDir(null);
        for (File old : dir.listFiles()) old.delete();
        dir.delete();
        assertTrue(dir.createNewFile());
        click(f, "export_data");
        // List item 0 is the other format choice; the export fails because the folder is a file.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Export failed: "));
        // Removes the plain file so the folder can be created again later.
        dir.delete();

        // taps more than 3 s apart start the count again
        tapAbout(f, 6, 0);
        // The seventh tap comes 3.1 s after the sixth, past the 3 s window, so the count restarts
        // at 1 and nothing opens.
        tapAbout(f, 1, 3100);
        assertNull(shadowOf(activity).getNextStartedActivity());
        tapAbout(f, 3, 0);
        // The restarted count of 1 plus 3 quick taps is 4, and 7 − 4 leaves 3 steps.
        assertEquals("3 step(s) away from diagnostics", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adPrivacyOptionsOnlyWhenConsentRequiresThemAndNotPremium() {
        MainActivity activity = AppLaunch.start();
        // Swapped in before the tab opens, so the fragment reads the faked requirement when it
        // builds its entries.
        activity.umpManager.consentInfo = consent(ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
        SettingsFragment f = openTab(activity);
        Preference adPrivacy = f.findPreference("ad_privacy_options");
        assertTrue(adPrivacy.isVisible());
        click(f, "ad_privacy_options");
        // The toast comes from the consent code rather than from the fake, which never shows a
        // form.
        assertEquals("Privacy options form is not required.", ShadowToast.getTextOfLatestToast());

        activity.umpManager.consentInfo = consent(ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED);
        assertFalse(reopen(activity).findPreference("ad_privacy_options").isVisible());

        activity.umpManager.consentInfo = consent(ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
        // Premium hides the entry even though consent still reports it as required.
        new QuotaManager(activity).setPremium(true);
        assertFalse(reopen(activity).findPreference("ad_privacy_options").isVisible());
    }

    /**
     * Leaves for the dashboard and comes back, so that the settings fragment is created again and
     * entry visibility is computed anew.
     */
    private static SettingsFragment reopen(MainActivity activity) {
        activity.binding.bottomNav.setSelectedItemId(R.id.nav_dashboard);
        AppLaunch.settle();
        return openTab(activity);
    }

    /**
     * requestConsentInfoUpdate does nothing, so neither listener is ever called; ads cannot be
     * requested, the consent status is REQUIRED, and only the privacy options requirement varies.
     */
    private static ConsentInformation consent(ConsentInformation.PrivacyOptionsRequirementStatus status) {
        return new ConsentInformation() {
            @Override
            public void requestConsentInfoUpdate(Activity a, ConsentRequestParameters p,
                                                 OnConsentInfoUpdateSuccessListener s, OnConsentInfoUpdateFailureListener e) {}

            @Override
            public boolean canRequestAds() { return false; }

            @Override
            public int getConsentStatus() { return ConsentStatus.REQUIRED; }

            @Override
            public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() { return status; }
        };
    }
}
