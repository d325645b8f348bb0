package app.trust;

import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

public final class ThemePalette {
    public final int accentColor;
    public final int backgroundColor;
    public final int onPrimaryColor;
    public final int primaryColor;
    public final int secondaryTextColor;
    public final int surfaceColor;

    public ThemePalette(int primaryColor, int onPrimaryColor, int surfaceColor,
                        int accentColor, int secondaryTextColor, int backgroundColor) {
        this.primaryColor = primaryColor;
        this.onPrimaryColor = onPrimaryColor;
        this.surfaceColor = surfaceColor;
        this.accentColor = accentColor;
        this.secondaryTextColor = secondaryTextColor;
        this.backgroundColor = backgroundColor;
    }

    public static ThemePalette fromActivity(AppCompatActivity activity) {
        // 48 masks the night-mode bits. Only 32 (night yes) picks the dark set; undefined falls to
        // light.
        int nightMode = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Colours are packed ARGB ints; -1 is opaque white.
        return nightMode == Configuration.UI_MODE_NIGHT_YES
                ? new ThemePalette(-15855338, -15262685, -14801875, -1249292, -6642510, -9735040)
                : new ThemePalette(-723207, -1, -1183757, -15460580, -10853262, -6774612);
    }
}
