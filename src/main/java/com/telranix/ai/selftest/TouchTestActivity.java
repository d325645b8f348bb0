package com.telranix.ai.selftest;

import app.selftest.ui.HardwareTest;
import app.selftest.ui.TouchGridView;
import app.selftest.ui.VerdictActivity;

import android.view.View;

import com.telranix.ai.R;

/**
 * Touch test: the grid view records which cells were touched and reports coverage.
 */
public class TouchTestActivity extends VerdictActivity
{
	@Override
	public final HardwareTest getTestType()
	{
		return HardwareTest.TOUCH;
	}

	@Override
	public final View createContent()
	{
		return new TouchGridView(this, this);
	}

	@Override
	public final String getInstruction()
	{
		return getString(R.string.selftest_touch_instruction);
	}
}
