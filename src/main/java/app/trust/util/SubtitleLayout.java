/*
 * Holds six ints that serve either as a six-color palette chosen by night mode or as the column
 * positions read from a subtitle "Format:" line. In the parsed form, background, text, highlight,
 * accent, border and shadow hold the layer, start, end, style and text indices, then the column
 * count.
 */
package app.trust.util;

import android.text.TextUtils;

import com.google.android.gms.internal.ads.iI;
import com.google.android.gms.internal.ads.oi;

import ui.ThemeContext;

public final class SubtitleLayout {

    public final int background;

    public final int text;

    public final int highlight;

    public final int accent;

    public final int border;

    public final int shadow;

    public SubtitleLayout(int background, int text, int highlight, int accent, int border, int shadow) {
        this.background = background;
        this.text = text;
        this.highlight = highlight;
        this.accent = accent;
        this.border = border;
        this.shadow = shadow;
    }

    // Dark colors in night mode, light colors otherwise.
    public static SubtitleLayout paletteFor(ThemeContext themeContext) {
        // Masking uiMode with 48 keeps only the night-mode bits, and a value of 32 means night
        // mode is on.
        return (themeContext.getResources().getConfiguration().uiMode & 48) == 32
                ? new SubtitleLayout(-15855338, -15262685, -14801875, -1249292, -6642510, -9735040)
                : new SubtitleLayout(-723207, -1, -1183757, -15460580, -10853262, -6774612);
    }

    // Reads the column indices of a "Format:" line; null if start, end or text is missing.
    public static SubtitleLayout parseFormat(String str) {
        oi.m(str.startsWith("Format:"));
        // Seven characters remove the "Format:" prefix; TextUtils.split returns an empty array for
        // an empty remainder, so a bare "Format:" ends in null.
        String[] split = TextUtils.split(str.substring(7), ",");
        int startIndex = -1;
        int layerIndex = -1;
        int endIndex = -1;
        int styleIndex = -1;
        int textIndex = -1;
        for (int index = 0; index < split.length; index++) {
            String key = iI.c(split[index].trim());
            // Unknown keys are ignored, and a repeated key keeps its last index.
            switch (key) {
                case "end":
                    endIndex = index;
                    break;
                case "layer":
                    layerIndex = index;
                    break;
                case "start":
                    startIndex = index;
                    break;
                case "text":
                    textIndex = index;
                    break;
                case "style":
                    styleIndex = index;
                    break;
            }
        }
        // Layer and style are optional and stay -1; fields resolving to start, end and text give
        // start 0, end 1, text 2 and count 3.
        if (startIndex == -1 || endIndex == -1 || textIndex == -1) {
            return null;
        }
        return new SubtitleLayout(layerIndex, startIndex, endIndex, styleIndex, textIndex, split.length);
    }
}
