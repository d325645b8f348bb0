/*
 * Builds, once when the class loads, a table from Severity ordinals to case numbers: CRITICAL 1,
 * HIGH 2, MEDIUM 3, and 0 for any other constant.
 */
package app.trust;

import com.telranix.ai.data.TrustScoreEngine;

// Maps severity ordinals to switch case labels.
public abstract class SeverityMap {
    public static final int[] $SwitchMap$com$telranix$ai$data$TrustScoreEngine$Severity = new int[TrustScoreEngine.Severity.values().length];

    static {
        // Each entry is caught on its own, so a constant missing from the enum at run time leaves
        // only its own slot at 0.
        try {
            $SwitchMap$com$telranix$ai$data$TrustScoreEngine$Severity[TrustScoreEngine.Severity.CRITICAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telranix$ai$data$TrustScoreEngine$Severity[TrustScoreEngine.Severity.HIGH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$telranix$ai$data$TrustScoreEngine$Severity[TrustScoreEngine.Severity.MEDIUM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
