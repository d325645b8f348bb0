/*
 * Moves from the full inspection to the certificate screen. It starts CertificateActivity, then
 * finishes the inspection activity so it leaves the back stack.
 */
package app.selftest.ui;

import android.content.Intent;

import com.telranix.ai.report.CertificateActivity;
import com.telranix.ai.selftest.FullInspectionActivity;

/** Opens {@link CertificateActivity} and closes the inspection activity. */
public final class OpenCertificateRunnable implements Runnable {
  public final int index;
  public final FullInspectionActivity activity;

  public OpenCertificateRunnable(FullInspectionActivity activity, int index) {
    this.index = index;
    this.activity = activity;
  }

  @Override
  public final void run() {
    // Every index takes the same path, so the value passed in does not change the outcome.
    switch (index) {
      case 0:
        activity.startActivity(new Intent(activity, CertificateActivity.class));
        activity.finish();
        break;
      default:
        activity.startActivity(new Intent(activity, CertificateActivity.class));
        activity.finish();
        break;
    }
  }
}
