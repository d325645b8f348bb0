package app.consent;

import tasks.IndexedRunnable;

import android.app.Activity;
import android.util.Log;

import com.telranix.ai.MainActivity;
import com.telranix.ai.data.QuotaManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.internal.consent_sdk.B0_2;
import com.google.android.gms.internal.consent_sdk.C_2;
import com.google.android.gms.internal.consent_sdk.D_2;
import com.google.android.gms.internal.consent_sdk.Y0_2;
import com.google.android.gms.internal.consent_sdk.a3_2;
import com.google.android.gms.internal.consent_sdk.o_2;

import requestparams.RequestParams;

/**
 * Wraps Google's User Messaging Platform (UMP) SDK so we:
 *  - Initialize the AdMob SDK only after canRequestAds() returns true.
 *  - Expose the consent and init status as readable labels.
 */
public final class UmpManager {

    public final MainActivity activity;
    public final AdState initHandler;
    public volatile boolean initStarted = false;

    /** Consent info from the UMP SDK. */
    public Y0_2 consentInfo;
    /** Status of the MobileAds init. */
    public String initStatus = "NOT_STARTED";
    public String lastMessage;
    public String formError;
    public long lastRequestTime = 0;

    public UmpManager(MainActivity a, QuotaManager q, AdState h) {
        this.activity = a;
        this.initHandler = h;
    }

    /**
     * Shows the consent form through the UMP SDK and reports the result to the callback.
     * If the consent info has to be fetched again first, a retry request is started instead.
     */
    public final void requestConsent(final Activity activity, final ConsentCallback callback) {
        // Every branch below reports its outcome through this wrapper.
        final PrivacyOptionsCallback callbackWrapper = new PrivacyOptionsCallback(this, callback);

        o_2 consentInstance = (o_2) ((a3_2) com.google.android.gms.internal.consent_sdk.b_2
                .e(activity).e).zzb();
        D_2.a();
        Y0_2 info = (Y0_2) ((a3_2) com.google.android.gms.internal.consent_sdk.b_2
                .e(activity).h).zzb();
        // Each outcome is posted through D_2.a rather than delivered inline. The second argument
        // of m_2 (0 to 3) tells the branches apart.
        if (info == null) {
            D_2.a.post(new com.google.android.gms.internal.consent_sdk.m_2(callbackWrapper, 0));
        } else if (info.c.c.get() == null && info.b() != 2) {
            D_2.a.post(new com.google.android.gms.internal.consent_sdk.m_2(callbackWrapper, 1));
            // The retry starts only if info.c() is true and no retry is already running. Otherwise
            // control falls through to the warning below.
            if (info.c()) {
                boolean retrying;
                synchronized (info.e) {
                    retrying = info.h;
                }
                // The flag info.h is read and written only while holding info.e. Once it is true,
                // later calls reach the warning branch instead of starting another task.
                if (!retrying) {
                    synchronized (info.e) {
                        info.h = true;
                    }
                    RequestParams params = info.i;
                    B0_2 onSuccess = new B0_2(info);
                    B0_2 onFailure = new B0_2(info);
                    com.google.android.gms.internal.consent_sdk.b_2 component = info.b;
                    IndexedRunnable task = new IndexedRunnable(component, activity, params, onSuccess, onFailure, 4,
                            false);
                    ((C_2) component.c).execute(task);
                    // After a retry starts, the wrapper has only received the tag-1 message posted
                    // above.
                    return;
                }
            }
            boolean updateCalled = info.c();
            boolean retrying;
            synchronized (info.e) {
                retrying = info.h;
            }
            Log.w("UserMessagingPlatform",
                    "Retry request is not executed. consentInfoUpdateHasBeenCalled=" + updateCalled
                    + ", retryRequestIsInProgress=" + retrying);
        } else if (info.b() == 2) {
            D_2.a.post(new com.google.android.gms.internal.consent_sdk.m_2(callbackWrapper, 2));
        } else {
            com.google.android.gms.internal.consent_sdk.k h =
                    (com.google.android.gms.internal.consent_sdk.k) consentInstance.d.get();
            if (h == null) {
                D_2.a.post(new com.google.android.gms.internal.consent_sdk.m_2(callbackWrapper, 3));
            } else {
                // The form is shown only when consentInstance.d holds a value. An empty reference
                // posts tag 3 instead.
                h.a(activity, callbackWrapper);
                consentInstance.b.execute(new com.google.android.gms.internal.consent_sdk.h_2(
                        1, consentInstance));
            }
        }
    }

    /**
     * Initialize MobileAds exactly once, and only once canRequestAds() is true.
     */
    public final void initializeAds(String trigger) {
        // A null consentInfo or a false canRequestAds returns without setting initStarted, so a
        // later trigger can still start init.
        if (initStarted) return;
        Y0_2 ci = consentInfo;
        if (ci == null) return;
        if (!ci.a()) {
            Log.d("UmpManager", "canRequestAds=false at " + trigger + " — deferring MobileAds init");
            return;
        }
        // The flag is set before the call so re-entrant or repeated triggers return early. If
        // initialize throws, it stays true, and ads are not retried this session.
        initStarted = true;
        Log.d("UmpManager", "MobileAds.initialize() fired from " + trigger);
        try {
            MobileAds.initialize(this.activity, new InitCallback(0, this));
        } catch (Throwable t) {
            this.initStatus = "INIT_FAILED";
            Log.w("UmpManager",
                    "MobileAds.initialize() failed — skipping ads this session", t);
        }
    }

    /** Readable UMP consent status label from the SDK's consent info object. */
    public static String statusName(Y0_2 info) {
        if (info == null) return "NULL";
        // When info.c() is false, the stored value is not read and the status counts as 0, which
        // gives "UNKNOWN".
        int s = info.c() ? info.a.b.getInt("consent_status", 0) : 0;
        switch (s) {
            case 0: return "UNKNOWN";
            case 1: return "NOT_REQUIRED";
            case 2: return "REQUIRED";
            case 3: return "OBTAINED";
            // Unlisted values keep their number, for example 5 becomes "STATUS_5".
            default: return "STATUS_" + (info.c() ? info.a.b.getInt("consent_status", 0) : 0);
        }
    }

}
