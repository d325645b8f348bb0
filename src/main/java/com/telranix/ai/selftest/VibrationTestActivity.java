package com.telranix.ai.selftest;

import app.selftest.ui.ButtonClickHandler;
import app.selftest.ui.HardwareTest;
import app.selftest.ui.VerdictActivity;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telranix.ai.R;

/**
 * Vibration test: the button plays two pulses (ButtonClickHandler case 6).
 */
public class VibrationTestActivity extends VerdictActivity
{
	@Override
	public final HardwareTest getTestType()
	{
		return HardwareTest.VIBRATION;
	}

	@Override
	public final View createContent()
	{
		TextView vibrateButton = new TextView(this);
		vibrateButton.setText(R.string.selftest_vibrate);
		vibrateButton.setTextColor(0xFFFFFFFF);
		vibrateButton.setTextSize(17f);
		vibrateButton.setTypeface(Typeface.DEFAULT_BOLD);
		vibrateButton.setGravity(Gravity.CENTER);
		vibrateButton.setPadding(dp(40), dp(22), dp(40), dp(22));
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(dp(16));
		bg.setColor(0xFF4C8DFF);
		vibrateButton.setBackground(bg);
		vibrateButton.setOnClickListener(new ButtonClickHandler(6, this));

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
			(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT
			);
		params.gravity = Gravity.CENTER;
		vibrateButton.setLayoutParams(params);
		return vibrateButton;
	}

	@Override
	public final String getInstruction()
	{
		return getString(R.string.selftest_vibration_instruction);
	}
}
