/*
 * Shows the main dashboard: live CPU, memory, battery, storage and network readings, a health
 * score ring, a trust score badge, and cards for IP reputation and self-test results. Live values
 * arrive as LiveData from DashboardViewModel, which refreshes while the fragment is resumed and
 * stops on pause. The IP and self-test cards are instead rebuilt from stored results on each
 * resume. A tap on the health card does not open a screen directly; it requests an AI analysis,
 * and the screen opens only once that analysis is published. When the AI quota runs out, a
 * Snackbar offers a rewarded ad that grants a bonus and repeats the request.
 */
package com.telranix.ai.ui.dashboard;

import app.consent.AdManager;

import app.selftest.ui.HardwareTest;

import store.SelfTestStore;

import androidx.lifecycle.ViewModelProvider;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telranix.ai.MainActivity;
import com.telranix.ai.R;
import com.telranix.ai.data.CpuSnapshot;
import com.telranix.ai.data.DeviceStatus;
import com.telranix.ai.data.HealthScoreEngine;
import com.telranix.ai.data.IpReputationCache;
import com.telranix.ai.data.LocaleHelper;
import com.telranix.ai.data.QuotaManager;
import com.telranix.ai.data.ScoreCache;
import com.telranix.ai.data.TrustScoreEngine;
import com.telranix.ai.databinding.FragmentDashboardBinding;
import com.telranix.ai.report.CertificateActivity;
import com.telranix.ai.selftest.SelfTestActivity;
import com.telranix.ai.ui.HealthDetailsActivity;
import com.telranix.ai.ui.IpReputationActivity;
import com.telranix.ai.ui.TrustDetailsActivity;
import com.telranix.ai.ui.widget.StatusWidgetProvider;

import java.util.Locale;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

public class DashboardFragment extends Fragment {

    /**
     * Non-null only between onCreateView and onDestroyView; it is released on destroy so the
     * fragment does not keep the destroyed view tree.
     */
    private FragmentDashboardBinding binding;
    private DashboardViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentDashboardBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        viewModel.stopRefreshing();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing runs only while the fragment is in the foreground, paired with the stop in
        // onPause.
        viewModel.startRefreshing();
        // Both cards read persisted results, so values saved while another screen was on top
        // appear when the user returns.
        updateIpCard();
        updateSelfTestCard();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to this fragment, so the same ViewModel and its LiveData survive view
        // re-creation.
        viewModel = new ViewModelProvider(this).get(DashboardViewModel.class);

        // Show/hide ad banner depending on premium status
        final MainActivity activity = (getActivity() instanceof MainActivity)
                ? (MainActivity) getActivity() : null;

        QuotaManager quotaManager = new QuotaManager(requireContext());
        // Premium users never see the banner; others see it only when the host is MainActivity
        // with a consent loader to fill it, otherwise it stays hidden.
        if (quotaManager.isPremium()) {
            binding.adView.setVisibility(View.GONE);
        } else if (activity != null && activity.consentLoader != null) {
            binding.adView.setVisibility(View.VISIBLE);
            activity.consentLoader.attachAdView(binding.adView);
        } else {
            binding.adView.setVisibility(View.GONE);
        }

        // Observe real-time device status
        viewModel.deviceStatus.observe(getViewLifecycleOwner(), this::updateUI);

        // Observe health score
        viewModel.healthScore.observe(getViewLifecycleOwner(), this::updateHealthScore);

        // Observe trust score
        viewModel.trustScore.observe(getViewLifecycleOwner(), this::updateTrustScore);

        // Observe AI health explanation — load into HealthDetailsActivity when ready
        viewModel.aiHealthDetail.observe(getViewLifecycleOwner(), this::launchHealthDetails);

        // Observe AI loading state — update hint text
        viewModel.aiLoading.observe(getViewLifecycleOwner(), this::updateHealthHint);

        // Observe quota exhaustion — show Snackbar
        viewModel.quotaExhausted.observe(getViewLifecycleOwner(), this::onQuotaExhaustedChanged);

        // Click handlers for summary cards
        binding.cardHealthScore.setOnClickListener(this::openHealthDetails);
        // Every card opens its screen at once except the health card, which goes through the AI
        // quota check.
        binding.cardTrustScore.setOnClickListener(this::openTrustDetails);
        binding.cardIpReputation.setOnClickListener(this::openIpReputation);
        binding.cardSelfTest.setOnClickListener(this::openSelfTest);
        binding.cardCertificate.setOnClickListener(this::openCertificate);
    }

    /** Map the worst dimension score to a level: 0=good, 1=fair, 2=critical */
    private int healthLevel(int worstScore) {
        // Uses the same 80 and 50 bands as CircularScoreView's colors, so a worst score of 79
        // gives level 1 (fair) and 49 gives 2 (critical).
        if (worstScore >= 80) return 0;
        return worstScore >= 50 ? 1 : 2;
    }

    private String healthSummary(HealthScoreEngine.ScoreResult r) {
        // Find worst dimension
        int[] scores = {r.memoryScore, r.storageScore, r.batteryScore,
                r.cpuScore, r.tempScore};
        // Must stay in the same order as scores, since one index picks both the value and its
        // label.
        int[] nameRes = {
                R.string.dashboard_health_dim_memory,
                R.string.dashboard_health_dim_storage,
                R.string.dashboard_health_dim_battery,
                R.string.dashboard_health_dim_cpu,
                R.string.dashboard_health_dim_temperature
        };
        int worstIdx = 0;
        // Strict less-than keeps the earliest index on ties: with memory 90, storage 45 and
        // battery 45, storage is reported.
        for (int i = 1; i < scores.length; i++) {
            if (scores[i] < scores[worstIdx]) worstIdx = i;
        }
        int level = healthLevel(scores[worstIdx]);
        if (level == 0) return getString(R.string.dashboard_health_all_good);
        if (level == 1) return getString(R.string.dashboard_health_fair, getString(nameRes[worstIdx]));
        return getString(R.string.dashboard_health_critical, getString(nameRes[worstIdx]));
    }

    private void updateHealthScore(HealthScoreEngine.ScoreResult result) {
        binding.circularScore.setScore(result.score);
        binding.tvHealthSummary.setText(healthSummary(result));

        // The health score is persisted and every home-screen widget is told to redraw with it.
        ScoreCache.putHealth(requireContext(), result.score);
        StatusWidgetProvider.updateAllWidgets(requireContext());
    }

    private void launchHealthDetails(String aiAnalysis) {
        // A null value means there is no pending analysis, for example after clearAiDetail.
        if (aiAnalysis == null) return;
        Context context = requireContext();
        HealthScoreEngine.ScoreResult score = viewModel.healthScore.getValue();
        DeviceStatus status = viewModel.deviceStatus.getValue();
        if (score == null || status == null) {
            viewModel.clearAiDetail();
            return;
        }
        // Data reaches HealthDetailsActivity through static fields rather than Intent extras, so
        // they must be set before startActivity.
        HealthDetailsActivity.pendingScore = score;
        HealthDetailsActivity.pendingStatus = status;
        HealthDetailsActivity.pendingAnalysis = aiAnalysis;
        context.startActivity(new Intent(context, HealthDetailsActivity.class));
        // The consumed result is cleared on both paths so the same analysis does not open the
        // screen a second time.
        viewModel.clearAiDetail();
    }

    private void openHealthDetails(View v) {
        // Without quota the user gets the Snackbar with the rewarded-ad action; with quota the
        // screen opens later through launchHealthDetails.
        if (!viewModel.canUseAi()) {
            showQuotaExhaustedSnackbar();
            return;
        }
        viewModel.requestAiHealthAnalysis();
    }

    private void updateHealthHint(Boolean aiLoading) {
        // The hint shows the loading text while an analysis request is in flight and the tap
        // prompt otherwise.
        binding.tvHealthTapHint.setText(aiLoading ? getString(R.string.dashboard_ai_loading) : getString(R.string.dashboard_health_tap_hint));
    }

    private void updateTrustScore(TrustScoreEngine.Result result) {
        if (result == null) return;

        binding.tvTrustScoreValue.setText(String.valueOf(result.score));

        boolean isCn = LocaleHelper.isChinese(requireContext());
        binding.tvTrustVerdict.setText(result.verdict(isCn));

        int colorRes;
        // A not-genuine result is bad at any score; otherwise below 50 is bad, 50 to 69 warn and
        // 70 and up good, so 85 with notGenuine is still bad.
        if (result.notGenuine || result.score < 50) {
            colorRes = R.color.dashboard_badge_bad;
        } else if (result.score < 70) {
            colorRes = R.color.dashboard_badge_warn;
        } else {
            colorRes = R.color.dashboard_badge_good;
        }
        int color = ContextCompat.getColor(requireContext(), colorRes);
        // SRC_IN recolors the badge background while keeping its shape.
        binding.tvTrustScoreValue.getBackground()
                .setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

        // Cache trust score
        ScoreCache.putTrust(requireContext(), result.score);
    }

    private void openTrustDetails(View v) {
        Context context = requireContext();
        TrustScoreEngine.Result result = viewModel.trustScore.getValue();
        // Taps do nothing until the first trust result has arrived.
        if (result == null) {
            return;
        }
        TrustDetailsActivity.pendingResult = result;
        context.startActivity(new Intent(context, TrustDetailsActivity.class));
    }

    private void openIpReputation(View v) {
        Context context = requireContext();
        context.startActivity(new Intent(context, IpReputationActivity.class));
    }

    private void openSelfTest(View v) {
        Context context = requireContext();
        context.startActivity(new Intent(context, SelfTestActivity.class));
    }

    private void openCertificate(View v) {
        Context context = requireContext();
        context.startActivity(new Intent(context, CertificateActivity.class));
    }

    private void onQuotaExhaustedChanged(Boolean exhausted) {
        // Null and false are both ignored; resetting the flag after showing makes the Snackbar
        // appear once per exhaustion event.
        if (exhausted == null || !exhausted) return;
        showQuotaExhaustedSnackbar();
        viewModel.clearQuotaExhausted();
    }

    private void onWatchAdClick(View v) {
        showRewardedAd();
    }

    private void showQuotaExhaustedSnackbar() {
        Snackbar messageBar = Snackbar.make(binding.getRoot(),
                getString(2131952117),
                0);
        // The action leads into showRewardedAd, which checks the bonus limit first.
        messageBar.setAction(getString(2131951648),
                v -> onWatchAdClick(v));
        messageBar.show();
    }

    private void showRewardedAd() {
        // Once the bonus limit is reached the user gets a message with the maximum instead of an
        // ad.
        if (!viewModel.canEarnBonus()) {
            Snackbar.make(binding.getRoot(),
                    getString(2131952115, viewModel.getMaxBonus()),
                    0).show();
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            AdManager loader = ((MainActivity) activity).consentLoader;
            if (loader != null) {
                // On reward the bonus is granted first and the analysis is requested again, so the
                // tap that ran out of quota carries on.
                loader.showRewarded(() -> {
                    viewModel.grantAdReward();
                    viewModel.requestAiHealthAnalysis();
                });
                return;
            }
        }
        // Reached when the host is not MainActivity or has no consent loader.
        Snackbar.make(binding.getRoot(),
                getString(R.string.ad_not_ready),
                Snackbar.LENGTH_SHORT).show();
    }

    private void updateUI(DeviceStatus status) {
        // CPU
        CpuSnapshot cpu = status.cpuSnapshot;
        // The cast truncates, so 37.9% is shown as 37.
        binding.ringCpu.setProgress((int) cpu.overall, ContextCompat.getColor(requireContext(), R.color.dashboard_ring_cpu));
        String cpuDetail = "App process";
        cpuDetail += " | " + cpu.coreCount + " cores available";
        binding.tvCpuDetail.setText(cpuDetail);

        // Memory
        binding.ringMemory.setProgress((int) status.memoryUsagePercent, ContextCompat.getColor(requireContext(), R.color.dashboard_ring_memory));
        binding.tvMemoryDetail.setText(status.memoryUsedMB + "MB / " + status.memoryTotalMB + "MB");

        // Battery
        binding.ringBattery.setProgress(status.batteryLevel, 0xFFFF9800);
        // The absolute value is taken because the sign of the current varies; the label shows the
        // direction, and a battery reported as "Full" still counts as "Charging".
        float curMa = Math.abs(status.batteryCurrentMa);
        String chargeLabel = "Charging".equals(status.batteryStatus) || "Full".equals(status.batteryStatus) ? "Charging" : "Drain";
        binding.tvBatteryTemp.setText(String.format(Locale.US, "%.1f°C | %dmV | %.0fmA (%s)",
                status.batteryTemp, status.batteryVoltageMv, curMa, chargeLabel));
        binding.tvBatteryStatus.setText(status.batteryStatus + " | " + String.format(Locale.US, "%.0f mW", status.powerMw));

        // Storage
        int storagePercent = status.storageTotalGB > 0 ? (int) (status.storageUsedGB / status.storageTotalGB * 100) : 0;
        // The zero-total guard avoids dividing by zero; 48.5 GB used of 128 GB gives 37.89,
        // truncated to 37.
        binding.ringStorage.setProgress(storagePercent, 0xFF9C27B0);
        binding.tvStorageDetail.setText(String.format(Locale.US, "%.1fGB / %.1fGB (%.1fGB free)",
                status.storageUsedGB, status.storageTotalGB, status.storageFreeGB));

        // Network
        binding.tvNetDown.setText(formatSpeed(status.netDownBytesPerSec));
        binding.tvNetUp.setText(formatSpeed(status.netUpBytesPerSec));
    }

    private String formatSpeed(long bytesPerSec) {
        // Binary units: 1536 bytes/s shows as "1.5 KB/s", 1048576 as "1.0 MB/s" and 1023 as "1023
        // B/s".
        if (bytesPerSec >= 1024 * 1024) return String.format(Locale.US, "%.1f MB/s", bytesPerSec / (1024f * 1024));
        if (bytesPerSec >= 1024) return String.format(Locale.US, "%.1f KB/s", bytesPerSec / 1024f);
        return bytesPerSec + " B/s";
    }

    private void updateIpCard() {
        // Returns early when there is no view to update.
        if (binding == null) return;
        IpReputationCache cache = IpReputationCache.load(requireContext());
        if (!cache.hasResult()) {
            binding.tvIpScoreValue.setText("--");
            binding.tvIpVerdict.setText(R.string.dashboard_ip_no_result);
            binding.tvIpHint.setText(R.string.dashboard_ip_tap_to_check);
            tintIpBadge(R.color.dashboard_badge_neutral);
            return;
        }

        binding.tvIpScoreValue.setText(String.valueOf(cache.fraudScore));

        int verdictRes, badgeColor;
        // The flagged bit forces the high verdict at any score; otherwise 85 and up is high, 50–84
        // medium, 25–49 low and below 25 clean, so an unflagged 60 is medium with a warn badge.
        if (cache.fraudScore >= 85 || cache.flagged) {
            verdictRes = R.string.dashboard_ip_verdict_high;
            badgeColor = R.color.dashboard_badge_bad;
        } else if (cache.fraudScore >= 50) {
            verdictRes = R.string.dashboard_ip_verdict_medium;
            badgeColor = R.color.dashboard_badge_warn;
        } else if (cache.fraudScore >= 25) {
            verdictRes = R.string.dashboard_ip_verdict_low;
            badgeColor = R.color.dashboard_badge_good;
        } else {
            verdictRes = R.string.dashboard_ip_verdict_clean;
            badgeColor = R.color.dashboard_badge_good;
        }

        binding.tvIpVerdict.setText(getString(verdictRes) + "  ·  " + cache.ip);

        // The check time is shown relative to now at minute resolution, followed by the tap hint.
        CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(
                cache.timestamp, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
        binding.tvIpHint.setText(timeAgo + " · " + getString(R.string.dashboard_ip_tap_hint));
        tintIpBadge(badgeColor);
    }

    private void tintIpBadge(int colorRes) {
        int color = ContextCompat.getColor(requireContext(), colorRes);
        binding.tvIpScoreValue.getBackground()
                .setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    private void updateSelfTestCard() {
        if (binding == null) return;
        Context ctx = requireContext();
        int count = SelfTestStore.getRunCount(ctx);
        // The total counts every HardwareTest value, whether or not it has been run.
        int total = HardwareTest.values().length;
        int fails = SelfTestStore.getFailedCount(ctx);

        // A run count of zero means no self-test has been recorded, so the card shows placeholders
        // and a neutral badge.
        if (count == 0) {
            binding.tvSelfTestValue.setText("--");
            binding.tvSelfTestVerdict.setText(R.string.dashboard_selftest_not_run);
            tintSelfTestBadge(R.color.dashboard_badge_neutral);
            return;
        }

        int passed = SelfTestStore.getPassedCount(ctx);
        binding.tvSelfTestValue.setText(passed + "/" + total);
        binding.tvSelfTestVerdict.setText(getString(R.string.dashboard_selftest_label) + ": " + passed + " ✓  " + fails + " ✕");
        // Any failure turns the badge red, even when most tests passed.
        tintSelfTestBadge(fails > 0 ? R.color.dashboard_badge_bad : R.color.dashboard_badge_good);
    }

    private void tintSelfTestBadge(int colorRes) {
        int color = ContextCompat.getColor(requireContext(), colorRes);
        binding.tvSelfTestValue.getBackground()
                .setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }
}
