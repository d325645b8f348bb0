/*
 * Handles the fingerprint prompt's outcomes. Errors and unrecognized attempts only rewrite the
 * activity's result line in the user's language. A successful match stores result 1 for the
 * fingerprint test and closes the activity.
 */
package app.selftest.ui;

import androidx.biometric.BiometricPrompt;

import com.telranix.ai.selftest.BiometricTestActivity;

import store.SelfTestStore;

/** Fingerprint outcomes: success records the result and finishes; errors and misses show a hint. */
public final class BiometricCallback extends BiometricPrompt.AuthenticationCallback {
  public final BiometricTestActivity activity;

  public BiometricCallback(BiometricTestActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onAuthenticationError(int errorCode, CharSequence msg) {
    // The prompt's own message follows the localized prefix, and the activity stays open.
    activity.setResultText(activity.pickLocalized("Verification cancelled: ", "验证已取消: ") + msg);
  }

  @Override
  public final void onAuthenticationFailed() {
    activity.setResultText(activity.pickLocalized("Not recognized — try again.", "未识别,请重试。"));
  }

  @Override
  public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
    // The result is saved before finish() runs.
    SelfTestStore.saveResult(activity, HardwareTest.FINGERPRINT, 1);
    activity.finish();
  }
}
