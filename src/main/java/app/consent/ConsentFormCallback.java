/*
 * Handles dismissal of the UMP consent form: it stores any error text on the shared UmpManager,
 * then asks that manager to initialize ads.
 */
package app.consent;

import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

/** Consent form callback. */
public final class ConsentFormCallback implements ConsentForm.OnConsentFormDismissedListener {
    public final UmpManager manager;

    public ConsentFormCallback(UmpManager mgr) {
        this.manager = mgr;
    }

    @Override
    public final void onConsentFormDismissed(FormError err) {
        if (err != null) {
            this.manager.formError = "code=" + err.getErrorCode() + " " + err.getMessage();
            Log.w("UmpManager", "Consent form error: " + this.manager.formError);
        }
        // This runs after an error too; initializeAds returns early unless consent info is set and
        // allows ad requests.
        this.manager.initializeAds("form-callback");
    }
}
