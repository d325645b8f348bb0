/*
 * Pairs a work spec id with its progress value; the constructor requires both to be non-null, and
 * neither field can change afterwards.
 */
package app.work;

import reflection.Checks;

public final class WorkProgress {
    public final String workSpecId;
    public final androidx.work.h_2 progress;

    public WorkProgress(String workSpecId, androidx.work.h_2 progress) {
        Checks.notNull("workSpecId", workSpecId);
        Checks.notNull("progress", progress);
        this.workSpecId = workSpecId;
        this.progress = progress;
    }
}
