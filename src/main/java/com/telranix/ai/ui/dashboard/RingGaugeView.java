/*
 * Draws a circular gauge: a faint full-circle track, a coloured arc that starts at the top, and a
 * centred percentage label. setProgress clamps the value, stores the fraction, label and colour,
 * then invalidates the view. onDraw recomputes the stroke, radius and text size from the smaller
 * side of the view on every frame, so the gauge scales with its layout.
 */
package com.telranix.ai.ui.dashboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形评分仪表盘 View，按 percent 画弧线 + 居中评分。
 */
public class RingGaugeView extends View {

    /**
     * Fraction derived in setProgress, for example 75 gives 0.75.
     */
    public float progress = 0f; // 0-1
    public String label = "--";
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint arcPaint   = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();

    {
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(0x22000000);

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#4CAF50"));

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(Color.parseColor("#4CAF50"));
    }

    public RingGaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 设置进度（0-100）和颜色。 */
    public final void setProgress(int percent, int color) {
        // Clamps to 0–100, so 130 shows as 100% and -5 as 0%.
        percent = Math.max(0, Math.min(100, percent));
        progress = percent / 100f;
        label = percent + "%";
        arcPaint.setColor(color);
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is 11% of the smaller side, so a 200x300 view gets 22px.
        float strokeWidth = Math.min(getWidth(), getHeight()) * 0.11f;
        trackPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeWidth(strokeWidth);

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Subtracting the full stroke keeps the arc inside the view: a side of 200 gives r = 78,
        // and the stroke reaches 89, under 100.
        float r  = Math.min(getWidth(), getHeight()) / 2f - strokeWidth;

        rect.set(cx - r, cy - r, cx + r, cy + r);

        // Track
        canvas.drawArc(rect, 0, 360, false, trackPaint);
        // Progress arc (start from -90°)
        canvas.drawArc(rect, -90, 360f * progress, false, arcPaint);

        // Center text
        textPaint.setTextSize(r * 0.48f);
        // Moves the baseline down by 0.35 of the text size to centre the digits vertically; text
        // size is 0.48r, so with r = 78 it is about 37px and the offset about 13px.
        canvas.drawText(label, cx, cy + textPaint.getTextSize() * 0.35f, textPaint);
    }
}
