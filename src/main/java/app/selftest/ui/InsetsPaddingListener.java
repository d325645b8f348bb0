/*
 * Applies system-bar insets to a verdict screen. The status-bar height is added to the title's top
 * padding and the navigation-bar height to the button row's bottom padding, while the other sides
 * keep fixed dp padding.
 */
package app.selftest.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/** Pads the title below the status bar and the button row above the navigation bar. */
public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {
  public final VerdictActivity activity;
  public final TextView titleView;
  /**
   * Base paddings in pixels. Each inset pass adds the bar sizes to these fixed values, so repeated
   * passes do not pile up.
   */
  public final int topPadding;
  public final LinearLayout buttonRow;
  public final int bottomPadding;

  public InsetsPaddingListener(
      VerdictActivity activity,
      TextView titleView,
      int topPadding,
      LinearLayout buttonRow,
      int bottomPadding) {
    this.activity = activity;
    this.titleView = titleView;
    this.topPadding = topPadding;
    this.buttonRow = buttonRow;
    this.bottomPadding = bottomPadding;
  }

  @Override
  public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
    Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
    // For example, a topPadding of 48px with a 63px status bar gives 111px.
    titleView.setPadding(activity.dp(20), topPadding + bars.top, activity.dp(20), activity.dp(8));
    buttonRow.setPadding(
        activity.dp(16), activity.dp(4), activity.dp(16), bottomPadding + bars.bottom);
    // Insets are returned unchanged rather than consumed.
    return insets;
  }
}
