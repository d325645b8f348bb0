// Stand-in for MPAndroidChart (ValueFormatter): turns axis values and data values into text.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class ValueFormatter {

    /** Used where none is set: at most one decimal. */
    public static final ValueFormatter DEFAULT = new ValueFormatter() {
        // The library has no DEFAULT field; its own default formatter chooses how many decimals to
        // show from the data.
        private final DecimalFormat format = new DecimalFormat("#0.#", DecimalFormatSymbols.getInstance(Locale.US));

        @Override
        public String getFormattedValue(float value) {
            return format.format(value);
        }
    };

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }

    public String getPointLabel(Entry entry) {
        return getFormattedValue(entry.getY());
    }

    public String getBarLabel(BarEntry barEntry) {
        return getFormattedValue(barEntry.getY());
    }
}
