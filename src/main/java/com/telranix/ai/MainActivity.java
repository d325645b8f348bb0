/*
 * Builds the tab screen and runs the start-up work. onCreate sets the night mode, then calls
 * super.onCreate, then sets the locales. It creates one QuotaManager and one AdManager and hands
 * both to UmpManager. It wires the bottom navigation to showTab, which swaps the fragment in the
 * host container. It then starts the consent request, launches the server-clock thread, schedules
 * the worker and may open onboarding. The static instance points at the live activity from
 * onCreate until its onDestroy.
 */
package com.telranix.ai;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.consent.AdManager;
import app.consent.ConsentFormCallback;
import app.consent.UmpManager;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.telranix.ai.data.PrefsManager;
import com.telranix.ai.data.QuotaManager;
import com.telranix.ai.databinding.ActivityMainBinding;
import com.telranix.ai.network.ClaudeApiClient;
import com.telranix.ai.notify.DeviceCheckWorker;
import com.telranix.ai.ui.OnboardingActivity;
import com.telranix.ai.ui.analysis.AIAnalysisFragment;
import com.telranix.ai.ui.dashboard.DashboardFragment;
import com.telranix.ai.ui.deviceinfo.DeviceInfoFragment;
import com.telranix.ai.ui.performance.PerformanceFragment;
import com.telranix.ai.ui.settings.SettingsFragment;

import java.util.concurrent.TimeUnit;

/**
 * The start: five tabs under a bottom navigation. At start-up it applies the saved theme and
 * language, runs the consent flow before any ad, anchors the AI quota day to the server clock,
 * keeps the periodic device check scheduled and shows onboarding the first time.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Cleared in onDestroy only while it still refers to that activity, so destroying an older
     * MainActivity never clears a newer one's reference.
     */
    public static MainActivity instance;
    public ActivityMainBinding binding;
    public UmpManager umpManager;
    /**
     * The same AdManager is passed to UmpManager, whose ads-initialized callback reaches this
     * object.
     */
    public AdManager consentLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String theme = prefs.getString("theme_mode", "system");
        // Set before super.onCreate so the mode is in place when AppCompat sets this activity up;
        // a missing or unrecognised "theme_mode" follows the system.
        AppCompatDelegate.setDefaultNightMode("light".equals(theme) ? AppCompatDelegate.MODE_NIGHT_NO
                : "dark".equals(theme) ? AppCompatDelegate.MODE_NIGHT_YES
                : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        super.onCreate(savedInstanceState);
        // After super.onCreate, so that AppCompat has this activity to apply the locales to.
        String lang = new PrefsManager(this).getLanguage();
        // "system" maps to the empty locale list, which follows the device languages; any other
        // value such as "de" is parsed as a language tag.
        AppCompatDelegate.setApplicationLocales("system".equals(lang)
                ? LocaleListCompat.getEmptyLocaleList() : LocaleListCompat.forLanguageTags(lang));
        instance = this;

        QuotaManager quotaManager = new QuotaManager(this);
        consentLoader = new AdManager(this);
        umpManager = new UmpManager(this, quotaManager, consentLoader);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Returning true marks the tapped item as selected.
        binding.bottomNav.setOnItemSelectedListener(item -> {
            showTab(item.getItemId());
            return true;
        });
        // After a recreate the fragment manager restores the tab that was shown.
        if (savedInstanceState == null) {
            // On a first start this shows the default selected item; ids not matched in showTab
            // fall through to the dashboard.
            showTab(binding.bottomNav.getSelectedItemId());
        }

        requestConsent();
        anchorQuotaDay(quotaManager);
        // Notifications default to on; KEEP leaves an already scheduled "device_check" work
        // untouched, so each launch does not restart its six-hour period.
        if (prefs.getBoolean("notifications_enabled", true)) {
            PeriodicWorkRequest request =
                    new PeriodicWorkRequest.Builder(DeviceCheckWorker.class, 6L, TimeUnit.HOURS).build();
            WorkManager.getInstance(this).enqueueUniquePeriodicWork(
                    "device_check", ExistingPeriodicWorkPolicy.KEEP, request);
        }
        // Opens onboarding on top of this activity at every launch until the "done" flag in the
        // "onboarding" preferences is true.
        if (!getSharedPreferences("onboarding", MODE_PRIVATE).getBoolean("done", false)) {
            startActivity(new Intent(this, OnboardingActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) instance = null;
        super.onDestroy();
    }

    private void showTab(int itemId) {
        // Every selection builds a fresh fragment, and replace removes the previous one, so a
        // tab's view state is lost when switching away.
        Fragment fragment;
        if (itemId == R.id.nav_device_info) {
            fragment = new DeviceInfoFragment();
        } else if (itemId == R.id.nav_performance) {
            fragment = new PerformanceFragment();
        } else if (itemId == R.id.nav_ai_analysis) {
            fragment = new AIAnalysisFragment();
        } else if (itemId == R.id.nav_settings) {
            fragment = new SettingsFragment();
        } else {
            fragment = new DashboardFragment();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.nav_host_fragment, fragment)
                .commit();
    }

    /** UMP consent: update the consent info, show the form if required, then start the ads. */
    private void requestConsent() {
        // The info and the request time are kept on umpManager, and lastMessage is later set to
        // the result.
        ConsentInformation info = UserMessagingPlatform.getConsentInformation(this);
        umpManager.consentInfo = info;
        umpManager.lastRequestTime = System.currentTimeMillis();
        // On success the consent form is loaded and shown only when required, with umpManager as
        // its callback target; on failure ads are initialized anyway under "update-failed"; both
        // callbacks run after the synchronous "startup" call below.
        info.requestConsentInfoUpdate(this, new ConsentRequestParameters.Builder().build(),
                () -> {
                    umpManager.lastMessage = "Consent info updated: " + UmpManager.statusName(info);
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            this, new ConsentFormCallback(umpManager));
                },
                error -> {
                    umpManager.lastMessage = "Consent info update failed: " + error.getMessage();
                    umpManager.initializeAds("update-failed");
                });
        // Consent given in an earlier session lets the ads start at once.
        umpManager.initializeAds("startup");
    }

    /** Anchors the quota's UTC day to the AI server's clock, off the main thread. */
    private void anchorQuotaDay(QuotaManager quotaManager) {
        // Read on the main thread before the worker thread starts, so the thread only does the
        // network call.
        String baseUrl = new PrefsManager(this).getEffectiveClaudeBaseUrl();
        new Thread(() -> {
            long fetchServerDateMs = ClaudeApiClient.fetchServerDateMs(baseUrl);
            // A result of 0 means the HEAD request failed or carried no Date header, so
            // anchorServerDay is skipped.
            if (fetchServerDateMs > 0L) {
                quotaManager.anchorServerDay(fetchServerDateMs);
            }
        }, "quota-day-anchor").start();
    }
}
