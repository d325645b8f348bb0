// Stand-in for MPAndroidChart (AxisBase): what an axis shows and its range limits.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {

    private boolean drawGridLines = true;
    private boolean drawLabels = true;
    private int gridColor = Color.GRAY;
    /**
     * Zero by default, which the chart reads as no granularity; MPAndroidChart starts at 1 but
     * applies it only once setGranularity switches granularity on.
     */
    private float granularity;
    private ValueFormatter valueFormatter;
    private boolean customMinimum;
    private float axisMinimum;
    private boolean customMaximum;
    private float axisMaximum;

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter != null ? valueFormatter : ValueFormatter.DEFAULT;
    }

    public void setAxisMinimum(float min) {
        this.customMinimum = true;
        this.axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        this.customMaximum = true;
        this.axisMaximum = max;
    }

    public void resetAxisMaximum() {
        this.customMaximum = false;
    }

    /** The fixed minimum, or NaN when the axis follows the data. */
    public float getFixedMinimum() {
        return customMinimum ? axisMinimum : Float.NaN;
    }

    /** The fixed maximum, or NaN when the axis follows the data. */
    public float getFixedMaximum() {
        return customMaximum ? axisMaximum : Float.NaN;
    }
}
