/*
 * Shows a fingerprint or face verification screen: a status line above a Verify button, stacked in
 * a centred vertical column. While building the view it asks the androidx BiometricManager whether
 * weak-class biometric authentication can run. The answer sets both the status text and whether
 * the button is enabled. Only a success result enables the button. No enrolment, no hardware and
 * every other code disable it and dim it to 0.4 alpha. Clicks go to a ButtonClickHandler with
 * index 1 and this activity.
 */
package com.telranix.ai.selftest;

import app.selftest.ui.ButtonClickHandler;
import app.selftest.ui.HardwareTest;
import app.selftest.ui.VerdictActivity;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.biometrics.BiometricManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BiometricTestActivity extends VerdictActivity
{
	public TextView statusText;
	public TextView verifyButton;

	@Override
	public final HardwareTest getTestType()
	{
		return HardwareTest.FINGERPRINT;
	}

	@Override
	public final View createContent()
	{
		LinearLayout column = new LinearLayout(this);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setGravity(Gravity.CENTER);

		statusText = new TextView(this);
		statusText.setTextColor(0xFFECEFF4);
		statusText.setTextSize(16f);
		statusText.setGravity(Gravity.CENTER);
		// The bottom padding is the only gap between the status line and the button below it.
		statusText.setPadding(dp(24), 0, dp(24), dp(20));
		column.addView(statusText);

		verifyButton = new TextView(this);
		verifyButton.setText(pickLocalized("Verify", "开始验证"));
		verifyButton.setTextColor(0xFFFFFFFF);
		verifyButton.setTextSize(17f);
		verifyButton.setTypeface(Typeface.DEFAULT_BOLD);
		verifyButton.setGravity(Gravity.CENTER);
		verifyButton.setPadding(dp(40), dp(20), dp(40), dp(20));
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(dp(16));
		bg.setColor(0xFF4C8DFF);
		verifyButton.setBackground(bg);
		verifyButton.setOnClickListener(new ButtonClickHandler(1, this));
		column.addView(verifyButton);

		FrameLayout.LayoutParams colParams = new
			FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.WRAP_CONTENT);
		colParams.gravity = Gravity.CENTER;
		column.setLayoutParams(colParams);

		// Check biometric availability.
		int status = androidx.biometric.BiometricManager.from(this).canAuthenticate(androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK);
		// The status comes from the androidx manager but is compared against the platform
		// BiometricManager constants, which use the same int values for these codes.
		switch (status)
		{
			case BiometricManager.BIOMETRIC_SUCCESS:
				statusText.setText(pickLocalized("Tap Verify and use your fingerprint or face.", "点击开始验证,使用指纹或面部。"));
				verifyButton.setEnabled(true);
				// Enabled state and alpha are set together in every branch, so a disabled button
				// always looks dimmed and an enabled one fully opaque.
				verifyButton.setAlpha(1.0f);
				break;
			case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
				statusText.setText(pickLocalized("No biometrics enrolled. Add a fingerprint/face in Settings, or Skip.", "未录入生物识别。请在系统设置添加指纹/面部,或点跳过。"));
				verifyButton.setEnabled(false);
				verifyButton.setAlpha(0.4f);
				break;
			case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
				statusText.setText(pickLocalized("No biometric hardware on this device.", "此设备没有生物识别硬件。"));
				verifyButton.setEnabled(false);
				verifyButton.setAlpha(0.4f);
				break;
			// Any code not named above ends here, with a generic message and the button disabled.
			default:
				statusText.setText(pickLocalized("Biometrics temporarily unavailable.", "生物识别暂时不可用。"));
				verifyButton.setEnabled(false);
				verifyButton.setAlpha(0.4f);
		}
		return column;
	}

	@Override
	public final String getInstruction()
	{
		return pickLocalized("Verify your fingerprint or face to pass this test.", "通过指纹或面部验证即可通过此项。");
	}
}
