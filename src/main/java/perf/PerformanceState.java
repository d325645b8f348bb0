/*
 * Holds, with immutable references, everything one refresh of the performance screen draws: the
 * current DeviceStatus, the history lists behind the charts, the current fps and display rate, and
 * a thermal snapshot. The constructor stores the given lists as they are, without copying them.
 */
package perf;

import com.telranix.ai.data.DeviceStatus;
import com.telranix.ai.data.ThermalCollector;

import java.util.List;

/** One sample for the performance screen: the device status plus the chart histories. */
public class PerformanceState {
    public final DeviceStatus status;
    public final List<Float> cpuHistory;
    public final List<Float> memoryHistory;
    public final List<Float> netDownHistory;
    public final List<Float> netUpHistory;
    /**
     * Current and maximum values per CPU entry, kept as two lists taken together.
     */
    public final List<Float> cpuFreqs;
    public final List<Float> cpuMaxFreqs;
    public final List<Float> fpsHistory;
    public final List<Float> displayHzHistory;
    /**
     * Latest single readings; fpsHistory and displayHzHistory hold the series the charts plot.
     */
    public final float fps;
    public final float displayHz;
    public final ThermalCollector.Snapshot thermal;

    public PerformanceState(DeviceStatus status, List<Float> cpuHistory, List<Float> memoryHistory,
                            List<Float> netDownHistory, List<Float> netUpHistory,
                            List<Float> cpuFreqs, List<Float> cpuMaxFreqs,
                            List<Float> fpsHistory, List<Float> displayHzHistory,
                            float fps, float displayHz, ThermalCollector.Snapshot thermal) {
        this.status = status;
        this.cpuHistory = cpuHistory;
        this.memoryHistory = memoryHistory;
        this.netDownHistory = netDownHistory;
        this.netUpHistory = netUpHistory;
        this.cpuFreqs = cpuFreqs;
        this.cpuMaxFreqs = cpuMaxFreqs;
        this.fpsHistory = fpsHistory;
        this.displayHzHistory = displayHzHistory;
        this.fps = fps;
        this.displayHz = displayHz;
        this.thermal = thermal;
    }
}
