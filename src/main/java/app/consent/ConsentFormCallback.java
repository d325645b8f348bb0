package app.consent;

import android.util.Log;

import formerrors.ConsentFormError;
import formlisteners.FormResultListener;

/** Consent form callback. */
public final class ConsentFormCallback implements FormResultListener {
    public final UmpManager manager;

    public ConsentFormCallback(UmpManager mgr) {
        this.manager = mgr;
    }

    @Override
    public final void onFormLoadFailed(ConsentFormError err) {
        if (err != null) {
            this.manager.formError = "code=" + err.errorCode + " " + err.message;
            Log.w("UmpManager", "Consent form error: " + this.manager.formError);
        }
        this.manager.initializeAds("form-callback");
    }
}
