/*
 * Shows the live charging state and battery percentage as centred text. onResume registers a
 * receiver for ACTION_BATTERY_CHANGED and applies the sticky intent that registerReceiver returns,
 * so the text fills at once instead of waiting for the next change. onPause unregisters the
 * receiver. Every battery intent passes through updateStatus, which maps the plug type to a label,
 * turns the text green while plugged in, and appends the percentage when it can be computed.
 */
package com.telranix.ai.selftest;

import app.selftest.ui.HardwareTest;
import app.selftest.ui.VerdictActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ChargingTestActivity extends VerdictActivity
{
	public TextView statusText;

	/**
	 * Forwards each battery broadcast to updateStatus. It is registered only between onResume and
	 * onPause.
	 */
	public final BroadcastReceiver batteryReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			updateStatus(intent);
		}
	};

	@Override
	public final HardwareTest getTestType()
	{
		return HardwareTest.CHARGING;
	}

	@Override
	public final View createContent()
	{
		statusText = new TextView(this);
		statusText.setTextColor(0xFFECEFF4);
		statusText.setTextSize(20f);
		statusText.setTypeface(Typeface.DEFAULT_BOLD);
		statusText.setGravity(Gravity.CENTER);
		statusText.setText("…");

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
			(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT
			);
		params.gravity = Gravity.CENTER;
		statusText.setLayoutParams(params);

		return statusText;
	}

	@Override
	public final String getInstruction()
	{
		return pickLocalized("Plug and unplug the charger. Does the status update?", "插上再拔下充电器,状态是否随之变化?");
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// For this sticky action, registerReceiver returns the last battery intent or null, and
		// updateStatus ignores null.
		Intent sticky = registerReceiver(batteryReceiver, filter);
		updateStatus(sticky);
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		try
		{
			unregisterReceiver(batteryReceiver);
		}
		catch (Throwable ignored)
		{
		}
	}

	public final void updateStatus(Intent intent)
	{
		// Returns early on a null intent, or before createContent has built the text view.
		if (intent == null || statusText == null)
		{
			return;
		}

		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0); // 0 if not connected.
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

		int pct = -1;
		// The percentage is computed only when the level is known and the scale is positive, which
		// avoids dividing by zero. For example, level 37 with scale 50 gives round(74.0) = 74%.
		if (level >= 0 && scale > 0)
		{
			pct = Math.round(100f * level / scale);
		}

		// Any non-zero plugged value turns the text green.
		boolean charging = plugged != 0;
		String src;

		switch (plugged)
		{
			case BatteryManager.BATTERY_PLUGGED_AC:
				src = pickLocalized("Charging · AC", "充电中 · 电源");
				break;
			case BatteryManager.BATTERY_PLUGGED_USB:
				src = pickLocalized("Charging · USB", "充电中 · USB");
				break;
			case BatteryManager.BATTERY_PLUGGED_WIRELESS:
				src = pickLocalized("Charging · Wireless", "充电中 · 无线");
				break;
			default:
				src = pickLocalized("Not charging", "未充电");
		}

		statusText.setTextColor(charging ? 0xFF4CAF50 : 0xFFECEFF4);
		// Without a known percentage, only the source label is shown, on a single line.
		statusText.setText(pct >= 0 ? src + "\n" + pct + "%" : src);
	}
}
