/*
 * Holds a Handler: either the one Compat.createAsyncHandler builds for the main looper, or one the
 * caller supplies.
 */
package app.work;

import android.os.Handler;
import android.os.Looper;

import platform.Compat;

public final class MainThreadHandler {
  public MainThreadHandler() {
    this.handler = Compat.createAsyncHandler(Looper.getMainLooper());
  }

  public MainThreadHandler(Handler handler) {
    this.handler = handler;
  }

  public final Handler handler;
}
