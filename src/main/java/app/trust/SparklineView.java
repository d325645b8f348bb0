/*
 * Draws a line chart of MetricSample values over epoch days, with a dot on the newest point.
 * Callers replace the samples list, and with fewer than two samples nothing is drawn.
 */
package app.trust;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.telranix.ai.data.MetricSample;
import com.telranix.ai.ui.HealthDetailsActivity;

import java.util.Collections;
import java.util.List;

public final class SparklineView extends View {
    public final Paint linePaint;
    public List<MetricSample> samples;
    public final Paint dotPaint;

    public SparklineView(HealthDetailsActivity ctx) {
        super(ctx);
        this.samples = Collections.emptyList();
        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2.0f * getResources().getDisplayMetrics().density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        this.dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = samples.size();
        if (n < 2) {
            return;
        }
        float w = getWidth();
        float h = getHeight();
        float pad = 6.0f * getResources().getDisplayMetrics().density;
        // Starting the minimum at 100 and the maximum at 0 gives the exact range for values
        // between 0 and 100.
        int minV = 100;
        int maxV = 0;
        for (MetricSample s : samples) {
            minV = Math.min(minV, s.value);
            maxV = Math.max(maxV, s.value);
        }
        // A flat series would divide by zero, so the range is widened; all values of 40 give 39 to
        // 41 and plot at mid-height, all 0 give 0 to 1 at the bottom, and all 100 give 98 to 100
        // at the top.
        if (maxV == minV) {
            maxV = Math.min(100, maxV + 1);
            minV = Math.max(0, maxV - 2);
        }
        float firstDay = samples.get(0).epochDay;
        // The x span runs from the first sample's epochDay to the last one's, so the list is read
        // in day order; a zero span is raised to 1.
        float dayRange = Math.max(1.0f, samples.get(n - 1).epochDay - firstDay);
        float plotW = w - pad * 2.0f;
        float plotH = h - pad * 2.0f;
        Path path = new Path();
        for (int i = 0; i < n; i++) {
            MetricSample sample = samples.get(i);
            // For example, with days 100 to 110 and plotW of 200, a day-105 sample lands at pad
            // plus 100; y is inverted so larger values sit higher.
            float x = pad + (((sample.epochDay - firstDay) * plotW) / dayRange);
            float y = pad + ((1.0f - (((float) (sample.value - minV)) / ((float) (maxV - minV)))) * plotH);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, linePaint);
        MetricSample last = samples.get(n - 1);
        canvas.drawCircle(pad + (((last.epochDay - firstDay) * plotW) / dayRange), pad + ((1.0f - (((float) (last.value - minV)) / ((float) (maxV - minV)))) * plotH), 3.0f * getResources().getDisplayMetrics().density, dotPaint);
    }
}
