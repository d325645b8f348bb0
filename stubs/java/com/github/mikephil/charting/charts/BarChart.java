// Stand-in for MPAndroidChart (BarChart): draws each entry as a bar from zero, with its value above it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends Chart<BarData> {

    private boolean fitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Widens the x range so the outer bars are shown whole. */
    public void setFitBars(boolean enabled) {
        this.fitBars = enabled;
        invalidate();
    }

    @Override
    protected float xPadding() {
        return fitBars ? getData().getBarWidth() / 2f : 0f;
    }

    @Override
    protected boolean includeZero() {
        return true;
    }

    /**
     * No bar is shaded for the selection, unlike MPAndroidChart, which draws a highlight over a
     * tapped bar.
     */
    @Override
    protected void drawData(Canvas canvas) {
        BarData data = getData();
        float half = data.getBarWidth() / 2f;
        float base = py(Math.max(yMin, Math.min(0f, yMax)));
        for (int s = 0; s < data.getDataSetCount(); s++) {
            BarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float top = py(e.getY());
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(i));
                canvas.drawRect(px(e.getX() - half), Math.min(top, base), px(e.getX() + half), Math.max(top, base), paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getValueTextColor());
                    paint.setTextSize(dp(set.getValueTextSize()));
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(set.getValueFormatter().getBarLabel(e), px(e.getX()),
                            Math.max(Math.min(top, base) - dp(3), content.top + paint.getTextSize()), paint);
                    paint.setTextAlign(Paint.Align.LEFT);
                }
            }
        }
    }
}
