/*
 * Builds the screen for an audio test whose kind comes from the launching intent's "test_id"
 * extra. The SPEAKER kind shows a play-tone button, and any other kind shows a
 * record-and-play-back button. getTestType resolves the kind once and caches it, and both
 * createContent and getInstruction read it, so the label and the instruction always agree. Clicks
 * on the button go to a ButtonClickHandler built with index 0 and this activity. Any tone
 * generator is released in onDestroy.
 */
package com.telranix.ai.selftest;

import app.selftest.ui.ButtonClickHandler;
import app.selftest.ui.HardwareTest;
import app.selftest.ui.VerdictActivity;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.ToneGenerator;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

public class AudioTestActivity extends VerdictActivity
{
	/**
	 * Cached by getTestType and null until its first call.
	 */
	public HardwareTest testType;
	public TextView actionButton;
	public ToneGenerator toneGenerator;
	public volatile boolean recording;

	// Nothing is recorded on the grant itself: the user taps the button again.
	public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
		new ActivityResultContracts.RequestPermission(), granted -> { });

	@Override
	public final HardwareTest getTestType()
	{
		if (testType == null)
		{
			// Resolution: a missing extra gives SPEAKER, and an extra equal to some type's key
			// gives that type. Any other extra gives DISPLAY, so "abc" matching no key leaves
			// DISPLAY, and the button then shows the record label.
			String testId = getIntent().getStringExtra("test_id");
			testType = HardwareTest.SPEAKER;
			if (testId != null)
			{
				// Unknown ids fall back to the display test.
				testType = HardwareTest.DISPLAY;

				for (HardwareTest type : HardwareTest.values())
				{
					if (type.key.equals(testId))
					{
						testType = type;
						break;
					}
				}
			}
		}
		return testType;
	}

	@Override
	public final void onDestroy()
	{
		// Skipped when no tone generator was created. Nulling the field after release lets later
		// null checks see the generator as gone.
		if (toneGenerator != null)
		{
			toneGenerator.release();
			toneGenerator = null;
		}

		super.onDestroy();
	}

	@Override
	public final View createContent()
	{
		actionButton = new TextView(this);
		actionButton.setText(getTestType() == HardwareTest.SPEAKER ?
			pickLocalized("Play test tone", "播放测试音") :
			pickLocalized("Record & play back (3s)", "录音并回放(3秒)"));
		actionButton.setTextColor(0xFFFFFFFF);
		actionButton.setTextSize(16f);
		actionButton.setTypeface(Typeface.DEFAULT_BOLD);
		actionButton.setGravity(Gravity.CENTER);
		actionButton.setPadding(dp(36), dp(20), dp(36), dp(20));

		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(dp(16));
		bg.setColor(0xFF4C8DFF);
		actionButton.setBackground(bg);
		actionButton.setOnClickListener(new ButtonClickHandler(0, this));

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
			(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT
			);
		params.gravity = Gravity.CENTER;
		actionButton.setLayoutParams(params);
		return actionButton;
	}

	@Override
	public final String getInstruction()
	{
		return getTestType() == HardwareTest.SPEAKER ?
			pickLocalized("Tap to play a test tone through the speaker.", "点击通过扬声器播放测试音。") :
			pickLocalized("Tap to record 3s and hear it back.", "点击录音 3 秒并回放。");
	}
}
