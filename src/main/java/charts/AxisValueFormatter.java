package charts;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Locale;

/**
 * Labels of the per-core frequency chart. Mode 0: x-axis core labels, 1: left-axis MHz,
 * 2: the value over each bar.
 */
public class AxisValueFormatter extends ValueFormatter {

    private final int mode;

    public AxisValueFormatter(int mode) {
        this.mode = mode;
    }

    @Override
    public String getFormattedValue(float value) {
        switch (mode) {
            case 0:
                // x is the core index, labelled from 1 like the core tiles.
                return "C" + (Math.round(value) + 1);
            case 1:
                return String.format(Locale.US, "%.0f", value);
            default:
                // 1800 MHz gives "1.8G", 900 MHz gives "900M".
                return value >= 1000
                        ? String.format(Locale.US, "%.1fG", value / 1000f)
                        : String.format(Locale.US, "%.0fM", value);
        }
    }
}
