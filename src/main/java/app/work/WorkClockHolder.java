/*
 * Holds a work clock of type s_2 after Checks.checkParameter has checked it.
 */
package app.work;

import reflection.Checks;

public final class WorkClockHolder {
  public WorkClockHolder(androidx.work.s_2 clock) {
    Checks.checkParameter("clock", clock);
    this.clock = clock;
  }

  public final androidx.work.s_2 clock;
}
