/*
 * Shows battery readings and the AI battery analysis from the activity-scoped AIAnalysisViewModel.
 * Three observers tied to the view lifecycle drive the UI. deviceStatus fills the summary text,
 * batteryState toggles the progress bar, analyze button and result card and renders the result,
 * and quotaInfo appends a quota footer to a visible result. The analyze button runs only while
 * canUseAi() holds. Otherwise a snackbar offers a rewarded ad through MainActivity's
 * consentLoader, and a completed ad grants a bonus through the ViewModel.
 */
package com.telranix.ai.ui.analysis;

import app.consent.AdManager;

import state.IdleState;
import state.LoadingState;
import state.ResultState;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telranix.ai.MainActivity;
import com.telranix.ai.R;
import com.telranix.ai.data.QuotaManager;
import com.telranix.ai.databinding.FragmentBatteryInsightBinding;

import java.util.Locale;

import com.google.android.material.snackbar.Snackbar;

import markdown.MarkdownRenderer;

import androidx.lifecycle.ViewModelProvider;

/** 배터리 분석 프래그먼트 */
public class BatteryInsightFragment extends Fragment {

    private FragmentBatteryInsightBinding binding;
    /**
     * Fetched from the activity in onViewCreated, so it is the same instance the tab container
     * observes for quota.
     */
    private AIAnalysisViewModel viewModel;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentBatteryInsightBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get Activity's ViewModel
        viewModel = new ViewModelProvider(requireActivity()).get(AIAnalysisViewModel.class);

        // Load device status
        viewModel.loadDeviceStatus();

        // Observe device status
        viewModel.deviceStatus.observe(
                getViewLifecycleOwner(),
                status -> {
                    // Locale.US forces a dot as the decimal separator. For example, a temperature
                    // of 31.46 and an uptime of 2.04 print as 31.5 and 2.0.
                    String summary =
                            "Level: "
                                    + status.batteryLevel
                                    + "%\n"
                                    + "Temperature: "
                                    + String.format(Locale.US, "%.1f", status.batteryTemp)
                                    + "\u00b0C\n"
                                    + "Status: "
                                    + status.batteryStatus
                                    + "\n"
                                    + "Uptime: "
                                    + String.format(Locale.US, "%.1f", status.uptimeHours)
                                    + " hours";
                    binding.tvBatterySummary.setText(summary);
                });

        // Observe battery analysis state
        viewModel.batteryState.observe(
                getViewLifecycleOwner(),
                state -> {
                    // Loading hides any previous result card and Result shows it again. Idle only
                    // resets the spinner and button, leaving the card as it was.
                    if (state instanceof LoadingState) {
                        binding.progressBattery.setVisibility(View.VISIBLE);
                        binding.btnBatteryAnalyze.setEnabled(false);
                        binding.cardBatteryResult.setVisibility(View.GONE);
                    } else if (state instanceof ResultState) {
                        ResultState success = (ResultState) state;

                        binding.progressBattery.setVisibility(View.GONE);
                        binding.btnBatteryAnalyze.setEnabled(true);
                        binding.cardBatteryResult.setVisibility(View.VISIBLE);

                        // Format the result with colors
                        CharSequence formattedResult = MarkdownRenderer.render(0xFF1565C0, success.text);
                        // Replacing the text drops any quota footer appended to an earlier result,
                        // so a later quotaInfo update can append one again.
                        binding.tvBatteryResult.setText(formattedResult);
                    } else if (state instanceof IdleState) {
                        binding.progressBattery.setVisibility(View.GONE);
                        binding.btnBatteryAnalyze.setEnabled(true);
                    }
                });

        // Observe quota changes
        viewModel.quotaInfo.observe(
                getViewLifecycleOwner(),
                quotaInfo -> {
                    updateQuotaResult(quotaInfo);
                });

        // Battery analyze button click
        binding.btnBatteryAnalyze.setOnClickListener(
                v -> {
                    if (!viewModel.canUseAi()) {
                        showQuotaExhaustedSnackbar();
                        return;
                    }
                    viewModel.loadDeviceStatus();
                    // The status is reloaded along with the analysis request, so the summary
                    // refreshes on every run.
                    viewModel.analyzeBattery();
                });
    }

    /**
     * Acts only on a visible result card. An update that arrives while the card is hidden is
     * dropped and not replayed when the result appears, unless quotaInfo emits again. Example:
     * remaining 0, daily 3, not premium gives Quota: 0/3 (used up). A premium user sees the counts
     * without the suffix.
     */
    private void updateQuotaResult(QuotaManager.QuotaInfo quotaInfo) {
        if (quotaInfo == null || binding == null) return;
        if (binding.cardBatteryResult.getVisibility() != View.VISIBLE) return;

        String quotaUpdate = "Quota: ";
        quotaUpdate += quotaInfo.remaining + "/" + quotaInfo.daily;
        if (!quotaInfo.isPremium && quotaInfo.remaining <= 0) {
            quotaUpdate += " (used up)";
        }

        // Append the quota only once per result
        CharSequence currentText = binding.tvBatteryResult.getText();
        // The check scans the whole text, so a result that already contains Quota: also gets no
        // footer.
        if (!currentText.toString().contains("Quota:")) {
            currentText = TextUtils.concat(currentText,
                    "\n\n\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n"
                            + quotaUpdate);
            // concat keeps the rendered result's styling spans.
            binding.tvBatteryResult.setText(currentText);
        }
    }

    private void showQuotaExhaustedSnackbar() {
        // A duration of 0 is Snackbar.LENGTH_LONG. Tapping the action leads to showRewardedAd.
        Snackbar snackbar = Snackbar.make(binding.getRoot(), getString(2131952117), 0);
        snackbar.setAction(getString(2131951648), v -> showRewardedAd());
        snackbar.show();
    }

    private void showRewardedAd() {
        // When no more bonuses can be earned, the message is formatted with the maximum from
        // getMaxBonus and no ad is shown.
        if (!viewModel.canEarnBonus()) {
            Snackbar.make(
                            binding.getRoot(),
                            getString(2131952115, viewModel.getMaxBonus()),
                            0)
                    .show();
            return;
        }

        // The ad is shown only when the host is MainActivity with a non-null consentLoader. Every
        // other case falls through to the ad-not-ready snackbar.
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            AdManager adManager = ((MainActivity) activity).consentLoader;
            if (adManager != null) {
                adManager.show(
                        remaining -> {
                            viewModel.grantAdReward();
                            // The view may be gone by now (the ad is full screen); the bonus is
                            // kept.
                            if (binding == null) return;
                            // Example: remaining 2 reads as 2 reward(s) remaining today, while
                            // remaining 0 or below reads as Max bonus reached.
                            String msg =
                                    remaining <= 0
                                            ? "Earned a bonus analysis! Max bonus reached."
                                            : "Earned a bonus analysis! " + remaining + " reward(s) remaining today.";
                            Snackbar.make(binding.getRoot(), msg, 0).show();
                        });
                return;
            }
        }
        Snackbar.make(binding.getRoot(), getString(R.string.ad_not_ready), Snackbar.LENGTH_SHORT).show();
    }
}
