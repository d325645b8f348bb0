/*
 * Carries a text and a kind so one Runnable type can update the IP reputation screen; run touches
 * the activity's views, so it belongs on that activity's UI thread.
 */
package app.trust;

import com.telranix.ai.R;
import com.telranix.ai.ui.IpReputationActivity;

/** Shows a text on the IP screen: kind 0 a failed check, kind 1 the current public IP. */
public final class MessageRunnable implements Runnable {
    public final IpReputationActivity activity;
    public final String text;
    public final int kind;

    public MessageRunnable(IpReputationActivity act, String text, int kind) {
        this.activity = act;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public void run() {
        IpReputationActivity act = this.activity;
        // Only kind 0 takes the failure branch; 1 and any other kind take the IP branch.
        switch (this.kind) {
            case 0:
                act.checking = false;
                act.setCheckEnabled(true);
                act.showStatus(0xFFF44336, text);
                return;
            default:
                act.ipLabel.setText(act.getString(R.string.ip_reputation_current, text));
                act.ipInput.setText(text);
        }
    }
}
