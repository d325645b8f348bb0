package com.telranix.ai.selftest;

import app.selftest.ui.ButtonClickHandler;
import app.selftest.ui.HardwareTest;
import app.selftest.ui.RunnableClickListener;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telranix.ai.R;

import java.util.ArrayList;

import store.SelfTestStore;

/**
 * Self-test hub: every test with its stored result (tap one that has a screen to run it), and the
 * button that starts the full inspection. The sensor tests (category 2) have no screen: they are
 * listed, count in the totals like every other test, and stay "not run".
 */
public class SelfTestActivity extends AppCompatActivity
{
	public LinearLayout testList;

	/** The tests that have a screen, in enum order. */
	public static HardwareTest[] screenTests()
	{
		ArrayList<HardwareTest> tests = new ArrayList<>();
		for (HardwareTest test : HardwareTest.values())
		{
			if (screenFor(test) != null)
			{
				tests.add(test);
			}
		}
		return tests.toArray(new HardwareTest[0]);
	}

	/** The screen that runs this test; null for the sensor tests, which have none. */
	public static Class<?> screenFor(HardwareTest test)
	{
		switch (test)
		{
			case DISPLAY:
				return DisplayTestActivity.class;
			case TOUCH:
				return TouchTestActivity.class;
			case VIBRATION:
				return VibrationTestActivity.class;
			case FLASHLIGHT:
				return FlashlightTestActivity.class;
			case BUTTONS:
				return ButtonTestActivity.class;
			case CHARGING:
				return ChargingTestActivity.class;
			case CAMERA:
				return CameraTestActivity.class;
			case FINGERPRINT:
				return BiometricTestActivity.class;
			case SPEAKER:
			case MICROPHONE:
				return AudioTestActivity.class;
			default:
				return null;
		}
	}

	/** The intent that opens this test's screen, with extra "test_id" = the test's key. */
	public static Intent intentFor(Context context, HardwareTest test)
	{
		return new Intent(context, screenFor(test)).putExtra("test_id", test.key);
	}

	/** Text of a stored status: 0 not run, 1 pass, 2 fail, 3 skipped. */
	public static String statusText(Context context, int status)
	{
		switch (status)
		{
			case 1:
				return context.getString(R.string.test_pass);
			case 2:
				return context.getString(R.string.test_fail);
			case 3:
				return context.getString(R.string.test_warn);
			default:
				return context.getString(R.string.skipped);
		}
	}

	public static int statusColor(int status)
	{
		switch (status)
		{
			case 1:
				return 0xFF4CAF50;
			case 2:
				return 0xFFF44336;
			case 3:
				return 0xFFFFB300;
			default:
				return 0xFF6B7480;
		}
	}

	/** A rounded, bold button in the self-test screens' style. */
	public static TextView createButton(Context context, String text, int color, View.OnClickListener onClick)
	{
		TextView button = new TextView(context);
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setTextSize(16);
		button.setTypeface(Typeface.DEFAULT_BOLD);
		button.setGravity(Gravity.CENTER);
		button.setPadding(dp(context, 16), dp(context, 14), dp(context, 16), dp(context, 14));
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(dp(context, 12));
		bg.setColor(color);
		button.setBackground(bg);
		button.setOnClickListener(onClick);
		return button;
	}

	public static int dp(Context context, int dp)
	{
		return (int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		root.setFitsSystemWindows(true);
		root.setPadding(dp(this, 20), dp(this, 16), dp(this, 20), dp(this, 20));

		TextView title = new TextView(this);
		title.setText(R.string.selftest_hub_title);
		title.setTextColor(0xFFECEFF4);
		title.setTextSize(20);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		root.addView(title);

		TextView hint = new TextView(this);
		hint.setText(R.string.selftest_hub_hint);
		hint.setTextColor(0xFFB7C0CC);
		hint.setTextSize(13);
		hint.setPadding(0, dp(this, 6), 0, dp(this, 12));
		root.addView(hint);

		ScrollView scroll = new ScrollView(this);
		testList = new LinearLayout(this);
		testList.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(testList);
		root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		TextView start = createButton(this, getString(R.string.selftest_start_full_inspection), 0xFF4C8DFF,
			new ButtonClickHandler(5, this));
		LinearLayout.LayoutParams startParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		startParams.topMargin = dp(this, 12);
		root.addView(start, startParams);

		setContentView(root);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Results change while a test screen is open, so the list is rebuilt on every return.
		showResults();
	}

	public final void showResults()
	{
		testList.removeAllViews();
		for (HardwareTest test : HardwareTest.values())
		{
			int status = SelfTestStore.getResult(this, test);
			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(dp(this, 14), dp(this, 14), dp(this, 14), dp(this, 14));
			GradientDrawable bg = new GradientDrawable();
			bg.setCornerRadius(dp(this, 12));
			bg.setColor(0xFF171C23);
			row.setBackground(bg);

			TextView name = new TextView(this);
			name.setText(test.labelRes);
			name.setTextColor(0xFFECEFF4);
			name.setTextSize(15);
			row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

			TextView result = new TextView(this);
			result.setText(statusText(this, status));
			result.setTextColor(statusColor(status));
			result.setTextSize(14);
			result.setTypeface(Typeface.DEFAULT_BOLD);
			row.addView(result);

			if (screenFor(test) != null)
			{
				row.setOnClickListener(new RunnableClickListener(0, () -> startActivity(intentFor(this, test))));
			}
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			rowParams.bottomMargin = dp(this, 8);
			testList.addView(row, rowParams);
		}
	}
}
