/*
 * Builds the settings screen from the preferences XML and wires each entry: theme and language
 * applied through AppCompatDelegate, toggles that enqueue or cancel a periodic WorkManager job,
 * save telemetry consent, or start and stop the floating-window service, plus export, feedback,
 * privacy policy, ad privacy options and a hidden tap sequence on the about entry. onCreate
 * registers the notification-permission launcher before any preference is built. onResume re-syncs
 * state that can change while the screen is away: the overlay switch against the overlay
 * permission, and ad privacy visibility.
 */
package com.telranix.ai.ui.settings;

import notifications.DeviceCheckNotifier;

import androidx.core.content.ContextCompat;

import androidx.work.ExistingPeriodicWorkPolicy;

import app.consent.UmpManager;

import androidx.work.WorkManager;

import com.google.android.ump.ConsentInformation;

import androidx.appcompat.app.AppCompatDelegate;

import androidx.core.os.LocaleListCompat;

import androidx.activity.result.ActivityResultLauncher;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;
import androidx.work.PeriodicWorkRequest;

import com.telranix.ai.MainActivity;
import com.telranix.ai.R;
import com.telranix.ai.ads.AdDiagnosticsActivity;
import com.telranix.ai.data.DataExporter;
import com.telranix.ai.data.QuotaManager;
import com.telranix.ai.data.TelemetryHelper;
import com.telranix.ai.notify.DeviceCheckWorker;
import com.telranix.ai.overlay.FloatingWindowService;

import java.util.concurrent.TimeUnit;

public class SettingsFragment extends PreferenceFragmentCompat {

    private static final String FEEDBACK_EMAIL    = "feedback@mail.example";
    /**
     * Sub-preferences that the advanced toggle shows and hides as one group; the first key's
     * visibility decides which way a click goes.
     */
    private static final String[] ADVANCED_AI_KEYS = {
            "claude_base_url", "claude_model", "claude_max_tokens", "claude_api_key" };

    /**
     * Tap count and last tap time for the about entry; the count restarts when taps are more than
     * 3000 ms apart.
     */
    private int  aboutTapCount  = 0;
    private long lastAboutTapMs = 0;

    private ActivityResultLauncher<String> notifPermLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate because result launchers must be registered before the fragment
        // is started. On a grant the check worker is scheduled; on a denial nothing happens.
        notifPermLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                granted -> { if (granted) DeviceCheckWorker.schedule(requireContext()); });
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must come first, since every findPreference below looks up keys from this XML. Each
        // lookup is null-checked, so a key missing from the XML just skips its wiring.
        setPreferencesFromResource(R.xml.preferences, rootKey);

        setupAdvancedAiToggle();
        setupNotificationsToggle();
        setupTelemetryToggle();

        Preference exportData = findPreference("export_data");
        if (exportData != null) {
            exportData.setOnPreferenceClickListener(pref -> { showExportDialog(); return true; });
        }
        Preference sendFeedback = findPreference("send_feedback");
        if (sendFeedback != null) {
            sendFeedback.setOnPreferenceClickListener(pref -> { sendFeedbackEmail(); return true; });
        }
        Preference privacyPolicy = findPreference("privacy_policy");
        if (privacyPolicy != null) {
            privacyPolicy.setOnPreferenceClickListener(pref -> { showPrivacyPolicy(); return true; });
        }

        Preference adPrivacy = findPreference("ad_privacy_options");
        if (adPrivacy != null) {
            refreshAdPrivacyVisibility(adPrivacy);
            // The lambda keeps this preference so the consent flow's callback can recompute its
            // visibility.
            adPrivacy.setOnPreferenceClickListener(pref -> adPrivacyClicked(adPrivacy));
        }

        Preference about = findPreference("about");
        if (about != null) {
            // Summary is "v" plus the version name, e.g. "v1.0.0" when the version cannot be read.
            about.setSummary("v" + getAppVersion());
            about.setOnPreferenceClickListener(pref -> { onAboutTapped(); return true; });
        }

        ListPreference themePref = findPreference("theme_mode");
        if (themePref != null) {
            themePref.setOnPreferenceChangeListener((pref, o) -> {
                String val = (String) o;
                // "light" maps to night mode off and "dark" to on; any other value follows the
                // system. Returning true lets the ListPreference save the new value.
                AppCompatDelegate.setDefaultNightMode("light".equals(val) ? AppCompatDelegate.MODE_NIGHT_NO
                        : "dark".equals(val) ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                return true;
            });
        }

        // Language picker: apply locale and recreate
        ListPreference langPref = findPreference("language");
        if (langPref != null) {
            langPref.setOnPreferenceChangeListener((pref, o) -> {
                String lang = (String) o;
                // commit() writes synchronously, before recreate()
                PreferenceManager manager = pref.getPreferenceManager();
                (manager != null ? manager.getSharedPreferences() : null).edit()
                        .putString("language", lang).commit();
                // "system" or null gives an empty locale list, which drops the app locale so the
                // system languages apply; any other value is parsed as language tags, e.g. "de" or
                // "pt-BR".
                LocaleListCompat localeList = (lang == null || "system".equals(lang))
                        ? LocaleListCompat.getEmptyLocaleList() : LocaleListCompat.forLanguageTags(lang);
                AppCompatDelegate.setApplicationLocales(localeList);
                if (getActivity() != null) getActivity().recreate();
                return true;
            });
        }

        SwitchPreferenceCompat overlay = findPreference("overlay_enabled");
        if (overlay != null) overlay.setOnPreferenceChangeListener(this::overlayToggled);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turn the overlay off if its permission was revoked
        SwitchPreferenceCompat cb = findPreference("overlay_enabled");
        // The overlay permission can be withdrawn in system settings while this screen is away, so
        // a checked switch is rechecked and the service stopped.
        if (cb != null && cb.isChecked() && !Settings.canDrawOverlays(requireContext())) {
            cb.setChecked(false);
            requireContext().stopService(
                    new android.content.Intent(requireContext(),
                            com.telranix.ai.overlay.FloatingWindowService.class));
        }
        // Re-check ad privacy visibility
        Preference adPrivacy = findPreference("ad_privacy_options");
        if (adPrivacy != null) refreshAdPrivacyVisibility(adPrivacy);
    }

    // ── Advanced AI toggle ──────────────────────────────────────────────────

    private void setupAdvancedAiToggle() {
        Preference advancedToggle = findPreference("advanced_ai_toggle");
        if (advancedToggle == null) return;

        // The collapsed label, with a down-pointing marker, since the sub-preferences start out as
        // the XML defines them.
        String expandLabel = getString(R.string.settings_advanced_ai) + "  \u25be";
        // Reassigned only when the text differs, so an unchanged label skips the setTitle call.
        if (!TextUtils.equals(expandLabel, advancedToggle.getTitle())) {
            advancedToggle.setTitle(expandLabel);
        }

        advancedToggle.setOnPreferenceClickListener(this::advancedAiClicked);
    }

    private boolean advancedAiClicked(Preference toggle) {
        Preference firstSub = findPreference(ADVANCED_AI_KEYS[0]);
        // Expands when the first sub-preference is missing or hidden, otherwise collapses. Every
        // sub-preference is then set to that one state, so mixed visibility ends up uniform after
        // one click.
        boolean nowVisible = firstSub == null || !firstSub.isVisible();
        for (String key : ADVANCED_AI_KEYS) {
            Preference sub = findPreference(key);
            if (sub != null && sub.isVisible() != nowVisible) {
                sub.setVisible(nowVisible);
            }
        }
        // Up marker when expanded, down marker when collapsed, matching the label set in
        // setupAdvancedAiToggle.
        String label = getString(R.string.settings_advanced_ai) + (nowVisible ? "  \u25b4" : "  \u25be");
        if (!TextUtils.equals(label, toggle.getTitle())) toggle.setTitle(label);
        return true;
    }

    // ── Notifications toggle ────────────────────────────────────────────────

    private void setupNotificationsToggle() {
        SwitchPreferenceCompat cb = findPreference("notifications_enabled");
        if (cb == null) return;

        cb.setOnPreferenceChangeListener(this::notificationsToggled);
    }

    private boolean notificationsToggled(Preference preference, Object o) {
        // Boolean.TRUE.equals treats null or any non-Boolean value as off.
        boolean enabled = Boolean.TRUE.equals(o);
        Context context = requireContext();
        TelemetryHelper.log(context, "notif_toggled", "enabled", enabled ? "1" : "0");
        if (enabled) {
            PeriodicWorkRequest request =
                    new PeriodicWorkRequest.Builder(DeviceCheckWorker.class, 6L, TimeUnit.HOURS).build();
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("device_check", ExistingPeriodicWorkPolicy.KEEP, request);
            // From API 33 posting notifications needs a runtime permission. When it is missing,
            // the launcher asks and schedules the worker only on a grant; otherwise the worker is
            // scheduled at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !DeviceCheckNotifier.canNotify(context)) {
                notifPermLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            } else {
                DeviceCheckWorker.schedule(context);
            }
        } else {
            // Cancels the job enqueued above under the same unique name.
            WorkManager.getInstance(context).cancelUniqueWork("device_check");
        }
        return true;
    }

    // ── Telemetry toggle ────────────────────────────────────────────────────

    private void setupTelemetryToggle() {
        SwitchPreferenceCompat cb = findPreference("telemetry_enabled");
        if (cb == null) return;
        cb.setOnPreferenceChangeListener(this::telemetryToggled);
    }

    private boolean telemetryToggled(Preference preference, Object o) {
        // apply() updates the in-memory preferences at once and writes to disk later, so the new
        // value is stored before applyConsent is called.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                .putBoolean("telemetry_enabled", Boolean.TRUE.equals(o)).apply();
        TelemetryHelper.applyConsent(requireContext());
        return true;
    }

    // ── Overlay toggle ──────────────────────────────────────────────────────

    private boolean overlayToggled(Preference preference, Object o) {
        if ((Boolean) o) {
            if (!Settings.canDrawOverlays(requireContext())) {
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + requireContext().getPackageName())));
                // Returning false keeps the switch off while the user is in system settings; after
                // granting, they must toggle it again.
                return false;
            }
            Context context = requireContext();
            Intent intent = new Intent(context, FloatingWindowService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 the service is started as a foreground service; older versions use a
                // plain startService.
                ContextCompat.startForegroundService(context, intent);
            } else {
                context.startService(intent);
            }
            return true;
        }
        Context context = requireContext();
        context.stopService(new Intent(context, FloatingWindowService.class));
        return true;
    }

    // ── Export data ─────────────────────────────────────────────────────────

    private void showExportDialog() {
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.settings_export_choose_format)
                .setItems(new CharSequence[]{"JSON", "CSV"},
                        (dialog, which) -> exportSelected(which))
                .show();
    }

    private void exportSelected(int which) {
        // Index 0 is JSON and any other index CSV, matching the item order in showExportDialog.
        String format = which == 0 ? "json" : "csv";
        try {
            // The export runs on the main thread inside the dialog callback. The success toast
            // shows whatever export returns; any exception becomes a failure toast, and
            // String.valueOf turns a null message into "null".
            Toast.makeText(requireContext(), getString(R.string.settings_export_done, DataExporter.export(requireContext(), format)),
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(requireContext(), getString(R.string.settings_export_failed, String.valueOf(e.getMessage())),
                    Toast.LENGTH_LONG).show();
        }
    }

    // ── Send feedback ────────────────────────────────────────────────────────

    private void sendFeedbackEmail() {
        String appVersion = "?";
        try {
            PackageInfo pi = requireContext().getPackageManager()
                    .getPackageInfo(requireContext().getPackageName(), 0);
            // Version shown as name plus code, e.g. "1.0.0 (1)"; any lookup failure leaves "?".
            appVersion = pi.versionName + " (" + pi.versionCode + ")";
        } catch (Exception ignore) {}

        // Two leading blank lines put the cursor's text area above the device details block.
        String body = "\n\n"
                + "---\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "App: " + appVersion + "\n"
                + "(You can edit or remove the info above.)";

        // ACTION_SENDTO with a mailto URI limits handlers to email apps; when none is installed
        // startActivity throws ActivityNotFoundException, caught below.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + FEEDBACK_EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_feedback_subject));
        intent.putExtra(Intent.EXTRA_TEXT, body);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(requireContext(),
                    getString(R.string.settings_feedback_no_email_app, FEEDBACK_EMAIL),
                    Toast.LENGTH_LONG).show();
        }
    }

    // ── Ad Privacy Options ──────────────────────────────────────────────────

    private UmpManager getUmpManager() {
        // Returns null when not hosted by MainActivity, including when detached; every caller
        // treats null as no consent manager and does nothing.
        if (!(getActivity() instanceof MainActivity)) return null;
        return ((MainActivity) getActivity()).umpManager;
    }

    /**
     * Shows the ad privacy options only for non-premium users whose consent
     * status maps to 2; premium users never see this preference.
     */
    private void refreshAdPrivacyVisibility(Preference adPrivacy) {
        // Starts false, so an exception, a missing manager or missing consent info all leave the
        // preference hidden.
        boolean visible = false;
        try {
            if (new QuotaManager(requireContext()).isPremium()) {
                if (adPrivacy.isVisible()) {
                    adPrivacy.setVisible(false);
                }
                return;
            }
            UmpManager ump = getUmpManager();
            if (ump != null) {
                ConsentInformation info = ump.consentInfo;
                // -1 stands for missing consent info and never equals 2.
                int status = info == null
                        ? -1
                        : info.getPrivacyOptionsRequirementStatus().ordinal();
                if (status == 2) {
                    visible = true;
                }
            }
        } catch (Exception e) {
            // Stay hidden on failure
        }
        // setVisible is only called when the state actually changes.
        if (adPrivacy.isVisible() != visible) {
            adPrivacy.setVisible(visible);
        }
    }

    private boolean adPrivacyClicked(Preference adPrivacy) {
        UmpManager ump = getUmpManager();
        if (ump != null && getActivity() != null) {
            // The consent flow's callback shows any error, then recomputes visibility, since the
            // requirement status may have changed.
            ump.requestConsent(getActivity(), error -> adPrivacyResultShown(adPrivacy, error));
        }
        return true;
    }

    private void adPrivacyResultShown(Preference adPrivacy, String error) {
        // getContext rather than requireContext, since the callback can arrive after the fragment
        // is detached; the toast is then skipped, but visibility is still refreshed.
        if (error != null && getContext() != null) {
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
        }
        refreshAdPrivacyVisibility(adPrivacy);
    }

    // ── Privacy policy ───────────────────────────────────────────────────────

    private void showPrivacyPolicy() {
        WebView wv = new WebView(requireContext());
        // Renders the HTML held in a string resource inside the dialog.
        wv.loadData(getString(R.string.privacy_policy_content), "text/html", "UTF-8");
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.settings_privacy_policy_title)
                .setView(wv)
                .setPositiveButton(R.string.action_ok, null)
                .show();
    }

    // ── About tap (easter egg) ────────────────────────────────────────────────

    private void onAboutTapped() {
        long now = System.currentTimeMillis();
        // Example: taps 4, 5 and 6 within 3000 ms of each other show 3, 2 and 1 steps; the 7th
        // opens AdDiagnosticsActivity and resets the count. Taps 1 to 3 show nothing.
        if (now - lastAboutTapMs > 3000) aboutTapCount = 0;
        lastAboutTapMs = now;
        aboutTapCount++;
        int steps = 7 - aboutTapCount;
        if (aboutTapCount >= 7) {
            aboutTapCount = 0;
            startActivity(new Intent(requireContext(), AdDiagnosticsActivity.class));
        } else if (aboutTapCount >= 4) {
            Toast.makeText(requireContext(), steps + " step(s) away from diagnostics",
                    Toast.LENGTH_SHORT).show();
        }
    }

    // ── Version string ───────────────────────────────────────────────────────

    private String getAppVersion() {
        try {
            String v = requireContext().getPackageManager()
                    .getPackageInfo(requireContext().getPackageName(), 0).versionName;
            // A null version name or any lookup failure gives "1.0.0".
            return v != null ? v : "1.0.0";
        } catch (Exception e) {
            return "1.0.0";
        }
    }
}
