/*
 * Each highlight rewrites the marker text from the entry's Y value and then lets MarkerView
 * re-measure it, while getOffset shifts the drawn marker up and left by its own size.
 */
package charts;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.telranix.ai.R;
import com.telranix.ai.databinding.ChartMarkerBinding;

import java.util.Locale;

/** Marker shown over a tapped chart point: its value with the chart's unit, e.g. "42.5%". */
public class ChartMarkerView extends MarkerView {

    private final ChartMarkerBinding binding;
    private final String unitSuffix;

    public ChartMarkerView(Context context, String unitSuffix) {
        super(context, R.layout.chart_marker);
        this.unitSuffix = unitSuffix;
        // MarkerView's constructor has already inflated the layout as child 0, so the binding can
        // attach to it here.
        binding = ChartMarkerBinding.bind(getChildAt(0));
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Locale.US keeps a dot as the separator, so a value of 12.34 gives "12.3" followed by the
        // suffix.
        binding.tvMarker.setText(String.format(Locale.US, "%.1f%s", e.getY(), unitSuffix));
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centred above the point.
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
