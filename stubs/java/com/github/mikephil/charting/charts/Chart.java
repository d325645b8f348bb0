// Stand-in for MPAndroidChart (Chart / BarLineChartBase), which Maven Central does not serve.
// A plain View that keeps its data, axes, legend and marker and draws them simply: grid, axis labels, data, legend,
// and the marker at the selected point. A tap selects the nearest point; there is no dragging or zooming.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    /**
     * Always five labels, evenly spaced over the exact y range; MPAndroidChart defaults to six and
     * rounds them to even steps.
     */
    private static final int Y_LABELS = 5;

    /**
     * Kept so callers can set it up, but never drawn; MPAndroidChart draws the description text in
     * the bottom-right corner while it is enabled.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * Only the left axis's fixed limits shape the y range, and both axes label the same values;
     * MPAndroidChart gives each y axis its own range, so limits set on the right axis change
     * nothing here.
     */
    private final YAxis axisRight = new YAxis();
    private T data;
    private MarkerView marker;
    private Highlight[] highlighted;
    private boolean drawGridBackground;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The area the data is drawn in, in pixels. */
    protected final RectF content = new RectF();
    protected float xMin, xMax, yMin, yMax;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public MarkerView getMarker() {
        return marker;
    }

    /** Replaces the data; the selection is cleared. */
    public void setData(T data) {
        this.data = data;
        this.highlighted = null;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** The selected points, or null when nothing is selected. */
    public Highlight[] getHighlighted() {
        return highlighted;
    }

    /**
     * callListener is ignored and no selection listener exists here, whereas MPAndroidChart
     * notifies its value-selected listener when it is true.
     */
    public void highlightValue(Highlight highlight, boolean callListener) {
        highlighted = highlight == null ? null : new Highlight[] {highlight};
        invalidate();
    }

    // ── Drawing ──────────────────────────────────────────────────────────────

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected float px(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    protected float py(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    /** Half the room a data point needs on each side along x (bars are wide). */
    protected float xPadding() {
        return 0f;
    }

    /** Whether the automatic y range starts at zero at most (bars grow from zero). */
    protected boolean includeZero() {
        return false;
    }

    protected abstract void drawData(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        computeRanges();
        layoutContent();

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);
        drawXAxis(canvas);

        int saved = canvas.save();
        canvas.clipRect(content.left, 0, content.right, getHeight());
        drawData(canvas);
        canvas.restoreToCount(saved);

        drawLegend(canvas);
        drawMarker(canvas);
    }

    private void computeRanges() {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (includeZero()) {
            minY = Math.min(minY, 0f);
            maxY = Math.max(maxY, 0f);
        }
        xMin = minX - xPadding();
        xMax = maxX + xPadding();
        if (xMax <= xMin) xMax = xMin + 1f;

        float fixedMin = axisLeft.getFixedMinimum();
        float fixedMax = axisLeft.getFixedMaximum();
        yMin = Float.isNaN(fixedMin) ? minY : fixedMin;
        yMax = Float.isNaN(fixedMax) ? maxY + Math.max(maxY - yMin, 1f) * 0.1f : fixedMax;
        if (yMax <= yMin) yMax = yMin + 1f;
    }

    private boolean showsLabels(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private float labelWidth(YAxis axis) {
        if (!showsLabels(axis)) return 0f;
        paint.setTextSize(dp(axis.getTextSize()));
        float widest = 0f;
        for (int i = 0; i < Y_LABELS; i++) {
            widest = Math.max(widest, paint.measureText(yLabel(axis, i)));
        }
        return widest + dp(4);
    }

    private String yLabel(YAxis axis, int index) {
        float value = yMin + index * (yMax - yMin) / (Y_LABELS - 1);
        return axis.getValueFormatter().getAxisLabel(value, axis);
    }

    private void layoutContent() {
        float pad = dp(6);
        float xLabels = showsLabels(xAxis) ? dp(xAxis.getTextSize()) + dp(4) : 0f;
        boolean xOnTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float legendHeight = legend.isEnabled() ? dp(legend.getTextSize()) + dp(8) : 0f;
        float top = pad + (xOnTop ? xLabels : 0f) + dp(axisLeft.getTextSize()) / 2f;
        float bottom = getHeight() - pad - (xOnTop ? 0f : xLabels) - legendHeight;
        content.set(pad + labelWidth(axisLeft), top, getWidth() - pad - labelWidth(axisRight),
                Math.max(top + 1f, bottom));
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) return;
        for (int i = 0; i < Y_LABELS; i++) {
            float y = content.bottom - i * content.height() / (Y_LABELS - 1);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(0.7f));
                paint.setColor(axis.getGridColor());
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(axis.getTextColor());
                paint.setTextSize(dp(axis.getTextSize()));
                paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.drawText(yLabel(axis, i), left ? content.left - dp(4) : content.right + dp(4),
                        y + paint.getTextSize() / 3f, paint);
                paint.setTextAlign(Paint.Align.LEFT);
            }
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) return;
        float range = xMax - xMin;
        float step = range / 5f;
        float granularity = xAxis.getGranularity();
        if (granularity > 0f) step = Math.max(granularity, (float) Math.ceil(step / granularity) * granularity);
        boolean onTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        paint.setTextSize(dp(xAxis.getTextSize()));
        float textY = onTop ? content.top - dp(4) : content.bottom + dp(2) + paint.getTextSize();
        for (float x = (float) Math.ceil(xMin / step) * step; x <= xMax; x += step) {
            float X = px(x);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(0.7f));
                paint.setColor(xAxis.getGridColor());
                canvas.drawLine(X, content.top, X, content.bottom, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(xAxis.getTextColor());
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(xAxis.getValueFormatter().getAxisLabel(x, xAxis), X, textY, paint);
                paint.setTextAlign(Paint.Align.LEFT);
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled()) return;
        paint.setTextSize(dp(legend.getTextSize()));
        float box = paint.getTextSize() * 0.8f;
        float x = content.left;
        float baseline = getHeight() - dp(6);
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            if (set.getLabel() == null) continue;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            canvas.drawRect(x, baseline - box, x + box, baseline, paint);
            x += box + dp(4);
            paint.setColor(legend.getTextColor());
            canvas.drawText(set.getLabel(), x, baseline, paint);
            x += paint.measureText(set.getLabel()) + dp(10);
        }
    }

    private void drawMarker(Canvas canvas) {
        if (marker == null || highlighted == null) return;
        for (Highlight h : highlighted) {
            Entry e = entryFor(h);
            if (e == null) continue;
            marker.refreshContent(e, h);
            MPPointF offset = marker.getOffset();
            float posX = px(e.getX());
            float posY = py(e.getY());
            // Kept inside the chart.
            float left = Math.max(0f, Math.min(getWidth() - marker.getWidth(), posX + offset.x));
            float top = Math.max(0f, Math.min(getHeight() - marker.getHeight(), posY + offset.y));
            marker.draw(canvas, left - offset.x, top - offset.y);
        }
    }

    /** The entry a selection points at in the current data, or null. */
    protected Entry entryFor(Highlight h) {
        if (data == null || h.getDataSetIndex() < 0 || h.getDataSetIndex() >= data.getDataSetCount()) return null;
        DataSet<? extends Entry> set = data.getDataSetByIndex(h.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getX() == h.getX()) return e;
        }
        return null;
    }

    /** Whether set {@code index} is selected at x, as an indicator should show. */
    protected boolean isHighlighted(int index, float x) {
        if (highlighted == null) return false;
        for (Highlight h : highlighted) {
            if (h.getDataSetIndex() == index && h.getX() == x) return true;
        }
        return false;
    }

    // ── Touch: a tap selects the nearest point ───────────────────────────────

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || data.getEntryCount() == 0) return false;
        // Any release counts as a tap, even after a slide, and tapping the selected point again
        // keeps it selected, while MPAndroidChart clears the selection on a second tap.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            computeRanges();
            layoutContent();
            // The nearest point by straight-line distance is chosen however far off it is;
            // MPAndroidChart ignores taps beyond its highlight distance.
            Highlight nearest = null;
            float best = Float.MAX_VALUE;
            for (int s = 0; s < data.getDataSetCount(); s++) {
                DataSet<? extends Entry> set = data.getDataSetByIndex(s);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    float dx = px(e.getX()) - event.getX();
                    float dy = py(e.getY()) - event.getY();
                    float d = dx * dx + dy * dy;
                    if (d < best) {
                        best = d;
                        nearest = new Highlight(e.getX(), e.getY(), s);
                    }
                }
            }
            highlightValue(nearest, true);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
