package app.trust;

import android.text.TextUtils;

import com.google.android.gms.internal.ads.iI;
import com.google.android.gms.internal.ads.oi;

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

    public static ThemePalette fromActivity(i.k activity) {
        // 48 masks the night-mode bits. Only 32 (night yes) picks the dark set; undefined falls to
        // light.
        int nightMode = activity.getResources().getConfiguration().uiMode & 48;
        // Colours are packed ARGB ints; -1 is opaque white.
        return nightMode == 32
                ? new ThemePalette(-15855338, -15262685, -14801875, -1249292, -6642510, -9735040)
                : new ThemePalette(-723207, -1, -1183757, -15460580, -10853262, -6774612);
    }

    // Reads the column positions from a "Format:" line.
    public static ThemePalette parseFormat(String str) {
        oi.m(str.startsWith("Format:"));
        // Skips the 7 characters of "Format:". An empty remainder yields no columns, so the method
        // returns null.
        String[] split = TextUtils.split(str.substring(7), ",");
        int index = 0;
        int layerIndex = -1;
        int startIndex = -1;
        int endIndex = -1;
        int styleIndex = -1;
        int textIndex = -1;
        int length;
        while (true) {
            length = split.length;
            if (index >= length)
                break;
            String column = iI.c(split[index].trim());
            // Unknown names are ignored. A repeated name keeps its last position.
            switch (column) {
                case "layer":
                    layerIndex = index;
                    break;
                case "start":
                    startIndex = index;
                    break;
                case "end":
                    endIndex = index;
                    break;
                case "style":
                    styleIndex = index;
                    break;
                case "text":
                    textIndex = index;
                    break;
            }
            index++;
        }
        // Layer and style may stay -1. For example, columns resolving to start,end,text give start
        // 0, end 1, text 2 and count 3.
        if (startIndex == -1 || endIndex == -1 || textIndex == -1)
            return null;

        // The fields are reused as column indices: primary=layer, onPrimary=start, surface=end,
        // accent=style, secondaryText=text, background=column count.
        return new ThemePalette(layerIndex, startIndex, endIndex, styleIndex, textIndex, length);
    }
}
