/*
 * Builds a read-only device report snapshot. The static create method first fills a ReportBuilder
 * with placeholders such as "—", -1, 0 or empty lists. It then overwrites them section by section
 * from collectors: identity, trust score, health score, cached IP reputation, hardware self-tests,
 * spec strings, network summary and info rows. It finishes by stamping the time and deriving a
 * report id from it. The constructor then copies every builder field and wraps the builder's
 * lists. Text is localized through LocaleHelper, plus an inline Chinese check for a few strings
 * built here.
 */
package app.device.report;

import android.content.Context;

import app.selftest.ui.HardwareTest;

import com.telranix.ai.R;
import com.telranix.ai.data.DeviceDataCollector;
import com.telranix.ai.data.DeviceInfo;
import com.telranix.ai.data.DeviceStatus;
import com.telranix.ai.data.HealthScoreEngine;
import com.telranix.ai.data.IpReputationCache;
import com.telranix.ai.data.LocaleHelper;
import com.telranix.ai.data.NetworkInfoCollector;
import com.telranix.ai.data.TrustScoreEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import store.SelfTestStore;

/**
 * 设备报告 —— 自包含,不碰任何 Activity/View。
 * 字段缺失用 "—" 占位。
 */
public final class DeviceReport {
    // Header / hero
    public final String deviceName;     // 例 "Samsung Galaxy S24"
    public final String osVersion;      // 例 "Android 14 · API 34"
    public final String socName;        // 例 "Exynos 2400"
    public final int    trustScore;     // 0-100
    public final int    trustLevel;     // 1: ≥90, 2: ≥70, 3: 其余, 4: 非真机
    public final String trustLabel;     // 信任结论文本

    // Anomalies (top few failed checks)
    public final int          failedChecks;
    public final int          passedChecks;
    /**
     * Holds at most five failed trust checks, in the order trust.failed() returns them, so
     * failedChecks can be larger than this list.
     */
    public final List<DetailLine> findings;

    // Health
    public final int            healthScore;  // -1=未评估
    public final List<ScoreRow> healthScores; // 5 项子分校验栏: 内存/存储/电池/CPU/温度
    public final List<String>   problems;      // 主要问题(判断依据/异常项)
    public final List<String>   suggestions;

    // Network / IP
    public final boolean flagged;       // IP 信誉缓存的标记
    /**
     * create copies the cache's value even when hasIpResult is false, so -1 is only the builder
     * default.
     */
    public final int     fraudScore;    // -1=未知

    // Self-test
    public final int selfTestPassed;
    public final int selfTestFailed;
    /**
     * The run, passed and failed counts come from SelfTestStore, while selfTestTotal is the number
     * of HardwareTest values; the counts are not derived from selfTests.
     */
    public final int selfTestRun;
    public final int selfTestTotal;
    /**
     * One row per HardwareTest in enum order, carrying the int stored under the test's key in the
     * "self_test" preferences, or 0 when nothing is stored.
     */
    public final List<SelfTestRow> selfTests; // 每项硬件自检结果

    // Hardware / device info rows (label → value, all non-empty)
    public final List<DetailLine> infoItems;

    /**
     * Taken just before reportId is computed, so the id depends on this exact value.
     */
    public final long   generatedAt;   // epoch millis
    public final String reportId;      // 例 "DC-7F3A-91B2"

    /**
     * Lists are wrapped with Collections.unmodifiableList, which gives views rather than copies,
     * so each builder list must be non-null or construction throws NullPointerException.
     */
    public DeviceReport(ReportBuilder b) {
        deviceName = b.deviceName; osVersion = b.osVersion; socName = b.socName;
        trustScore = b.trustScore; trustLevel = b.trustLevel; trustLabel = b.trustLabel;
        failedChecks = b.failedChecks; passedChecks = b.passedChecks;
        findings = Collections.unmodifiableList(b.findings);
        healthScore = b.healthScore;
        healthScores = Collections.unmodifiableList(b.healthScores);
        problems = Collections.unmodifiableList(b.problems);
        suggestions = Collections.unmodifiableList(b.suggestions);
        hasIpResult = b.hasIpResult; flagged = b.flagged; fraudScore = b.fraudScore; ipReputation = b.ipReputation; maskedIp = b.maskedIp;
        selfTestPassed = b.selfTestPassed; selfTestFailed = b.selfTestFailed; selfTestRun = b.selfTestRun; selfTestTotal = b.selfTestTotal;
        selfTests = Collections.unmodifiableList(b.selfTests);
        ramSize = b.ramSize; storageUsage = b.storageUsage; screenSpec = b.screenSpec; batteryHealth = b.batteryHealth;
        fingerprint = b.fingerprint; connectionSummary = b.connectionSummary;
        infoItems = Collections.unmodifiableList(b.infoItems);
        generatedAt = b.generatedAt; reportId = b.reportId;
    }

    /** Cached IP reputation. */
    public final boolean hasIpResult;
    public final String  ipReputation; // IP 风险等级文本
    public final String  maskedIp;     // 打码后的 IP

    /** Fixed hardware specs pulled out for the spec section. */
    public final String ramSize;
    public final String storageUsage;
    public final String screenSpec;
    public final String batteryHealth;
    public final String fingerprint;
    public final String connectionSummary;

    // ═══════════════════════════════════════════════════════════════
    //  Factory —— 复用现有采集器
    // ═══════════════════════════════════════════════════════════════

    public static void addInfo(ReportBuilder b, String label, String value) {
        // Drops null, blank and any-case "unknown" values, so callers pass null to omit a row; for
        // example, " Unknown " adds nothing, and " x " is stored as "x".
        if (value != null && !value.trim().isEmpty() && !"unknown".equalsIgnoreCase(value.trim())) {
            b.infoItems.add(new DetailLine(label, value.trim()));
        }
    }

    public static String trimOrDefault(String value, String fallback) {
        // Blank counts as missing: "   " returns the fallback, while " a " returns "a".
        return (value == null || value.trim().isEmpty()) ? fallback : value.trim();
    }

    public static DeviceReport create(Context context) {
        Context ctx = context.getApplicationContext();
        boolean chinese = LocaleHelper.isChinese(ctx);
        ReportBuilder b = new ReportBuilder();

        // Every builder field the later steps read or may skip gets a placeholder first;
        // generatedAt and the self-test counts have none here because later code always sets them.
        b.deviceName = "—";
        b.osVersion = "—";
        b.socName = "—";
        b.trustScore = 0;
        b.trustLevel = 3;
        b.trustLabel = "—";
        b.failedChecks = 0;
        b.passedChecks = 0;
        b.findings = new ArrayList<>();
        b.healthScore = -1;
        b.healthScores = new ArrayList<>();
        b.problems = new ArrayList<>();
        b.suggestions = new ArrayList<>();
        b.hasIpResult = false;
        b.flagged = false;
        b.fraudScore = -1;
        b.ipReputation = "—";
        b.maskedIp = "—";
        b.selfTests = new ArrayList<>();
        b.ramSize = "—";
        b.storageUsage = "—";
        b.screenSpec = "—";
        b.batteryHealth = "—";
        b.fingerprint = "—";
        b.connectionSummary = "—";
        b.infoItems = new ArrayList<>();
        b.reportId = "—";

        // ── Device identity (reuse existing collectors) ──
        DeviceDataCollector collector = new DeviceDataCollector(ctx);
        DeviceInfo deviceInfo = collector.getDeviceInfo();
        DeviceStatus deviceStatus = collector.getDeviceStatus();

        String brand = trimOrDefault(deviceInfo.brand, "");
        // Only the first character is upper-cased and the rest is kept as is, so "acme" becomes
        // "Acme".
        String brandPretty = brand.isEmpty() ? "" : Character.toUpperCase(brand.charAt(0)) + brand.substring(1);
        String model = trimOrDefault(deviceInfo.model, "");
        String joinedName;
        if (brandPretty.isEmpty()) {
            // With no brand, the model alone is used, or "Unknown device" when both are blank.
            joinedName = model.isEmpty() ? "Unknown device" : model;
        } else if (model.isEmpty() || model.toLowerCase(java.util.Locale.US)
                .startsWith(brandPretty.toLowerCase(java.util.Locale.US))) {
            // Avoids repeating the brand: brand "acme" with model "ACME X1" yields "ACME X1",
            // while model "X1" falls to the join below and gives "Acme X1".
            joinedName = model.isEmpty() ? brandPretty : model;
        } else {
            joinedName = brandPretty + " " + model;
        }
        b.deviceName = joinedName;

        // A blank Android version shows as "?", for example "Android ? · API 34".
        b.osVersion = "Android " + trimOrDefault(deviceInfo.androidVersion, "?")
                + " · API " + deviceInfo.apiLevel;

        String socText;
        // Prefers the marketing name of an identified SoC. Otherwise it uses manufacturer and
        // codename joined by a space and trimmed, and "—" when both are blank or the SoC is
        // unidentified.
        if (deviceInfo.soc != null && deviceInfo.soc.identified) {
            String marketingName = deviceInfo.soc.marketingName;
            if (marketingName != null && !marketingName.isEmpty()) {
                socText = deviceInfo.soc.marketingName;
            } else {
                String manufacturerCodename = (trimOrDefault(deviceInfo.soc.manufacturer, "")
                        + " " + trimOrDefault(deviceInfo.soc.codename, "")).trim();
                socText = manufacturerCodename.isEmpty() ? "—" : manufacturerCodename;
            }
        } else {
            socText = "—";
        }
        b.socName = socText;

        // ── Trust score ──
        TrustScoreEngine.Result trust = TrustScoreEngine.evaluate(ctx, deviceInfo);
        b.trustScore = trust.score;
        b.failedChecks = trust.failed().size();
        b.passedChecks = trust.passed().size();
        // notGenuine overrides the score and forces level 4; otherwise, for example, a score of 75
        // gives level 2 and 69 gives level 3.
        int trustLevel = trust.notGenuine
                ? 4
                : (trust.score >= 90 ? 1
                : (trust.score >= 70 ? 2 : 3));
        b.trustLevel = trustLevel;
        String trustLabelText;
        if (trust.notGenuine) {
            trustLabelText = LocaleHelper.getString(ctx, R.string.report_trust_not_genuine);
            String deviceKind = trust.deviceKind == null ? "" : trust.deviceKind;
            // Only these three English kinds are translated; any other kind text is appended
            // unchanged, and an empty kind adds no parentheses.
            if (chinese) {
                switch (deviceKind) {
                    case "Cloud phone":
                        deviceKind = "云手机";
                        break;
                    case "Virtualized container":
                        deviceKind = "虚拟容器";
                        break;
                    case "Emulator":
                        deviceKind = "模拟器";
                        break;
                }
            }
            if (!deviceKind.isEmpty()) {
                trustLabelText = trustLabelText + " (" + deviceKind + ")";
            }
        } else {
            // The label is picked on the level's ordinal (level - 1). Cases 0 and 1 have their own
            // strings, and every other result takes the default.
            switch (trustLevel - 1) {
                case 0:
                    trustLabelText = LocaleHelper.getString(ctx, R.string.report_trust_genuine);
                    break;
                case 1:
                    trustLabelText = LocaleHelper.getString(ctx, R.string.report_trust_likely_genuine);
                    break;
                default:
                    // Level 3 lands here; level 4 never reaches this switch because it only occurs
                    // when notGenuine, which the branch above handles.
                    trustLabelText = LocaleHelper.getString(ctx, R.string.report_trust_anomalies);
                    break;
            }
        }
        b.trustLabel = trustLabelText;
        for (TrustScoreEngine.Finding f : trust.failed()) {
            // Stops after five findings, even when more checks failed.
            if (b.findings.size() >= 5) {
                break;
            }
            b.findings.add(new DetailLine(f.title(chinese), f.detail(chinese)));
        }

        // ── Health score ──
        HealthScoreEngine.ScoreResult health = HealthScoreEngine.evaluate(ctx, deviceStatus);
        b.healthScore = health.score;
        b.healthScores.add(new ScoreRow(LocaleHelper.getString(ctx, R.string.dashboard_health_dim_memory), health.memoryScore));
        b.healthScores.add(new ScoreRow(LocaleHelper.getString(ctx, R.string.dashboard_health_dim_storage), health.storageScore));
        b.healthScores.add(new ScoreRow(LocaleHelper.getString(ctx, R.string.dashboard_health_dim_battery), health.batteryScore));
        b.healthScores.add(new ScoreRow(LocaleHelper.getString(ctx, R.string.dashboard_health_dim_cpu), health.cpuScore));
        b.healthScores.add(new ScoreRow(LocaleHelper.getString(ctx, R.string.dashboard_health_dim_temperature), health.tempScore));
        // Null problem or suggestion lists from the engine leave the report lists empty.
        if (health.problems != null) {
            b.problems.addAll(health.problems);
        }
        if (health.suggestions != null) {
            b.suggestions.addAll(health.suggestions);
        }

        // ── Cached IP reputation ──
        IpReputationCache cachedIp = IpReputationCache.load(ctx);
        b.hasIpResult = cachedIp.hasResult();
        b.flagged = cachedIp.flagged;
        b.fraudScore = cachedIp.fraudScore;
        // High when flagged or the score is 85 or more, medium at 50 or more, low at 25 or more,
        // otherwise clean; for example, an unflagged 60 is medium, and a flagged 10 is high.
        b.ipReputation = !cachedIp.hasResult()
                ? LocaleHelper.getString(ctx, R.string.report_ip_not_checked)
                : LocaleHelper.getString(ctx, cachedIp.fraudScore >= 85 || cachedIp.flagged
                ? R.string.dashboard_ip_verdict_high
                : (cachedIp.fraudScore >= 50 ? R.string.dashboard_ip_verdict_medium
                : (cachedIp.fraudScore >= 25 ? R.string.dashboard_ip_verdict_low : R.string.dashboard_ip_verdict_clean)));
        String maskedIpValue = cachedIp.ip;
        if (maskedIpValue == null || maskedIpValue.isEmpty()) {
            maskedIpValue = "—";
        } else {
            String[] octets;
            int secondColon;
            if (maskedIpValue.contains(".") && (octets = maskedIpValue.split("\\.")).length == 4) {
                maskedIpValue = octets[0] + "." + octets[1] + ".•••.•••";
            } else if (maskedIpValue.contains(":")
                    && (secondColon = maskedIpValue.indexOf(':', maskedIpValue.indexOf(':') + 1)) > 0) {
                // An address with two or more colons is cut at the second colon: "2001:db8:1::5"
                // becomes "2001:db8:••••".
                maskedIpValue = maskedIpValue.substring(0, secondColon) + ":••••";
            } else if (maskedIpValue.length() > 6) {
                // Any other value keeps its first six characters, and a value of six characters or
                // fewer is left unmasked.
                maskedIpValue = maskedIpValue.substring(0, 6) + "•••";
            }
        }
        b.maskedIp = maskedIpValue;

        // ── Hardware self-test results ──
        HardwareTest[] tests = HardwareTest.values();
        b.selfTestTotal = tests.length;
        b.selfTestPassed = SelfTestStore.getPassedCount(ctx);
        b.selfTestFailed = SelfTestStore.getFailedCount(ctx);
        b.selfTestRun = SelfTestStore.getRunCount(ctx);
        ArrayList<SelfTestRow> selfTestRows = new ArrayList<>(tests.length);
        for (HardwareTest test : tests) {
            selfTestRows.add(new SelfTestRow(
                    LocaleHelper.getString(ctx, test.labelRes),
                    ctx.getApplicationContext().getSharedPreferences("self_test", Context.MODE_PRIVATE).getInt(test.key, 0)));
        }
        b.selfTests = selfTestRows;

        // ── Fixed hardware spec block ──
        b.ramSize = deviceInfo.totalRamMB <= 0
                ? "—"
                : Math.round(deviceInfo.totalRamMB / 1024.0) + " GB";
        // A null status or a non-positive total shows "—"; otherwise both values are rounded to
        // whole numbers, so 100.4 used of 256 gives "100 / 256 GB".
        b.storageUsage = (deviceStatus == null || deviceStatus.storageTotalGB <= 0)
                ? "—"
                : String.format(java.util.Locale.US, "%.0f / %.0f GB",
                deviceStatus.storageUsedGB, deviceStatus.storageTotalGB);
        String screenValue;
        // Size and refresh rate are appended only when positive: 1080×2340 with 6.2 inches and 120
        // Hz gives 1080×2340 · 6.2" · 120Hz.
        if (deviceInfo.screenWidth > 0 && deviceInfo.screenHeight > 0) {
            StringBuilder screenSummary = new StringBuilder();
            screenSummary.append(deviceInfo.screenWidth).append('\u00D7').append(deviceInfo.screenHeight);
            if (deviceInfo.screenSizeInch > 0) {
                screenSummary.append(String.format(java.util.Locale.US, " · %.1f\"", deviceInfo.screenSizeInch));
            }
            if (deviceInfo.refreshRate > 0) {
                screenSummary.append(String.format(java.util.Locale.US, " · %.0fHz", deviceInfo.refreshRate));
            }
            screenValue = screenSummary.toString();
        } else {
            screenValue = "—";
        }
        b.screenSpec = screenValue;
        // A positive health percentage wins over the text status, and "—" is used when both are
        // missing.
        b.batteryHealth = deviceInfo.batteryHealthPercent > 0
                ? (deviceInfo.batteryHealthPercent + "%")
                : trimOrDefault(deviceInfo.batteryHealth, "—");
        b.fingerprint = trimOrDefault(deviceInfo.fingerprint, "—");

        NetworkInfoCollector.Snapshot net = NetworkInfoCollector.collect(ctx);
        // Any connection type other than the three known strings, including null, is shown as
        // offline.
        String connectionTypeText = !"Wi-Fi".equals(net.connectionType) ? (
                !"Cellular".equals(net.connectionType) ? (
                        !"Ethernet".equals(net.connectionType)
                        ? (chinese ? "离线" : "Offline")
                        : (chinese ? "以太网" : "Ethernet")
                ) : (chinese ? "蜂窝网络" : "Cellular")
        ) : "Wi-Fi";
        StringBuilder connection = new StringBuilder(connectionTypeText);
        // The band is added only on Wi-Fi, but the carrier is added whenever non-empty. Both
        // fields are dereferenced, so the snapshot must supply non-null strings.
        if (net.isWifi() && !net.wifiBand.isEmpty()) {
            connection.append(" · ").append(net.wifiBand);
        }
        if (!net.carrier.isEmpty()) {
            connection.append(" · ").append(net.carrier);
        }
        if (net.vpnActive) {
            connection.append(chinese ? " · VPN 开" : " · VPN on");
        }
        b.connectionSummary = connection.toString();

        // ── Hardware / device info rows ──
        String cpuCoresLabel = LocaleHelper.getString(ctx, R.string.report_info_cpu_cores);
        // A core count of zero or less becomes null, so addInfo omits the row.
        addInfo(b, cpuCoresLabel, deviceInfo.cpuCores > 0 ? String.valueOf(deviceInfo.cpuCores) : null);
        addInfo(b, "GPU", deviceInfo.gpuInfo);
        addInfo(b, "ABI", deviceInfo.abis);
        String kernelLabel = LocaleHelper.getString(ctx, R.string.report_info_kernel);
        String kernelText;
        if (deviceInfo.kernelVersion == null || deviceInfo.kernelVersion.trim().isEmpty()) {
            kernelText = null;
        } else {
            kernelText = deviceInfo.kernelVersion.trim();
            // Keeps only the text before the first space: "5.15.0-x #1 SMP" gives "5.15.0-x".
            int firstSpace = kernelText.indexOf(' ');
            if (firstSpace > 0) {
                kernelText = kernelText.substring(0, firstSpace);
            }
        }
        addInfo(b, kernelLabel, kernelText);
        String buildLabel = LocaleHelper.getString(ctx, R.string.report_info_build);
        String buildId = trimOrDefault(deviceInfo.buildId, "");
        String buildType = trimOrDefault(deviceInfo.buildType, "");
        String buildValue;
        // Joins id and type with " · " when both exist, uses whichever one is present, and passes
        // null to drop the row when both are blank.
        if (buildId.isEmpty()) {
            buildValue = buildType.isEmpty() ? null : buildType;
        } else {
            buildValue = buildType.isEmpty() ? buildId : (buildId + " · " + buildType);
        }
        addInfo(b, buildLabel, buildValue);
        String sensorsLabel = LocaleHelper.getString(ctx, R.string.report_info_sensors);
        // The row shows the sensor count, and a null or empty sensor list drops it.
        addInfo(b, sensorsLabel, deviceInfo.sensors != null && !deviceInfo.sensors.isEmpty()
                ? String.valueOf(deviceInfo.sensors.size()) : null);

        // ── Report id ──（现在时戳必须在id计算前確定）
        b.generatedAt = System.currentTimeMillis();
        // Hashes fingerprint, model and timestamp, so the same device gets a different id on each
        // millisecond. Distinct inputs can still collide because the hash is only 32 bits.
        int hashVal = (trimOrDefault(deviceInfo.fingerprint, "") + "|" + trimOrDefault(deviceInfo.model, "") + "|" + b.generatedAt).hashCode();
        // Masking to an unsigned long keeps negative hashes at eight hex digits, for example -1
        // gives "FFFFFFFF". Zero padding makes both substrings below always in range, so -1 yields
        // "DC-FFFF-FFFF".
        String hex = String.format(java.util.Locale.US, "%08X", hashVal & 0xFFFFFFFFL);
        b.reportId = "DC-" + hex.substring(0, 4) + "-" + hex.substring(4, 8);

        return new DeviceReport(b);
    }
}
