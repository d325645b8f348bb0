/*
 * Runs a fixed set of device-integrity probes, each returning a bilingual Finding with a key, a
 * severity and a pass flag, and folds them into a 0-100 trust Result. evaluate is the single entry
 * point. It runs the hardware, firmware, virtualization, root, hook, debug and environment checks
 * in a fixed order, collects the keys of failed scored findings, and hands that set to
 * checkNativeIntegrity so native signals can be compared with the Java verdicts. The score
 * subtracts deductionFor(severity) for each failed non-INFO finding and floors at 0. It is capped
 * at NON_GENUINE_CAP when the emulator, cloud-phone, container or wired-ethernet finding fails,
 * and promptContext and Result.verdict turn the Result into text.
 */
package com.telranix.ai.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Computes a 0-100 device trust score.
 *
 * <p>Higher score = more consistent with genuine consumer hardware
 * running stock firmware. The score is <b>not</b> forensic-grade
 * (no Play Integrity / TEE attestation) and can be spoofed by
 * sufficiently determined attackers, but it covers the most common
 * synthetic-device cases:</p>
 * <ul>
 *   <li>emulators / VMs / cloud phones / containers</li>
 *   <li>Magisk / KernelSU / SuperSU (root)</li>
 *   <li>Xposed / Frida / Substrate runtime hooks</li>
 *   <li>debugger / TracerPid attached</li>
 *   <li>cloned / virtualized apps (multi-instance)</li>
 *   <li>custom ROMs (LineageOS and others)</li>
 *   <li>USB debugging enabled</li>
 *   <li>release-key signature vs debug-key sign</li>
 * </ul>
 *
 * <p>Every failed, non-INFO finding deducts a fixed penalty by severity
 * from 100; the score never drops below 0. Non-genuine devices are
 * capped at {@link #NON_GENUINE_CAP}.</p>
 */
public final class TrustScoreEngine {

    /**
     * Compared with >= against whole days, so an uptime of exactly 90 days already counts as
     * unusual.
     */
    private static final long UPTIME_SUSPICIOUS_DAYS = 90L;

    private static final int FRIDA_DEFAULT_PORT = 27042;

    /**
     * Each path that exists adds its own "su:" hit in checkRootSignals, so one device can produce
     * several hits here; the detail text shows only the first three plus a "+N more" tail.
     */
    private static final String[] SU_PATHS = {
        "/system/bin/su", "/system/xbin/su", "/sbin/su",
        "/su/bin/su", "/system/sd/xbin/su",
        "/system/bin/failsafe/su", "/system/bin/.ext/su",
        "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
        "/apex/com.android.runtime/bin/su",
        "/system/app/Superuser.apk", "/system/sbin/su",
        "/su/xbin/su", "/system/usr/we-need-root/su",
        "/vendor/bin/su", "/cache/su", "/dev/su",
    };

    /**
     * Checked with File.exists after SU_PATHS, so these hits appear after the su hits in the
     * report and share the same three-item cap.
     */
    private static final String[] MAGISK_PATHS = {
        "/sbin/.magisk", "/sbin/magisk",
        "/data/adb/magisk", "/data/adb/magisk.db", "/data/adb/modules",
        "/cache/.disable_magisk",
        "/system/addon.d/99-magisk.sh",
        "/system/xbin/daemonsu", "/system/etc/init.d/99SuperSUDaemon",
        "/system/zygisk_magic",
        "/system/lib/libzygisk_loader.so", "/system/lib64/libzygisk_loader.so",
        "/system/lib/libzygisk_injector.so", "/system/lib64/libzygisk_injector.so",
    };

    /**
     * Looked up one at a time with PackageManager.getPackageInfo; a lookup that throws, as it does
     * for a package that is not installed, is skipped.
     */
    private static final String[] ROOT_PACKAGES = {
        "com.topjohnwu.magisk",
        "eu.chainfire.supersu",
        "com.koushikdutta.superuser",
        "com.noshufou.android.su",
        "com.thirdparty.superuser",
        "me.weishu.kernelsu",
    };

    /**
     * Matched as substrings of the lowercased app data directory, so entries must stay lowercase;
     * only the first matching host is reported.
     */
    private static final String[] VIRTUAL_HOSTS = {
        "com.lody.virtual",
        "com.lbe.parallel",
        "com.excelliance.dualaster",
        "com.bly.dkplat",
        "com.by.chaos",
        "io.va.exposed",
        "com.cloneapp",
        "multi.parallel",
        "com.parallel.space",
    };

    /**
     * Searched as substrings in the lowercased cgroup files of PID 1 and of this process; each
     * file contributes at most one hit, so both files can report the same keyword.
     */
    private static final String[] CONTAINER_CGROUP_KEYWORDS = {
        "docker", "lxc", "kubepods", "podman", "/container",
    };

    /**
     * SDK_INT to expected Android release major version, indexed by SDK int.
     * Used by {@link #checkApiToReleaseMapping}; unset entries mean the SDK
     * level is not covered and the check is skipped.
     */
    private static final Integer[] API_TO_MAJOR = new Integer[37];
    static {
        // The array has 37 slots, indexes 0 to 36; every slot below 21 stays null, so those SDK
        // levels are skipped just like levels above 36.
        API_TO_MAJOR[21] = 5;
        API_TO_MAJOR[22] = 5;
        API_TO_MAJOR[23] = 6;
        API_TO_MAJOR[24] = 7;
        API_TO_MAJOR[25] = 7;
        API_TO_MAJOR[26] = 8;
        API_TO_MAJOR[27] = 8;
        API_TO_MAJOR[28] = 9;
        API_TO_MAJOR[29] = 10;
        API_TO_MAJOR[30] = 11;
        API_TO_MAJOR[31] = 12;
        API_TO_MAJOR[32] = 12;
        API_TO_MAJOR[33] = 13;
        API_TO_MAJOR[34] = 14;
        API_TO_MAJOR[35] = 15;
        API_TO_MAJOR[36] = 16;
    }

    /**
     * Applied in evaluate only when a device kind is set, and it only ever lowers the score: a
     * non-genuine device already at 4 keeps 4.
     */
    private static final int NON_GENUINE_CAP = 10;

    /**
     * App UIDs are allocated as {@code userId * 100000 + appId}; dividing the
     * process UID by this value recovers the Android userId (0 = primary user,
     * 999 = dual-app clone on some OEM ROMs).
     */
    private static final int PER_USER_RANGE = 100000;

    /**
     * Every member is static, so the engine is never instantiated.
     */
    private TrustScoreEngine() {
    }

    /**
     * Maps a SoC manufacturer string to a coarse vendor family name
     * (e.g. "Qualcomm", "MediaTek"), or {@code null} when unknown.
     */
    private static String canonicalSocFamily(String manufacturer) {
        // Null in gives null out, which the SoC/GPU and model/SoC checks treat as an unknown
        // vendor and skip.
        if (manufacturer == null) return null;
        // Lowercasing with Locale.US keeps token matching independent of the device's default
        // locale.
        String s = manufacturer.toLowerCase(Locale.US);
        // Rows are tested top to bottom and the first match wins, so a string carrying tokens from
        // two rows gets the earlier row's family; reordering rows changes results.
        if (s.contains("qualcomm") || s.contains("qti") || s.contains("snapdragon")) return "Qualcomm";
        if (s.contains("mediatek") || s.contains("mtk") || s.contains("dimensity")
            || s.contains("helio")) return "MediaTek";
        if (s.contains("samsung") || s.contains("exynos")) return "Samsung";
        if (s.contains("google") || s.contains("tensor")) return "Google";
        if (s.contains("hisilicon") || s.contains("kirin") || s.contains("huawei")) return "HiSilicon";
        if (s.contains("unisoc") || s.contains("spreadtrum")) return "UNISOC";
        if (s.contains("xiaomi") || s.contains("xring")) return "Xiaomi";
        // No token matched; both callers turn this null into an INFO skip rather than a failure.
        return null;
    }

    /**
     * Returns the same list object when it already fits; otherwise a new list of the first n items
     * plus a count tail, e.g. five hits with n=3 give three hits and "+2 more".
     */
    private static List<String> capList(List<String> in, int n) {
        if (in.size() <= n) return in;
        List<String> out = new ArrayList<>(in.subList(0, n));
        out.add("+" + (in.size() - n) + " more");
        return out;
    }

    /**
     * Compares the ABI list carried in DeviceInfo with the 64-bit ABI list the platform reports
     * through Build; a null abis string counts as empty and so reads as no 64-bit userspace.
     */
    private static Finding check64BitConsistency(DeviceInfo info) {
        String abis = info.abis == null ? "" : info.abis;
        boolean hasArm64 = abis.contains("arm64-v8a");
        boolean hasX8664 = abis.contains("x86_64");
        boolean has64Userspace = hasArm64 || hasX8664;
        boolean kernelReports64 =
            Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0;
        // Either direction fails: abis listing "arm64-v8a" while SUPPORTED_64_BIT_ABIS is empty,
        // or abis with only 32-bit entries while Build lists a 64-bit ABI.
        if (has64Userspace != kernelReports64) {
            return new Finding(
                "abi_64bit", "64-bit ABI mismatch",
                "64 位 ABI 不一致",
                "Userspace and kernel disagree about 64-bit support",
                "用户态与内核对 64 位支持的判断不一致",
                Severity.MEDIUM, false);
        }
        // The agreeing case is LOW and passed, so it never deducts.
        return new Finding(
            "abi_64bit", "64-bit ABI consistency",
            "64 位 ABI 一致",
            "Userspace and kernel agree: 64-bit "
                + (has64Userspace ? "available" : "unavailable"),
            "用户态与内核一致:64 位" + (has64Userspace ? "可用" : "不可用"),
            Severity.LOW, true);
    }

    /**
     * Cross-checks the first entry of Build.SUPPORTED_ABIS against the JVM's os.arch property; an
     * absent os.arch becomes an empty string and matches nothing.
     */
    private static Finding checkAbiMatchesArch(DeviceInfo info) {
        String primary = Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0
            ? Build.SUPPORTED_ABIS[0] : "";
        String kernelArch = System.getProperty("os.arch", "");
        // An empty primary ABI fails at MEDIUM instead of being skipped.
        if (primary.isEmpty()) {
            return new Finding("abi_arch", "ABI/arch", "ABI/架构",
                "Primary ABI empty", "主 ABI 为空", Severity.MEDIUM, false);
        }
        // ARM64-v8a <-> aarch64. armeabi-v7a <-> arm. x86_64 <-> x86_64. x86 <-> x86/i686.
        boolean coherent;
        // Order matters: arm64 must be tested before armeabi, and x86_64 before x86, because
        // "x86_64" also contains "x86".
        if (primary.contains("arm64")) {
            coherent = kernelArch.contains("aarch64") || kernelArch.contains("arm64");
        } else if (primary.contains("armeabi")) {
            // The 32-bit ARM branch also accepts "aarch", so a 32-bit primary ABI on a 64-bit ARM
            // kernel counts as coherent.
            coherent = kernelArch.contains("arm") || kernelArch.contains("aarch");
        } else if (primary.contains("x86_64")) {
            coherent = kernelArch.contains("x86_64") || kernelArch.contains("amd64");
        } else if (primary.contains("x86")) {
            coherent = kernelArch.contains("x86") || kernelArch.contains("i686");
        } else {
            // Any other primary ABI is an INFO pass and never deducts.
            return new Finding("abi_arch", "ABI/arch", "ABI/架构",
                "ABI " + primary + " not in alignment table — skipped",
                "ABI " + primary + " 不在匹配表中 —— 已跳过",
                Severity.INFO, true);
        }
        // e.g. primary "arm64-v8a" with os.arch "x86_64" fails at HIGH, a 15-point deduction.
        if (!coherent) {
            return new Finding("abi_arch", "ABI/arch mismatch", "ABI/架构不一致",
                "Primary ABI " + primary + " but os.arch reports " + kernelArch,
                "主 ABI 为 " + primary + ",但 os.arch 上报 " + kernelArch, Severity.HIGH, false);
        }
        return new Finding("abi_arch", "ABI/arch alignment", "ABI/架构匹配",
            primary + " ↔ " + kernelArch + " ✓",
            primary + " ↔ " + kernelArch + " ✓",
            Severity.LOW, true);
    }

    /**
     * Reads Settings.Global ADB_ENABLED with a default of 0; any exception leaves enabled false,
     * so an unreadable setting is reported as off.
     */
    private static Finding checkAdbEnabled(Context ctx) {
        boolean enabled = false;
        try {
            int v = Settings.Global.getInt(ctx.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
            enabled = (v == 1);
        } catch (Throwable ignored) {}
        // Only the value 1 counts as on; both outcomes are LOW, so an enabled setting costs 3
        // points.
        if (enabled) {
            return new Finding(
                "adb", "USB debugging enabled", "已开启 USB 调试",
                "ADB / USB debugging is turned on",
                "ADB / USB 调试处于开启状态",
                Severity.LOW, false);
        }
        return new Finding(
            "adb", "USB debugging", "USB 调试",
            "ADB / USB debugging is off",
            "ADB / USB 调试已关闭",
            Severity.LOW, true);
    }

    /**
     * Looks up the release major version expected for the running SDK level and compares it with
     * the major version parsed from Build.VERSION.RELEASE.
     */
    private static Finding checkApiToReleaseMapping() {
        int sdk = Build.VERSION.SDK_INT;
        String release = Build.VERSION.RELEASE;
        String rel = release == null ? "" : release;
        int relMajor = parseMajor(rel);
        // Guards the array bound for SDK levels of 37 and above; lower levels without an entry
        // come back as a null slot.
        Integer lookup = (API_TO_MAJOR.length > sdk) ? API_TO_MAJOR[sdk] : null;
        int expected = (lookup == null) ? -1 : lookup;
        // A null slot becomes -1 and lands here as an INFO pass, so it never deducts.
        if (expected < 0) {
            // SDK level not covered by the table — skip.
            return new Finding(
                "api_release_map", "API/Release mapping", "API/版本对应",
                "SDK_INT=" + sdk + " is newer than our table — skipped",
                "SDK_INT=" + sdk + " 比我们的对照表更新 —— 已跳过",
                Severity.INFO, true);
        }
        // e.g. SDK 33 expects 13: release "13" passes, while "12.1" parses to 12 and fails at
        // HIGH; a non-numeric release parses to -1 and therefore always fails here.
        if (relMajor != expected) {
            return new Finding(
                "api_release_map", "API/Release mismatch", "API/版本不一致",
                "SDK " + sdk + " expects Android " + expected + " but device reports " + rel,
                "SDK " + sdk + " 应对应 Android " + expected + ",但设备上报 " + rel,
                Severity.HIGH, false);
        }
        return new Finding(
            "api_release_map", "API/Release mapping", "API/版本对应",
            "SDK " + sdk + " ↔ Android " + rel + " ✓",
            "SDK " + sdk + " ↔ Android " + rel + " ✓",
            Severity.LOW, true);
    }

    /**
     * Gathers evidence that the app runs under a non-primary Android user or inside another app's
     * container; any hit fails the check at MEDIUM.
     */
    private static Finding checkAppCloning(Context ctx) {
        List<String> hits = new ArrayList<>();

        // 1) Primary: UID-range userId. App-process UIDs are allocated
        //    as (userId * 100_000) + offset, so dividing the current
        //    process UID recovers the userId.
        try {
            int myUid = ctx.getApplicationInfo().uid;
            // Integer division drops the app offset: uid 10123 gives user 0, 1010123 gives user
            // 10, and 99910123 gives user 999.
            int userId = myUid / PER_USER_RANGE;
            if (userId != 0) {
                // Anything other than userId == 0 (the first user) is
                // suspicious: dual-app clones live at userId 999.
                hits.add("androidUser=" + userId + "("
                    + (userId == 999 ? "dual-app(双开)" : "secondary-user/space") + ")");
            }
        } catch (Throwable ignored) {}

        // 2) Secondary: data-dir mismatch.
        try {
            // Reads ApplicationInfo again inside its own try, so a failure in the UID step cannot
            // suppress this probe.
            ApplicationInfo appInfo = ctx.getApplicationInfo();
            String dataDir = appInfo.dataDir;
            String pkg = ctx.getPackageName();
            if (dataDir != null && pkg != null) {
                String dataLower = dataDir.toLowerCase(Locale.US);
                // Case-insensitive containment: a data directory whose path does not contain this
                // package name is recorded with its full path.
                if (!dataLower.contains(pkg.toLowerCase(Locale.US))) {
                    hits.add("dataDir=" + dataDir);
                }
                // Known virtualizer hosts as additional signal.
                for (String host : VIRTUAL_HOSTS) {
                    // Host names are compared against the lowercased path; the loop stops at the
                    // first match, so at most one host hit is added.
                    if (dataLower.contains(host)) {
                        hits.add("host=" + host);
                        break;
                    }
                }
            }
        } catch (Exception ignored) {}

        // An empty hit list means both probes found nothing or both threw.
        if (hits.isEmpty()) {
            return new Finding(
                "cloning", "App container", "应用容器",
                "Running in its own primary sandbox",
                "运行在自己的主沙盒中",
                Severity.LOW, true);
        }
        return new Finding(
            "cloning", "Cloned / virtualized app", "克隆 / 虚拟化应用",
            "Running inside a multi-instance / virtual container: "
                + join(hits, ", "),
            "运行在多开 / 虚拟容器中:" + join(hits, ", "),
            Severity.MEDIUM, false);
    }

    /**
     * Reads this app's own signing certificates and fails only when one has a debug-style subject;
     * every other path, exceptions included, ends in the passed release result.
     */
    private static Finding checkAppSignature(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            Signature[] sigs;
            // API 28 added SigningInfo; older releases use the deprecated signatures array
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_SIGNING_CERTIFICATES);
                // A null SigningInfo leaves sigs null, and the certificate loop is skipped.
                sigs = pi.signingInfo == null ? null : pi.signingInfo.getApkContentsSigners();
            } else {
                @SuppressWarnings("deprecation")
                PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
                sigs = pi.signatures;
            }
            if (sigs != null) {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                for (Signature s : sigs) {
                    // Each Signature's bytes are the DER encoding of an X.509 certificate, parsed
                    // here only to read its subject distinguished name.
                    X509Certificate cert = (X509Certificate) cf.generateCertificate(
                        new ByteArrayInputStream(s.toByteArray()));
                    String subject = cert.getSubjectX500Principal().getName();
                    // The platform SDK's default debug keystore uses the common name "Android
                    // Debug", so either spelling in the subject counts as a debug key; the first
                    // matching certificate ends the loop.
                    if (subject.contains("Android Debug")
                            || subject.contains("AndroidDebug")) {
                        return new Finding(
                            "signature", "App is debug-signed / repackaged",
                            "应用被 debug 签名 / 二次打包",
                            "This DeviceTrust AI build is signed with a debug/test key, not the official release signature — likely a repackaged or re-signed copy, not from Google Play. This concerns the app itself, not your device's hardware or ROM ("
                                + subject + ").",
                            "该 DeviceTrust AI 安装包使用 debug/测试签名,而非官方发布签名 —— 很可能是被二次打包或重新签名的版本,并非来自 Google Play。这与 App 本身有关,与你设备的硬件或 ROM 无关("
                                + subject + ")。",
                            Severity.MEDIUM, false);
                    }
                }
            }
        } catch (Throwable ignored) {}
        return new Finding(
            "signature", "App signature", "应用签名",
            "Release-signed", "已使用发布签名", Severity.LOW, true);
    }

    /**
     * Probes for the three sensor types through SensorReader.findSensor and records the total
     * sensor count as context.
     */
    private static Finding checkBasicSensorsPresent(Context ctx, DeviceInfo info) {
        SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        // A missing SensorManager is an INFO pass, so it is never scored.
        if (sm == null) {
            return new Finding("basic_sensors", "Basic sensors", "基础传感器",
                "SensorManager unavailable", "SensorManager 不可用", Severity.INFO, true);
        }
        boolean hasAccel = SensorReader.findSensor(sm, Sensor.TYPE_ACCELEROMETER) != null;
        boolean hasGyro = SensorReader.findSensor(sm, Sensor.TYPE_GYROSCOPE) != null;
        boolean hasProx = SensorReader.findSensor(sm, Sensor.TYPE_PROXIMITY) != null;
        // TYPE_ALL lists every sensor, so total counts all types and not just the three probed.
        int total = sm.getSensorList(Sensor.TYPE_ALL).size();
        List<String> missing = new ArrayList<>();
        if (!hasAccel) missing.add("accelerometer");
        if (!hasGyro) missing.add("gyroscope");
        if (!hasProx) missing.add("proximity");
        if (missing.isEmpty()) {
            // Even if the 3 basics are present, a very small total
            // sensor count is noted (advisory, no deduction).
            if (total < 5) {
                return new Finding(
                    "basic_sensors", "Few reported sensors", "可见传感器较少",
                    "Three core sensor types are present. Total visible sensors: " + total,
                    "三类基础传感器均存在。可见传感器总数 " + total,
                    Severity.INFO, false);
            }
            return new Finding(
                "basic_sensors", "Basic sensors", "基础传感器",
                "Accelerometer, gyroscope and proximity present. Total sensors: " + total,
                "加速度计、陀螺仪与距离传感器齐全。传感器总数 " + total,
                Severity.LOW, true);
        }
        // One missing type is MEDIUM (8 points); two or three missing is HIGH (15 points).
        return new Finding(
            "basic_sensors", "Missing basic sensors", "缺少基础传感器",
            "Expected sensors absent: " + join(missing, ", ") + ". Total sensors: " + total,
            "缺少 " + join(missing, ", ") + "。传感器总数 " + total,
            missing.size() >= 2 ? Severity.HIGH : Severity.MEDIUM, false);
    }

    /**
     * Validates the shape of the build fingerprint, then compares its first segment with the
     * reported brand.
     */
    private static Finding checkBuildFingerprintSanity(DeviceInfo info) {
        String fp = info.fingerprint == null ? "" : info.fingerprint;
        // Null, empty or the literal "unknown" all fail at MEDIUM before any parsing.
        if (fp.isEmpty() || "unknown".equalsIgnoreCase(fp)) {
            return new Finding(
                "fingerprint", "Build fingerprint empty", "构建指纹为空",
                "Build.FINGERPRINT is unset", "Build.FINGERPRINT 未设置",
                Severity.MEDIUM, false);
        }
        // Format: brand/product/device:version.release/id/incremental:type/tags
        // We just check for minimum sanity (well-formed separators).
        int slashes = 0;
        int colons = 0;
        // Only separators are counted, not their positions; e.g. "b/p/d:13/ID/1:user/keys" has
        // five slashes and two colons and passes.
        for (int i = 0; i < fp.length(); i++) {
            char c = fp.charAt(i);
            if (c == '/') slashes++;
            else if (c == ':') colons++;
        }
        boolean wellFormed = slashes >= 4 && colons >= 2;
        if (!wellFormed) {
            return new Finding(
                "fingerprint", "Build fingerprint malformed",
                "构建指纹格式异常",
                "Expected brand/product/device:release/id/incremental:type/tags, got: " + fp,
                "应为 brand/product/device:release/id/incremental:type/tags,实际为:" + fp,
                Severity.MEDIUM, false);
        }
        // Compare the brand token against the reported brand field.
        String brand = info.brand == null ? "" : info.brand.toLowerCase(Locale.US);
        // indexOf cannot return -1 here: the well-formed test above guarantees at least four
        // slashes.
        String fpBrand = fp.substring(0, fp.indexOf('/')).toLowerCase(Locale.US);
        // Containment is tested in both directions, so brand "abc" and fingerprint token "abc_x"
        // agree; an empty brand skips the comparison, and a mismatch costs only LOW.
        if (!brand.isEmpty() && !fpBrand.contains(brand) && !brand.contains(fpBrand)) {
            return new Finding(
                "fingerprint", "Brand/fingerprint mismatch", "品牌与指纹不符",
                "Brand=" + brand + " but fingerprint starts with " + fpBrand,
                "品牌=" + brand + ",但指纹以 " + fpBrand + " 开头",
                Severity.LOW, false);
        }
        return new Finding(
            "fingerprint", "Build fingerprint", "构建指纹",
            "Well-formed (" + slashes + "/" + colons + " separators)",
            "格式规范(" + slashes + "/" + colons + " 个分隔符)",
            Severity.LOW, true);
    }

    /**
     * Passes when either the any-camera feature or the back-camera feature is reported; only the
     * absence of both fails.
     */
    private static Finding checkCameraHardwarePresent(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        // Most phones advertise FEATURE_CAMERA.
        boolean any = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        boolean main = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (!any && !main) {
            return new Finding(
                "camera_present", "No camera reported", "未上报摄像头",
                "Phone without any camera is extremely unusual",
                "没有任何摄像头的手机极不寻常",
                Severity.MEDIUM, false);
        }
        return new Finding(
            "camera_present", "Camera hardware", "摄像头硬件",
            "FEATURE_CAMERA reported", "已上报 FEATURE_CAMERA",
            Severity.LOW, true);
    }

    private static Finding checkCloudPhone(DeviceInfo info) {
        // Signals for remote/cloud Android: virtual GPU drivers, x86 ABI,
        // cloud-phone system properties, identity strings and runtime nodes.
        List<String> hits = new ArrayList<>();

        // Only the first GPU signature found is recorded, and the label carries the raw GPU string
        // rather than the matched token.
        String gpu = lower(info.gpuInfo);
        String[] gpuSig = {"virgl", "virtio", "llvmpipe", "swiftshader",
                           "angle", "pastel", "pixel-soft", "mesa"};
        for (String sig : gpuSig) {
            if (gpu.contains(sig)) {
                hits.add("virtual_gpu:" + info.gpuInfo);
                break;
            }
        }

        // Read from Build directly rather than from DeviceInfo; an absent or empty ABI list gives
        // an empty string.
        String abi0 = (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0)
            ? lower(Build.SUPPORTED_ABIS[0]) : "";
        // An x86 primary ABI is a hit on its own, so any x86 device fails this CRITICAL check;
        // evaluate then reports it as a cloud phone unless the emulator check failed first.
        if (abi0.contains("x86")) {
            hits.add("x86_abi:" + abi0);
        }

        String[] cloudProps = {
            "ro.boot.cloudphone", "persist.sys.cloudphone", "ro.redfinger",
            "ro.armcloud", "ro.cloud.model", "ro.vendor.cloudphone"
        };
        for (String p : cloudProps) {
            // A property counts when it has any non-empty value; sysProp returns an empty string
            // both for unset keys and for lookup failures.
            if (!sysProp(p).isEmpty()) {
                hits.add("prop:" + p);
            }
        }

        String model = lower(info.model);
        String product = lower(Build.PRODUCT);
        // Model and product are joined with a space so one containment test covers both.
        String nameBlob = model + " " + product;
        if (nameBlob.contains("cloud") || nameBlob.contains("redfinger")
            || nameBlob.contains("armcloud")) {
            hits.add("id:" + info.model);
        }
        if (nameBlob.contains("ourplayx86") || lower(info.fingerprint).contains("ourplayx86")) {
            hits.add("family:OurPlayX86");
        }

        // A non-empty return from TrustEnvironmentChecks.firstExisting is recorded as a cloud
        // runtime hit.
        String cloudNode = TrustEnvironmentChecks.firstExisting(
            "/dev/virtpipe-common-syzs", "/dev/virtpipe-common-yyb",
            "/dev/virtpipe-sec", "/sys/class/redfinger_audio",
            "/fstab.pscloud", "/init.pscloud.rc");
        if (!cloudNode.isEmpty()) {
            hits.add("cloud_runtime:" + cloudNode);
        }

        if (hits.isEmpty()) {
            return new Finding(
                "cloud_phone", "Cloud phone", "云手机",
                "No cloud / remote-phone signatures",
                "未发现云手机 / 远程手机特征",
                Severity.LOW, true);
        }
        // A single hit fails at CRITICAL (25 points); the detail lists at most three hits.
        return new Finding(
            "cloud_phone", "Cloud / remote phone", "云 / 远程手机",
            "Appears to be a cloud phone, not a device in hand: "
                + join(capList(hits, 3), ", "),
            "疑似云手机,而非手中的真机:"
                + join(capList(hits, 3), ", "),
            Severity.CRITICAL, false);
    }

    /**
     * Takes the largest of three core counts, so one unreadable source reported as -1 does not
     * hide the others.
     */
    private static Finding checkCoreCountConsistency(DeviceInfo info) {
        int sysfsCount = info.cpuCores;
        int cpuinfoCount = countProcessorsInCpuinfo();
        // /sys/devices/system/cpu/possible is the canonical "what the
        // kernel can have".
        int possibleCount = countPossibleCpus();
        // e.g. possible 8, cpuinfo 8 and 6 cores online give "8 cores present (6 online at scan)".
        int reported = Math.max(possibleCount, Math.max(cpuinfoCount, sysfsCount));
        // The check is skipped only when all three sources are zero or negative.
        if (reported <= 0) {
            return new Finding(
                "cpu_core_count", "CPU core count", "CPU 核数",
                "Core topology unreadable — skipped",
                "无法读取核心拓扑 —— 已跳过",
                Severity.INFO, true);
        }
        // /proc/cpuinfo listing more processors than the kernel allows
        // means at least one core claim is fabricated.
        if (possibleCount > 0 && cpuinfoCount > possibleCount) {
            // e.g. possible "0-7" gives 8, so a cpuinfo file listing 10 processors fails at HIGH;
            // a cpuinfo count below the possible count passes.
            return new Finding(
                "cpu_core_count", "CPU core count mismatch", "CPU 核数不一致",
                "/proc/cpuinfo lists " + cpuinfoCount
                    + " processors but the kernel allows only " + possibleCount,
                "/proc/cpuinfo 列出 " + cpuinfoCount
                    + " 个处理器,但内核仅允许 " + possibleCount + " 个",
                Severity.HIGH, false);
        }
        return new Finding(
            "cpu_core_count", "CPU core count", "CPU 核数",
            reported + " cores present (" + sysfsCount + " online at scan)",
            "存在 " + reported + " 个核心(扫描时 " + sysfsCount + " 个在线)",
            Severity.LOW, true);
    }

    /**
     * Gathers aftermarket-firmware evidence from version properties and from the build display
     * string.
     */
    private static Finding checkCustomRom(DeviceInfo info) {
        List<String> hits = new ArrayList<>();
        String[] romProps = {
            "ro.lineage.version", "ro.cm.version", "ro.modversion",
            "ro.pa.version", "ro.aicp.version", "ro.omni.version"
        };
        for (String p : romProps) {
            String v = sysProp(p);
            if (!v.isEmpty()) {
                // Each hit records key and value; the detail shows only two hits followed by a
                // count tail.
                hits.add(p + "=" + v);
            }
        }
        // Display tokens are matched in lowercase, so any build display containing "aosp" also
        // counts.
        String display = lower(info.buildDisplay);
        if (display.contains("lineage") || display.contains("aosp")
                || display.contains("crdroid") || display.contains("pixelexperience")
                || display.contains("evolutionx")) {
            hits.add("display:" + info.buildDisplay);
        }
        if (hits.isEmpty()) {
            return new Finding(
                "custom_rom", "Custom ROM", "定制 ROM",
                "Stock / OEM firmware signature",
                "原厂 / OEM 固件特征",
                Severity.LOW, true);
        }
        // Aftermarket firmware fails at LOW only, a 3-point deduction, which the detail labels
        // informational.
        return new Finding(
            "custom_rom", "Custom ROM", "定制 ROM",
            "Aftermarket firmware (informational): "
                + join(capList(hits, 2), ", "),
            "第三方固件(仅供参考):"
                + join(capList(hits, 2), ", "),
            Severity.LOW, false);
    }

    /**
     * Combines the Java debugger connection state with the TracerPid field of /proc/self/status.
     */
    private static Finding checkDebuggerAttached() {
        List<String> hits = new ArrayList<>();
        try {
            // isDebuggerConnected reports a Java debugger; native tracers show up through
            // TracerPid below.
            if (Debug.isDebuggerConnected()) hits.add("debugger connected");
        } catch (Throwable ignored) {}
        int pid = readTracerPid();
        // readTracerPid gives 0 for an untraced process and -1 when the field is unreadable, so
        // only positive PIDs count.
        if (pid > 0) hits.add("TracerPid=" + pid);
        if (hits.isEmpty()) {
            return new Finding(
                "debugger", "Debugger", "调试器",
                "No debugger / tracer attached",
                "未附加调试器 / 跟踪器",
                Severity.LOW, true);
        }
        return new Finding(
            "debugger", "Debugger / tracer attached", "已附加调试器 / 跟踪器",
            join(hits, ", "), join(hits, ", "),
            // A debugger is routine to attach during development, so this
            // stays a low-weight signal.
            Severity.LOW, false);
    }

    /**
     * Runs three independent layers and keeps hits from all of them; active records whether any
     * layer saw hooking in action rather than mere presence.
     */
    private static Finding checkHookFramework() {
        List<String> hits = new ArrayList<>();
        boolean active = false;

        // Layer 1 — InProcess: Xposed's XposedBridge class is visible to
        // the system ClassLoader when Xposed is loaded. A non-empty hook
        // callback table means modules are actively hooking methods.
        try {
            ClassLoader cl = ClassLoader.getSystemClassLoader();
            Class<?> xbridgeCls = cl.loadClass("de.robv.android.xposed.XposedBridge");
            hits.add("self:xposed_loaded");
            try {
                Field f =
                    xbridgeCls.getDeclaredField("sHookedMethodCallbacks");
                // The field is private, so setAccessible is needed before reading it; a failure
                // here still leaves the class-loaded hit in place.
                f.setAccessible(true);
                Object holder = f.get(null);
                // Only a non-empty Map counts; a null or differently typed holder leaves active
                // false.
                if (holder instanceof Map && !((Map<?, ?>) holder).isEmpty()) {
                    hits.add("self:xposed_hooks_active=" + ((Map<?, ?>) holder).size());
                    active = true;
                }
            } catch (NoSuchFieldException ignore) {
                // Class presence alone is still reported.
            } catch (Throwable ignored) {}
        } catch (ClassNotFoundException ignored) {
            // Normal — Xposed not loaded.
        } catch (Throwable ignored) {}

        // Layer 2 — InProcess: hook frameworks injected into our own
        // process show up as mapped libraries in /proc/self/maps.
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/self/maps"));
            String line;
            while ((line = reader.readLine()) != null) {
                String lower = line.toLowerCase(Locale.US);
                // Each maps line is lowercased before matching; tokens with a leading slash only
                // match where they begin a path component.
                if (lower.contains("frida")
                        || lower.contains("gum-js-loop")
                        || lower.contains("libriru")
                        || lower.contains("/xposed")
                        || lower.contains("substrate")
                        || lower.contains("/liblsposed")
                        || lower.contains("/libedxposed")
                        || lower.contains("/libsandhook")
                        || lower.contains("/libaliuhook")
                        || lower.contains("/libxxghost")) {
                    // Scanning stops at the first matching mapping, so at most one maps hit is
                    // added.
                    hits.add("self:maps_" + extractLib(line));
                    active = true;
                    break;
                }
            }
        } catch (Exception ignored) {
        } finally {
            // Closing in finally releases the file handle even when readLine throws.
            if (reader != null) try { reader.close(); } catch (Exception ignored) {}
        }

        // Layer 3 — System-wide: frida-server listens locally on TCP
        // port 27042 by default.
        if (isPortOpen("127.0.0.1", FRIDA_DEFAULT_PORT)) {
            hits.add("system:frida_server_port_" + FRIDA_DEFAULT_PORT);
            active = true;
        }

        if (hits.isEmpty()) {
            return new Finding(
                "hook", "Instrumentation", "注入检测",
                "No Xposed / Frida / hooking framework detected",
                "未检测到 Xposed / Frida / Hook 框架",
                Severity.LOW, true);
        }

        // Presence alone, such as the class being loaded with no active hooks, is MEDIUM; any
        // active layer raises it to HIGH. At most four hits are listed.
        return new Finding(
            "hook", "Instrumentation framework detected", "检测到注入框架",
            "Hooking can falsify reported data: " + join(capList(hits, 4), ", "),
            "Hook 可伪造上报数据:" + join(capList(hits, 4), ", "),
            active ? Severity.HIGH : Severity.MEDIUM, false);
    }

    /**
     * Extract the bare lib filename from a /proc/self/maps line.
     * /proc/self/maps content looks like:
     * <pre>
     *   7f3a3b000000-7f3a3b200000 r-xp 00000000 fd:00 12345 /data/app/.../libFridaAgent.so
     * </pre>
     * We only want {@code libFridaAgent.so} for the report.
     */
    private static String extractLib(String mapsLine) {
        // A line without a slash, such as an anonymous mapping, is returned whole after trimming.
        int idx = mapsLine.lastIndexOf('/');
        String tail = idx >= 0 ? mapsLine.substring(idx + 1) : mapsLine;
        return tail.trim();
    }

    /**
     * Probe the supplied host/port with a short-lived TCP connection
     * (120 ms connect timeout). Returns {@code true} if the port accepted
     * a connection.
     */
    private static boolean isPortOpen(String host, int port) {
        // Any exception, including refusal and the connect timeout, yields false; the socket is
        // closed in every case.
        Socket s = null;
        try {
            s = new Socket();
            s.connect(new InetSocketAddress(host, port), 120);
            return true;
        } catch (Throwable t) {
            return false;
        } finally {
            if (s != null) try { s.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * Compares the SoC family, and when possible the chip codename, with the reference entry held
     * by DeviceInvariantDb for the reported brand and model. The steps run in order: an empty
     * database is an INFO skip, an unknown model is a LOW failure, an unidentified SoC or unlisted
     * vendor is an INFO skip, and only then are codename and family compared.
     */
    private static Finding checkModelMatchesKnownSoc(Context ctx, DeviceInfo info) {
        DeviceInvariantDb db = DeviceInvariantDb.get(ctx);
        if (db.size() == 0) {
            return new Finding(
                "model_soc_ref", "Model/SoC reference", "机型/芯片核对",
                "Reference table unavailable — skipped",
                "参考库不可用 —— 已跳过",
                Severity.INFO, true);
        }
        DeviceInvariantDb.Entry entry = db.lookup(info.brand, info.model);
        // An entry with no families is handled exactly like an absent one.
        if (entry == null || entry.socFamilies.isEmpty()) {
            // An out-of-table model is not by itself counterfeit evidence:
            // it may be a new legitimate model, or a spoof. Low weight only.
            String en = info.brand + "/" + info.model + " isn't in the device database — it "
                + "may be a new model, or an unrecognised/spoofed one. Couldn't "
                + "verify the chip against it.";
            String zh = info.brand + "/" + info.model + " 不在设备库中 —— 可能是新机型,"
                + "也可能是无法识别/伪造的机型。无法据此核对芯片。";
            // Failed LOW deducts 3 points; unlike the skips above, this outcome counts against the
            // score.
            return new Finding(
                "model_soc_ref", "Model not in reference database",
                "机型不在参考库中", en, zh, Severity.LOW, false);
        }
        SocIdentifier.SocInfo soc = info.soc;
        if (soc == null || !soc.identified) {
            return new Finding(
                "model_soc_ref", "Model/SoC reference", "机型/芯片核对",
                "SoC not confidently identified — skipped",
                "未能确切识别 SoC —— 已跳过",
                Severity.INFO, true);
        }
        String actualFamily = canonicalSocFamily(soc.manufacturer);
        if (actualFamily == null) {
            return new Finding(
                "model_soc_ref", "Model/SoC reference", "机型/芯片核对",
                "SoC vendor '" + soc.manufacturer + "' not in family table — skipped",
                "SoC 厂商 '" + soc.manufacturer + "' 不在系列表中 —— 已跳过",
                Severity.INFO, true);
        }

        // Precise chip-model check: when the entry carries the SKU list and the
        // runtime gave us a codename, the chip must match the SPECIFIC model. A
        // generic family match alone would let one model spoof any other model
        // built on the same chip family undetected.
        String actualCodename = normalizeCodename(soc.codename);
        // Runs only when the runtime codename survived normalization and the entry lists chip
        // models; otherwise the family check alone decides.
        if (actualCodename != null && !entry.socModels.isEmpty()) {
            boolean codenameKnown = false;
            // One matching reference codename is enough; codenamesMatch accepts equal, prefix or
            // contained names of at least five characters.
            for (String ref : entry.socModels) {
                if (codenamesMatch(actualCodename, ref)) { codenameKnown = true; break; }
            }
            if (!codenameKnown) {
                // The model's known chips differ from this unit's chip
                // → mismatch. Gated on >=2 samples to suppress single-report noise,
                // exactly like the family check below.
                if (entry.sampleCount >= 2) {
                    return new Finding(
                        "model_soc_ref", "Model/chip mismatch", "机型/芯片不符",
                        "Reports model " + info.brand + "/" + info.model
                            + " but its chip (" + soc.codename
                            + ") doesn't match genuine units, which ship "
                            + join(new ArrayList<>(entry.socModels), "/")
                            + " (n=" + entry.sampleCount + ")",
                        "上报机型 " + info.brand + "/" + info.model
                            + ",但其芯片(" + soc.codename
                            + ")与正品不符,正品搭载 "
                            + join(new ArrayList<>(entry.socModels), "/")
                            + "(样本 " + entry.sampleCount + ")",
                        Severity.CRITICAL, false);
                }
                // <2 samples: fall through — family may still match.
            }
        }

        // A family match passes; the chip text is added to the detail only when the codename
        // comparison above actually ran.
        if (entry.socFamilies.contains(actualFamily)) {
            String detail = info.brand + "/" + info.model + " ↔ " + actualFamily
                + (actualCodename != null && !entry.socModels.isEmpty()
                    ? " · chip " + soc.codename + " ✓" : "")
                + " (reference: " + join(new ArrayList<>(entry.socFamilies), "/") + ")";
            String detailZh = info.brand + "/" + info.model + " ↔ " + actualFamily
                + (actualCodename != null && !entry.socModels.isEmpty()
                    ? " · 芯片 " + soc.codename + " ✓" : "")
                + "(参考:" + join(new ArrayList<>(entry.socFamilies), "/") + ")";
            return new Finding(
                "model_soc_ref", "Model matches known SoC", "机型与已知芯片匹配",
                detail, detailZh, Severity.LOW, true);
        }
        // Mismatch. Severity scales with the number of reference samples
        // to suppress single-report noise.
        Severity sev = entry.sampleCount >= 2 ? Severity.CRITICAL : Severity.MEDIUM;
        // e.g. a reference entry with n=1 gives MEDIUM (8 points), while n=2 or more gives
        // CRITICAL (25 points).
        return new Finding(
            "model_soc_ref", "Model/SoC mismatch", "机型/芯片不符",
            "Reports model " + info.brand + "/" + info.model
                + " but SoC is " + actualFamily
                + "; genuine units ship "
                + join(new ArrayList<>(entry.socFamilies), "/")
                + " (n=" + entry.sampleCount + ")",
            "上报机型 " + info.brand + "/" + info.model
                + ",但 SoC 为 " + actualFamily
                + ";正品搭载 "
                + join(new ArrayList<>(entry.socFamilies), "/")
                + "(样本 " + entry.sampleCount + ")",
            sev, false);
    }

    /**
     * Maps the category keys {@code TrustNative.scan()} returns to the
     * Java-side finding keys. Used to detect Java-layer bypass.
     */
    private static final Map<String, String> NATIVE_CAT_TO_JAVA =
        new HashMap<>();
    static {
        // Keys are the text before the first colon of a native signal; values must equal Finding
        // keys produced by evaluate, or corroboration can never match.
        NATIVE_CAT_TO_JAVA.put("root", "root");
        NATIVE_CAT_TO_JAVA.put("emulator", "physical_hardware");
        NATIVE_CAT_TO_JAVA.put("hook", "hook");
        NATIVE_CAT_TO_JAVA.put("debug", "debugger");
    }

    /**
     * Fold native counter-signals into the Java findings. Four cases:
     *
     * <ol>
     *   <li>Native detected a tamper (text_modified) → CRITICAL,
     *       self-protection has been defeated.</li>
     *   <li>Native detected a signal for a category Java passed
     *       → HIGH: Java-layer bypass strongly suspected.</li>
     *   <li>Native CONFIRMS Java's own failure → INFO note, no
     *       extra deduction.</li>
     *   <li>Native reported a signal for a category Java has no
     *       mapping for → listed in the note, no score impact.</li>
     * </ol>
     */
    private static Finding checkNativeIntegrity(Set<String> flaggedJavaKeys) {
        // Without the native library the check is an INFO pass and never deducts.
        if (!TrustNative.isLoaded()) {
            return new Finding(
                "native_integrity", "Native probe", "Native 探测",
                "Native trust library unavailable — skipped",
                "原生信任库不可用 —— 已跳过",
                Severity.INFO, true);
        }
        // Each signal is treated below as a "category:detail" string, or as a bare category when
        // it has no colon.
        List<String> signals = TrustNative.scan();
        List<String> corroborating = new ArrayList<>();
        List<String> unmapped = new ArrayList<>();
        List<String> bypassDetails = new ArrayList<>();
        Set<String> reportedCats = new HashSet<>();
        // The tamper signal returns at once, so signals after it are never examined.
        for (String s : signals) {
            // TAMPER signal: native detected that OUR process's code
            // text was modified in memory.
            if ("hook:text_modified".equals(s)) {
                return new Finding(
                    "native_integrity", "Native code tampering detected",
                    "检测到原生代码被篡改",
                    "trustnative .text in memory differs from the on-disk bytes — "
                        + "an inline hook/patch is rewriting our detector at runtime",
                    "内存中 trustnative 的 .text 与磁盘字节不一致 —— "
                        + "有内联 hook/补丁在运行时改写检测代码",
                    Severity.CRITICAL, false);
            }
            int i = s.indexOf(':');
            // A signal without a colon is its own category, so "root" and "root:su" both map to
            // root.
            String cat = i < 0 ? s : s.substring(0, i);
            String javaCat = NATIVE_CAT_TO_JAVA.get(cat);
            if (javaCat == null) {
                // No Java mapping — report but do not classify as bypass.
                unmapped.add(s);
                continue;
            }
            // Each category is judged once.
            if (!reportedCats.add(cat)) {
                continue;
            }
            // flaggedJavaKeys holds only keys of failed non-INFO findings, so a Java advisory does
            // not count as agreement.
            if (flaggedJavaKeys.contains(javaCat)) {
                // Java already penalised this category; native
                // confirms. Note the agreement, no new deduction.
                corroborating.add(cat);
            } else {
                // Native found a signal Java missed.
                bypassDetails.add(cat + " [" + s + "]");
            }
        }
        // Bypass outranks corroboration, and unmapped signals are left out of this detail; e.g.
        // signals root:a, debug:b and x:c with only root flagged yield "debug [debug:b]" at HIGH.
        if (!bypassDetails.isEmpty()) {
            return new Finding(
                "native_integrity", "Java-layer bypass suspected",
                "疑似 Java 层被绕过",
                "Native detected signals the Java checks missed — possible Java hook/bypass: "
                    + join(bypassDetails, ", "),
                "原生层检出 Java 检查遗漏的信号 —— 可能存在 Java hook/绕过:"
                    + join(bypassDetails, ", "),
                Severity.HIGH, false);
        }
        // Corroboration is an INFO pass, so it neither deducts nor counts as an advisory.
        if (!corroborating.isEmpty()) {
            return new Finding(
                "native_integrity", "Native corroboration", "Native 印证",
                "Native confirms Java findings (no extra penalty): "
                    + join(corroborating, ", ")
                    + (unmapped.isEmpty() ? "" : "; " + join(unmapped, ", ")),
                "原生层印证了 Java 的判定(不额外扣分):"
                    + join(corroborating, ", ")
                    + (unmapped.isEmpty() ? "" : ";" + join(unmapped, ", ")),
                Severity.INFO, true);
        }
        // LOW passed; unmapped signals appear in the detail without affecting the score.
        return new Finding(
            "native_integrity", "Native probe", "Native 探测",
            unmapped.isEmpty() ? "Native probes clean" : join(unmapped, ", "),
            unmapped.isEmpty() ? "原生探测正常" : join(unmapped, ", "),
            Severity.LOW, true);
    }

    /**
     * Enumerates interface names and fails on any name made of "eth" followed only by digits.
     */
    private static Finding checkNetworkInterfaces() {
        // /sys/class/net/* lists the interfaces. Real phones expose
        // wlan0, rmnet_data*, dummy0... while VMs and cloud instances
        // expose wired ethernet (ethN).
        List<String> ifaces = new ArrayList<>();
        File netDir = new File("/sys/class/net");
        // File.list returns null on an I/O error, which is treated like an empty directory and
        // triggers the fallback.
        String[] listed = netDir.exists() ? netDir.list() : null;
        if (listed != null && listed.length > 0) {
            Collections.addAll(ifaces, listed);
        } else {
            // Fallback: java.net.NetworkInterface (works where /sys is
            // restricted).
            try {
                Enumeration<NetworkInterface> en =
                    NetworkInterface.getNetworkInterfaces();
                while (en != null && en.hasMoreElements()) {
                    ifaces.add(en.nextElement().getName());
                }
            } catch (Throwable ignored) {}
        }
        if (ifaces.isEmpty()) {
            return new Finding(
                "net_iface", "Network interfaces", "网络接口",
                "Couldn't enumerate network interfaces — skipped",
                "无法枚举网络接口 —— 已跳过",
                Severity.INFO, true);
        }
        // Wired ethernet (ethN) on a phone is a giveaway: it means the
        // host runs Linux, not a touch-screen radio stack.
        StringBuilder offenders = new StringBuilder();
        // hasWifi only changes the wording of the passing result.
        boolean hasWifi = false;
        for (String name : ifaces) {
            String n = name.toLowerCase(Locale.US);
            if (n.startsWith("wlan")) hasWifi = true;
            // String.matches tests the whole name, so "eth0" and "ETH12" (after lowercasing) match
            // while "eth0.1" or "ethx" do not.
            if (n.matches("eth\\d+")) {
                if (offenders.length() > 0) offenders.append(",");
                offenders.append(name);
            }
        }
        // Any wired interface fails at CRITICAL, and evaluate maps this failure to the "Cloud
        // phone" kind when no earlier kind applies.
        if (offenders.length() > 0) {
            return new Finding(
                "net_iface", "Wired ethernet present", "存在有线以太网",
                "Found wired ethernet (" + offenders + ") — real phones use "
                    + "Wi-Fi/cellular, not eth. Indicates a VM / cloud instance / container.",
                "发现有线以太网(" + offenders + ")"
                    + "—— 真机使用 Wi-Fi/蜂窝网络,而非 eth。这表明是虚拟机 / 云实例 / 容器。",
                Severity.CRITICAL, false);
        }
        return new Finding(
            "net_iface", "Network interfaces", "网络接口",
            hasWifi ? "Wi-Fi interface present, no wired ethernet" : "No wired ethernet interface",
            hasWifi ? "存在 Wi-Fi 接口,无有线以太网" : "无有线以太网接口",
            Severity.LOW, true);
    }

    /**
     * Gathers emulator evidence from Build, DeviceInfo, system properties and
     * TrustEnvironmentChecks.emulatorFamily; every field passes through lower, so null fields
     * become empty and never match.
     */
    private static Finding checkPhysicalHardware(DeviceInfo info) {
        String hardware = Build.HARDWARE;
        String hw = lower(hardware);
        String model = lower(info.model);
        String product = lower(info.product);
        String device = lower(info.device);
        String brand = lower(info.brand);
        String board = lower(info.board);
        String fp = lower(info.fingerprint);
        String manufacturer = lower(Build.MANUFACTURER);
        List<String> hits = new ArrayList<>();
        // Hardware tokens are matched as substrings of the lowercased Build.HARDWARE, while the
        // hit shows the raw value.
        if (containsAny(hw, "goldfish", "ranchu", "vbox86", "ttvm", "android_x86", "cutf", "vsoc")) {
            hits.add("hardware=" + hardware);
        }
        if (containsAny(model, "sdk_gphone", "google_sdk", "android sdk built for", "emulator", "droidvm")) {
            hits.add("model=" + info.model);
        }
        if (containsAny(product, "sdk_gphone", "google_sdk", "sdk_x86", "vbox86", "emulator", "simulator",
                "cuttlefish", "gce_x86")) {
            hits.add("product=" + info.product);
        }
        // Device names are tested by prefix, unlike the other fields, so a device with "emu" in
        // the middle of its name is not flagged here.
        if (startsWithAny(device, "emu", "vbox", "generic", "vsoc", "gce")) {
            hits.add("device=" + info.device);
        }
        if (containsAny(fp, "generic/", "/sdk_gphone", "emulator", "/vbox", "/cuttlefish")) {
            // Only the fingerprint's first segment is shown, which keeps the detail short.
            hits.add("fingerprint~" + firstSeg(fp));
        }
        if ("genymotion".equals(manufacturer)) {
            hits.add("manufacturer=Genymotion");
        }
        // Board and brand use exact or prefix comparisons rather than containment.
        if (board.equals("goldfish") || board.equals("ranchu")) {
            hits.add("board=" + info.board);
        }
        if (brand.equals("generic") || brand.startsWith("generic_")) {
            hits.add("brand=" + info.brand);
        }
        // Either property equal to "1" adds the same single hit label.
        if ("1".equals(sysProp("ro.kernel.qemu")) || "1".equals(sysProp("ro.boot.qemu"))) {
            hits.add("ro.kernel.qemu=1");
        }
        if (lower(sysProp("ro.build.characteristics")).contains("emulator")) {
            hits.add("ro.build.characteristics=emulator");
        }
        // Passes the lowercased /proc/cpuinfo and /proc/version text, each empty when unreadable,
        // plus the raw ro.hardware value.
        String family = TrustEnvironmentChecks.emulatorFamily(hw, model, product, device, brand, board, fp,
            manufacturer, readFileLower("/proc/cpuinfo"), readFileLower("/proc/version"), sysProp("ro.hardware"));
        if (!family.isEmpty()) {
            hits.add("family:" + family);
        }
        if (hits.isEmpty()) {
            return new Finding(
                "physical_hardware", "Physical hardware", "真实硬件",
                "No emulator / virtual-device signatures detected",
                "未检测到模拟器 / 虚拟设备特征",
                Severity.LOW, true);
        }
        // Any hit fails at CRITICAL; evaluate uses this finding's passed flag as the emulator
        // flag, which selects the "Emulator" kind and is handed to partitionFingerprints.
        return new Finding(
            "physical_hardware", "Emulator / virtual device", "模拟器 / 虚拟设备",
            "Not genuine physical hardware — " + join(hits, ", "),
            "非真实物理硬件 —— " + join(hits, ", "),
            Severity.CRITICAL, false);
    }

    /**
     * Gathers root evidence from fixed file paths, the PATH variable, installed packages and the
     * SELinux mode; each source can add several hits.
     */
    private static Finding checkRootSignals(Context ctx) {
        List<String> hits = new ArrayList<>();
        // A path whose existence check throws is skipped on its own without stopping the loop.
        for (String p : SU_PATHS) {
            try {
                if (new File(p).exists()) hits.add("su:" + p);
            } catch (Exception ignored) {}
        }
        for (String p : MAGISK_PATHS) {
            try {
                if (new File(p).exists()) hits.add("magisk:" + p);
            } catch (Exception ignored) {}
        }
        String path = System.getenv("PATH");
        if (path != null) {
            // Each PATH entry is checked for an su file, and the first one found ends the scan.
            for (String dir : path.split(":")) {
                try {
                    if (new File(dir, "su").exists()) {
                        hits.add("su_in_path:" + dir + "/su");
                        break;
                    }
                } catch (Exception ignored) {}
            }
        }
        PackageManager pm = ctx.getPackageManager();
        for (String pkg : ROOT_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                hits.add("pkg:" + pkg);
            } catch (Exception ignored) {}
        }
        // getenforce returns an empty string on failure, which never equals Permissive.
        if ("Permissive".equalsIgnoreCase(getenforce())) {
            hits.add("selinux_permissive");
        }
        if (hits.isEmpty()) {
            return new Finding(
                "root", "Root status", "Root 状态",
                "No root / Magisk signals",
                "未发现 Root / Magisk 迹象",
                Severity.LOW, true);
        }
        // Root is scored LOW (3 points) however many hits were found.
        return new Finding(
            "root", "Rooted device", "已 Root 设备",
            "Root signals present (informational): " + join(capList(hits, 3), ", "),
            "存在 Root 迹象(仅供参考):" + join(capList(hits, 3), ", "),
            Severity.LOW, false);
    }

    /**
     * Checks that the GPU string fits the GPU lines expected for the identified SoC family.
     */
    private static Finding checkSocGpuVendorAlignment(DeviceInfo info) {
        SocIdentifier.SocInfo soc = info.soc;
        if (soc == null || !soc.identified) {
            return new Finding(
                "soc_gpu_align", "SoC/GPU alignment", "芯片/GPU 匹配",
                "SoC not confidently identified — skipped",
                "未能确切识别 SoC —— 已跳过",
                Severity.INFO, true);
        }
        String family = canonicalSocFamily(soc.manufacturer);
        String gpu = info.gpuInfo == null ? "" : info.gpuInfo.toLowerCase(Locale.US);
        if (gpu.isEmpty()) {
            return new Finding(
                "soc_gpu_align", "GPU vendor", "GPU 厂商",
                "GPU string not available", "无法获取 GPU 信息",
                Severity.INFO, true);
        }
        // Matching is by substring on the lowercased GPU string; e.g. in the second branch any
        // string containing "arm" passes.
        boolean aligned;
        if ("Qualcomm".equals(family)) {
            aligned = gpu.contains("adreno") || gpu.contains("qcom") || gpu.contains("qualcomm");
        } else if ("MediaTek".equals(family) || "Samsung".equals(family) || "Google".equals(family)
                || "HiSilicon".equals(family) || "UNISOC".equals(family)) {
            aligned = gpu.contains("mali") || gpu.contains("xclipse") || gpu.contains("immortalis")
                || gpu.contains("arm") || gpu.contains("powervr");
        } else if ("Xiaomi".equals(family)) {
            aligned = gpu.contains("mali") || gpu.contains("immortalis") || gpu.contains("arm");
        } else {
            // A null or unlisted family is an INFO skip, and the message names the raw
            // manufacturer.
            return new Finding(
                "soc_gpu_align", "SoC/GPU alignment", "芯片/GPU 匹配",
                "Vendor " + soc.manufacturer + " not in alignment table — skipped",
                "厂商 " + soc.manufacturer + " 不在匹配表中 —— 已跳过",
                Severity.INFO, true);
        }
        // A mismatch is MEDIUM, an 8-point deduction.
        if (!aligned) {
            return new Finding(
                "soc_gpu_align", "SoC/GPU mismatch", "芯片/GPU 不匹配",
                soc.manufacturer + " typically ships a different GPU family; got " + info.gpuInfo,
                soc.manufacturer + " 通常搭配不同的 GPU 系列;实际为 " + info.gpuInfo,
                Severity.MEDIUM, false);
        }
        return new Finding(
            "soc_gpu_align", "SoC/GPU alignment", "芯片/GPU 匹配",
            soc.manufacturer + " ↔ " + info.gpuInfo + " ✓",
            soc.manufacturer + " ↔ " + info.gpuInfo + " ✓",
            Severity.LOW, true);
    }

    /**
     * Turns the time since boot into whole days; a negative read means both sources failed.
     */
    private static Finding checkUptime() {
        long seconds = readUptimeSeconds();
        if (seconds < 0L) {
            return new Finding(
                "uptime", "Uptime", "运行时长",
                "Couldn't read uptime — skipped",
                "无法读取运行时长 —— 已跳过",
                Severity.INFO, true);
        }
        // e.g. 7,776,000 seconds divides to exactly 90 days, which already reaches the threshold.
        long days = seconds / 86400L;
        if (days >= UPTIME_SUSPICIOUS_DAYS) {
            return new Finding(
                "uptime", "Unusually long uptime", "运行时长异常",
                "No reboot in " + days
                    + " days — uncommon for a phone in daily use, more typical of an always-on server. Worth a closer look.",
                "已 " + days
                    + " 天未重启 —— 日常使用的手机少见,更像常开的服务器。值得留意。",
                Severity.LOW, false);
        }
        return new Finding(
            "uptime", "Uptime", "运行时长",
            "Up " + days + " day(s) — normal",
            "已运行 " + days + " 天 —— 正常",
            Severity.LOW, true);
    }

    /**
     * Looks for Linux-container evidence in cgroups, Build identity strings, selected properties
     * and marker files, reading Build fields directly rather than DeviceInfo.
     */
    private static Finding checkVirtualizationContainer(Context ctx) {
        List<String> hits = new ArrayList<>();
        String[] cgroupFiles = {"/proc/1/cgroup", "/proc/self/cgroup"};
        for (String file : cgroupFiles) {
            String content = readFileLower(file);
            for (String keyword : CONTAINER_CGROUP_KEYWORDS) {
                if (content.contains(keyword)) {
                    hits.add("cgroup:" + keyword);
                    break;
                }
            }
        }
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String identity = lower(Build.HARDWARE) + " " + lower(manufacturer) + " " + lower(model) + " "
            + lower(Build.PRODUCT) + " " + lower(Build.FINGERPRINT) + " " + lower(Build.DEVICE) + " "
            + lower(Build.BOARD) + " " + lower(Build.BRAND);
        // All identity fields are lowercased and joined with spaces, so one containment test per
        // token covers every field.
        if (identity.contains("redroid") || identity.contains("anbox") || identity.contains("waydroid")) {
            hits.add("identity:" + manufacturer + "/" + model);
        }
        String[] props = {
            "ro.boot.hardware", "ro.hardware", "ro.hardware.gralloc", "ro.product.system.name",
            "ro.boot.redroid"
        };
        // Stops at the first property whose value matches; sysProp is called a second time to show
        // the raw value.
        for (String p : props) {
            String v = lower(sysProp(p));
            if (v.contains("redroid") || v.contains("anbox") || v.contains("waydroid")) {
                hits.add("prop:" + p + "=" + sysProp(p));
                break;
            }
        }
        if (new File("/dev/.redroid").exists() || new File("/dev/redroid").exists()) {
            hits.add("dev:redroid");
        }
        // A non-empty return from TrustEnvironmentChecks.firstExisting names the guest marker that
        // was found.
        String guest = TrustEnvironmentChecks.firstExisting("/guestOSInfo", "/vmos.prop", "/espressoserver",
            "/system/priv-app/VPhoneQuickHelp", "/system/vphone_space");
        if (!guest.isEmpty()) {
            hits.add("guest:" + guest);
        }
        if (hits.isEmpty()) {
            return new Finding(
                "container", "Virtualization container", "虚拟化容器",
                "Not running inside a Linux container",
                "未运行在 Linux 容器中",
                Severity.LOW, true);
        }
        // Any hit fails at CRITICAL; evaluate maps this failure to the "Virtualized container"
        // kind when neither an emulator nor a cloud phone was found.
        return new Finding(
            "container", "Virtualized container", "虚拟化容器",
            "Running inside a container, not bare phone hardware: " + join(hits, ", "),
            "运行在容器中,而非真机硬件:" + join(hits, ", "),
            Severity.CRITICAL, false);
    }

    /**
     * Parses the kernel's possible-CPU list into a count, returning -1 for an empty, unreadable or
     * unparsable file.
     */
    private static int countPossibleCpus() {
        BufferedReader r = null;
        try {
            r = new BufferedReader(new FileReader("/sys/devices/system/cpu/possible"));
            String line = r.readLine();
            if (line == null || line.trim().isEmpty()) return -1;
            // Format is "0-N" or comma-separated ranges. We sum the
            // range widths.
            int total = 0;
            // e.g. "0-3,6-7" gives 4 + 2 = 6 and "0" gives 1; a non-numeric bound throws
            // NumberFormatException, and the method returns -1.
            for (String part : line.trim().split(",")) {
                String[] bounds = part.split("-");
                if (bounds.length == 2) {
                    int a = Integer.parseInt(bounds[0].trim());
                    int b = Integer.parseInt(bounds[1].trim());
                    total += (b - a) + 1;
                } else if (bounds.length == 1 && !bounds[0].trim().isEmpty()) {
                    total += 1;
                }
            }
            return total > 0 ? total : -1;
        } catch (Exception e) {
            return -1;
        } finally {
            if (r != null) try { r.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * Counts lines starting with "processor"; an unreadable file gives -1, while a readable file
     * with no such lines gives 0.
     */
    private static int countProcessorsInCpuinfo() {
        BufferedReader r = null;
        try {
            r = new BufferedReader(new FileReader("/proc/cpuinfo"));
            int count = 0;
            String line;
            while ((line = r.readLine()) != null) {
                if (line.startsWith("processor")) count++;
            }
            return count;
        } catch (Exception e) {
            return -1;
        } finally {
            if (r != null) try { r.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * Public so callers can show what each finding costs; INFO and any other value deduct nothing.
     * E.g. one CRITICAL and one MEDIUM finding cost 33 points together.
     */
    public static int deductionFor(Severity s) {
        switch (s) {
            case CRITICAL: return 25;
            case HIGH:     return 15;
            case MEDIUM:   return  8;
            case LOW:      return  3;
            default:       return  0;
        }
    }

    /**
     * The order of these calls fixes the order of findings in the Result, which is the order
     * callers display.
     */
    public static Result evaluate(Context ctx, DeviceInfo info) {
        List<Finding> findings = new ArrayList<>();
        findings.add(checkCoreCountConsistency(info));
        findings.add(checkApiToReleaseMapping());
        findings.add(check64BitConsistency(info));
        findings.add(checkBuildFingerprintSanity(info));
        findings.add(checkSocGpuVendorAlignment(info));
        findings.add(checkModelMatchesKnownSoc(ctx, info));
        findings.add(checkBasicSensorsPresent(ctx, info));
        findings.add(checkCameraHardwarePresent(ctx));
        findings.add(checkAbiMatchesArch(info));
        findings.add(TrustEnvironmentChecks.buildTags());
        findings.add(TrustEnvironmentChecks.systemProperties());
        findings.add(TrustEnvironmentChecks.verifiedBoot());

        // These four are kept in variables because their passed flags decide the device kind after
        // scoring.
        Finding physicalHardwareFinding = checkPhysicalHardware(info);
        Finding cloudPhoneFinding = checkCloudPhone(info);
        Finding containerFinding = checkVirtualizationContainer(ctx);
        Finding netIfaceFinding = checkNetworkInterfaces();
        // Computed before partitionFingerprints because that check takes the emulator flag as
        // input.
        boolean isEmulator = !physicalHardwareFinding.passed;

        findings.add(TrustEnvironmentChecks.partitionFingerprints(isEmulator));
        findings.add(physicalHardwareFinding);
        findings.add(cloudPhoneFinding);
        findings.add(containerFinding);
        findings.add(netIfaceFinding);
        findings.add(checkRootSignals(ctx));
        findings.add(TrustEnvironmentChecks.systemMounts());
        findings.add(checkHookFramework());
        findings.add(TrustEnvironmentChecks.hookArtifacts());
        findings.add(checkDebuggerAttached());
        findings.add(TrustEnvironmentChecks.debugArtifacts());
        findings.add(checkAppCloning(ctx));
        findings.add(checkCustomRom(info));
        findings.add(checkAdbEnabled(ctx));
        findings.add(checkAppSignature(ctx));
        findings.add(checkUptime());
        findings.add(TrustEnvironmentChecks.vpn(ctx));

        // Track which Java categories tripped so the native layer can
        // be checked for "I found X but Java missed it = bypass".
        Set<String> javaFlagged = new HashSet<>();
        // The set is built before the native finding is added, so the native check compares only
        // against Java findings.
        for (Finding f : findings) {
            if (!f.passed && f.severity != Severity.INFO) {
                javaFlagged.add(f.key);
            }
        }
        // The native finding is added last and is scored in the loop below like any other.
        findings.add(checkNativeIntegrity(javaFlagged));

        // e.g. one CRITICAL, one MEDIUM and two LOW failures give 100 - 25 - 8 - 3 - 3 = 61, "Some
        // anomalies"; eight CRITICAL failures reach -100 and are floored to 0.
        int score = 100;
        for (Finding f : findings) {
            if (!f.passed && f.severity != Severity.INFO) score -= deductionFor(f.severity);
        }
        if (score < 0) score = 0;
        // Device kind, by precedence: emulator, cloud phone, container,
        // then wired ethernet (reported as a cloud phone).
        String reportedDeviceKind = null;
        if (isEmulator) {
            reportedDeviceKind = "Emulator";
        } else if (!cloudPhoneFinding.passed) {
            reportedDeviceKind = "Cloud phone";
        } else if (!containerFinding.passed) {
            reportedDeviceKind = "Virtualized container";
        } else if (!netIfaceFinding.passed) {
            // A failed wired-ethernet check alone is reported with the cloud phone kind, not as a
            // container.
            reportedDeviceKind = "Cloud phone";
        }
        // Any non-genuine kind caps the score.
        boolean notGenuine = reportedDeviceKind != null;
        // e.g. an emulator scoring 40 is capped to 10, while one already at 0 keeps 0.
        boolean capped = notGenuine && score > NON_GENUINE_CAP;
        int finalScore = capped ? NON_GENUINE_CAP : score;
        // The findings are wrapped unmodifiable, so callers cannot alter the list the score was
        // computed from.
        return new Result(finalScore, Collections.unmodifiableList(findings),
            notGenuine, reportedDeviceKind);
    }

    /**
     * Returns the text before the first slash, or the whole string when it has none.
     */
    private static String firstSeg(String s) {
        int i = s.indexOf('/');
        return i >= 0 ? s.substring(0, i) : s;
    }

    /**
     * Runs the getenforce command and returns its first output line trimmed; any failure to start
     * or read yields an empty string, and the process is destroyed in finally so it does not
     * outlive the call.
     */
    private static String getenforce() {
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("getenforce");
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = r.readLine();
            r.close();
            return line == null ? "" : line.trim();
        } catch (Throwable t) {
            return "";
        } finally {
            if (p != null) p.destroy();
        }
    }

    /**
     * An empty list gives an empty string, and no trailing separator is added.
     */
    public static String join(List<String> list, String sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) sb.append(sep);
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    /**
     * Extract a system property via reflection on
     * {@code android.os.SystemProperties.get(String)}.
     */
    public static String sysProp(String key) {
        // Reflection reaches the hidden platform class; any failure, including a missing class or
        // method, returns an empty string, so callers cannot tell an unset property from a failed
        // lookup.
        try {
            Class<?> sp = Class.forName("android.os.SystemProperties");
            java.lang.reflect.Method get = sp.getMethod("get", String.class);
            Object v = get.invoke(null, key);
            return v == null ? "" : v.toString();
        } catch (Throwable t) {
            return "";
        }
    }

    // ---- Helpers --------------------------------------------------

    private static int parseMajor(String release) {
        // e.g. "8.1.0" gives 8 and "13" gives 13, while an empty, null or non-numeric head such as
        // a letter codename gives -1.
        if (release == null || release.isEmpty()) return -1;
        int dot = release.indexOf('.');
        String head = dot >= 0 ? release.substring(0, dot) : release;
        try {
            return Integer.parseInt(head);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Null maps to an empty string, so containment tests on absent fields are simply false.
     */
    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.US);
    }

    /**
     * Two chip codenames denote the same SKU if they're equal once noise is
     * stripped, or they share a common prefix or contain one another.
     *
     * <p>Runtime names may carry variant suffixes that the reference entry
     * collapses to a shorter prefix, so truncation/suffix is accepted. A
     * genuinely different chip still fails.</p>
     */
    private static boolean codenamesMatch(String actual, String reference) {
        // Only the reference is normalized here; actual comes from normalizeCodename, already
        // lowercase and alphanumeric.
        String r = reference.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
        if (r.isEmpty()) return false;
        if (actual.equals(r)) return true;
        // Require ≥5 chars before treating containment/prefix as a match — short
        // codenames are common substrings of distinct chips, so a tiny shared
        // prefix is not evidence of the same SKU.
        int MIN = 5;
        // e.g. actual "abcd12x" against reference "ABCD-12" normalizes to "abcd12" (six
        // characters) and passes by prefix; "ab1" against "ab12" fails because both sides are
        // under five characters.
        if (Math.min(actual.length(), r.length()) >= MIN
                && (actual.startsWith(r) || r.startsWith(actual))) return true;
        if (r.length() >= MIN && actual.contains(r)) return true;
        if (actual.length() >= MIN && r.contains(actual)) return true;
        return false;
    }

    /** Reduce a runtime codename to a comparable SKU string (e.g. "KONA,qcom" →
     *  "konaqcom"). Returns {@code null} when nothing comparable remains. Drops any
     *  non-alphanumeric separators the chip-info source may include. */
    private static String normalizeCodename(String codename) {
        // Null, "unknown", a bare vendor token or fewer than three characters return null, which
        // turns off the codename check in checkModelMatchesKnownSoc.
        if (codename == null) return null;
        // Stripping everything but letters and digits means separators and commas never affect the
        // comparison.
        String n = codename.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
        if (n.isEmpty() || n.equals("unknown") || n.equals("qcom") || n.length() < 3) return null;
        return n;
    }

    /**
     * Compact description suitable for system prompt injection: the score
     * line, then a non-genuine notice or the failed checks, then any
     * unscored advisory observations.
     */
    public static String promptContext(Result r) {
        // Produces one paragraph: score and verdict, then either the non-genuine notice or the
        // titles of failed scored checks, then one sentence per advisory. E.g. it starts "Hardware
        // integrity: trust score 61/100 (Some anomalies).".
        StringBuilder sb = new StringBuilder();
        sb.append("Hardware integrity: trust score ")
          .append(r.score).append("/100 (").append(r.verdict()).append(").");
        if (r.notGenuine) {
            sb.append(" This is NOT genuine physical hardware (")
              .append(r.deviceKind == null ? "virtual device" : r.deviceKind)
              .append(") — state this plainly and treat the performance, battery and thermal numbers as non-representative.");
        } else {
            // failed() excludes INFO findings, so advisories never appear in the anomalies list.
            List<Finding> fails = r.failed();
            if (!fails.isEmpty()) {
                sb.append(" Anomalies detected: ");
                for (int i = 0; i < fails.size(); i++) {
                    if (i > 0) sb.append("; ");
                    sb.append(fails.get(i).title);
                }
                sb.append(". If these indicate a counterfeit or misreported device, note it briefly for the user.");
            }
        }
        // Carry the advisory observations (real signals deliberately kept
        // OUT of the score) into the AI prompt so the model can mention them.
        for (Finding f : r.findings) {
            // Advisories are listed even for non-genuine devices, labelled with their English
            // category title.
            if (f.isAdvisory()) {
                sb.append(" Unscored observation (").append(f.category().title(false))
                  .append("): ").append(f.title).append(" — ").append(f.detail).append('.');
            }
        }
        return sb.toString();
    }

    // ---- Probe helpers --------------------------------------------

    private static String readFileLower(String path) {
        // Reads the whole file line by line and lowercases it; an unreadable file gives an empty
        // string, and a read error partway returns what was read so far.
        StringBuilder sb = new StringBuilder();
        BufferedReader r = null;
        try {
            r = new BufferedReader(new FileReader(path));
            String ln;
            while ((ln = r.readLine()) != null) {
                sb.append(ln).append('\n');
            }
        } catch (Exception ignored) {
        } finally {
            if (r != null) try { r.close(); } catch (Exception ignored) {}
        }
        return sb.toString().toLowerCase(Locale.US);
    }

    private static int readTracerPid() {
        BufferedReader r = null;
        try {
            r = new BufferedReader(new FileReader("/proc/self/status"));
            String ln;
            while ((ln = r.readLine()) != null) {
                // "TracerPid:" is ten characters, so substring(10) leaves the number; a
                // non-numeric value throws, and the method returns -1.
                if (ln.startsWith("TracerPid:")) {
                    return Integer.parseInt(ln.substring(10).trim());
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (r != null) try { r.close(); } catch (Exception ignored) {}
        }
        return -1;
    }

    private static long readUptimeSeconds() {
        // SystemClock.elapsedRealtime() is the canonical app-level way
        // — no permission, no /proc dependency.
        try {
            // Milliseconds since boot, deep sleep included; only a positive value is used.
            long ms = SystemClock.elapsedRealtime();
            if (ms > 0) return ms / 1000L;
        } catch (Throwable ignored) {}
        // Fallback: /proc/uptime first column (seconds, fractional).
        BufferedReader r = null;
        try {
            r = new BufferedReader(new FileReader("/proc/uptime"));
            String ln = r.readLine();
            if (ln == null) return -1;
            // The first whitespace-separated column is fractional seconds, truncated by the cast.
            String[] parts = ln.trim().split("\\s+");
            return (long) Double.parseDouble(parts[0]);
        } catch (Exception ignored) {
            return -1;
        } finally {
            if (r != null) try { r.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * text must be non-null; every caller passes a value from lower, which never returns null.
     */
    private static boolean containsAny(String text, String... needles) {
        for (String n : needles) {
            if (text.contains(n)) return true;
        }
        return false;
    }

    /**
     * Same contract as containsAny but tests prefixes; text must be non-null.
     */
    private static boolean startsWithAny(String text, String... needles) {
        for (String n : needles) {
            if (text.startsWith(n)) return true;
        }
        return false;
    }

    // ---- Data types -----------------------------------------------

    public static final class Finding {
        /**
         * Stable identifier used by evaluate to build the flagged set, by checkNativeIntegrity
         * through NATIVE_CAT_TO_JAVA, and by category().
         */
        public final String key;
        public final String title;
        public final String detail;
        public final String titleZh;
        public final String detailZh;
        public final Severity severity;
        /**
         * Together with severity it decides scoring: only passed false with a non-INFO severity
         * deducts.
         */
        public final boolean passed;

        /**
         * The parameter order is key, title, titleZh, detail, detailZh, which differs from the
         * field order; every call site in this class passes the Chinese title third.
         */
        public Finding(String key, String title, String titleZh, String detail,
                       String detailZh, Severity severity, boolean passed) {
            this.key = key;
            this.title = title;
            this.detail = detail;
            this.titleZh = titleZh;
            this.detailZh = detailZh;
            this.severity = severity;
            this.passed = passed;
        }

        /** Convenience: same title and detail for both languages. */
        public Finding(String key, String title, String detail,
                       Severity severity, boolean passed) {
            this(key, title, title, detail, detail, severity, passed);
        }

        public String title(boolean zh) {
            return zh ? titleZh : title;
        }

        public String detail(boolean zh) {
            return zh ? detailZh : detail;
        }

        /**
         * Advisories are informational notes that are shown but never
         * scored: a failed finding with {@link Severity#INFO}.
         */
        public boolean isAdvisory() {
            return severity == Severity.INFO && !passed;
        }

        /**
         * Which domain this finding belongs to, derived from its stable
         * {@code key}. Defaults to {@link Category#HARDWARE}.
         */
        public Category category() {
            // Keys not listed here, such as cpu_core_count, abi_64bit or model_soc_ref, fall to
            // HARDWARE; a new key needs a case here to be grouped anywhere else.
            switch (key) {
                case "root":
                case "system_mounts":
                    return Category.ROOT;
                case "custom_rom":
                case "build_tags":
                case "fingerprint":
                case "system_properties":
                case "verified_boot":
                case "partition_fingerprints":
                case "api_release_map":
                    return Category.SYSTEM;
                case "adb":
                case "debugger":
                case "debug_artifacts":
                    return Category.DEBUG;
                case "hook":
                case "hook_artifacts":
                    return Category.HOOK;
                case "cloning":
                case "container":
                case "cloud_phone":
                case "physical_hardware":
                    return Category.VIRTUALIZATION;
                case "signature":
                case "native_integrity":
                    return Category.INTEGRITY;
                case "vpn":
                case "uptime":
                case "net_iface":
                    return Category.ENVIRONMENT;
                default:
                    return Category.HARDWARE;
            }
        }
    }

    /** The domains a finding is grouped under; {@link #title(boolean)}
     *  returns the English or Chinese label. */
    public enum Category {
        /**
         * Each constant carries the English and Chinese labels returned by title.
         */
        HARDWARE("Hardware consistency", "硬件一致性"),
        SYSTEM("System properties and firmware", "系统属性与固件"),
        ROOT("Root and system modifications", "Root 与系统修改"),
        HOOK("Hooking and code injection", "Hook 与代码注入"),
        DEBUG("Debugging", "调试状态"),
        VIRTUALIZATION("Virtualization and cloning",
            "模拟器、云手机、虚拟容器与多开"),
        INTEGRITY("App and runtime integrity",
            "应用与运行时完整性"),
        ENVIRONMENT("Network and device environment",
            "网络与设备环境");

        private final String en;
        private final String zh;

        Category(String en, String zh) {
            this.en = en;
            this.zh = zh;
        }

        public String title(boolean zhLocale) {
            return zhLocale ? zh : en;
        }
    }

    public enum Severity {
        /**
         * Declared from most to least severe; deductionFor maps them to 25, 15, 8, 3 and 0 points.
         */
        CRITICAL, HIGH, MEDIUM, LOW, INFO
    }

    public static final class Result {
        /**
         * Already floored at 0 by evaluate, and capped there for non-genuine devices.
         */
        public final int score;
        public final List<Finding> findings;
        /** True when the device is NOT a genuine physical phone (an emulator,
         *  a cloud phone, or a virtualized container). */
        public final boolean notGenuine;
        /** Which kind of non-genuine device, when notGenuine is true:
         *  "Emulator", "Cloud phone" or "Virtualized container".
         *  null when notGenuine is false. */
        public final String deviceKind;

        public Result(int score, List<Finding> findings,
                      boolean notGenuine, String deviceKind) {
            this.score = score;
            this.findings = findings;
            this.notGenuine = notGenuine;
            this.deviceKind = deviceKind;
        }

        /**
         * Scored failures only: passed false and not INFO.
         */
        public List<Finding> failed() {
            List<Finding> out = new ArrayList<>();
            for (Finding f : findings) {
                if (!f.passed && f.severity != Severity.INFO) out.add(f);
            }
            return out;
        }

        /**
         * Leaves out INFO passes such as skipped checks, so it lists only checks that ran and
         * passed at a scored severity.
         */
        public List<Finding> passed() {
            List<Finding> out = new ArrayList<>();
            for (Finding f : findings) {
                if (f.passed && f.severity != Severity.INFO) out.add(f);
            }
            return out;
        }

        /**
         * notGenuine overrides the score bands; otherwise the bands are inclusive at 90, 70 and
         * 50, so 70 is "Mostly consistent" and 69 is "Some anomalies".
         */
        public String verdict() {
            if (notGenuine) {
                return deviceKind != null
                    ? "Not a genuine device (" + deviceKind + ")"
                    : "Not a genuine device";
            }
            if (score >= 90) return "Likely genuine";
            if (score >= 70) return "Mostly consistent";
            if (score >= 50) return "Some anomalies";
            return "Significant anomalies";
        }

        /** Bilingual verdict; the English form is {@link #verdict()}. */
        public String verdict(boolean zh) {
            // Uses the same bands as verdict(); an empty localized kind drops the parentheses.
            if (!zh) return verdict();
            if (notGenuine) {
                String k = localizedDeviceKind(deviceKind);
                return k.isEmpty() ? "非正品设备" : "非正品设备 (" + k + ")";
            }
            if (score >= 90) return "疑似正品";
            if (score >= 70) return "基本一致";
            if (score >= 50) return "存在一些异常";
            return "存在明显异常";
        }

        private static String localizedDeviceKind(String kind) {
            // Null gives an empty string, and unknown kinds are returned untranslated.
            if (kind == null) return "";
            switch (kind) {
                case "Cloud phone":            return "云手机";
                case "Virtualized container":  return "虚拟容器";
                case "Emulator":               return "模拟器";
                default:                       return kind;
            }
        }
    }
}
