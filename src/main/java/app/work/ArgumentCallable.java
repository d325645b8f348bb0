/*
 * Packs up to three untyped arguments into a Callable whose call() casts them by kind. Kind 0 adds
 * a work spec's tags to a caller-supplied list and returns the spec looked up by the same id. Any
 * other kind wraps a callable in a kind-19 TaskRunnable and submits it to an executor's delegate.
 */
package app.work;

import androidx.work.impl.WorkDatabase;

import app.work2.DataAccess;

import executors.DelegatingExecutor;

import holder.TaggedValue;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Runs one of two small deferred jobs, selected by {@code kind}. */
public final class ArgumentCallable implements Callable {
  public ArgumentCallable(int kind, Object arg1, Object arg2, Object arg3) {
    this.kind = kind;
    this.first = arg1;
    this.second = arg2;
    this.third = arg3;
  }

  @Override
  public final Object call() {
    switch (kind)
    {
      case 0:
      {
        WorkDatabase workDatabase = ((WorkProcessor) first).workDatabase;
        DataAccess dataAccess = workDatabase.u();
        String id = (String) third;
        // The tags are appended to whatever the list in second already holds; nothing is cleared
        // first.
        ArrayList arrayList = dataAccess.findTags(id);
        ((ArrayList) second).addAll(arrayList);
        return workDatabase.t().findSpec(id);
      }
      default:
      {
        DelegatingExecutor executor = (DelegatingExecutor) first;
        TaggedValue result = (TaggedValue) third;
        Callable callable = (Callable) second;
          TaskRunnable task =
              new TaskRunnable(callable, 19, result);
          // Returns whatever submit returns; the ScheduledResult inside the TaggedValue is
          // completed by the task itself when it runs.
          return executor.delegate.submit(task);
      }
    }
  }

  public final int kind;
  public final Object first;
  public final Object second;
  public final Object third;
}
