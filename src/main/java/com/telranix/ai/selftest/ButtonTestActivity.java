package com.telranix.ai.selftest;

import app.selftest.ui.HardwareTest;
import app.selftest.ui.VerdictActivity;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Volume-key test: hardware side keys are captured in onKeyDown so they don't change the media
 * volume. Each captured key lights its indicator green.
 */
public class ButtonTestActivity extends VerdictActivity
{
	/**
	 * Both flags only ever go from false to true, so the keys can be pressed in any order. Repeats
	 * or held keys keep the result.
	 */
	public boolean upPressed;
	public boolean downPressed;

	public TextView upIndicator;
	public TextView downIndicator;

	@Override
	public final HardwareTest getTestType()
	{
		return HardwareTest.BUTTONS;
	}

	@Override
	public final View createContent()
	{
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER);

		upIndicator = createKeyIndicator(pickLocalized("Volume +", "音量 +"));

		downIndicator = createKeyIndicator(pickLocalized("Volume \u2212", "音量 \u2212"));

		row.addView(upIndicator);
		row.addView(downIndicator);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
			(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT
			);
		params.gravity = Gravity.CENTER;
		row.setLayoutParams(params);
		return row;
	}

	@Override
	public final String getInstruction()
	{
		return pickLocalized("Press the Volume Up and Volume Down keys.", "请分别按下音量加和音量减键。");
	}

	/**
	 * Returning true for the volume keys keeps the system from changing the media volume. Key
	 * repeat while a key is held calls this again, which is harmless. The completion text appears
	 * once the second distinct key arrives.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only matches the volume keys.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			// Remember that the key was pressed.
			upPressed = true;
			// Update with visual confirmation.
			GradientDrawable bg = new GradientDrawable();
			bg.setCornerRadius(dp(16));
			bg.setColor(0xFF4CAF50);
			upIndicator.setBackground(bg);

			if (upPressed && downPressed)
			{
				setResultText(pickLocalized("Both volume keys detected ✓ — mark Pass.", "两个音量键均已检测 ✓ —— 请点通过。"));
			}
			return true; // Consume the event.
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			// Remember that the key was pressed.
			downPressed = true;
			// Update with visual confirmation.
			GradientDrawable bg = new GradientDrawable();
			bg.setCornerRadius(dp(16));
			bg.setColor(0xFF4CAF50);
			downIndicator.setBackground(bg);

			if (upPressed && downPressed)
			{
				setResultText(pickLocalized("Both volume keys detected ✓ — mark Pass.", "两个音量键均已检测 ✓ —— 请点通过。"));
			}
			return true; // Consume the event.
		}
		return super.onKeyDown(keyCode, event); // Handle other keys normally.
	}

	/**
	 * Each indicator gets its own drawable, so recolouring one leaves the other dark. The 10dp
	 * side margins give 20dp between the two.
	 */
	public final TextView createKeyIndicator(String label)
	{
		// Create a labelled indicator view for a key.
		TextView v = new TextView(this);
		v.setText(label);
		v.setTextColor(0xFFECEFF4);
		v.setTextSize(16f);
		v.setTypeface(Typeface.DEFAULT_BOLD);
		v.setGravity(Gravity.CENTER);
		v.setPadding(dp(28), dp(22), dp(28), dp(22));
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(dp(16));
		bg.setColor(0xFF1E242D);
		v.setBackground(bg);
		LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams
			(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
			);
		vParams.setMargins(dp(10), 0, dp(10), 0);
		v.setLayoutParams(vParams);
		return v;
	}
}
