/*
 * Binds a fragment-scoped AIAnalysisViewModel to quota text, analyze and watch-ad buttons, a
 * result area and a behavior-suggestion label. onViewCreated fetches the ViewModel and registers
 * observers for quota, analysis state, quota errors and user behavior, each tied to the view
 * lifecycle. handleAnalyzeClick gates analyze() on quota and disables the button until a result
 * arrives. Each result then asks MainActivity's consentLoader to load an ad if none is ready.
 */
package com.telranix.ai.ui.analysis;

import app.consent.AdManager;

import state.LoadingState;
import state.ResultState;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telranix.ai.MainActivity;
import com.telranix.ai.data.QuotaManager;

import androidx.lifecycle.ViewModelProvider;

public class EnhancedAIAnalysisFragment extends Fragment {
    /**
     * Each observer dereferences these widget fields without null checks, so they have to be
     * assigned before any observer fires.
     */
    private AIAnalysisViewModel viewModel;
    private TextView quotaText;
    private Button analyzeButton;
    private Button watchAdButton;
    private TextView analysisResultText;
    private TextView behaviorText;
    private ProgressBar loadingProgress;
    private ScrollView resultScroll;

    @Nullable @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Passing this scopes the ViewModel to this fragment, so its quota and state are separate
        // from the activity-scoped instance shared by the other analysis fragments.
        viewModel = new ViewModelProvider(this).get(AIAnalysisViewModel.class);

        observeViewModel();
    }

    private void setupUI() {}

    private void observeViewModel() {
        // Observe quota info
        viewModel.quotaInfo.observe(
                getViewLifecycleOwner(),
                quotaInfo -> {
                    if (quotaInfo != null) {
                        updateQuotaDisplay();
                    }
                });

        // Observe analysis state
        viewModel.analysisState.observe(
                getViewLifecycleOwner(),
                state -> {
                    // The analyze button is disabled by handleAnalyzeClick, not here. Only a
                    // result or a quota update with quota left turns it back on.
                    if (state instanceof LoadingState) {
                        loadingProgress.setVisibility(View.VISIBLE);
                        resultScroll.setVisibility(View.GONE);
                    } else if (state instanceof ResultState) {
                        ResultState success = (ResultState) state;
                        analysisResultText.setText(success.text);
                        loadingProgress.setVisibility(View.GONE);
                        resultScroll.setVisibility(View.VISIBLE);
                        analyzeButton.setEnabled(true);

                        // Check if we should show ad (after successful analysis)
                        preloadAdAfterAnalysis();
                    }
                });

        // Observe quota errors
        viewModel.quotaError.observe(
                getViewLifecycleOwner(),
                error -> {
                    // Null errors are ignored, and each non-null emission shows one long toast.
                    if (error != null) {
                        Toast.makeText(requireContext(), error, Toast.LENGTH_LONG).show();
                    }
                });

        // Observe user behavior
        viewModel.userBehavior.observe(
                getViewLifecycleOwner(),
                behavior -> {
                    if (behavior != null) {
                        // The emitted behavior is only checked for null, and the text comes from
                        // getBehaviorBasedSuggestions. A null result leaves the label's previous
                        // text and visibility unchanged.
                        String suggestions = viewModel.getBehaviorBasedSuggestions();
                        if (suggestions != null) {
                            behaviorText.setText(suggestions);
                            behaviorText.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void setupRewardedAd() {}

    private void handleAnalyzeClick() {
        // Check if user can analyze
        QuotaManager quotaManager = viewModel.getQuotaManager();

        // Premium users pass whatever canAnalyze returns. A non-premium user with no quota only
        // sees the toast, and no analysis or behavior load starts.
        if (!quotaManager.isPremium() && !quotaManager.canAnalyze()) {
            // User has no quota, suggest watching ad
            Toast.makeText(
                            requireContext(), "No quota left. Watch an ad to earn more!", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // Disable button during analysis
        analyzeButton.setEnabled(false);

        // Perform analysis
        viewModel.analyze();

        // Load user behavior
        viewModel.loadUserBehavior();
    }

    /**
     * A load starts only when isReady() is false, which keeps an already-loaded ad instead of
     * replacing it.
     */
    private void preloadAdAfterAnalysis() {
        // Get MainActivity for ad management
        MainActivity activity = (MainActivity) requireActivity();
        if (activity != null) {
            AdManager adManager = activity.consentLoader;
            // Load a new ad only if none is ready yet
            if (adManager != null && !adManager.isReady()) {
                adManager.load();
                Log.d("AdManager", "Analysis complete, will show ad on next tab switch");
            }
        }
    }

    /**
     * Reads the LiveData's current value rather than an observer argument. Example: remaining 0
     * and not premium disables analyze and shows the watch-ad button. A premium user with
     * remaining 0 keeps analyze enabled and the watch-ad button hidden.
     */
    private void updateQuotaDisplay() {
        QuotaManager.QuotaInfo quotaInfo = viewModel.quotaInfo.getValue();
        if (quotaInfo != null) {
            // Update quota text
            quotaText.setText("Quota: " + quotaInfo.displayText);

            // Update button states
            if (quotaInfo.remaining <= 0 && !quotaInfo.isPremium) {
                analyzeButton.setEnabled(false);
                watchAdButton.setEnabled(true);
                watchAdButton.setVisibility(View.VISIBLE);
            } else {
                analyzeButton.setEnabled(true);
                watchAdButton.setVisibility(View.GONE);
            }
        }
    }

    private void watchAdForQuota() {
        Toast.makeText(requireContext(), "Rewarded ads feature coming soon!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
