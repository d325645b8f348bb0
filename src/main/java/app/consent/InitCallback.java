package app.consent;

import android.util.Log;

import com.telranix.ai.ui.IpReputationActivity;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** MobileAds initialization listener. */
public final class InitCallback implements OnInitializationCompleteListener {
    public final int _t;
    public final Object _o;
    public InitCallback(int t, Object o) { _t = t; _o = o; }
    @Override
    public final void onInitializationComplete(InitializationStatus status) {
        // A _t of 0 requires _o to be a UmpManager, and any other value requires an
        // IpReputationActivity. A mismatch throws ClassCastException.
        switch (_t) {
            case 0:
                final UmpManager mgr = (UmpManager) _o;
                    System.currentTimeMillis();
                    // The label is set before onAdsInitialized so the handler already sees the
                    // updated status.
                    mgr.initStatus = UmpManager.statusName(mgr.consentInfo);
                    mgr.initHandler.onAdsInitialized();
                    Log.d("UmpManager", "MobileAds initialized; adapter count=" +
                            status.getAdapterStatusMap().size());
                break;
            default:
                ((IpReputationActivity) _o).ipLookup.onAdsInitialized();
                break;
        }
    }
}
