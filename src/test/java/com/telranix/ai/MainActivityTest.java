/*
 * Robolectric tests of app start. One launches the way the launcher does with onboarding done,
 * steps through all five bottom-navigation tabs and checks that the periodic device check is
 * queued. The other starts without onboarding done and expects OnboardingActivity to open.
 */
package com.telranix.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.telranix.ai.ui.OnboardingActivity;
import com.telranix.ai.ui.analysis.AIAnalysisFragment;
import com.telranix.ai.ui.dashboard.DashboardFragment;
import com.telranix.ai.ui.deviceinfo.DeviceInfoFragment;
import com.telranix.ai.ui.performance.PerformanceFragment;
import com.telranix.ai.ui.settings.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The start: the launcher activity, its five tabs, onboarding once and the periodic device check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsEachTabAndSchedulesTheDeviceCheck() throws Exception {
        // start() marks onboarding done first, so no activity should have been started on top.
        MainActivity activity = AppLaunch.start();
        assertNull("onboarding already done", shadowOf(activity).getNextStartedActivity());
        // Index-aligned with tabs: item i must show fragment class i.
        int[] items = {R.id.nav_dashboard, R.id.nav_device_info, R.id.nav_performance,
                R.id.nav_ai_analysis, R.id.nav_settings};
        Class<?>[] tabs = {DashboardFragment.class, DeviceInfoFragment.class, PerformanceFragment.class,
                AIAnalysisFragment.class, SettingsFragment.class};
        for (int i = 0; i < items.length; i++) {
            activity.binding.bottomNav.setSelectedItemId(items[i]);
            AppLaunch.settle();
            // The fragment now in the navigation host is the one the selected tab shows.
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            assertEquals(tabs[i], shown.getClass());
            assertNotNull(shown.getView());
        }
        // The check is queued as unique work named "device_check"; exactly one entry proves app
        // start queued it once and did not run it yet.
        List<WorkInfo> work = WorkManager.getInstance(activity).getWorkInfosForUniqueWork("device_check").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }

    @Test
    public void firstStartOpensOnboarding() {
        // Onboarding is flagged not done, so MainActivity should hand off at once. No launcher
        // intent is needed for that.
        AppLaunch.prepare(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
    }
}
