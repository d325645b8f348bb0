/*
 * A plain holder with no logic or checks: fields are assigned one at a time, and any left unset
 * keep Java's defaults of null, 0 or false, so readers must allow for those.
 */
package app.device.report;

import java.util.List;

/** Mutable fields that {@link DeviceReport#create} fills before the report is built. */
public final class ReportBuilder {
    public String deviceName;
    public String osVersion;
    public String socName;
    public int trustScore;
    public int trustLevel;
    public String trustLabel;

    public int failedChecks;
    public int passedChecks;
    public List<DetailLine> findings;

    public int healthScore;
    public List<ScoreRow> healthScores;
    public List<String> problems;
    public List<String> suggestions;

    public boolean hasIpResult;
    public boolean flagged;
    public int fraudScore;
    public String ipReputation;
    public String maskedIp;

    /**
     * The four self-test counts are separate fields; nothing here keeps them in step with the
     * selfTests list.
     */
    public int selfTestPassed;
    public int selfTestFailed;
    public int selfTestRun;
    public int selfTestTotal;
    public List<SelfTestRow> selfTests;

    public String ramSize;
    public String storageUsage;
    public String screenSpec;
    public String batteryHealth;
    public String fingerprint;
    public String connectionSummary;

    public List<DetailLine> infoItems;

    public long generatedAt;
    public String reportId;
}
