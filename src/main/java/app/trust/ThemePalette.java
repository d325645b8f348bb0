/*
 * Holds six packed ARGB colours for building screens in code, and picks one of two fixed sets from
 * the activity's current night-mode setting.
 */
package app.trust;

import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

public final class ThemePalette {
    public final int textColor;
    public final int hintColor;
    public final int cardColor;
    public final int backgroundColor;
    public final int secondaryTextColor;
    public final int surfaceColor;

    /**
     * The parameter order differs from the field declaration order: background, card, surface,
     * text, secondary text, hint.
     */
    public ThemePalette(int backgroundColor, int cardColor, int surfaceColor,
                        int textColor, int secondaryTextColor, int hintColor) {
        this.backgroundColor = backgroundColor;
        this.cardColor = cardColor;
        this.surfaceColor = surfaceColor;
        this.textColor = textColor;
        this.secondaryTextColor = secondaryTextColor;
        this.hintColor = hintColor;
    }

    public static ThemePalette fromActivity(AppCompatActivity activity) {
        // Masking uiMode keeps only the night bits. Only UI_MODE_NIGHT_YES selects the first set,
        // so both NO and UNDEFINED get the second.
        int nightMode = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES
                ? new ThemePalette(-15855338, -15262685, -14801875, -1249292, -6642510, -9735040)
                : new ThemePalette(-723207, -1, -1183757, -15460580, -10853262, -6774612);
    }
}
