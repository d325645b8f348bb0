package app.consent;

import android.app.Activity;
import android.util.Log;

import com.telranix.ai.MainActivity;
import com.telranix.ai.data.QuotaManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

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
    public ConsentInformation consentInfo;
    /** Status of the MobileAds init. */
    public String initStatus = "NOT_STARTED";
    public String lastMessage;
    public String formError;
    public long lastRequestTime = 0;

    public UmpManager(MainActivity activity, QuotaManager quota, AdState initHandler) {
        this.activity = activity;
        this.initHandler = initHandler;
    }

    /**
     * Shows the UMP privacy options form and reports its error message, or null when there is
     * none, to the callback.
     */
    public final void requestConsent(final Activity activity, final ConsentCallback callback) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity,
                formError -> callback.onMessage(formError == null ? null : formError.getMessage()));
    }

    /**
     * Initialize MobileAds exactly once, and only once canRequestAds() is true.
     */
    public final void initializeAds(String trigger) {
        // A null consentInfo or a false canRequestAds returns without setting initStarted, so a
        // later trigger can still start init.
        if (initStarted) return;
        ConsentInformation ci = consentInfo;
        if (ci == null) return;
        if (!ci.canRequestAds()) {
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
    public static String statusName(ConsentInformation info) {
        if (info == null) return "NULL";
        // Before the consent info has been updated the SDK reports 0, which gives "UNKNOWN".
        int status = info.getConsentStatus();
        switch (status) {
            case ConsentInformation.ConsentStatus.UNKNOWN: return "UNKNOWN";
            case ConsentInformation.ConsentStatus.NOT_REQUIRED: return "NOT_REQUIRED";
            case ConsentInformation.ConsentStatus.REQUIRED: return "REQUIRED";
            case ConsentInformation.ConsentStatus.OBTAINED: return "OBTAINED";
            // Unlisted values keep their number, for example 5 becomes "STATUS_5".
            default: return "STATUS_" + info.getConsentStatus();
        }
    }

}
