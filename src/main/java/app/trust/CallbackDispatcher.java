package app.trust;

import androidx.viewpager2.widget.ViewPager2;

import com.telranix.ai.ui.OnboardingActivity;

/**
 * kind picks the behaviour. 0 forwards onPageSelected to the OnboardingActivity's page update.
 */
public final class CallbackDispatcher extends ViewPager2.OnPageChangeCallback {
    public final int kind;
    public final Object target;

    public CallbackDispatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onPageSelected(int i) {
        int i2 = this.kind;
        Object obj = this.target;
        switch (i2) {
            case 0:
                int i3 = OnboardingActivity.START_PAGE;
                ((OnboardingActivity) obj).updatePage(i);
                return;
        }
    }
}
