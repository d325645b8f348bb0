package com.telranix.ai.selftest;

import app.input.ActivityResultHandler;

import app.selftest.ui.ButtonClickHandler;
import app.selftest.ui.HardwareTest;
import app.selftest.ui.VerdictActivity;

import app.work.TaskRunnable;

import camera.CameraInitializer;

import executor.ExecutorProvider;
import executor.HandlerExecutor;

import callback.ProviderCallback;

import adapter.FutureAdapter;

import preview.PreviewSurface;

import provider.CameraProviderHolder;

import concurrent.ResultFuture;

import resolve.FutureResolver;

import futures.ChainedFuture;
import futures.FutureUtils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Z_2;

import result.ResultLauncher;

import compat.ViewUtils;

import function.FunctionAdapter;

/**
 * Live preview test with a button to switch between front and back cameras.
 */
public class CameraTestActivity extends VerdictActivity
{
	public PreviewSurface previewView;
	public CameraProviderHolder cameraProvider;
	public boolean permissionGranted;
	public boolean cameraEnabled = true;

	public final ResultLauncher permissionLauncher = (ResultLauncher) registerForResult(
		new Z_2(2), new ActivityResultHandler(20, this));

	@Override
	public final HardwareTest getTestType()
	{
		return HardwareTest.CAMERA;
	}

	@Override
	public final View createContent()
	{
		FrameLayout frame = new FrameLayout(this);

		previewView = new PreviewSurface(this);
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

		// If permission is already held, onResume starts the camera. Otherwise the request is
		// launched, and permissionGranted stays false here, so onResume will not start the camera
		// on its own.
		if (ViewUtils.checkSelfPermission(this, Manifest.permission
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
		CameraProviderHolder provider =
			CameraProviderHolder.instance;
		ResultFuture future;
		// Create the provider future once and share it.
		synchronized (provider.lock)
		{
			future = provider.future;
			if (future == null)
			{
				CameraInitializer initializer =
					new CameraInitializer(this);
				future = FutureAdapter.getFuture(new FutureResolver(provider, 7, initializer));
				provider.future = future;
			}
		}
		ProviderCallback callback = new ProviderCallback(2, this);
		ActivityResultHandler listener;
		listener = new ActivityResultHandler(12, callback);
		ChainedFuture providerFuture;
		HandlerExecutor mainExecutor = ExecutorProvider.mainThreadExecutor();
		// The transform and its listener both run on the main thread.
		providerFuture = FutureUtils.transform(future, new FunctionAdapter(7, listener), mainExecutor);
		providerFuture.addListener(new TaskRunnable(this, 29, providerFuture), ViewUtils.getMainExecutor
			(this));
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// Runs on every resume because onPause unbinds all use cases.
		if (permissionGranted)
		{
			startCamera();
		}
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		if (cameraProvider != null)
		{
			// Unbind failures are swallowed so pausing always completes. cameraProvider stays set.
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
