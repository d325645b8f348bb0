/*
 * Reads device-environment signals (system properties, file presence, this process's mount table
 * and the active network's capabilities) and turns each into a TrustScoreEngine.Finding with
 * English and Chinese detail text. Each check first reduces its evidence to a State, and result()
 * maps that state to a severity and a pass flag. Every property read goes through property(),
 * which tries TrustNative before TrustScoreEngine.sysProp and always trims and lowercases, so all
 * comparisons use lowercase literals. Several checks have an overload that takes the raw values,
 * so the classification can run without reading the device.
 */
package com.telranix.ai.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class TrustEnvironmentChecks {
    /**
     * Used only by buildTags(); systemProperties() reads the same key through its own literal.
     */
    private static final String BUILD_TAGS = "ro.build.tags";
    /**
     * These four lists decide which properties partitionFingerprints reads. Their combined size (4
     * + 4 + 5 + 4 = 17) is the English denominator, but the Chinese detail hard-codes 17, so
     * changing any list means updating both.
     */
    private static final List<String> DEVICE_KEYS = Arrays.asList(
            "ro.product.device",
            "ro.product.system.device",
            "ro.product.odm.device",
            "ro.product.vendor.device"
    );
    private static final List<String> PRODUCT_KEYS = Arrays.asList(
            "ro.product.name",
            "ro.product.system.name",
            "ro.product.odm.name",
            "ro.product.vendor.name"
    );
    private static final List<String> FINGERPRINT_KEYS = Arrays.asList(
            "ro.build.fingerprint",
            "ro.system.build.fingerprint",
            "ro.odm.build.fingerprint",
            "ro.vendor.build.fingerprint",
            "ro.bootimage.build.fingerprint"
    );
    private static final List<String> BUILD_CONTEXT_KEYS = Arrays.asList(
            "ro.build.product",
            "ro.build.flavor",
            "ro.build.description",
            "ro.bd.product.model"
    );

    private TrustEnvironmentChecks() {}

    public static TrustScoreEngine.Finding debugArtifacts() {
        // Only the first path that exists becomes the artifact text; an empty result makes
        // artifact() report CLEAR.
        return artifact("debug_artifacts",
                "Debugging tool artifacts", "调试工具痕迹", firstExisting(
                "/data/local/tmp/android_server", "/data/local/tmp/android_server64"));
    }

    public static TrustScoreEngine.Finding hookArtifacts() {
        // Holds the first existing path in argument order, or an empty string, which later decides
        // CLEAR or ADVISORY.
        String first = firstExisting(
                "/system/framework/XposedBridge.jar", "/system/xposed.prop",
                "/system/lib/libxposed_art.so", "/system/lib64/libxposed_art.so",
                "/system/lib/libriru_edxp.so", "/system/lib64/libriru_edxp.so",
                "/system/lib/libsandhook-native.so", "/system/lib64/libsandhook-native.so",
                "/system/lib/libsubstrate.so", "/system/lib64/libsubstrate.so",
                "/system/lib/libfrida-gadget.so", "/system/lib64/libfrida-gadget.so",
                "/system/bin/frida-server", "/data/misc/profiles/ref/org.lsposed.manager");
        // The taichi_magisk property is appended even when no file matched. With no file present,
        // first becomes "taichi_magisk=1"; with a file present, the path is followed by ",
        // taichi_magisk=1".
        if ("1".equals(property("taichi_magisk"))) {
            first = first.isEmpty() ? "taichi_magisk=1" : first + ", taichi_magisk=1";
        }
        return artifact("hook_artifacts", "Hook framework artifacts", "Hook 框架痕迹", first);
    }

    /** Returns the first known emulator family name contained in the given values, or an empty string. */
    public static String emulatorFamily(String... values) {
        // Lowercasing makes matching case-insensitive. None of the family strings contain a space,
        // so a match always lies inside a single value and never across the joining space.
        String joined = TrustScoreEngine.join(Arrays.asList(values), " ").toLowerCase(Locale.ROOT);
        String[] families = {"bluestacksx86", "noxx86", "xiaoyaox86", "tiantianx86", "ludashix86", "win11x86",
                "googlex86"};
        // When several families appear, the first one in array order is returned, not the first
        // one found in the text.
        for (String family : families) {
            if (joined.contains(family)) {
                return family;
            }
        }
        return "";
    }

    public static TrustScoreEngine.Finding systemProperties() {
        String type = property("ro.build.type");
        String tags = property("ro.build.tags");
        String debuggable = property("ro.debuggable");
        String secure = property("ro.secure");
        String adbRoot = property("service.adb.root");
        String initd = property("sys.initd");
        String selinux = property("ro.build.selinux");
        ArrayList<String> signals = new ArrayList<>();
        // ro.debuggable=1 is always a signal; the label only notes when the build type is "user",
        // which contradicts it.
        if ("1".equals(debuggable)) signals.add("user".equals(type) ? "user + ro.debuggable=1" : "ro.debuggable=1");
        if ("0".equals(secure)) {
            signals.add("release-keys".equals(tags) ? "release-keys + ro.secure=0" : "ro.secure=0");
        }
        if ("1".equals(adbRoot)) {
            signals.add("release-keys".equals(tags) ? "release-keys + service.adb.root=1" : "service.adb.root=1");
        }
        // Any non-empty sys.initd value counts, whatever its content.
        if (!initd.isEmpty()) signals.add("sys.initd");
        if ("0".equals(selinux)) signals.add("ro.build.selinux=0");
        // One signal is enough for ADVISORY. CLEAR needs positive evidence: ro.debuggable exactly
        // "0" and ro.secure exactly "1". If both read empty, for example because they are
        // unreadable, the state is UNAVAILABLE, and result() turns that into a passing INFO
        // finding.
        State state = !signals.isEmpty() ? State.ADVISORY
                : "0".equals(debuggable) && "1".equals(secure) ? State.CLEAR : State.UNAVAILABLE;
        String joined = TrustScoreEngine.join(signals, ", ");
        return result("system_properties", "System property consistency", "系统属性一致性", state,
                state == State.ADVISORY ? "Development or inconsistent properties: " + joined
                        : "Readable properties show standard production settings.",
                state == State.ADVISORY ? "发现调试或矛盾属性 " + joined : "可读属性符合常见生产配置。");
    }

    public static TrustScoreEngine.Finding verifiedBoot() {
        return verifiedBoot(property("ro.boot.flash.locked"),
                property("ro.boot.vbmeta.device_state"), property("ro.boot.verifiedbootstate"));
    }

    /**
     * Expects values already normalized as property() returns them, and bootState must be non-null
     * because .equals is called on it further down.
     */
    public static TrustScoreEngine.Finding verifiedBoot(String flashLocked, String vbmetaState, String bootState) {
        boolean unlocked = "0".equals(flashLocked) || "unlocked".equals(vbmetaState)
                || "orange".equals(bootState) || "unlocked".equals(bootState);
        boolean risk = "yellow".equals(bootState) || "red".equals(bootState);
        boolean lockSignal = "1".equals(flashLocked) || "locked".equals(vbmetaState)
                || "green".equals(bootState);
        // Unlock or risk signals outrank a lock signal. For example, flashLocked "1" with
        // bootState "orange" sets both unlocked and lockSignal, so the state is ADVISORY and the
        // conflict message below is used.
        State state = unlocked || risk ? State.ADVISORY : lockSignal ? State.CLEAR : State.UNAVAILABLE;
        String details = "flash.locked=" + display(flashLocked)
                + ", vbmeta.device_state=" + display(vbmetaState)
                + ", verifiedbootstate=" + display(bootState);
        // The conflict case is returned before the single-signal summaries, which would otherwise
        // report only "Unlock signal."
        if (unlocked && lockSignal) {
            return result("verified_boot", "Bootloader and Verified Boot", "引导锁与验证启动", state,
                    "Conflicting lock and unlock signals. " + details,
                    "同时发现锁定与解锁信号。" + details);
        }
        // This ordering checks unlock first, then red, then yellow, then falls back to lock. When
        // all three inputs are empty the state is UNAVAILABLE and result() discards this text
        // anyway.
        String summary = unlocked ? "Unlock signal. "
                : bootState.equals("red") ? "Verification failure signal. "
                : bootState.equals("yellow") ? "Alternate verification key. " : "Lock signal. ";
        String summaryZh = unlocked ? "检测到解锁信号。"
                : bootState.equals("red") ? "检测到验证失败信号。"
                : bootState.equals("yellow") ? "检测到替代验证密钥。" : "检测到锁定信号。";
        return result("verified_boot", "Bootloader and Verified Boot", "引导锁与验证启动", state,
                summary + details, summaryZh + details);
    }

    public static TrustScoreEngine.Finding systemMounts() {
        ArrayList<String> overlays = new ArrayList<>();
        boolean readable = false;
        // The mount table of this process is read, so it shows mounts as this app's namespace sees
        // them.
        try (BufferedReader reader = new BufferedReader(
                new FileReader("/proc/self/mountinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Set on the first line read; a file that opens but is empty still leaves the
                // state UNAVAILABLE.
                readable = true;
                String overlay = systemOverlay(line);
                // Duplicates are dropped, and the loop stops at four distinct overlays to keep the
                // detail text bounded.
                if (!overlay.isEmpty() && !overlays.contains(overlay)) overlays.add(overlay);
                if (overlays.size() == 4) break;
            }
        } catch (IOException | SecurityException ignored) {
            // An unreadable mount table leaves the check unavailable.
        }
        State state = !overlays.isEmpty() ? State.ADVISORY : readable ? State.CLEAR : State.UNAVAILABLE;
        String joined = TrustScoreEngine.join(overlays, ", ");
        return result("system_mounts", "System partition overlays", "系统分区覆盖挂载", state,
                overlays.isEmpty() ? "No overlay or tmpfs on checked system paths." : joined,
                overlays.isEmpty() ? "受检系统路径未发现 overlay 或 tmpfs 覆盖。" : joined);
    }

    public static String systemOverlay(String line) {
        // Parses one mountinfo line. The mount point is the fifth field before the " - "
        // separator, and the filesystem type is the first field after it. For example, "36 25 0:30
        // / /system rw - overlay overlay rw" gives point "/system" and type "overlay", which
        // returns "/system (overlay)".
        int separator = line.indexOf(" - ");
        if (separator < 0) return "";
        String[] before = line.substring(0, separator).split(" ");
        // A malformed line with fewer than five leading fields yields an empty string rather than
        // an index error.
        if (before.length < 5) return "";
        String point = before[4];
        String[] after = line.substring(separator + 3).split(" ", 2);
        String type = after[0];
        // The check requires an exact match or a trailing slash, so "/systemx" does not count as
        // "/system".
        boolean system = point.equals("/system") || point.startsWith("/system/")
                || point.equals("/vendor") || point.startsWith("/vendor/")
                || point.equals("/product") || point.startsWith("/product/");
        return system && ("overlay".equals(type) || "tmpfs".equals(type))
                ? point + " (" + type + ")" : "";
    }

    public static TrustScoreEngine.Finding vpn(Context context) {
        boolean active = false;
        boolean known = false;
        // A null manager or a SecurityException leaves known false, which makes the finding
        // UNAVAILABLE.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            try {
                Network network = manager.getActiveNetwork();
                NetworkCapabilities capabilities = network == null ? null
                        : manager.getNetworkCapabilities(network);
                // known is true only when capabilities were obtained. With no active network, the
                // VPN state is UNAVAILABLE rather than CLEAR.
                known = capabilities != null;
                active = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            } catch (SecurityException ignored) {
                // Without network access the VPN state is reported as unknown or absent.
            }
        }
        return result("vpn", "VPN transport", "VPN 网络",
                active ? State.ADVISORY : known ? State.CLEAR : State.UNAVAILABLE,
                active ? "The app's active network uses a VPN." : "Active network has no VPN transport.",
                active ? "应用当前通过 VPN 联网。" : "应用当前网络未使用 VPN。");
    }

    public static TrustScoreEngine.Finding partitionFingerprints(boolean emulator) {
        // Only non-empty values are stored, in list order, so properties.size() counts readable
        // keys for the "n/17" detail.
        LinkedHashMap<String, String> properties = new LinkedHashMap<>();
        for (List<String> group : Arrays.asList(DEVICE_KEYS, PRODUCT_KEYS, FINGERPRINT_KEYS, BUILD_CONTEXT_KEYS)) {
            for (String key : group) {
                String value = property(key);
                if (!value.isEmpty()) properties.put(key, value);
            }
        }
        return partitionFingerprints(properties, emulator);
    }

    public static TrustScoreEngine.Finding buildTags() {
        String tags = property(BUILD_TAGS);
        // Build.TAGS is used only when the property read is empty, and is ignored if it is null or
        // "unknown"; buildTags(String) lowercases it.
        if (tags.isEmpty()) {
            String buildTags = Build.TAGS;
            if (buildTags != null && !"unknown".equals(buildTags)) {
                tags = buildTags;
            }
        }
        return buildTags(tags);
    }

    public static TrustScoreEngine.Finding buildTags(String value) {
        // value must be non-null. Trimming and lowercasing here also normalize the Build.TAGS
        // fallback.
        String tagValue = value.trim().toLowerCase(Locale.ROOT);
        if (tagValue.isEmpty()) {
            return result("build_tags", "Android build tags", "Android 构建标签", State.UNAVAILABLE, "", "");
        }
        boolean releaseKeys = "release-keys".equals(tagValue);
        // This bypasses result(), so severity is always LOW and the check passes only for exactly
        // "release-keys". For example, "test-keys" fails with "Expected release-keys."
        return new TrustScoreEngine.Finding("build_tags", "Android build tags", "Android 构建标签",
                "ro.build.tags=" + tagValue + (releaseKeys ? "." : ". Expected release-keys."),
                "ro.build.tags=" + tagValue + (releaseKeys ? "。" : "，预期值是 release-keys。"),
                TrustScoreEngine.Severity.LOW, releaseKeys);
    }

    /**
     * The outcomes take precedence in this order: a generic fingerprint, then a naming mismatch,
     * then a plain comparison.
     */
    public static TrustScoreEngine.Finding partitionFingerprints(Map<String, String> properties, boolean emulator) {
        List<String> devices = readableValues(properties, DEVICE_KEYS);
        List<String> products = readableValues(properties, PRODUCT_KEYS);
        ArrayList<String> fingerprintDevices = new ArrayList<>();
        ArrayList<String> genericValues = new ArrayList<>();
        for (String key : FINGERPRINT_KEYS) {
            String value = properties.get(key);
            if (value == null || value.isEmpty()) continue;
            // Keeps the part before the first colon and splits it on "/"; the device is taken only
            // when there are exactly three segments. For example, "brand/name/dev:13/x" becomes
            // "brand/name/dev", which gives "dev".
            String[] segments = value.split(":", 2)[0].split("/");
            if (segments.length == 3) fingerprintDevices.add(segments[2]);
            // Records the key rather than the value, and any "generic" substring qualifies.
            if (value.toLowerCase(Locale.ROOT).contains("generic")) genericValues.add(key);
        }
        String detail = properties.size() + "/" + (DEVICE_KEYS.size() + PRODUCT_KEYS.size()
                + FINGERPRINT_KEYS.size() + BUILD_CONTEXT_KEYS.size()) + " build properties readable.";
        String detailZh = "已读取 " + properties.size() + "/17 项构建属性。";
        if (!genericValues.isEmpty()) {
            String joined = TrustScoreEngine.join(genericValues, ", ");
            // A generic fingerprint always fails; severity is INFO when emulator is true and
            // LOW otherwise.
            return new TrustScoreEngine.Finding("partition_fingerprints", "Partition build consistency", "分区构建一致性",
                    "Generic fingerprint in " + joined + ". " + detail,
                    "发现通用指纹 " + joined + "。" + detailZh,
                    emulator ? TrustScoreEngine.Severity.INFO : TrustScoreEngine.Severity.LOW, false);
        }
        ArrayList<String> mismatches = new ArrayList<>();
        addDifference(mismatches, "product.device", devices);
        addDifference(mismatches, "product.name", products);
        addDifference(mismatches, "fingerprint.device", fingerprintDevices);
        if (!mismatches.isEmpty()) {
            String joined = TrustScoreEngine.join(mismatches, ", ");
            return result("partition_fingerprints", "Partition build consistency", "分区构建一致性", State.ADVISORY,
                    "Partition naming differs: " + joined + ". " + detail,
                    "分区命名存在差异 " + joined + "。" + detailZh);
        }
        // CLEAR needs at least two values within one group, because a single value cannot be
        // compared. Otherwise the state is UNAVAILABLE.
        boolean readable = devices.size() >= 2 || products.size() >= 2 || fingerprintDevices.size() >= 2;
        return result("partition_fingerprints", "Partition build consistency", "分区构建一致性",
                readable ? State.CLEAR : State.UNAVAILABLE, "Compared readable partition identities. " + detail,
                "已对比可读分区的标识。" + detailZh);
    }

    private static void addDifference(List<String> out, String label, List<String> values) {
        // Keeps distinct values in first-seen order. For example, ["a", "a", "b"] adds
        // "product.device (a / b)", while empty or uniform lists add nothing.
        LinkedHashSet<String> distinct = new LinkedHashSet<>(values);
        if (distinct.size() > 1) out.add(label + " ("
                + TrustScoreEngine.join(new ArrayList<>(distinct), " / ") + ")");
    }

    private static List<String> readableValues(Map<String, String> properties, List<String> keys) {
        // Returns values in key order, skipping keys that are absent or empty.
        ArrayList<String> values = new ArrayList<>();
        for (String key : keys) {
            String value = properties.get(key);
            if (value != null && !value.isEmpty()) values.add(value);
        }
        return values;
    }

    /**
     * An empty tracePath means nothing was found and gives CLEAR; any path gives ADVISORY.
     */
    private static TrustScoreEngine.Finding artifact(String id, String title, String titleZh, String tracePath) {
        return result(id, title, titleZh, tracePath.isEmpty() ? State.CLEAR : State.ADVISORY,
                tracePath.isEmpty() ? "No known artifacts visible to this app."
                        : "Visible artifact: " + tracePath,
                tracePath.isEmpty() ? "应用可见范围内未发现已知痕迹。" : "发现可见痕迹 " + tracePath);
    }

    private static TrustScoreEngine.Finding result(String id, String title, String titleZh, State state,
            String detail, String detailZh) {
        // UNAVAILABLE replaces the caller's detail with fixed text and passes at INFO. CLEAR
        // passes at LOW, and ADVISORY fails at INFO.
        if (state == State.UNAVAILABLE) {
            return new TrustScoreEngine.Finding(id, title, titleZh, "Required signal unavailable.",
                    "所需信号不可读或未提供。", TrustScoreEngine.Severity.INFO, true);
        }
        boolean pass = state == State.CLEAR;
        return new TrustScoreEngine.Finding(id, title, titleZh, detail, detailZh,
                pass ? TrustScoreEngine.Severity.LOW : TrustScoreEngine.Severity.INFO, pass);
    }

    private static String property(String key) {
        // An empty native result triggers the sysProp fallback, so an empty return means both
        // sources gave nothing.
        String value = TrustNative.readProperty(key);
        if (value.isEmpty()) value = TrustScoreEngine.sysProp(key);
        return value.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Returns the first path in argument order that exists, or an empty string if none does.
     */
    public static String firstExisting(String... paths) {
        for (String path : paths) {
            try {
                if (new File(path).exists()) return path;
            } catch (SecurityException ignored) {
                // Paths that cannot be checked are skipped.
            }
        }
        return "";
    }

    /**
     * Shows an em dash for unread values in the verified-boot details.
     */
    private static String display(String value) {
        return value.isEmpty() ? "—" : value;
    }

    /**
     * CLEAR means positive evidence of a normal setting, ADVISORY means at least one signal, and
     * UNAVAILABLE means not enough could be read to decide.
     */
    public enum State {
        CLEAR,
        ADVISORY,
        UNAVAILABLE
    }
}
