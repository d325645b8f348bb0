/*
 * Relays ViewPager2 page selection to a target object that is cast according to kind, passing the
 * page index through unchanged.
 */
package app.trust;

import androidx.viewpager2.widget.ViewPager2;

import com.telranix.ai.ui.OnboardingActivity;

/**
 * kind picks the behaviour. 0 forwards onPageSelected to the OnboardingActivity's page update.
 */
public final class CallbackDispatcher extends ViewPager2.OnPageChangeCallback {
    public final int kind;
    public final Object target;

    public CallbackDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onPageSelected(int position) {
        // Any kind other than 0 ignores the event.
        switch (this.kind) {
            case 0:
                ((OnboardingActivity) this.target).updatePage(position);
                return;
        }
    }
}
