/*
 * Handles acceptance of a share prompt: it marks the prompt done in preferences, logs the
 * acceptance and opens the certificate screen from the details activity.
 */
package app.trust.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telranix.ai.data.TelemetryHelper;
import com.telranix.ai.report.CertificateActivity;
import com.telranix.ai.ui.TrustDetailsActivity;

public final class SharePromptListener implements DialogInterface.OnClickListener {
    public final TrustDetailsActivity activity;
    public final SharedPreferences preferences;

    public SharePromptListener(TrustDetailsActivity trustsActivity, SharedPreferences sharedPreferences) {
        this.activity = trustsActivity;
        this.preferences = sharedPreferences;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Context context = this.activity;
        // The button index i is never read, so any button given this listener counts as
        // acceptance; apply() writes the "done" flag asynchronously.
        preferences.edit().putBoolean("done", true).apply();
        TelemetryHelper.log(context, "share_prompt_accept");
        context.startActivity(new Intent(context, CertificateActivity.class));
    }
}
