/*
 * Runs a question-and-answer chat tab on top of the AI view model it shares with its host
 * activity. Questions come from the input box, through the Send button or the keyboard Send
 * action, or from a tapped preset card. Every question goes through submitQuestion, which checks
 * that AI is enabled, then checks quota, and only then clears the box and hands the text to the
 * view model. Replies and the loading flag come back through LiveData observers; each message
 * update rebuilds the whole list. When quota is used up, a snackbar offers a rewarded ad whose
 * completion grants a bonus and sends the question again.
 */
package com.telranix.ai.ui.analysis;

import androidx.lifecycle.ViewModelProvider;

import app.consent.AdManager;

import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telranix.ai.MainActivity;
import com.telranix.ai.R;
import com.telranix.ai.databinding.ActivityMainBinding;
import com.telranix.ai.databinding.FragmentQaBinding;

import java.util.List;

import com.google.android.material.snackbar.Snackbar;

import markdown.MarkdownRenderer;

import androidx.core.content.ContextCompat;

/**
 * Q&A chat tab
 */
public class QAFragment extends Fragment {

    /**
     * Non-null only between onCreateView and onDestroyView; callbacks that can fire after the view
     * is gone check it first.
     */
    private FragmentQaBinding binding;
    private AIAnalysisViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentQaBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so the fragment holds no reference to a destroyed view hierarchy; the reward
        // callback relies on this null.
        binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so any fragment that asks the same activity gets the same
        // instance and the same chat history.
        viewModel = new ViewModelProvider(requireActivity())
                .get(AIAnalysisViewModel.class);

        /* Observe chat messages, redraw chat list on update */
        viewModel.qaMessages.observe(getViewLifecycleOwner(), this::renderChat);

        /* Loading state: disable Send / show indicator when loading */
        viewModel.qaLoading.observe(getViewLifecycleOwner(), this::onLoadingChanged);

        /* Click send button */
        binding.btnSend.setOnClickListener(this::onSendClick);

        /* Dispatch keyboard Send action */
        binding.etQuestion.setOnEditorActionListener(this::onEditorAction);
    }

    /**
     * Disable Send + swap text when loading
     */
    private void onLoadingChanged(Boolean loading) {
        // Send stays disabled while a reply is pending, so a second question cannot be submitted
        // until the view model clears the flag.
        binding.btnSend.setEnabled(!loading);
        binding.btnSend.setText(loading ? "…" : getString(R.string.qa_send));
    }

    /**
     * Click Send button — send question
     */
    private void onSendClick(View v) {
        sendQuestion();
    }

    /**
     * Keyboard Send action — send question
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Send action is consumed; returning false for any other action lets the
        // framework apply its default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendQuestion();
            return true;
        }
        return false;
    }

    /**
     * Render chat list, or show preset questions if empty
     */
    private void renderChat(List<Pair<String, String>> messages) {
        // Every update redraws the whole list, so old children must go first or each bubble would
        // appear again.
        binding.layoutChat.removeAllViews();
        if (messages == null || messages.isEmpty()) {
            renderSuggestions();
            return;
        }
        for (Pair<String, String> msg : messages) {
            // Each pair holds the role first and the message text second.
            String role = msg.first;
            String text = msg.second;
            View bubble = LayoutInflater.from(requireContext())
                    .inflate(R.layout.item_chat_message, binding.layoutChat, false);
            TextView roleView = bubble.findViewById(R.id.tv_role);
            TextView contentView = bubble.findViewById(R.id.tv_content);
            com.google.android.material.card.MaterialCardView card = bubble.findViewById(R.id.card_chat);
            // Any role other than "user" gets the assistant label.
            roleView.setText(getString("user".equals(role) ? R.string.chat_role_user : R.string.chat_role_assistant));
            /* AI replies displayed with Markdown */
            if (!"assistant".equals(role)) {
                // User text, and any role other than "assistant", is shown verbatim without
                // Markdown parsing.
                contentView.setText(text);
            } else {
                contentView.setText(MarkdownRenderer.render(0xFF1565C0, text));
            }
            // User bubbles use the background colour; every other role uses the surface colour,
            // which sets the two sides apart.
            if ("user".equals(role)) {
                card.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBackground));
            } else {
                card.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorSurface));
            }
            binding.layoutChat.addView(bubble);
        }
        // Posted so the scroll runs after the new bubbles are laid out; an immediate fullScroll
        // would measure the old content height.
        binding.scrollChat.post(this::scrollChatToBottom);
    }

    /**
     * Scroll chat area to bottom
     */
    private void scrollChatToBottom() {
        binding.scrollChat.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Chat empty: render preset question cards
     */
    private void renderSuggestions() {
        android.content.Context ctx = requireContext();

        TextView title = new TextView(ctx);
        title.setText(getString(R.string.qa_suggestions_title));
        title.setTextColor(ContextCompat.getColor(ctx, R.color.colorOnBackgroundSecondary));
        title.setTextSize(14f);
        title.setPadding(dp(4), dp(8), dp(4), dp(12));
        binding.layoutChat.addView(title);

        // These four string resources become the tappable cards, in this order.
        int[] suggestions = {
                R.string.qa_suggestion_1,
                R.string.qa_suggestion_2,
                R.string.qa_suggestion_3,
                R.string.qa_suggestion_4,
        };

        for (int resId : suggestions) {
            String text = getString(resId);
            TextView card = new TextView(ctx);
            card.setText(text);
            card.setTextColor(ContextCompat.getColor(ctx, R.color.colorOnBackground));
            card.setTextSize(15f);

            int padH = dp(16);
            int padV = dp(14);
            card.setPadding(padH, padV, padH, padV);

            android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
            bg.setCornerRadius(dp(14));
            bg.setColor(ContextCompat.getColor(ctx, R.color.colorBackground));
            card.setBackground(bg);
            card.setClickable(true);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = dp(10);
            card.setLayoutParams(lp);

            // A tap submits the card's text directly and never places it in the input box.
            card.setOnClickListener(v -> submitQuestion(text));

            binding.layoutChat.addView(card);
        }
    }

    /**
     * Converts density-independent units to pixels for this screen; at density 2.0, dp(14) gives
     * 28, and the cast drops any fraction.
     */
    private int dp(int dpVal) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dpVal,
                getResources().getDisplayMetrics());
    }


    /**
     * Send question from input box
     */
    private void sendQuestion() {
        // getText can return null, so this guard keeps the toString call below from failing.
        if (binding.etQuestion.getText() == null) {
            return;
        }
        String question = binding.etQuestion.getText().toString().trim();
        // Trimming makes whitespace-only input count as empty, so nothing is sent.
        if (question.isEmpty()) {
            return;
        }
        submitQuestion(question);
    }

    /**
     * Core: submit a question for processing
     */
    private void submitQuestion(String question) {
        // Check AI disabled
        if (!viewModel.isAiEnabled()) {
            // The disabled check comes before the quota check, so a user with AI switched off is
            // pointed to Settings rather than offered an ad.
            showAiDisabledSnackbar();
            return;
        }
        // Check quota
        if (!viewModel.canUseAi()) {
            showQuotaExhaustedSnackbar();
            return;
        }
        // Clear input
        if (binding.etQuestion.getText() != null) {
            // The box is cleared only after both checks pass, so a refused question stays in the
            // box.
            binding.etQuestion.getText().clear();
        }

        // The reply arrives later through the qaMessages and qaLoading observers set up in
        // onViewCreated.
        viewModel.askQuestion(question);
    }

    /**
     * Show Snackbar when AI is disabled, guide user to Settings
     */
    private void showAiDisabledSnackbar() {
        Snackbar snack = Snackbar.make(binding.getRoot(), getString(R.string.ai_disabled_hint), Snackbar.LENGTH_LONG);
        snack.setAction(getString(R.string.ai_disabled_go), v -> {
            FragmentActivity act = getActivity();
            if (act instanceof MainActivity) {
                // Uses the activity's binding to select the Settings item in the bottom
                // navigation, which switches tabs.
                ActivityMainBinding mainBinding = ((MainActivity) act).binding;
                if (mainBinding != null) {
                    mainBinding.bottomNav.setSelectedItemId(R.id.nav_settings);
                }
            }
        });
        snack.show();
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
     * Request AdManager to show rewarded video ad; on completion grant +1 bonus quota
     */
    private void showRewardedAd() {
        // The bonus cap is checked before any ad is shown; the message inserts the maximum bonus
        // count into the string.
        if (!viewModel.canEarnBonus()) {
            Snackbar.make(binding.getRoot(), getString(R.string.ai_bonus_max, viewModel.getMaxBonus()), Snackbar.LENGTH_LONG).show();
            return;
        }
        android.app.Activity act = getActivity();
        if (act instanceof MainActivity) {
            // A null manager, or a host that is not MainActivity, falls through to the
            // ad-not-ready snackbar at the end.
            AdManager manager = ((MainActivity) act).consentLoader;
            if (manager != null) {
                manager.showRewarded(() -> {
                    // The reward is granted before the binding check, so it is recorded even if
                    // the view was destroyed while the ad was showing.
                    viewModel.grantAdReward();
                    // The view may be gone by now (the ad is full screen); the bonus is kept.
                    if (binding == null) return;
                    Snackbar.make(binding.getRoot(), getString(R.string.ai_bonus_granted), Snackbar.LENGTH_LONG).show();
                    // Resends whatever is in the box; a question typed there is still present,
                    // because the quota refusal returned before clearing it.
                    sendQuestion();
                });
                // Returning here keeps the ad-not-ready snackbar from also appearing once the ad
                // has been requested.
                return;
            }
        }
        Snackbar.make(binding.getRoot(), getString(R.string.ad_not_ready), Snackbar.LENGTH_SHORT).show();
    }
}
