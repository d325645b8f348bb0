/*
 * Draws a 0–100 score as a ring: a grey full-circle track, a colored arc sweeping clockwise from
 * the top in proportion to the score, the number in the middle and a fixed "/100" line under it.
 * setScore clamps the value, gives the arc and the number one shared color, and invalidates the
 * view so onDraw repaints. onDraw rebuilds the geometry and text sizes from the current width and
 * height on every pass.
 */
package com.telranix.ai.ui.dashboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularScoreView extends View {

    /**
     * Writing this field directly skips the clamp, the recolor and the invalidate that setScore
     * performs.
     */
    public int score = 0;

    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint scoreTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint suffixTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF arcBounds = new RectF();

    public CircularScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(14f);
        trackPaint.setColor(Color.parseColor("#E0E0E0"));
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(14f);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        // Color set dynamically via setScore()

        scoreTextPaint.setTextAlign(Paint.Align.CENTER);
        scoreTextPaint.setFakeBoldText(true);
        // textSize set in onDraw(), color set via setScore()

        suffixTextPaint.setTextAlign(Paint.Align.CENTER);
        suffixTextPaint.setColor(Color.parseColor("#999999"));
        // textSize set in onDraw()
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;

        // Inset by the stroke width so the arc isn't clipped
        float inset = radius - trackPaint.getStrokeWidth();
        // For a 200x200 view the radius is 100 and the inset 86, so the arc box runs from 14 to
        // 186 on both axes.
        arcBounds.set(cx - inset, cy - inset, cx + inset, cy + inset);

        // Draw track (full circle)
        canvas.drawArc(arcBounds, 0f, 360f, false, trackPaint);

        // Draw progress (from -90 degrees, clockwise)
        float sweep = (score / 100f) * 360f;
        // The sweep is a share of a full turn, so a score of 75 sweeps 270 degrees; starting at
        // -90 puts the arc's origin at twelve o'clock.
        canvas.drawArc(arcBounds, -90f, sweep, false, progressPaint);

        // Draw score number
        scoreTextPaint.setTextSize(inset * 0.7f);
        // Text size follows the inset (86 gives about 60px), and the baseline drops by 30% of that
        // size so the digits sit near the vertical center.
        canvas.drawText(String.valueOf(score), cx, cy + scoreTextPaint.getTextSize() * 0.3f, scoreTextPaint);

        // Draw "/100" subtitle
        suffixTextPaint.setTextSize(inset * 0.25f);
        // The subtitle baseline sits 1.4 of its own text heights below the score baseline, so it
        // moves with both text sizes.
        canvas.drawText("/100", cx, cy + scoreTextPaint.getTextSize() * 0.3f + suffixTextPaint.getTextSize() * 1.4f, suffixTextPaint);
    }

    public void setScore(int score) {
        // Out-of-range input is clamped, so 150 becomes 100 and -5 becomes 0.
        this.score = Math.max(0, Math.min(100, score));

        int color;
        // Color bands are 80 and up green, 50 to 79 orange and below 50 red.
        if (this.score >= 80) {
            color = Color.parseColor("#4CAF50"); // green
        } else if (this.score >= 50) {
            color = Color.parseColor("#FF9800"); // orange
        } else {
            color = Color.parseColor("#F44336"); // red
        }

        progressPaint.setColor(color);
        scoreTextPaint.setColor(color);

        invalidate();
    }
}
