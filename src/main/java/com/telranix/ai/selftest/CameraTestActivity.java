/*
 * Shows a live camera preview filling the screen, with a Flip button anchored bottom-centre whose
 * clicks go to a ButtonClickHandler with index 2 and this activity. createContent checks the
 * CAMERA permission. If the permission is held, it only sets permissionGranted and leaves starting
 * the camera to onResume. Otherwise it launches the permission request, whose callback records the
 * answer and starts the camera on a grant. startCamera binds a Preview for the lens chosen by
 * useBackCamera to this activity's lifecycle. onPause unbinds all use cases while the activity is
 * not in front.
 */
package com.telranix.ai.selftest;

import app.selftest.ui.ButtonClickHandler;
import app.selftest.ui.HardwareTest;
import app.selftest.ui.VerdictActivity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

public class CameraTestActivity extends VerdictActivity
{
	public PreviewView previewView;
	public ProcessCameraProvider cameraProvider;
	public boolean permissionGranted;
	/**
	 * Starts true, so the first preview uses the back lens. startCamera reads it on each call, so
	 * a changed value takes effect on the next call.
	 */
	public boolean useBackCamera = true;

	// A grant starts the camera here, since onResume only starts it once permissionGranted is set.
	public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
		new ActivityResultContracts.RequestPermission(), granted ->
		{
			permissionGranted = granted;
			if (granted)
			{
				startCamera();
			}
		});

	@Override
	public final HardwareTest getTestType()
	{
		return HardwareTest.CAMERA;
	}

	@Override
	public final View createContent()
	{
		FrameLayout frame = new FrameLayout(this);

		previewView = new PreviewView(this);
		frame.addView(previewView, new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT));

		TextView flip = new TextView(this);
		flip.setText(pickLocalized("Flip", "切换"));
		flip.setTextColor(0xFFFFFFFF);
		flip.setTextSize(14f);
		flip.setTypeface(Typeface.DEFAULT_BOLD);
		flip.setGravity(Gravity.CENTER);
		flip.setPadding(dp(20), dp(10), dp(20), dp(10));
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(dp(20));
		bg.setColor(0xCC000000);
		flip.setBackground(bg);
		flip.setOnClickListener(new ButtonClickHandler(2, this));

		FrameLayout.LayoutParams flipParams = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.WRAP_CONTENT);
		flipParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		flipParams.bottomMargin = dp(16);
		frame.addView(flip, flipParams);

		// When permission is already held, the camera is not started here; only the flag is set.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission
			.CAMERA) == PackageManager.PERMISSION_GRANTED)
		{
			permissionGranted = true;
		}
		else
		{
			permissionLauncher.launch(Manifest.permission.CAMERA);
		}

		return frame;
	}

	@Override
	public final String getInstruction()
	{
		return pickLocalized("Do you see a live image? Tap Flip to switch cameras.", "能看到实时画面吗?点\"切换\"可换前后摄像头。");
	}

	public final void startCamera()
	{
		// getInstance returns a future. The listener runs on the main executor once the provider
		// is ready, so the provider field and the binding are both touched on the main thread.
		ListenableFuture<ProcessCameraProvider> providerFuture = ProcessCameraProvider.getInstance(this);
		providerFuture.addListener(() ->
		{
			try
			{
				cameraProvider = providerFuture.get();
				Preview preview = new Preview.Builder().build();
				preview.setSurfaceProvider(previewView.getSurfaceProvider());
				// useBackCamera decides the lens. Everything is unbound before the new preview is
				// bound.
				CameraSelector choice = useBackCamera ? CameraSelector.DEFAULT_BACK_CAMERA : CameraSelector.DEFAULT_FRONT_CAMERA;
				cameraProvider.unbindAll();
				cameraProvider.bindToLifecycle(this, choice, preview);
			}
			catch (Throwable error)
			{
				setResultText(pickLocalized("Couldn't open the camera.", "\u65e0\u6cd5\u6253\u5f00\u76f8\u673a\u3002"));
			}
		}, ContextCompat.getMainExecutor(this));
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// Rebinds the preview that onPause unbound. Without permission, nothing is started.
		if (permissionGranted)
		{
			startCamera();
		}
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		// Null until the first provider future has completed. Errors while unbinding are ignored.
		if (cameraProvider != null)
		{
			try
			{
				cameraProvider.unbindAll();
			}
			catch (Throwable ignored)
			{
			}
		}
	}
}
