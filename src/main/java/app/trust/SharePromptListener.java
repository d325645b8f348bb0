/*
 * Handles acceptance of a share prompt dialog. It marks the prompt done in the given preferences,
 * logs a telemetry event, and then opens CertificateActivity from the details activity.
 */
package app.trust;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telranix.ai.data.TelemetryHelper;
import com.telranix.ai.data.TrustScoreEngine;
import com.telranix.ai.report.CertificateActivity;
import com.telranix.ai.ui.TrustDetailsActivity;

public final class SharePromptListener implements DialogInterface.OnClickListener {
    public final TrustDetailsActivity activity;
    public final SharedPreferences prefs;

    public SharePromptListener(TrustDetailsActivity trustDetailsActivity, SharedPreferences sharedPreferences) {
        this.activity = trustDetailsActivity;
        this.prefs = sharedPreferences;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        TrustScoreEngine.Result result = TrustDetailsActivity.pendingResult;
        TrustDetailsActivity trustDetailsActivity = this.activity;
        // apply() updates the preferences in memory at once and writes them to disk in the
        // background, so the flag is already visible to later reads.
        this.prefs.edit().putBoolean("done", true).apply();
        TelemetryHelper.log(trustDetailsActivity, "share_prompt_accept");
        int i2 = CertificateActivity.DEFAULT_STATE;
        trustDetailsActivity.startActivity(new Intent(trustDetailsActivity, CertificateActivity.class));
    }
}
