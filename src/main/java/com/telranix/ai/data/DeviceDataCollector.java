/*
 * Gathers a one-off description of an Android device and repeated live readings of its load.
 * getDeviceInfo pulls Build fields, /proc/cpuinfo, display metrics, BatteryManager properties, the
 * sticky battery broadcast, sensors, shared libraries and network state into one DeviceInfo.
 * getDeviceStatus takes a sample of CPU, memory, battery, storage, uptime and network throughput.
 * CPU and network figures are differences against baselines kept in fields from the previous call,
 * so one instance must be reused between polls, and every call moves those baselines on. Reading
 * the battery temperature also stores the thermal snapshot that getLastThermalSnapshot returns.
 */
package com.telranix.ai.data;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * Collects device information and real-time system metrics.
 */
public class DeviceDataCollector {

    /**
     * Used for every system service lookup and for the sticky battery broadcasts read below.
     */
    private final Context context;
    /**
     * Built once here and sampled on each getBatteryTemperature call.
     */
    private final ThermalCollector thermalCollector;

    public DeviceDataCollector(Context context) {
        this.context = context;
        this.thermalCollector = new ThermalCollector(context);
    }

    // ── Device Info ──────────────────────────────────────────────────────────

    public DeviceInfo getDeviceInfo() {
        DisplayMetrics dm = getDisplayMetrics();
        // For example "google" becomes "Google"; a null or empty brand is passed through
        // unchanged.
        String rawBrand = Build.BRAND;
        // Capitalize the first letter of the brand
        String brand = rawBrand != null && !rawBrand.isEmpty()
                ? rawBrand.substring(0, 1).toUpperCase(Locale.US) + rawBrand.substring(1)
                : rawBrand;
        // On Android this property holds the kernel release string; "Unknown" stands in when it is
        // absent.
        String kernel = System.getProperty("os.version");
        if (kernel == null) kernel = "Unknown";
        String model = Build.MODEL;
        String android = Build.VERSION.RELEASE;
        String cpuName = getCpuName();
        int cpuCores = SocIdentifier.physicalCoreCount();
        String gpu = getGpuInfo();
        long ram = getTotalMemoryMB();

        int androidVersionInt = Build.VERSION.SDK_INT;

        boolean wifi = isWifiConnected();
        String ip = getLocalIpAddress();

        // Each value is returned as BatteryManager reports it; getBatteryProperty turns any
        // exception into 0.
        long batteryCapacity      = getBatteryProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        long batteryCurrentNow    = getBatteryProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        long batteryCurrentAvg    = getBatteryProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
        long batteryChargeCounter = getBatteryProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);

        // Battery details via sticky broadcast
        int batteryVoltageMv = getBatteryVoltage();
        String batteryHealth = getBatteryHealthText();
        String batteryTech   = getBatteryTechnology();
        // Returns 1 to 100, or -1 when no source gives a usable figure.
        int batteryHealthPercent = getBatteryHealthPercent();

        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        int densityDpi = dm.densityDpi;
        String densityName = getDensityName(densityDpi);
        float refreshRate = getRefreshRate();
        float screenSizeInch = getScreenSizeInch(dm);
        List<String> sensors = getSensorList();
        List<String> libraries = getSystemLibraries();
        String device = Build.DEVICE;
        String product = Build.PRODUCT;
        String board = Build.BOARD;
        String bootloader = Build.BOOTLOADER;
        String fingerprint = Build.FINGERPRINT;
        String display = Build.DISPLAY;
        String buildId = Build.ID;
        String buildType = Build.TYPE;
        // For example {"arm64-v8a", "armeabi-v7a"} becomes "arm64-v8a, armeabi-v7a".
        String abis = joinString(Build.SUPPORTED_ABIS, ", ");
        boolean usbConnected = isUsbConnected();
        SocIdentifier.SocInfo soc = SocIdentifier.identify(context);

        // The arguments are positional, so their order must match the DeviceInfo constructor
        // exactly.
        return new DeviceInfo(
                brand, model, android, cpuName, cpuCores, gpu, ram,
                androidVersionInt, kernel, wifi, ip,
                batteryCapacity, batteryCurrentNow, batteryCurrentAvg, batteryChargeCounter,
                batteryVoltageMv, batteryHealth, batteryTech, batteryHealthPercent,
                widthPixels, heightPixels, densityDpi, densityName,
                refreshRate, screenSizeInch,
                sensors, libraries,
                device, product, board,
                bootloader, fingerprint, display, buildId, buildType,
                abis,
                usbConnected,
                soc
        );
    }

    // ── Real-time Status ─────────────────────────────────────────────────────

    private long prevCpuTicks = 0;
    /**
     * Zero means no CPU sample has been taken yet; getCpuSnapshot computes a percentage only when
     * both this and prevCpuTicks are non-zero.
     */
    private long prevSampleTimeMs = 0;

    /**
     * Each call advances the CPU and network baselines, so any call to getCpuSnapshot or
     * getCpuUsage in between shortens the window this sample covers.
     */
    public DeviceStatus getDeviceStatus() {
        CpuSnapshot cpu = getCpuSnapshot();
        float cpuPct = cpu.overall;
        Pair<Long, Long> net = getNetworkSpeed();
        int batteryVoltageMv = getBatteryVoltage();
        // CURRENT_NOW is in microamperes, so dividing by 1000 gives milliamperes; for example 4000
        // mV and -450000 µA give -450 mA and a power of 1800 mW.
        float batteryCurrentMa = getBatteryProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW) / 1000f;
        // Millivolts times milliamperes over 1000 is milliwatts. The absolute value keeps the
        // product non-negative whatever the sign of the current.
        float powerMw = Math.abs(batteryVoltageMv * batteryCurrentMa / 1000f);

        // Uptime is elapsedRealtime in hours, e.g. 5,400,000 ms gives 1.5; used storage is
        // computed from separate StatFs reads of total and free space.
        return new DeviceStatus(
                cpuPct,
                cpu,
                getMemoryUsagePercent(),
                getUsedMemoryMB(),
                getTotalMemoryMB(),
                getBatteryLevel(),
                getBatteryTemperature(),
                getBatteryStatusText(),
                getStorageUsedGB(),
                getStorageTotalGB(),
                getStorageFreeGB(),
                SystemClock.elapsedRealtime() / 3_600_000f,
                net.first,
                net.second,
                batteryVoltageMv,
                batteryCurrentMa,
                powerMw
        );
    }

    /**
     * Sums the user and system CPU time, in clock ticks, of this process only, so the overall
     * figure reflects this app and not the whole device. Returns 0 when the file cannot be read or
     * the line is too short.
     */
    private long readSelfCpuTicks() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/self/stat"));
            String statLine = br.readLine();
            if (statLine != null) {
                String[] parts = statLine.split(" ");
                // Requiring more than 15 fields guarantees that indexes 13 and 14 exist.
                if (parts.length > 15) {
                    return parseLongSafe(parts[13]) + parseLongSafe(parts[14]); // utime + stime
                }
            }
        } catch (Exception e) {
        } finally {
            if (br != null) try { br.close(); } catch (Exception e) {}
        }
        return 0;
    }

    /**
     * Null or non-numeric text becomes 0 instead of throwing.
     */
    private static long parseLongSafe(String s) {
        try { return Long.parseLong(s); } catch (Exception e) { return 0; }
    }

    /**
     * Returns a per-core CPU% list. Non-existing cores return -1.0.
     * First call returns zeros.
     */

    private List<Float> readPerCoreUsage(int totalCores) {
        // Busy jiffies go in active and busy plus idle plus iowait in total; usage is the change
        // in active over the change in total. For example a previous 1000/5000 and a current
        // 1300/5600 give 300/600 = 50%.
        long[] active = new long[totalCores];
        long[] total  = new long[totalCores];
        boolean[] found = new boolean[totalCores];

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/stat"));
            String line;
            while ((line = br.readLine()) != null) {
                // Match "cpu0", "cpu1", ... lines (skip aggregate "cpu ")
                if (!line.startsWith("cpu") || line.length() < 4) continue;
                // A digit after "cpu" selects per-core lines and skips the aggregate "cpu " line.
                char nc = line.charAt(3);
                if (nc < '0' || nc > '9') continue;
                String[] parts = line.split("\\s+");
                if (parts.length < 5) continue;
                int core;
                try { core = Integer.parseInt(parts[0].substring(3)); }
                catch (NumberFormatException e) { continue; }
                // Cores numbered at or above availableProcessors are dropped because they have no
                // slot in the arrays.
                if (core < 0 || core >= totalCores) continue;
                long user    = parseLongSafe(parts[1]);
                long nice    = parseLongSafe(parts[2]);
                long sys     = parseLongSafe(parts[3]);
                long idle    = parseLongSafe(parts[4]);
                // Trailing columns default to 0 when a line has fewer fields.
                long iowait  = parts.length > 5 ? parseLongSafe(parts[5]) : 0;
                long irq     = parts.length > 6 ? parseLongSafe(parts[6]) : 0;
                long softirq = parts.length > 7 ? parseLongSafe(parts[7]) : 0;
                long steal   = parts.length > 8 ? parseLongSafe(parts[8]) : 0;
                long busy    = user + nice + sys + irq + softirq + steal;
                active[core] = busy;
                total [core] = busy + idle + iowait;
                found[core]  = true;
            }
        } catch (Exception e) {
            // On a read failure the baselines stay as they were, so the next successful read still
            // compares against the last good sample.
            return Collections.emptyList();
        } finally {
            if (br != null) try { br.close(); } catch (Exception e) {}
        }

        List<Float> out = new ArrayList<>(totalCores);
        // A baseline is used only if it was built for the same core count; when the count changes,
        // this call reports 0 for every found core and starts a new baseline.
        boolean hasPrev = prevCoreActive != null
                && prevCoreActive.length == totalCores
                && prevCoreTotal  != null
                && prevCoreTotal.length == totalCores;
        for (int i = 0; i < totalCores; i++) {
            if (!found[i]) { out.add(-1f); continue; }
            if (!hasPrev) { out.add(0f); continue; }
            long da = active[i] - prevCoreActive[i];
            long dt = total [i] - prevCoreTotal [i];
            // A counter that went backwards or did not move yields 0 instead of a negative or
            // undefined ratio.
            if (dt <= 0 || da < 0) { out.add(0f); continue; }
            float pct = da * 100f / dt;
            if (pct < 0f) pct = 0f;
            if (pct > 100f) pct = 100f;
            out.add(pct);
        }
        // Cores missing from this read keep 0 in the new baseline, so when one reappears its first
        // figure is its average since its counters began.
        prevCoreActive = active;
        prevCoreTotal  = total;
        return out;
    }

    /**
     * Null until the first successful /proc/stat read.
     */
    private long[] prevCoreActive = null;
    private long[] prevCoreTotal  = null;

    /** Reads full overall + per-core CPU sample. */
    public CpuSnapshot getCpuSnapshot() {
        // Sizes the per-core arrays and is the fallback online count.
        int rawCores = Runtime.getRuntime().availableProcessors();
        long nowMs = SystemClock.elapsedRealtime();
        long ticks = readSelfCpuTicks();
        float overall = 0f;
        // The first call, or any call after a failed tick read, leaves overall at 0.
        if (prevSampleTimeMs != 0 && prevCpuTicks != 0) {
            long tickDelta = ticks - prevCpuTicks;
            // Dividing milliseconds by 10 assumes 100 ticks per second; for example 2000 ms is 200
            // ticks, and a tickDelta of 50 gives 25%. Time spread over several cores can push the
            // ratio above 100, which is clamped.
            float clocksDelta = (nowMs - prevSampleTimeMs) / 10f;  // Clock ticks elapsed
            if (clocksDelta > 0) {
                overall = (tickDelta / clocksDelta) * 100f;
                if (overall < 0f) overall = 0f;
                if (overall > 100f) overall = 100f;
            }
        }
        // The baseline is stored even when the read returned 0, which makes the next call skip its
        // computation.
        prevCpuTicks = ticks;
        prevSampleTimeMs = nowMs;
        List<Float> perCore = readPerCoreUsage(rawCores);
        int onlineCount = 0;
        // Counts cores found in /proc/stat (any value of 0 or more); if none were found, for
        // example because the read failed, it falls back to availableProcessors.
        for (Float v : perCore) if (v != null && v >= 0f) onlineCount++;
        if (onlineCount == 0) onlineCount = rawCores;
        return new CpuSnapshot(overall, perCore, rawCores, onlineCount);
    }

    /**
     * Takes a full snapshot, so it advances the same baselines as getDeviceStatus.
     */
    public float getCpuUsage() { 
        return getCpuSnapshot().overall; 
    }

    /**
     * Used memory is total minus available; for example 8192 MB total with 3072 MB available gives
     * 62.5%.
     */
    private float getMemoryUsagePercent() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        long used = mi.totalMem - mi.availMem;
        return (used / (float) mi.totalMem) * 100f;
    }

    private long getUsedMemoryMB() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Integer division by 1048576 gives whole mebibytes, rounded down.
        return (mi.totalMem - mi.availMem) / (1024 * 1024);
    }

    /**
     * Registering a null receiver returns the last sticky battery intent without subscribing. The
     * level is scaled to a percentage, e.g. 90 of 200 gives 45, and a missing intent or bad scale
     * gives 0.
     */
    private int getBatteryLevel() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;
        return (level >= 0 && scale > 0) ? (level * 100 / scale) : 0;
    }

    /**
     * Besides returning a temperature, it replaces the snapshot returned by
     * getLastThermalSnapshot.
     */
    private float getBatteryTemperature() {
        ThermalCollector.Snapshot s = thermalCollector.sample();
        lastThermalSnapshot = s;
        // Prefer the multi-sensor consensus; fall back to the battery sensor alone.
        if (s.hasConsensus && !Float.isNaN(s.consensusCelsius)) return s.consensusCelsius;
        return s.batteryCelsius;
    }

    public int getBatteryHealthPercent() {
        // Prefer the BatteryManager property (API 35+), then fall back to sysfs full/design ratios.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
                BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
                if (bm != null) {
                    // Any value outside 1 to 100 is ignored and the sysfs pairs are tried instead.
                    int soh = bm.getIntProperty(17);
                    if (soh >= 1 && soh <= 100) return soh;
                }
            } catch (Exception ignored) {}
        }
        for (String[] p : HEALTH_SYSFS_PAIRS) {
            long full = readSysfsLong(p[0]);
            long design = readSysfsLong(p[1]);
            if (full > 0 && design > 0) {
                // For example a full value of 3,600,000 over a design value of 4,000,000 gives 90;
                // a ratio above 100 is rejected and the next pair is tried.
                long soh = Math.round((100.0 * full) / design);
                if (soh >= 1 && soh <= 100) return (int) soh;
            }
        }
        return -1;  // state of health not available on this device
    }

    /**
     * Each row holds a full and a design path; the rows are tried in order and the first valid
     * ratio wins.
     */
    private static final String[][] HEALTH_SYSFS_PAIRS = {
        { "/sys/class/power_supply/battery/charge_full",  "/sys/class/power_supply/battery/charge_full_design"  },
        { "/sys/class/power_supply/battery/energy_full",  "/sys/class/power_supply/battery/energy_full_design"  },
        { "/sys/class/power_supply/bms/charge_full",      "/sys/class/power_supply/bms/charge_full_design"      },
    };

    /**
     * Returns -1 for a missing or unreadable file, an empty file or a non-numeric first line.
     */
    private static long readSysfsLong(String path) {
        BufferedReader br = null;
        try {
            File f = new File(path);
            if (!f.exists() || !f.canRead()) return -1;
            br = new BufferedReader(new FileReader(f));
            String line = br.readLine();
            if (line == null) return -1;
            return Long.parseLong(line.trim());
        } catch (Exception e) {
            return -1;
        } finally {
            if (br != null) try { br.close(); } catch (Exception ignored) {}
        }
    }

    // Last thermal snapshot taken while reading the battery temperature.
    private ThermalCollector.Snapshot lastThermalSnapshot;
    /**
     * Null until getDeviceStatus has run at least once.
     */
    public ThermalCollector.Snapshot getLastThermalSnapshot() { return lastThermalSnapshot; }

    /**
     * Any exception, including a missing BatteryManager, yields 0.
     */
    private long getBatteryProperty(int id) {
        try {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            return bm.getLongProperty(id);
        } catch (Exception e) { return 0; }
    }

    private String getBatteryStatusText() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        // A missing intent or an unlisted status maps to "Unknown".
        int status = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : -1;
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:    return "Charging";
            case BatteryManager.BATTERY_STATUS_DISCHARGING: return "Discharging";
            case BatteryManager.BATTERY_STATUS_FULL:        return "Full";
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:return "Not Charging";
            default:                                         return "Unknown";
        }
    }

    private float getStorageUsedGB() {
        // Used space is total minus the bytes available to apps, in GiB, from two separate
        // filesystem reads.
        return getStorageTotalGB() - getStorageFreeGB();
    }

    private float getStorageTotalGB() {
        StatFs stats = new StatFs(Environment.getDataDirectory().getPath());
        return stats.getTotalBytes() / (1024f * 1024f * 1024f);
    }

    private float getStorageFreeGB() {
        StatFs stats = new StatFs(Environment.getDataDirectory().getPath());
        return stats.getAvailableBytes() / (1024f * 1024f * 1024f);
    }

    /**
     * Updated system apps count as user apps, so system is total minus user; any failure returns
     * all zeros.
     */
    public AppCount getInstalledAppCount() {
        try {
            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> installed = pm.getInstalledApplications(0);
            int userCount = 0;
            for (ApplicationInfo ai : installed) {
                if (isUserApp(ai)) userCount++;
            }
            int total = installed.size();
            return new AppCount(total, total - userCount, userCount);
        } catch (Exception e) {
            return new AppCount(0, 0, 0);
        }
    }

    public List<AppInfo> getInstalledApps() {
        try {
            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> installed = pm.getInstalledApplications(0);
            List<AppInfo> result = new ArrayList<>(installed.size());
            for (ApplicationInfo ai : installed) {
                String name = pm.getApplicationLabel(ai).toString();
                result.add(new AppInfo(name, ai.packageName, !isUserApp(ai)));
            }
            // Boolean.compare puts user apps (false) before system apps, then sorts by lower-cased
            // label.
            Collections.sort(result, new Comparator<AppInfo>() {
                public int compare(AppInfo a, AppInfo b) {
                    int sysComp = Boolean.compare(a.isSystem, b.isSystem);
                    if (sysComp != 0) return sysComp;
                    return a.name.toLowerCase(Locale.US).compareTo(b.name.toLowerCase(Locale.US));
                }
            });
            return result;
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    // ── Private helpers ───────────────────────────────────────────────────────

    private String getCpuName() {
        // The first line containing "Hardware" or "model name" supplies the text after its colon.
        String model = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = br.readLine()) != null) {
                if (line.contains("Hardware") || line.contains("model name")) {
                    int colon = line.indexOf(":");
                    if (colon >= 0) { model = line.substring(colon + 1).trim(); break; }
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (br != null) try { br.close(); } catch (Exception ignored) {}
        }
        if (model != null) return model;

        // Fallback label when /proc/cpuinfo has no name
        return Build.HARDWARE + " (" + SocIdentifier.physicalCoreCount() + " cores)";
    }

    // GPU Info
    private String getGpuInfo() {
        // Whatever GpuIdentifier reports is used as is.
        return GpuIdentifier.renderer();
    }

    private DisplayMetrics getDisplayMetrics() {
        // getRealMetrics reports the full display size, including areas taken by system bars.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    private long getTotalMemoryMB() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.totalMem / (1024 * 1024);
    }

    /**
     * A package counts as user-installed if it lacks the system flag or is a system app that has
     * been updated.
     */
    private boolean isUserApp(ApplicationInfo ai) {
        boolean system = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        boolean updated = (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        return !system || updated;
    }

    /**
     * Each bucket includes its upper bound; for example 420 dpi is "xxhdpi" and 640 is "xxxhdpi".
     */
    private String getDensityName(int dpi) {
        if (dpi <= 120) return "ldpi";
        if (dpi <= 160) return "mdpi";
        if (dpi <= 240) return "hdpi";
        if (dpi <= 320) return "xhdpi";
        if (dpi <= 480) return "xxhdpi";
        return "xxxhdpi";
    }

    /**
     * True only when the active network reports a Wi-Fi transport.
     */
    private boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network net = cm.getActiveNetwork();
        if (net == null) return false;
        NetworkCapabilities caps = cm.getNetworkCapabilities(net);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, which need not
     * belong to the active network; "N/A" when none is found or enumeration fails.
     */
    private String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = iface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress addr = addresses.nextElement();
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        String ip = addr.getHostAddress();
                        return ip != null ? ip : "N/A";
                    }
                }
            }
        } catch (Exception ignored) {}
        return "N/A";
    }

    /**
     * True only for a USB plug; AC or wireless charging gives false.
     */
    private boolean isUsbConnected() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        int plugged = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) : 0;
        return plugged == BatteryManager.BATTERY_PLUGGED_USB;
    }

    private static String joinString(String[] arr, String sep) {
        // A null or empty array gives an empty string.
        if (arr == null || arr.length == 0) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arr.length; i++) {
            if (i > 0) sb.append(sep);
            sb.append(arr[i]);
        }
        return sb.toString();
    }

    /**
     * The system count is derived as total minus user, so the three fields always add up.
     */
    public static class AppCount {
        public final int total;
        public final int system;
        public final int user;
        public AppCount(int total, int system, int user) {
            this.total = total; this.system = system; this.user = user;
        }
    }

    /**
     * isSystem is the inverse of isUserApp, so updated system apps are marked false.
     */
    public static class AppInfo {
        public final String name;
        public final String packageName;
        public final boolean isSystem;
        public AppInfo(String name, String packageName, boolean isSystem) {
            this.name = name; this.packageName = packageName; this.isSystem = isSystem;
        }
    }

    // ── Battery details ────────────────────────────────────────────────────────

    private int getBatteryVoltage() {
        // The sticky intent's voltage extra is used as millivolts by getDeviceStatus; 0 when it is
        // missing.
        Intent bs = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return bs != null ? bs.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) : 0;
    }

    private String getBatteryTechnology() {
        Intent bs = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        String tech = bs != null ? bs.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) : null;
        return tech != null ? tech : "Unknown";
    }

    private String getBatteryHealthText() {
        Intent bs = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Unlisted health codes, or a missing intent, map to "Unknown".
        int h = bs != null ? bs.getIntExtra(BatteryManager.EXTRA_HEALTH, -1) : -1;
        switch (h) {
            case BatteryManager.BATTERY_HEALTH_GOOD:         return "Good";
            case BatteryManager.BATTERY_HEALTH_COLD:         return "Cold";
            case BatteryManager.BATTERY_HEALTH_DEAD:         return "Dead";
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:     return "Overheat";
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE: return "Over Voltage";
            default:                                         return "Unknown";
        }
    }

    // ── Display ────────────────────────────────────────────────────────────────

    private float getRefreshRate() {
        // Refresh rate in hertz; 0 if the display cannot be queried.
        try {
            return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRefreshRate();
        } catch (Exception e) { return 0f; }
    }

    private float getScreenSizeInch(DisplayMetrics dm) {
        // Physical size uses the exact xdpi and ydpi; for example 1080/400 = 2.7 and 2400/400 =
        // 6.0 give a diagonal of about 6.58 inches.
        float wi = dm.widthPixels  / dm.xdpi;
        float hi = dm.heightPixels / dm.ydpi;
        return (float) Math.sqrt(hi * hi + wi * wi);
    }

    // ── Sensors ────────────────────────────────────────────────────────────────

    private List<String> getSensorList() {
        // Each entry reads "name (type)"; any failure gives an empty list.
        try {
            SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> raw = sm.getSensorList(Sensor.TYPE_ALL);
            List<String> out = new ArrayList<>(raw.size());
            for (Sensor s : raw) {
                out.add(s.getName() + " (" + getSensorTypeName(s.getType()) + ")");
            }
            return out;
        } catch (Exception e) { return Collections.emptyList(); }
    }

    private String getSensorTypeName(int t) {
        switch (t) {
            case Sensor.TYPE_ACCELEROMETER:       return "Accelerometer";
            case Sensor.TYPE_GYROSCOPE:           return "Gyroscope";
            case Sensor.TYPE_MAGNETIC_FIELD:      return "Magnetometer";
            case Sensor.TYPE_LIGHT:               return "Light";
            case Sensor.TYPE_PROXIMITY:           return "Proximity";
            case Sensor.TYPE_PRESSURE:            return "Barometer";
            case Sensor.TYPE_RELATIVE_HUMIDITY:   return "Humidity";
            case Sensor.TYPE_AMBIENT_TEMPERATURE: return "Temperature";
            case Sensor.TYPE_ROTATION_VECTOR:     return "Rotation";
            case Sensor.TYPE_GRAVITY:             return "Gravity";
            case Sensor.TYPE_LINEAR_ACCELERATION: return "Linear Accel";
            case Sensor.TYPE_STEP_COUNTER:        return "Step Counter";
            case Sensor.TYPE_STEP_DETECTOR:       return "Step Detector";
            case Sensor.TYPE_SIGNIFICANT_MOTION:  return "Significant Motion";
            case Sensor.TYPE_GAME_ROTATION_VECTOR:return "Game Rotation";
            case Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR: return "Geomag Rotation";
            // Unmapped types keep their number, e.g. "Type 27".
            default:                              return "Type " + t;
        }
    }

    // ── System libraries ───────────────────────────────────────────────────────

    private List<String> getSystemLibraries() {
        try {
            // Returns a sorted copy, or an empty list when the platform returns null or throws.
            String[] libs = context.getPackageManager().getSystemSharedLibraryNames();
            if (libs == null) return Collections.emptyList();
            List<String> out = new ArrayList<>(libs.length);
            for (String s : libs) out.add(s);
            Collections.sort(out);
            return out;
        } catch (Exception e) { return Collections.emptyList(); }
    }

    // ── Network throughput (bytes per second since the previous sample) ──────

    private Pair<Long, Long> getNetworkSpeed() {
        // Rates are bytes per second since the previous call; for example 5,000,000 new bytes over
        // 2.5 s give 2,000,000.
        long nowMs = android.os.SystemClock.elapsedRealtime();
        long currentRx = android.net.TrafficStats.getTotalRxBytes();
        long currentTx = android.net.TrafficStats.getTotalTxBytes();

        float dt = (nowMs - prevNetTimeMs) / 1000f;
        long rx = 0, tx = 0;

        if (dt > 0) {
            // An unsupported counter reports 0, but its value is still stored as the baseline
            // below.
            if (currentRx != android.net.TrafficStats.UNSUPPORTED) {
                rx = (long) ((currentRx - prevRxBytes) / dt);
                // A negative delta, such as after a counter reset, is reported as 0.
                if (rx < 0) rx = 0; // Counter reset fail-safe
            }
            if (currentTx != android.net.TrafficStats.UNSUPPORTED) {
                tx = (long) ((currentTx - prevTxBytes) / dt);
                if (tx < 0) tx = 0;
            }
        }

        prevRxBytes = currentRx;
        prevTxBytes = currentTx;
        prevNetTimeMs = nowMs;

        return new Pair<>(rx, tx);
    }

    /**
     * These run at construction, so the first getNetworkSpeed call measures throughput since the
     * collector was created.
     */
    private long prevRxBytes = TrafficStats.getTotalRxBytes();
    private long prevTxBytes = TrafficStats.getTotalTxBytes();
    private long prevNetTimeMs = SystemClock.elapsedRealtime();
}
