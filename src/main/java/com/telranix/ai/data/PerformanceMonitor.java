package com.telranix.ai.data;

import android.content.Context;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Holder of rolling histories for the live performance charts. Reads from
 * {@link DeviceDataCollector} on each sample and keeps the last
 * {@link #MAX_HISTORY} samples.
 */
public class PerformanceMonitor {

    /** Number of samples kept in each history. */
    public static final int MAX_HISTORY = 60;

    private final Context context;
    private final DeviceDataCollector collector;
    private final WindowManager windowManager;
    public final FpsCounter fpsCounter = new FpsCounter();
    private final List<Float> cpuHistory = new ArrayList<>();
    private final List<Float> memoryHistory = new ArrayList<>();
    private final List<Float> netDownHistory = new ArrayList<>();
    private final List<Float> netUpHistory = new ArrayList<>();
    private final List<Float> fpsHistory = new ArrayList<>();
    private final List<Float> refreshRateHistory = new ArrayList<>();
    /**
     * Read once at construction, so both frequency lists always have this many entries.
     */
    private final int numCores = Runtime.getRuntime().availableProcessors();

    public PerformanceMonitor(Context context) {
        this.context = context;
        this.collector = new DeviceDataCollector(context);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /** Current display refresh rate in Hz, read live. Returns 0 if the framework call throws. */
    private float getCurrentRefreshRate() {
        try {
            @SuppressWarnings("deprecation")
            float hz = windowManager.getDefaultDisplay().getRefreshRate();
            return hz;
        } catch (Exception ignored) {
            return 0f;
        }
    }

    /** Per-core current frequency in MHz, indexed by core (length == numCores). */
    public List<Float> getCoreFrequencies() {
        List<Float> out = new ArrayList<>();
        for (int i = 0; i < numCores; i++) {
            long kHz = readFreqKHz("/sys/devices/system/cpu/cpu" + i + "/cpufreq/scaling_cur_freq");
            // sysfs reports kHz. For example, 1804800 kHz becomes 1804.8 MHz, and an unreadable
            // core shows 0.
            out.add(kHz / 1000f);
        }
        return out;
    }

    /** Per-core MAX frequency (cpuinfo_max_freq) in MHz, indexed by core. */
    public List<Float> getCoreMaxFrequencies() {
        List<Float> out = new ArrayList<>();
        for (int i = 0; i < numCores; i++) {
            long kHz = readFreqKHz("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
            out.add(kHz / 1000f);
        }
        return out;
    }

    /** Returns 0 if missing/denied. Used for both scaling_cur_freq and
     *  cpuinfo_max_freq. */
    private static long readFreqKHz(String path) {
        BufferedReader r = null;
        try {
            r = new BufferedReader(new FileReader(path));
            String l = r.readLine();
            // An empty or non-numeric first line yields 0, because the parse exception is caught.
            return l == null ? 0L : Long.parseLong(l.trim());
        } catch (Exception ignored) {
            return 0L;
        } finally {
            if (r != null) try { r.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * Copies are returned so callers cannot change the histories.
     */
    public List<Float> getCpuHistory() { return new ArrayList<>(cpuHistory); }
    public List<Float> getFpsHistory() { return new ArrayList<>(fpsHistory); }
    public List<Float> getNetDownHistory() { return new ArrayList<>(netDownHistory); }
    public List<Float> getNetUpHistory() { return new ArrayList<>(netUpHistory); }

    public ThermalCollector.Snapshot getLastThermalSnapshot() {
        return collector.getLastThermalSnapshot();
    }
    public List<Float> getMemoryHistory() { return new ArrayList<>(memoryHistory); }
    public List<Float> getRefreshRateHistory() { return new ArrayList<>(refreshRateHistory); }

    /**
     * Call on every poll tick. Reads the latest values from the collector
     * and the FPS counter, appends to the histories and drops anything
     * beyond MAX_HISTORY.
     */
    public DeviceStatus sample() {
        DeviceStatus s = collector.getDeviceStatus();
        cpuHistory.add(s.cpuUsage);
        memoryHistory.add(s.memoryUsagePercent);
        // Converts bytes per second to KiB per second, so 2048 becomes 2.0.
        netDownHistory.add(s.netDownBytesPerSec / 1024f);
        netUpHistory.add(s.netUpBytesPerSec / 1024f);
        fpsHistory.add(fpsCounter.getFps());
        refreshRateHistory.add(getCurrentRefreshRate());
        // Removing one element is enough only because each call adds exactly one to every list.
        // That keeps each history at MAX_HISTORY or fewer entries.
        trim(cpuHistory); trim(memoryHistory);
        trim(netDownHistory); trim(netUpHistory);
        trim(fpsHistory);
        trim(refreshRateHistory);
        return s;
    }

    private static void trim(List<Float> list) {
        if (list.size() > MAX_HISTORY) list.remove(0);
    }
}
