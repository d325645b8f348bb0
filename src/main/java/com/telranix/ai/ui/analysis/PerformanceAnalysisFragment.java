package com.telranix.ai.ui.analysis;

import androidx.lifecycle.ViewModelProvider;

import app.consent.AdManager;

import state.IdleState;
import state.LoadingState;
import state.ResultState;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telranix.ai.MainActivity;
import com.telranix.ai.R;
import com.telranix.ai.data.DeviceStatus;
import com.telranix.ai.data.PrefsManager;
import com.telranix.ai.data.QuotaManager;
import com.telranix.ai.databinding.FragmentPerformanceAnalysisBinding;

import java.util.Locale;

import com.google.android.material.snackbar.Snackbar;

import markdown.MarkdownRenderer;

/**
 * Performance Analysis tab.
 * Displays device status summary and "Analyze Now" button.
 */
public class PerformanceAnalysisFragment extends Fragment {

    private FragmentPerformanceAnalysisBinding binding;
    private AIAnalysisViewModel viewModel;
    /**
     * Set by a tap on Analyze, so a result delivered again to a new view doesn't count as a new
     * analysis for the interstitial.
     */
    private boolean analysisRequested;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentPerformanceAnalysisBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so delayed callbacks can tell the view is gone; showInterstitialAd and
        // handleQuotaInfo return early on null.
        binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /* ViewModel shared with MainActivity */
        viewModel = new ViewModelProvider(requireActivity())
                .get(AIAnalysisViewModel.class);

        /* Load device status on first open */
        viewModel.loadDeviceStatus();

        /* Device status updated → fill device summary */
        viewModel.deviceStatus.observe(getViewLifecycleOwner(), this::onDeviceStatusChanged);

        /* Analysis state changed */
        viewModel.analysisState.observe(getViewLifecycleOwner(), this::onAnalysisStateChanged);

        /* Observe quota changes → update quota display */
        viewModel.quotaInfo.observe(getViewLifecycleOwner(), this::handleQuotaInfo);

        /* Click analyze button */
        binding.btnAnalyze.setOnClickListener(this::onAnalyzeClick);
    }

    /**
     * Fill device status summary after loading completes
     */
    private void onDeviceStatusChanged(DeviceStatus status) {
        StringBuilder builder = new StringBuilder("CPU Usage: ");
        Locale locale = Locale.US;
        // Locale.US is passed so number formatting does not follow the device locale. Each call
        // appends the value and then the literal text that follows it.
        builder.append(String.format(locale, "%.1f", status.cpuUsage)).append("%\nMemory: ");
        builder.append(String.format(locale, "%.1f", status.memoryUsagePercent)).append("% (");
        builder.append(status.memoryUsedMB);
        builder.append("MB / ");
        builder.append(status.memoryTotalMB);
        builder.append("MB)\nBattery: ");
        builder.append(status.batteryLevel);
        builder.append("% (");
        builder.append(String.format(locale, "%.1f", status.batteryTemp)).append("°C, ");
        builder.append(status.batteryStatus);
        builder.append(")\nStorage: ");
        builder.append(String.format(locale, "%.1f", status.storageFreeGB)).append("GB free / ");
        builder.append(String.format(locale, "%.1f", status.storageTotalGB)).append("GB total\nNetwork: ↓");
        builder.append(formatSpeed(status.netDownBytesPerSec)).append("  ↑")
                .append(formatSpeed(status.netUpBytesPerSec));
        binding.tvDeviceSummary.setText(builder.toString());
    }

    /**
     * Format bytes/sec to human readable (KB/s, MB/s)
     */
    private String formatSpeed(long bytesPerSec) {
        // Uses binary units. 1536 gives "1.5 KB/s", 1048576 gives "1.0 MB/s", and 1023 or any
        // negative value stays in plain B/s.
        if (bytesPerSec >= 1024 * 1024) {
            return String.format(Locale.US, "%.1f MB/s", bytesPerSec / (1024.0f * 1024));
        }
        if (bytesPerSec >= 1024) {
            return String.format(Locale.US, "%.1f KB/s", bytesPerSec / 1024.0f);
        }
        return bytesPerSec + " B/s";
    }

    /**
     * Analysis state changed: UI for Idle / Loading / Success
     */
    private void onAnalysisStateChanged(Object state) {
        if (state instanceof IdleState) {
            /* First enter, no analysis yet */
            binding.progressAnalysis.setVisibility(View.GONE);
            binding.btnAnalyze.setEnabled(true);

        } else if (state instanceof LoadingState) {
            binding.progressAnalysis.setVisibility(View.VISIBLE);
            binding.btnAnalyze.setEnabled(false);
            binding.btnAnalyze.setText(getString(R.string.analysis_btn_querying));
            binding.cardResult.setVisibility(View.GONE);

        } else if (state instanceof ResultState) {
            binding.progressAnalysis.setVisibility(View.GONE);
            binding.btnAnalyze.setEnabled(true);
            binding.btnAnalyze.setText(getString(R.string.analysis_btn_again));
            binding.cardResult.setVisibility(View.VISIBLE);
            /* Use Markdown rendering */
            String text = ((ResultState) state).text;
            // Same colour as assistant replies in QAFragment; keep the two in step.
            binding.tvAnalysisResult.setText(MarkdownRenderer.render(0xFF1565C0, text));

            /* After success, attempt to show interstitial ad */
            PrefsManager prefs = new PrefsManager(requireContext());
            if (prefs.isAdsEnabled() && analysisRequested) {
                analysisRequested = false;
                // Runs 3000 ms later, possibly after the view is destroyed, so showInterstitialAd
                // checks binding first. It is posted only when ads are enabled in prefs.
                binding.getRoot().postDelayed(this::showInterstitialAd, 3000);
            }
        }
    }

    private void handleQuotaInfo(QuotaManager.QuotaInfo qi) {
        if (qi == null || binding == null) {
            return;
        }
        /* Show quota info at bottom of result card */
        if (binding.cardResult.getVisibility() == View.VISIBLE) {
            String quotaText = "Quota: " + qi.remaining + "/" + qi.daily;
            // Premium users never get the "(used up)" tag, even at 0 remaining.
            if (!qi.isPremium && qi.remaining <= 0) {
                quotaText = quotaText.concat(" (used up)");
            }
            CharSequence existing = binding.tvAnalysisResult.getText();
            // Quota updates can arrive repeatedly. The marker check keeps the quota footer from
            // being appended more than once to the same result; concat keeps the result's styling.
            if (!existing.toString().contains("Quota:")) {
                binding.tvAnalysisResult.setText(TextUtils.concat(existing, "\n\n━━━━━━━━━━━━━━\n" + quotaText));
            }
        }
    }

    /**
     * Click "Analyze Now" button
     */
    private void onAnalyzeClick(View v) {
        // When quota is used up, nothing is reloaded or analyzed; the user is offered a rewarded
        // ad instead.
        if (!viewModel.canUseAi()) {
            showQuotaExhaustedSnackbar();
            return;
        }
        // Device status is reloaded before each analyze request.
        viewModel.loadDeviceStatus();
        analysisRequested = true;
        viewModel.analyze();
    }

    /**
     * Show Snackbar when quota is exhausted, guide user to watch rewarded ad
     */
    private void showQuotaExhaustedSnackbar() {
        Snackbar snack = Snackbar.make(binding.getRoot(), getString(R.string.quota_use_ad), Snackbar.LENGTH_LONG);
        snack.setAction(getString(R.string.quota_watch_ad), v -> showRewardedAd());
        snack.show();
    }

    /**
     * Show interstitial ad: skips the first analysis and respects a 2-minute cooldown
     */
    private void showInterstitialAd() {
        if (binding == null) {
            return;
        }
        android.app.Activity act = getActivity();
        if (act instanceof MainActivity) {
            AdManager manager = ((MainActivity) act).consentLoader;
            if (manager != null && !manager.isAdFree()) {
                // Pre-increment, so the first analysis brings the count to 1 and is skipped. That
                // call only preloads an interstitial so one is ready for the second analysis.
                if (++manager.analysisCount <= 1) {
                    Log.d("AdManager", "Skipping interstitial ad (analysis #" + manager.analysisCount + ", skip first 1)");
                    manager.loadInterstitial();
                } else {
                    long now = System.currentTimeMillis();
                    // 120000 ms is the 2-minute cooldown. While lastInterstitialTime is still 0,
                    // the difference is the whole epoch time, so this check passes.
                    if (now - manager.lastInterstitialTime < 120000L) {
                        Log.d("AdManager", "Ad cooldown not expired");
                    } else if (manager.interstitialAd != null) {
                        Log.d("AdManager", "Showing interstitial ad (analysis #" + manager.analysisCount + ")");
                        manager.interstitialAd.show(manager.activity);
                        manager.interstitialShownCount++;
                        manager.lastInterstitialTime = now;
                        // The shown ad is dropped and a new one requested, so a later call never
                        // shows the same instance twice.
                        manager.interstitialAd = null;
                        manager.loadInterstitial();
                    } else {
                        Log.w("AdManager", "Interstitial ad not ready");
                        manager.loadInterstitial();
                    }
                }
            }
        }
    }

    /**
     * Request AdManager to show rewarded video ad; on completion grant +1 bonus quota
     */
    private void showRewardedAd() {
        if (!viewModel.canEarnBonus()) {
            // getMaxBonus fills the format argument of ai_bonus_max.
            Snackbar.make(binding.getRoot(), getString(R.string.ai_bonus_max, viewModel.getMaxBonus()), Snackbar.LENGTH_LONG).show();
            return;
        }
        android.app.Activity act = getActivity();
        if (act instanceof MainActivity) {
            AdManager manager = ((MainActivity) act).consentLoader;
            if (manager != null) {
                manager.showRewarded(() -> {
                    viewModel.grantAdReward();
                    // The view may be gone by now (the ad is full screen); the bonus is kept.
                    if (binding == null) return;
                    Snackbar.make(binding.getRoot(), getString(R.string.ai_bonus_granted), Snackbar.LENGTH_LONG).show();
                    // Retries the analysis after the bonus. It goes through onAnalyzeClick, so
                    // canUseAi is checked again.
                    onAnalyzeClick(binding.getRoot());
                });
                return;
            }
        }
        // Reached when the activity is not MainActivity or it has no AdManager.
        Snackbar.make(binding.getRoot(), getString(R.string.ad_not_ready), Snackbar.LENGTH_SHORT).show();
    }
}
