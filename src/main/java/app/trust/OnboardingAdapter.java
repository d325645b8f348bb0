package app.trust;

import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telranix.ai.ui.OnboardingActivity;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Builds each onboarding page in code from the activity's pages table. The item count is the table
 * length.
 */
public final class OnboardingAdapter extends RecyclerView.Adapter<PageViewHolder> {
    public final OnboardingActivity activity;

    public OnboardingAdapter(OnboardingActivity onboardingActivity) {
        this.activity = onboardingActivity;
    }

    @Override
    public final int getItemCount() {
        return this.activity.pages.length;
    }

    @Override
    public final void onBindViewHolder(PageViewHolder holder, int i) {
        PageViewHolder pageViewHolder = (PageViewHolder) holder;
        OnboardingActivity onboardingActivity = this.activity;
        // Each row needs at least five strings: a title, then body and footer, each as a pair
        // passed to localize.
        String[] strArr = onboardingActivity.pages[i];
        pageViewHolder.titleText.setText(strArr[0]);
        pageViewHolder.bodyText.setText(onboardingActivity.localize(strArr[1], strArr[2]));
        pageViewHolder.footerText.setText(onboardingActivity.localize(strArr[3], strArr[4]));
    }

    @Override
    public final PageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        OnboardingActivity onboardingActivity = this.activity;
        // Orientation 1 is vertical and gravity 17 centres. The -1, -1 params make the page fill
        // its parent.
        LinearLayout linearLayout = new LinearLayout(onboardingActivity);
        linearLayout.setOrientation(1);
        linearLayout.setGravity(17);
        int i2 = OnboardingActivity.START_PAGE;
        linearLayout.setPadding(onboardingActivity.dpToPx(36), onboardingActivity.dpToPx(24), onboardingActivity.dpToPx(36), onboardingActivity.dpToPx(24));
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // Views are added top to bottom and handed to the holder in that same order, which e
        // depends on.
        TextView textView = new TextView(onboardingActivity);
        textView.setTextSize(72.0f);
        textView.setGravity(17);
        linearLayout.addView(textView);
        TextView textView2 = new TextView(onboardingActivity);
        textView2.setTextColor(onboardingActivity.theme.accentColor);
        textView2.setTextSize(24.0f);
        textView2.setTypeface(Typeface.DEFAULT_BOLD);
        textView2.setGravity(17);
        textView2.setPadding(0, onboardingActivity.dpToPx(24), 0, 0);
        linearLayout.addView(textView2);
        TextView textView3 = new TextView(onboardingActivity);
        textView3.setTextColor(onboardingActivity.theme.secondaryTextColor);
        textView3.setTextSize(15.0f);
        textView3.setGravity(17);
        // Adds 4dp between lines and keeps the normal line-height multiplier.
        textView3.setLineSpacing(onboardingActivity.dpToPx(4), 1.0f);
        textView3.setPadding(0, onboardingActivity.dpToPx(14), 0, 0);
        linearLayout.addView(textView3);
        return new PageViewHolder(linearLayout, textView, textView2, textView3);
    }
}
