/*
 * Callback that receives a work item's key and a reschedule flag when its execution ends.
 */
package app.work;

import app.work2.WorkKey;

public interface ExecutionListener {
  void onExecuted(WorkKey id,
                  boolean reschedule);
}
