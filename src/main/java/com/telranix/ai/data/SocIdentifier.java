/*
 * Works out which system-on-chip the device runs and how its CPU cores are split into types,
 * giving a display name, vendor, codename and core summary. identify tries the codename and vendor
 * signals in a fixed order and keeps the first meaningful one, recording each signal it used. It
 * then counts core types from per-CPU MIDR registers, falling back to /proc/cpuinfo, and turns the
 * counts into a ranked text summary. Names come from three fixed lookup tables, which are filled
 * once when the class loads. Every file read and reflective call turns failure into null, -1,
 * false or an empty map, so detection degrades instead of throwing.
 */
package com.telranix.ai.data;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Identifies the SoC on-device from layered signals (most to least authoritative):
 * Build.SOC_MODEL (API 31+) → ro.soc.model → /proc/cpuinfo Hardware →
 * Build.HARDWARE, plus the live ARM core topology (/sys/.../midr_el1).
 */
public final class SocIdentifier {

    /**
     * Immutable result of identify, where every String field is filled with a non-null value or
     * placeholder text.
     */
    public static class SocInfo {
        public final String marketingName;
        public final String manufacturer;
        public final String codename;
        public final String coreBreakdown;
        /**
         * Names of the signals that contributed, in the order they were accepted; identify wraps
         * it as unmodifiable.
         */
        public final List<String> sources;
        public final boolean identified; // true when the marketing name resolved, or a manufacturer and a meaningful codename were found

        public SocInfo(String marketingName, String manufacturer, String codename,
                       String coreBreakdown, List<String> sources, boolean identified) {
            this.marketingName = marketingName;
            this.manufacturer = manufacturer;
            this.codename = codename;
            this.coreBreakdown = coreBreakdown;
            this.sources = sources;
            this.identified = identified;
        }
    }

    /** Resolves the SoC facts plus the signals they came from. */
    public static SocInfo identify(Context ctx) {
        // Appended to as each signal is accepted, so the first entries show which sources supplied
        // the codename and vendor.
        List<String> sources = new ArrayList<>();
        String codename = null;
        String manufacturer = null;

        // Build.SOC_MODEL and Build.SOC_MANUFACTURER only exist from API 31; on older devices both
        // stay null and later fallbacks decide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            codename = safeBuildSocModel();
            if (isMeaningful(codename)) sources.add("Build.SOC_MODEL");
            else {
                // A non-meaningful SOC_MODEL is replaced by the property, and a non-meaningful
                // property becomes null, so from here codename is either null or meaningful.
                codename = sysProp("ro.soc.model");
                if (isMeaningful(codename)) sources.add("ro.soc.model"); else codename = null;
            }
            // Same two-step fallback as the codename, handled on its own so the vendor can come
            // from a different signal.
            manufacturer = safeBuildSocManufacturer();
            if (isMeaningful(manufacturer)) sources.add("Build.SOC_MANUFACTURER");
            else {
                manufacturer = sysProp("ro.soc.manufacturer");
                if (isMeaningful(manufacturer)) sources.add("ro.soc.manufacturer");
                else manufacturer = null;
            }
        }

        // The file is read even when a codename is already known, but its value is only used when
        // none is.
        String hw = readCpuInfoField("Hardware");
        if (!isMeaningful(codename) && isMeaningful(hw)) {
            sources.add("/proc/cpuinfo:Hardware"); codename = hw;
        }
        if (!isMeaningful(codename) && isMeaningful(Build.HARDWARE)) {
            sources.add("Build.HARDWARE"); codename = Build.HARDWARE;
        }

        // The map is empty only when neither MIDR nor cpuinfo gave any core; then
        // formatCoreBreakdown yields "—" and no source is added.
        Map<String, Integer> armMap = readArmCoreCounts();
        String breakdown = formatCoreBreakdown(armMap);
        if (!armMap.isEmpty()) sources.add("/sys/.../midr_el1");

        String marketing = lookupMarketingName(codename);
        // A reported manufacturer wins over one guessed from the codename prefix.
        String vendor = (manufacturer != null) ? manufacturer : inferManufacturer(codename);
        // Example: codename "sm8650" has a table hit, so it is identified; codename "foo1" with no
        // reported vendor gives null from inferManufacturer and no table hit, so it is not.
        boolean identified = (marketing != null) || (vendor != null && isMeaningful(codename));
        String displayName = marketing != null ? marketing
                : (isMeaningful(codename) ? codename : "Unknown");

        // Placeholders replace nulls so callers can show every field directly.
        return new SocInfo(
                displayName,
                vendor != null ? vendor : "Unknown",
                codename != null ? codename : "—",
                breakdown,
                Collections.unmodifiableList(sources),
                identified);
    }

    // Qualcomm / MediaTek / Samsung / Google / HiSilicon / UNISOC / Xiaomi(XRing).
    // Returns null when unknown so the caller can say "Unknown" rather than guess.
    private static String inferManufacturer(String codename) {
        // Checks run in order and the first match wins, so a codename fitting several patterns
        // gets the earliest vendor; e.g. "mt6989" skips the Qualcomm test and returns "MediaTek".
        if (codename == null) return null;
        String c = codename.toLowerCase(Locale.US);
        if (c.startsWith("sm") || c.startsWith("msm") || c.startsWith("sdm") || c.startsWith("qcom")
                || c.contains("snapdragon") || c.contains("qualcomm") || c.startsWith("apq") || c.startsWith("sa")) {
            return "Qualcomm";
        }
        if (c.startsWith("mt") || c.contains("mediatek") || c.contains("dimensity") || c.contains("helio")) {
            return "MediaTek";
        }
        if (c.startsWith("s5e") || c.contains("exynos") || c.contains("samsung")) {
            return "Samsung";
        }
        if (c.startsWith("gs") || c.startsWith("zuma") || c.contains("tensor") || c.contains("google")) {
            return "Google";
        }
        if (c.startsWith("kirin") || c.contains("hisilicon") || c.contains("huawei")) {
            return "HiSilicon";
        }
        if (c.startsWith("t6") || c.startsWith("t7") || c.startsWith("t8") || c.contains("unisoc") || c.contains("spreadtrum")) {
            return "UNISOC";
        }
        if (c.startsWith("o1") || c.contains("xring")) {
            return "Xiaomi";
        }
        return null; // unknown codename -> don't guess
    }

    /**
     * Treats null, empty and any case of "unknown" as no information, since some signals report
     * that word instead of being absent.
     */
    private static boolean isMeaningful(String v) {
        return v != null && !v.isEmpty() && !"unknown".equalsIgnoreCase(v);
    }

    /**
     * Counts CPUs listed in the kernel's present set, which includes offline ones, then the
     * possible set, and only then the JVM's count of available processors.
     */
    public static int physicalCoreCount() {
        int[] r = readCpuRange("/sys/devices/system/cpu/present");
        if (r != null && r.length > 0) return r.length;
        int[] p = readCpuRange("/sys/devices/system/cpu/possible");
        if (p != null && p.length > 0) return p.length;
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Builds keys of the form "implementer|part" per present CPU, then turns each key into a
     * readable core name and sums counts that share a name.
     */
    private static Map<String, Integer> readArmCoreCounts() {
        Map<String, Integer> countMap = new LinkedHashMap<>();
        int readable = 0;

        int[] present = readCpuRange("/sys/devices/system/cpu/present");
        if (present != null) {
            for (int cpu : present) {
                long midr = readMidr(cpu);
                if (midr > 0) {
                    // Bits 31-24 of MIDR_EL1 hold the implementer and bits 15-4 the part number;
                    // e.g. 0x411fd050 gives "0x41" and "0xd05", key "0x41|0xd05".
                    String implementer = String.format(Locale.US, "0x%x", (midr >> 24) & 0xFF);
                    String part = String.format(Locale.US, "0x%x", (midr >> 4) & 0xFFF);
                    bump(countMap, implementer + "|" + part);
                    readable++;
                } else {
                    // A CPU whose register can't be read is counted as offline when its online
                    // file says 0, otherwise as unknown; the empty implementer keeps the key
                    // splittable.
                    boolean offline = isCpuOffline(cpu);
                    bump(countMap, offline ? "|offline" : "|unknown");
                }
            }
        }

        // No MIDR could be read at all: fall back to /proc/cpuinfo.
        if (readable == 0) {
            // If only offline or unknown buckets were collected they carry no core types, so they
            // are dropped and cpuinfo is tried instead.
            countMap.clear();
        }

        Map<String, Integer> raw = countMap.isEmpty() ? readComboFromCpuinfo() : countMap;

        Map<String, Integer> named = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> e : raw.entrySet()) {
            // Limit 2 keeps any further bars in the part; "|offline" splits to "" and "offline",
            // which resolveCoreLabel maps to its bucket name.
            String[] parts = e.getKey().split("\\|", 2);
            String impl = parts[0];
            String part = parts.length > 1 ? parts[1] : impl;
            String label = resolveCoreLabel(impl, part);
            Integer prev = named.get(label);
            // Different keys can resolve to one label, e.g. two implementers using the same part
            // number, so counts are added rather than overwritten.
            named.put(label, prev == null ? e.getValue() : prev + e.getValue());
        }
        return named;
    }


    /**
     * Any read failure answers false, which puts the CPU in the unknown bucket.
     */
    private static boolean isCpuOffline(int cpu) {
        java.io.BufferedReader r = null;
        try {
            r = new java.io.BufferedReader(new java.io.FileReader(
                    "/sys/devices/system/cpu/cpu" + cpu + "/online"));
            String line = r.readLine();
            return line != null && "0".equals(line.trim());
        } catch (Exception e) {
            return false;
        } finally {
            try { if (r != null) r.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * /proc/cpuinfo lists one block per processor separated by blank lines; each block holding a
     * CPU part adds one count under its lowercased "implementer|part".
     */
    private static Map<String, Integer> readComboFromCpuinfo() {
        Map<String, Integer> combo = new LinkedHashMap<>();
        java.io.BufferedReader r = null;
        try {
            r = new java.io.BufferedReader(new java.io.FileReader("/proc/cpuinfo"));
            String line;
            String impl = null;
            String part = null;
            while ((line = r.readLine()) != null) {
                // A blank line closes the current block, and impl and part are reset so values
                // never carry into the next processor.
                if (line.trim().isEmpty()) {
                    if (part != null) {
                        bump(combo, (impl == null ? "" : impl) + "|" + part);
                        impl = null;
                        part = null;
                    }
                    continue;
                }
                int idx = line.indexOf(':');
                // Lines with no colon, or one at position 0, have no key and are skipped.
                if (idx <= 0) continue;
                String k = line.substring(0, idx).trim();
                String v = line.substring(idx + 1).trim();
                String vl = v.toLowerCase(Locale.US);
                if (k.equalsIgnoreCase("CPU part")) part = vl;
                else if (k.equalsIgnoreCase("CPU implementer")) impl = vl;
            }
            // The last block may not end with a blank line, so it is counted here.
            if (part != null) bump(combo, (impl == null ? "" : impl) + "|" + part);
        } catch (Exception ignored) {
        } finally {
            try { if (r != null) r.close(); } catch (Exception ignored) {}
        }
        return combo;
    }

    /**
     * Lookup order is the implementer-and-part table, then the part-only table, then a generic
     * name for implementer 0x51, and finally "part " plus the raw part text.
     */
    private static String resolveCoreLabel(String implHex, String partHex) {
        // Buckets for cores whose MIDR could not be read:
        if ("offline".equals(partHex)) return "Offline core";
        if ("unknown".equals(partHex)) return "Unknown core";
        String key = implHex + ":" + partHex;
        String custom = CUSTOM_CORE_NAMES.get(key);
        if (custom != null) return custom;
        // The part-only table ignores the implementer, so the same part number always gives the
        // same name.
        String armName = ARM_PART_NAMES.get(partHex);
        if (armName != null) return armName;
        if ("0x51".equals(implHex)) return "Qualcomm Oryon";
        return "part " + partHex;
    }

    private static void bump(Map<String, Integer> m, String key) {
        Integer c = m.get(key);
        m.put(key, c == null ? 1 : c + 1);
    }

    /**
     * Returns -1 for a missing, empty or non-hex file; the caller also treats 0 as unreadable.
     */
    private static long readMidr(int cpu) {
        java.io.BufferedReader r = null;
        try {
            r = new java.io.BufferedReader(new java.io.FileReader(
                    "/sys/devices/system/cpu/cpu" + cpu + "/regs/identification/midr_el1"));
            String line = r.readLine();
            if (line == null) return -1;
            String h = line.trim();
            // The value may appear with or without a 0x prefix; Long.parseLong doesn't accept the
            // prefix.
            if (h.startsWith("0x") || h.startsWith("0X")) h = h.substring(2);
            if (h.isEmpty()) return -1;
            return Long.parseLong(h, 16);
        } catch (Exception e) {
            return -1;
        } finally {
            try { if (r != null) r.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * Rank 0 is prime cores, 1 mid cores, 2 efficiency cores and 3 anything else; matching uses
     * substrings, so "Cortex-X925" matches "X9" and "Kryo Gold (385)" matches "Gold".
     */
    private static int coreRank(String label) {
        if (label.contains("Oryon")) return 0;
        if (label.contains("X9") || label.contains("X4") || label.contains("X3")
                || label.contains("X2") || label.contains("X1")) return 0;
        if (label.contains("A725") || label.contains("A720") || label.contains("A715")
                || label.contains("A710") || label.contains("A78") || label.contains("A77")
                || label.contains("A76") || label.contains("Gold")) return 1;
        if (label.contains("A520") || label.contains("A510") || label.contains("A55")
                || label.contains("A53") || label.contains("Silver")) return 2;
        return 3;
    }

    private static int compareByCoreRank(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
        return Integer.compare(coreRank(a.getKey()), coreRank(b.getKey()));
    }

    /**
     * Example: {Cortex-A520=2, Cortex-X4=1, Cortex-A720=5} becomes "Cortex-X4 × 1 + Cortex-A720 ×
     * 5 + Cortex-A520 × 2".
     */
    private static String formatCoreBreakdown(Map<String, Integer> counts) {
        if (counts.isEmpty()) return "—";
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
        // List.sort is stable, so labels of equal rank keep the map's insertion order.
        entries.sort(SocIdentifier::compareByCoreRank);
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, Integer> e : entries) {
            if (!first) sb.append(" + ");
            sb.append(e.getKey()).append(" × ").append(e.getValue());
            first = false;
        }
        return sb.toString();
    }

    /**
     * Any Throwable, including a linkage error, becomes null so identify moves on to the system
     * property.
     */
    @TargetApi(Build.VERSION_CODES.S)
    private static String safeBuildSocManufacturer() {
        try {
            return Build.SOC_MANUFACTURER;
        } catch (Throwable t) {
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.S)
    private static String safeBuildSocModel() {
        try {
            return Build.SOC_MODEL;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * android.os.SystemProperties is not public API, so it is reached by reflection; any failure
     * gives null, which isMeaningful rejects.
     */
    private static String sysProp(String name) {
        try {
            Class<?> sp = Class.forName("android.os.SystemProperties");
            return (String) sp.getMethod("get", String.class).invoke(null, name);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns the first non-empty value whose key matches case-insensitively, or null if there is
     * none or the file can't be read.
     */
    private static String readCpuInfoField(String field) {
        java.io.BufferedReader r = null;
        try {
            r = new java.io.BufferedReader(new java.io.FileReader("/proc/cpuinfo"));
            String line;
            while ((line = r.readLine()) != null) {
                int idx = line.indexOf(':');
                if (idx > 0 && line.substring(0, idx).trim().equalsIgnoreCase(field)) {
                    String v = line.substring(idx + 1).trim();
                    if (!v.isEmpty()) return v;
                }
            }
        } catch (Exception ignored) {
        } finally {
            try { if (r != null) r.close(); } catch (Exception ignored) {}
        }
        return null;
    }

    /**
     * Normalises before looking up; e.g. "qcom-sm8650" becomes "QCOM-SM8650", then "SM8650", which
     * gives "Snapdragon 8 Gen 3", and "Zuma Pro" becomes "ZUMAPRO".
     */
    private static String lookupMarketingName(String codename) {
        if (codename == null) return null;
        String key = codename.trim().toUpperCase(Locale.US).replace(" ", "");
        if (key.startsWith("QCOM-") || key.startsWith("QCOM_")) key = key.substring(5);
        if (key.startsWith("MTK-") || key.startsWith("MTK_")) key = key.substring(4);
        String hit = CHIPS.get(key);
        if (hit != null) return hit;
        // Second try without separators, so "s5e-9945" becomes "S5E9945".
        return CHIPS.get(key.replace("-", "").replace("_", ""));
    }

    /**
     * Expands a kernel CPU list such as "0-3,6" into [0, 1, 2, 3, 6]; returns null for an empty
     * list, an unreadable file or a token that isn't a number.
     */
    private static int[] readCpuRange(String path) {
        java.io.BufferedReader r = null;
        try {
            r = new java.io.BufferedReader(new java.io.FileReader(path));
            String line = r.readLine();
            if (line == null || line.trim().isEmpty()) return null;
            List<Integer> out = new ArrayList<>();
            for (String tok : line.trim().split(",")) {
                String[] rng = tok.split("-");
                if (rng.length == 2) {
                    int a = Integer.parseInt(rng[0].trim());
                    int b = Integer.parseInt(rng[1].trim());
                    for (int i = a; i <= b; i++) out.add(i);
                } else if (rng.length == 1 && !rng[0].trim().isEmpty()) {
                    out.add(Integer.parseInt(rng[0].trim()));
                }
            }
            if (out.isEmpty()) return null;
            int[] a = new int[out.size()];
            for (int i = 0; i < a.length; i++) a[i] = out.get(i);
            return a;
        } catch (Exception e) {
            return null;
        } finally {
            try { if (r != null) r.close(); } catch (Exception ignored) {}
        }
    }

    // ARM MIDR part number -> core name.
    private static final java.util.Map<String, String> ARM_PART_NAMES;
    static {
        // Keys are compared as exact strings against part text built with "0x%x" or read from
        // cpuinfo, so case and digit count must agree.
        java.util.HashMap<String, String> m = new java.util.HashMap<>();
        m.put("0xd03", "Cortex-A53");
        m.put("0xd05", "Cortex-A55");
        m.put("0xd07", "Cortex-A57");
        m.put("0xd08", "Cortex-A72");
        m.put("0xd09", "Cortex-A73");
        m.put("0xd0a", "Cortex-A75");
        m.put("0xd0b", "Cortex-A76");
        m.put("0xd0c", "Neoverse-N1");
        m.put("0xd0d", "Cortex-A77");
        m.put("0xd0e", "Cortex-A76AE");
        m.put("0xd40", "Neoverse-V1");
        m.put("0xd41", "Cortex-A78");
        m.put("0xd42", "Cortex-A78AE");
        m.put("0xd44", "Cortex-X1");
        m.put("0xd46", "Cortex-A510");
        m.put("0xd47", "Cortex-A710");
        m.put("0xd48", "Cortex-X2");
        m.put("0xd49", "Neoverse-N2");
        m.put("0xd4a", "Neoverse-E1");
        m.put("0xd4b", "Cortex-A78C");
        m.put("0xd4d", "Cortex-A715");
        m.put("0xd4e", "Cortex-X3");
        m.put("0xd4f", "Neoverse-V2");
        m.put("0xd80", "Cortex-A520");
        m.put("0xd81", "Cortex-A720");
        m.put("0xd82", "Cortex-X4");
        m.put("0xd84", "Neoverse-V3");
        m.put("0xd87", "Cortex-A725");
        m.put("0xd88", "Cortex-X925");
        m.put("0x802", "Kryo Gold (260)");
        m.put("0x803", "Kryo Silver (260)");
        m.put("0x804", "Kryo Gold (385)");
        m.put("0x805", "Kryo Silver (385)");
        ARM_PART_NAMES = java.util.Collections.unmodifiableMap(m);
    }

    /**
     * Names looked up by "implementer:part" before the part-only table, for designs whose part
     * numbers would otherwise fall through.
     */
    private static final java.util.Map<String, String> CUSTOM_CORE_NAMES;
    static {
        java.util.HashMap<String, String> m = new java.util.HashMap<>();
        m.put("0x51:0x001", "Oryon");
        m.put("0x51:0x002", "Oryon");
        m.put("0x53:0x001", "Exynos M1");
        m.put("0x53:0x002", "Exynos M3");
        m.put("0x53:0x003", "Exynos M4");
        m.put("0x53:0x004", "Exynos M5");
        CUSTOM_CORE_NAMES = java.util.Collections.unmodifiableMap(m);
    }

    private static final java.util.Map<String, String> CHIPS;
    static {
        // Keys are uppercase with no spaces, dashes or underscores to match lookupMarketingName's
        // normalisation; lookups need an exact key, never a prefix.
        java.util.TreeMap<String, String> m = new java.util.TreeMap<>();
        m.put("SM8750", "Snapdragon 8 Elite");
        m.put("SM8650", "Snapdragon 8 Gen 3");
        m.put("SM8635", "Snapdragon 8s Gen 3");
        m.put("SM8550", "Snapdragon 8 Gen 2");
        m.put("SM8475", "Snapdragon 8+ Gen 1");
        m.put("SM8450", "Snapdragon 8 Gen 1");
        m.put("SM8350", "Snapdragon 888");
        m.put("SM8325", "Snapdragon 888+");
        m.put("SM8250", "Snapdragon 865");
        m.put("SM8150", "Snapdragon 855");
        m.put("SM7675", "Snapdragon 7+ Gen 3");
        m.put("SM7550", "Snapdragon 7 Gen 3");
        m.put("SM7475", "Snapdragon 7+ Gen 2");
        m.put("SM7450", "Snapdragon 7 Gen 1");
        m.put("SM7435", "Snapdragon 6 Gen 1");
        m.put("SM7325", "Snapdragon 778G");
        m.put("SM7250", "Snapdragon 765G");
        m.put("SM6450", "Snapdragon 4 Gen 2");
        m.put("SM6375", "Snapdragon 695");
        m.put("SM6225", "Snapdragon 680");
        m.put("SM6115", "Snapdragon 662");
        m.put("MT6991", "Dimensity 9400");
        m.put("MT6989", "Dimensity 9300");
        m.put("MT6985", "Dimensity 9200");
        m.put("MT6983", "Dimensity 9000");
        m.put("MT6897", "Dimensity 8300");
        m.put("MT6896", "Dimensity 8200");
        m.put("MT6895", "Dimensity 8100");
        m.put("MT6886", "Dimensity 7200");
        m.put("MT6877", "Dimensity 900");
        m.put("MT6855", "Dimensity 7050");
        m.put("MT6789", "Helio G99");
        m.put("MT6769", "Helio G80");
        m.put("S5E9945", "Exynos 2400");
        m.put("S5E9935", "Exynos 2300");
        m.put("S5E9925", "Exynos 2200");
        m.put("S5E9840", "Exynos 1480");
        m.put("S5E8835", "Exynos 1380");
        m.put("S5E8825", "Exynos 1280");
        m.put("ZUMAPRO", "Tensor G4");
        m.put("ZUMA", "Tensor G3");
        m.put("GS201", "Tensor G2");
        m.put("GS101", "Tensor G1");
        m.put("KIRIN9020", "Kirin 9020");
        m.put("KIRIN9010", "Kirin 9010");
        m.put("KIRIN9000S", "Kirin 9000S");
        m.put("KIRIN9000", "Kirin 9000");
        m.put("KIRIN990", "Kirin 990");
        m.put("KIRIN985", "Kirin 985");
        m.put("KIRIN980", "Kirin 980");
        m.put("XRINGO1", "Xiaomi XRing O1");
        m.put("O1ASIC", "Xiaomi XRing O1");
        m.put("O1", "Xiaomi XRing O1");
        m.put("T820", "UNISOC Tiger T820");
        m.put("T760", "UNISOC Tiger T760");
        m.put("T618", "UNISOC Tiger T618");
        CHIPS = Collections.unmodifiableMap(m);
    }

    /**
     * All members are static, so the class is never instantiated.
     */
    private SocIdentifier() {}
}
