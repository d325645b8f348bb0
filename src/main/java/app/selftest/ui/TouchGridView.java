/*
 * Backs the touch test surface. Each touch event marks the grid cells under up to ten pointers and
 * stores those positions. It then recomputes how many of the 112 cells have been touched, writes
 * that coverage with the live pointer count to the activity's result line, and redraws.
 */
package app.selftest.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.telranix.ai.selftest.TouchTestActivity;

/** Paints an 8×14 touch grid: touched cells are tinted, every cell outlined, and live points drawn. */
public final class TouchGridView extends View {
  public final TouchTestActivity activity;
  /**
   * Indexed [column][row], with 8 columns across the width and 14 rows down the height. Cells are
   * never cleared once marked.
   */
  public final boolean[][] touched = new boolean[8][14];
  public final Paint gridPaint = new Paint();
  public final Paint touchedPaint = new Paint();
  public final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * Pointer positions from the latest event. Only the first pointerCount entries are drawn.
   */
  public final float[] xs = new float[10];
  public final float[] ys = new float[10];
  public int pointerCount = 0;

  public TouchGridView(TouchTestActivity activity, TouchTestActivity context) {
    super(context);
    this.activity = activity;
    setBackgroundColor(0xFF0E1116);
    gridPaint.setColor(0xFF2A323D);
    gridPaint.setStyle(Paint.Style.STROKE);
    gridPaint.setStrokeWidth(2f);
    touchedPaint.setColor(0x554CAF50);
    pointPaint.setColor(0xFF4C8DFF);
  }

  @Override
  public final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int w = getWidth();
    int h = getHeight();
    // Cell sizes are floats so the grid spans the whole view even when the width isn't a multiple
    // of 8.
    float cw = w / 8.0F;
    float ch = h / 14.0F;
    for (int x = 0; x < 8; x++) {
      for (int y = 0; y < 14; y++) {
        if (touched[x][y]) {
          // The fill goes first so the outline drawn next stays visible over the tint.
          canvas.drawRect(x * cw, y * ch, (x + 1) * cw, (y + 1) * ch, touchedPaint);
        }
        canvas.drawRect(x * cw, y * ch, (x + 1) * cw, (y + 1) * ch, gridPaint);
      }
    }
    for (int i = 0; i < pointerCount; i++) {
      canvas.drawCircle(xs[i], ys[i], activity.dp(18), pointPaint);
    }
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    int w = getWidth();
    int h = getHeight();
    // Before layout there is no size to map onto cells, so the event is accepted but ignored.
    if (w == 0 || h == 0) return true;
    // Capped at 10 so the count fits xs and ys.
    pointerCount = Math.min(event.getPointerCount(), 10);
    for (int i = 0; i < pointerCount; i++) {
      float x = event.getX(i);
      float y = event.getY(i);
      xs[i] = x;
      ys[i] = y;
      // For example, x = 300 on a 1080px-wide view gives 300/1080*8 ≈ 2.22, which is column 2.
      int cx = (int) (x / w * 8.0F);
      int cy = (int) (y / h * 14.0F);
      // Drops indexes of 8 or 14, such as a pointer exactly on the right or bottom edge.
      if (cx >= 0 && cx < 8 && cy >= 0 && cy < 14)
        touched[cx][cy] = true;
    }
    // When the last pointer lifts or the gesture is cancelled, no circles are drawn, but the
    // touched cells stay marked.
    if (event.getActionMasked() == MotionEvent.ACTION_UP
        || event.getActionMasked() == MotionEvent.ACTION_CANCEL) pointerCount = 0;
    int covered = 0;
    for (int x = 0; x < 8; x++)
      for (int y = 0; y < 14; y++) if (touched[x][y]) covered++;
    // 112 is 8 × 14 cells, so 56 covered cells gives 50%.
    int percent = Math.round(covered * 100f / 112f);
    String summary = "Coverage: " + percent + "%  (multi-touch: " + pointerCount + ")";
    String summaryZh = "覆盖率:" + percent + "%(多点:" + pointerCount + ")";
    activity.setResultText(activity.pickLocalized(summary, summaryZh));
    invalidate();
    return true;
  }
}
