package charts;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.telranix.ai.ui.performance.PerformanceFragment;

/** Left-axis labels of the network chart, whose values are in KB/s. */
public class NetworkAxisFormatter extends ValueFormatter {

    private final PerformanceFragment fragment;

    public NetworkAxisFormatter(PerformanceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public String getFormattedValue(float value) {
        return fragment.formatSpeedCompact((long) (value * 1024));
    }
}
