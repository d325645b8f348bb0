/*
 * Gives ViewPager2 a fixed count of three pages and builds a new fragment for a position whenever
 * the pager asks, keeping no fragment references of its own.
 */
package analysis;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.telranix.ai.ui.analysis.BatteryInsightFragment;
import com.telranix.ai.ui.analysis.PerformanceAnalysisFragment;
import com.telranix.ai.ui.analysis.QAFragment;

/** The three pages of the AI analysis tab, in the order of AIAnalysisFragment's tab titles. */
public class TabPagerAdapter extends FragmentStateAdapter {

    public TabPagerAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Position 0 is performance and 1 is battery; every other position, even one out of range,
        // falls to the Q&A page.
        switch (position) {
            case 0:
                return new PerformanceAnalysisFragment();
            case 1:
                return new BatteryInsightFragment();
            default:
                return new QAFragment();
        }
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
