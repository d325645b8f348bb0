/*
 * Looks up the device's public IP and routes the outcome back through the activity's runIfAlive.
 * Kind 0 resolves the address and passes it on in a MessageRunnable of kind 1. Any exception
 * instead schedules a kind 1 IpLookupRunnable, whose default branch sets the IP label to
 * unavailable.
 */
package app.trust;

import com.telranix.ai.network.IpqsClient;
import com.telranix.ai.ui.IpReputationActivity;

public final class IpLookupRunnable implements Runnable {
    public final int kind;
    public final IpReputationActivity activity;

    public IpLookupRunnable(IpReputationActivity act, int kind) {
        this.kind = kind;
        this.activity = act;
    }

    @Override
    public void run() {
        IpReputationActivity act = this.activity;
        switch (this.kind) {
            case 0:
                try {
                    String ip = IpqsClient.resolvePublicIp();
                    act.runIfAlive(new MessageRunnable(act, ip, 1));
                    return;
                } catch (Exception e) {
                    act.runIfAlive(new IpLookupRunnable(act, 1));
                    return;
                }
            default:
                act.ipLabel.setText(act.localize("Your current IP: unavailable",
                        "当前 IP:无法获取"));
                return;
        }
    }
}
