/*
 * Handles the onboarding buttons: kind 0 skips and any other kind advances the pager. Skipping and
 * finishing the last page both log an event, set done in the onboarding preferences and finish the
 * activity, so either path ends onboarding the same way.
 */
package app.trust;

import android.content.Context;
import android.view.View;

import com.telranix.ai.data.TelemetryHelper;
import com.telranix.ai.ui.OnboardingActivity;

public final class OnboardingClickListener implements View.OnClickListener {
    public final int kind;
    public final OnboardingActivity activity;

    public OnboardingClickListener(OnboardingActivity act, int kind) {
        this.kind = kind;
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        OnboardingActivity act = this.activity;
        switch (this.kind) {
            case 0:
                TelemetryHelper.log(act, "onboarding_skipped");
                act.getSharedPreferences("onboarding", Context.MODE_PRIVATE).edit().putBoolean("done", true).apply();
                act.finish();
                return;
            default:
                int cur = act.pager.getCurrentItem();
                // Moves forward while not on the last page; with three pages, a tap on index 2
                // finishes instead.
                if (cur < act.pages.length - 1) {
                    act.pager.setCurrentItem(cur + 1);
                    return;
                } else {
                    TelemetryHelper.log(act, "onboarding_finished");
                    act.getSharedPreferences("onboarding", Context.MODE_PRIVATE).edit().putBoolean("done", true).apply();
                    act.finish();
                    return;
                }
        }
    }
}
