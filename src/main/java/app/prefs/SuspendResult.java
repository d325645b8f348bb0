/*
 * Continuation object for PrefsMigration.execute. invokeSuspend stores the resumed value in
 * result, sets the sign bit of label, and re-enters execute with this object so the migration can
 * continue from its saved label.
 */
package app.prefs;

import coroutines.ContinuationBase;

public final class SuspendResult extends ContinuationBase {
    public PrefsMigration delegate;
    public int label;
    public Object result;
    public final PrefsMigration owner;

    public SuspendResult(PrefsMigration migration, ContinuationBase continuation) {
        super(continuation);
        this.owner = migration;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(null, this);
    }
}
