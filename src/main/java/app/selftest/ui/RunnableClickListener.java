/*
 * Adapts a Runnable to a view click so one action object can serve as a button handler. The
 * clicked view is ignored.
 */
package app.selftest.ui;

import android.view.View;

/** Click listener that runs the given action. */
public final class RunnableClickListener implements View.OnClickListener {
  public final int kind;
  public final Runnable action;

  public RunnableClickListener(int kind, Runnable action) {
    this.kind = kind;
    this.action = action;
  }

  @Override
  public final void onClick(View view) {
    action.run();
  }
}
