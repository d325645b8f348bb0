package com.telranix.ai.selftest;

import app.selftest.ui.HardwareTest;
import app.selftest.ui.OpenCertificateRunnable;
import app.selftest.ui.RunnableClickListener;
import app.selftest.ui.TestStepRunnable;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.telranix.ai.R;

import store.SelfTestStore;

/**
 * Walks through every test that has a screen, one step at a time (Run or Skip), then offers the
 * certificate.
 */
public class FullInspectionActivity extends AppCompatActivity
{
	public HardwareTest[] steps;
	/** Index into steps; steps.length means the inspection is over. */
	public int currentStep;

	public TextView progressView;
	public TextView titleView;
	public TextView hintView;
	public LinearLayout buttonRow;

	// The test screens set no result, so every return moves on to the next step.
	public final ActivityResultLauncher<Intent> testLauncher = registerForActivityResult(
		new ActivityResultContracts.StartActivityForResult(), result ->
		{
			if (currentStep < steps.length)
			{
				currentStep++;
			}
			showCurrentStep();
		});

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		steps = SelfTestActivity.screenTests();
		if (savedInstanceState != null)
		{
			currentStep = savedInstanceState.getInt("current_step", 0);
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setBackgroundColor(Color.BLACK);
		root.setFitsSystemWindows(true);
		int pad = SelfTestActivity.dp(this, 24);
		root.setPadding(pad, pad, pad, pad);

		progressView = new TextView(this);
		progressView.setTextColor(0xFF9AA4B2);
		progressView.setTextSize(14);
		root.addView(progressView);

		titleView = new TextView(this);
		titleView.setTextColor(0xFFECEFF4);
		titleView.setTextSize(26);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(0, SelfTestActivity.dp(this, 48), 0, SelfTestActivity.dp(this, 12));
		root.addView(titleView);

		hintView = new TextView(this);
		hintView.setTextColor(0xFFB7C0CC);
		hintView.setTextSize(14);
		hintView.setGravity(Gravity.CENTER);
		root.addView(hintView, new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		buttonRow = new LinearLayout(this);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(buttonRow, new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
		showCurrentStep();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("current_step", currentStep);
	}

	/** Shows the step at currentStep, or the end screen once every step is done. */
	public final void showCurrentStep()
	{
		buttonRow.removeAllViews();
		if (currentStep >= steps.length)
		{
			progressView.setText(getString(R.string.selftest_step_progress, steps.length, steps.length));
			titleView.setText(R.string.selftest_inspection_done);
			hintView.setText(getString(R.string.selftest_inspection_summary,
				SelfTestStore.getPassedCount(this), SelfTestStore.getFailedCount(this),
				SelfTestStore.count(this, 3)));
			addButton(getString(R.string.selftest_view_certificate), 0xFF4C8DFF,
				new OpenCertificateRunnable(this, 0));
			return;
		}
		HardwareTest type = steps[currentStep];
		progressView.setText(getString(R.string.selftest_step_progress, currentStep + 1, steps.length));
		titleView.setText(type.labelRes);
		hintView.setText(getString(R.string.selftest_step_hint,
			SelfTestActivity.statusText(this, SelfTestStore.getResult(this, type))));
		addButton(getString(R.string.selftest_skip), 0xFF6B7480, new TestStepRunnable(this, type, 1));
		addButton(getString(R.string.selftest_run), 0xFF4C8DFF, new TestStepRunnable(this, type, 0));
	}

	public final void addButton(String text, int color, Runnable action)
	{
		TextView button = SelfTestActivity.createButton(this, text, color, new RunnableClickListener(0, action));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		int margin = SelfTestActivity.dp(this, 6);
		params.setMargins(margin, 0, margin, 0);
		buttonRow.addView(button, params);
	}
}
