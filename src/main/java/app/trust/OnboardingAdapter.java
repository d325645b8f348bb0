/*
 * Supplies one onboarding page for each row of the activity's pages array to a RecyclerView-based
 * pager. onCreateViewHolder builds each page in code as a centred vertical LinearLayout holding
 * glyph, title and body TextViews, coloured from the activity's theme and padded in dp through
 * dpToPx. onBindViewHolder then only sets their text, passing title and body through localize.
 */
package app.trust;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telranix.ai.ui.OnboardingActivity;

import androidx.recyclerview.widget.RecyclerView;

public final class OnboardingAdapter extends RecyclerView.Adapter<PageViewHolder> {
    public final OnboardingActivity activity;

    public OnboardingAdapter(OnboardingActivity onboardingActivity) {
        this.activity = onboardingActivity;
    }

    @Override
    public final int getItemCount() {
        // The page count is the number of rows in pages, and each row is read by position when
        // binding.
        return this.activity.pages.length;
    }

    @Override
    public final void onBindViewHolder(PageViewHolder holder, int position) {
        OnboardingActivity onboardingActivity = this.activity;
        // Each row needs at least five strings: a glyph, then title and body, each as a pair
        // passed to localize.
        String[] page = onboardingActivity.pages[position];
        // The glyph string is shown as it is, without passing through localize.
        holder.glyphText.setText(page[0]);
        holder.titleText.setText(onboardingActivity.localize(page[1], page[2]));
        holder.bodyText.setText(onboardingActivity.localize(page[3], page[4]));
    }

    @Override
    public final PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OnboardingActivity onboardingActivity = this.activity;
        LinearLayout page = new LinearLayout(onboardingActivity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        // Uses 36 dp padding at the sides and 24 dp at the top and bottom, converted to pixels by
        // dpToPx.
        page.setPadding(onboardingActivity.dpToPx(36), onboardingActivity.dpToPx(24), onboardingActivity.dpToPx(36), onboardingActivity.dpToPx(24));
        // ViewPager2 requires each page view to match its parent in both dimensions.
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Views are added top to bottom and handed to the holder in that same order, which
        // onBindViewHolder depends on.
        TextView glyphText = new TextView(onboardingActivity);
        // setTextSize(float) takes scaled pixels, so these sizes follow the user's font scale.
        glyphText.setTextSize(72.0f);
        glyphText.setGravity(Gravity.CENTER);
        page.addView(glyphText);
        TextView titleText = new TextView(onboardingActivity);
        titleText.setTextColor(onboardingActivity.theme.textColor);
        titleText.setTextSize(24.0f);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.setGravity(Gravity.CENTER);
        // The top padding separates the title from the glyph above it, and the body uses 14 dp the
        // same way.
        titleText.setPadding(0, onboardingActivity.dpToPx(24), 0, 0);
        page.addView(titleText);
        TextView bodyText = new TextView(onboardingActivity);
        bodyText.setTextColor(onboardingActivity.theme.secondaryTextColor);
        bodyText.setTextSize(15.0f);
        bodyText.setGravity(Gravity.CENTER);
        // Adds 4 dp of extra space between lines, with the spacing multiplier left at 1.0.
        bodyText.setLineSpacing(onboardingActivity.dpToPx(4), 1.0f);
        bodyText.setPadding(0, onboardingActivity.dpToPx(14), 0, 0);
        page.addView(bodyText);
        return new PageViewHolder(page, glyphText, titleText, bodyText);
    }
}
