/*
 * Hosts the analysis tabs: it inflates a layout holding a TabLayout and a ViewPager2, inserts a
 * quota label above the tabs, and binds that label to the activity-scoped AIAnalysisViewModel. The
 * pager gets a TabPagerAdapter, and TabLayoutMediator then links the two widgets and names each
 * tab from tabTitles by position. The binding exists only between onCreateView and onDestroyView,
 * and onViewCreated relies on it being set.
 */
package com.telranix.ai.ui.analysis;

import analysis.TabPagerAdapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.telranix.ai.databinding.FragmentAiAnalysisBinding;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import androidx.lifecycle.ViewModelProvider;

/** AI 분석 프래그먼트 (탭 컨테이너) */
public class AIAnalysisFragment extends Fragment {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the
     * fragment's view exists.
     */
    private FragmentAiAnalysisBinding binding;
    /**
     * The mediator's strategy indexes this array by page position, so the adapter must report no
     * more than three pages or the lookup throws.
     */
    private final String[] tabTitles = {"Performance", "Battery", "Ask AI"};

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create main container layout
        binding = FragmentAiAnalysisBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so dropping the binding releases the old view tree.
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Create quota display FIRST
        Context ctx = requireContext();
        final TextView quotaDisplay = new TextView(ctx);
        quotaDisplay.setId(View.generateViewId());

        LinearLayout.LayoutParams quotaParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins and the padding below are raw pixels, whereas setTextSize(14) is read as
        // scaled pixels.
        quotaParams.topMargin = 8;
        quotaParams.bottomMargin = 8;
        quotaParams.leftMargin = 16;
        quotaParams.rightMargin = 16;
        quotaDisplay.setLayoutParams(quotaParams);
        quotaDisplay.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        quotaDisplay.setTextSize(14);
        quotaDisplay.setPadding(0, 4, 0, 4);

        // Add quota display to the container, just before the tab layout
        ViewGroup parent = (ViewGroup) binding.tabLayout.getParent();
        if (parent != null) {
            // Inserting at the tab layout's current index puts the label directly above it and
            // shifts the tabs down one slot. With no parent, the label is never shown.
            parent.addView(quotaDisplay, parent.indexOfChild(binding.tabLayout));
        }

        // CRITICAL: Get Activity's ViewModel, not Fragment's ViewModel
        FragmentActivity activity = requireActivity();
        // Scoping the ViewModel to the activity shares one instance, and its quotaInfo, with
        // BatteryInsightFragment, which also asks the activity's provider.
        AIAnalysisViewModel viewModel =
                new ViewModelProvider(activity).get(AIAnalysisViewModel.class);

        // Observe quota info
        viewModel.quotaInfo.observe(
                getViewLifecycleOwner(),
                quotaInfo -> {
                    if (quotaInfo != null) {
                        // Example: remaining 0 of daily 5 gives the prefix followed by 0/5 (used
                        // up). A premium user sees Unlimited (Premium) whatever the counts are.
                        String text = "\u23f1\ufe0f Quota: ";

                        if (quotaInfo.isPremium) {
                            text += "Unlimited (Premium)";
                        } else {
                            text += quotaInfo.remaining + "/" + quotaInfo.daily;
                            if (quotaInfo.remaining <= 0) {
                                text += " (used up)";
                            }
                        }

                        quotaDisplay.setText(text);
                    }
                });

        // Update quota display
        viewModel.updateQuotaInfo();

        // Setup ViewPager2 with TabLayout
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(this);
        // Must come before attach() below, which throws if the pager has no adapter yet.
        binding.viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = binding.tabLayout;
        ViewPager2 viewPager = binding.viewPager;
        TabLayoutMediator.TabConfigurationStrategy strategy =
                (tab, position) -> {
                    // attach() calls this once per page position to label that tab.
                    tab.setText(tabTitles[position]);
                };
        // Keep the selected tab in sync with page swipes and vice versa
        new TabLayoutMediator(tabLayout, viewPager, strategy).attach();
    }
}
