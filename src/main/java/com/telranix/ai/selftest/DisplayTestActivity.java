/*
 * Shows a full-screen view filled with the first of six solid colours (red, green, blue, white,
 * black, then gray) for spotting faulty pixels. colorIndex starts at 0 to match that first colour.
 * Taps on the view go to a ButtonClickHandler with index 3 and this activity.
 */
package com.telranix.ai.selftest;

import app.selftest.ui.ButtonClickHandler;
import app.selftest.ui.HardwareTest;
import app.selftest.ui.VerdictActivity;

import android.view.View;

/**
 * Full-screen color cycling. Tap the screen to advance through solid colors.
 */
public class DisplayTestActivity extends VerdictActivity
{
	public static final int[] COLORS = {
		0xFFFF0000, // red
		0xFF00FF00, // green
		0xFF0000FF, // blue
		0xFFFFFFFF, // white
		0xFF000000, // black
		0xFF808080, // gray
	};

	public int colorIndex = 0;
	public View screen;

	@Override
	public final HardwareTest getTestType()
	{
		return HardwareTest.DISPLAY;
	}

	@Override
	public final View createContent()
	{
		screen = new View(this);
		screen.setBackgroundColor(COLORS[0]);
		screen.setOnClickListener(new ButtonClickHandler(3, this));
		return screen;
	}

	@Override
	public final String getInstruction()
	{
		return pickLocalized("Tap the screen to cycle colors. Look for dead or stuck pixels.", "点击屏幕切换纯色,查找坏点/亮点。");
	}
}
