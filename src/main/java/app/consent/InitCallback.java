/*
 * Receives MobileAds initialization completion and routes it by kind. For kind 0 it sets the
 * UmpManager's status label from its consent info and notifies that manager's AdState handler. For
 * other kinds it notifies the IpReputationActivity's lookup.
 */
package app.consent;

import android.util.Log;

import com.telranix.ai.ui.IpReputationActivity;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** MobileAds initialization listener. */
public final class InitCallback implements OnInitializationCompleteListener {
    public final int kind;
    public final Object target;
    /**
     * UmpManager.initializeAds constructs this with kind 0 and passes itself as the target.
     */
    public InitCallback(int kind, Object target) { this.kind = kind; this.target = target; }
    @Override
    public final void onInitializationComplete(InitializationStatus status) {
        // A kind of 0 requires target to be a UmpManager, and any other value requires an
        // IpReputationActivity. A mismatch throws ClassCastException.
        switch (kind) {
            case 0:
                final UmpManager mgr = (UmpManager) target;
                    // The label reflects the current consent status (for example OBTAINED) and
                    // replaces the NOT_STARTED default.
                    mgr.initStatus = UmpManager.statusName(mgr.consentInfo);
                    mgr.initHandler.onAdsInitialized();
                    Log.d("UmpManager", "MobileAds initialized; adapter count=" +
                            status.getAdapterStatusMap().size());
                break;
            default:
                ((IpReputationActivity) target).ipLookup.onAdsInitialized();
                break;
        }
    }
}
