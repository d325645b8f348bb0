/*
 * Records a verdict for the host activity's current test through SelfTestStore, then finishes the
 * activity. Action 0 saves 2, action 1 saves 3, and any other value saves 1.
 */
package app.selftest.ui;

import store.SelfTestStore;

/**
 * Saves a result for the activity's current test and closes the activity.
 */
public final class FinishActivityTask implements Runnable {
    public final VerdictActivity activity;
    public final int action;

    public FinishActivityTask(VerdictActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        VerdictActivity verdictActivity = this.activity;
        switch (this.action) {
            case 0:
                SelfTestStore.saveResult(verdictActivity, verdictActivity.getTestType(), 2);
                // Saving comes before finish, so the result is written before the activity closes.
                verdictActivity.finish();
                return;
            case 1:
                SelfTestStore.saveResult(verdictActivity, verdictActivity.getTestType(), 3);
                verdictActivity.finish();
                return;
            default:
                SelfTestStore.saveResult(verdictActivity, verdictActivity.getTestType(), 1);
                verdictActivity.finish();
                return;
        }
    }
}
