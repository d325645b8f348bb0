/*
 * Gives each finding an integer sort key: failed findings use their severity's ordinal, and passed
 * findings get keys above INFO's ordinal.
 */
package app.trust.util;

import com.telranix.ai.data.TrustScoreEngine;

import java.util.function.ToIntFunction;

public final class SeverityRank implements ToIntFunction {
    // Failed findings rank by severity; passed ones come after every severity.
    @Override
    public final int applyAsInt(Object obj) {
        TrustScoreEngine.Finding finding = (TrustScoreEngine.Finding) obj;
        // Passed INFO findings sit one past other passed ones: with INFO at ordinal 3, their keys
        // are 5 and 4.
        return !finding.passed ? finding.severity.ordinal()
                : finding.severity == TrustScoreEngine.Severity.INFO ? 2 + TrustScoreEngine.Severity.INFO.ordinal()
                : 1 + TrustScoreEngine.Severity.INFO.ordinal();
    }
}
