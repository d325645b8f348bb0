/*
 * Shows a single torch toggle button backed by the first camera that reports a flash unit.
 * createContent searches the camera list for that camera. If none is found, it disables the button
 * and posts a no-flash result. Clicks go to a ButtonClickHandler with index 4 and this activity.
 * onPause switches the torch off whenever torchOn is set, so the LED is not left lit after the
 * activity leaves the foreground.
 */
package com.telranix.ai.selftest;

import app.selftest.ui.ButtonClickHandler;
import app.selftest.ui.HardwareTest;
import app.selftest.ui.VerdictActivity;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FlashlightTestActivity extends VerdictActivity
{
	public CameraManager cameraManager;
	/**
	 * Id of the first camera with a flash, or null when none was found.
	 */
	public String torchCameraId;
	public boolean torchOn;
	public TextView toggleButton;

	@Override
	public final HardwareTest getTestType()
	{
		return HardwareTest.FLASHLIGHT;
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		if (torchOn && torchCameraId != null)
		{
			try
			{
				// torchOn is cleared only after setTorchMode succeeds, so a failure leaves it set.
				cameraManager.setTorchMode(torchCameraId, false);
				torchOn = false;
			}
			catch (Throwable ignored)
			{
			}
		}
	}

	@Override
	public final View createContent()
	{
		cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);

		// Find a camera with flash.
		torchCameraId = null;
		// If getSystemService returns null, or any camera query throws, torchCameraId stays null
		// and the device is treated as having no flash.
		if (cameraManager != null)
		{
			try
			{
				for (String id : cameraManager.getCameraIdList())
				{
					CameraCharacteristics cc = cameraManager.getCameraCharacteristics(id);
					Boolean hasFlash = cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
					// Boolean.TRUE.equals treats a missing characteristic as no flash instead of
					// unboxing null.
					if (Boolean.TRUE.equals(hasFlash))
					{
						torchCameraId = id;
						break;
					}
				}
			}
			catch (Throwable ignored)
			{
			}
		}

		toggleButton = new TextView(this);
		toggleButton.setTextColor(0xFFFFFFFF);
		toggleButton.setTextSize(17f);
		toggleButton.setTypeface(Typeface.DEFAULT_BOLD);
		toggleButton.setGravity(Gravity.CENTER);
		toggleButton.setPadding(dp(40), dp(22), dp(40), dp(22));
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(dp(16));
		bg.setColor(0xFF4C8DFF);
		toggleButton.setBackground(bg);
		toggleButton.setOnClickListener(new ButtonClickHandler(4, this));

		// The click handler is attached either way, but with no flash camera the button is
		// disabled and labelled accordingly.
		if (torchCameraId == null)
		{
			toggleButton.setText(pickLocalized("No flashlight", "无闪光灯"));
			toggleButton.setEnabled(false);
			setResultText(pickLocalized("This device has no camera flash.", "此设备没有摄像头闪光灯。"));
		}
		else
		{
			toggleButton.setText(pickLocalized("Turn on", "打开"));
		}

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
			(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT
			);
		params.gravity = Gravity.CENTER;
		toggleButton.setLayoutParams(params);
		return toggleButton;
	}

	@Override
	public final String getInstruction()
	{
		return pickLocalized("Tap to toggle the flashlight. Did the LED turn on and off?", "点击开关闪光灯。LED 有正常亮灭吗?");
	}
}
