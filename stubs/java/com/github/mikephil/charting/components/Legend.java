// Stand-in for MPAndroidChart (Legend): a colour box and label per data set, drawn under the chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
