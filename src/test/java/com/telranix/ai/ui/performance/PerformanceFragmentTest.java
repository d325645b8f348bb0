/*
 * Robolectric tests for the performance tab. The first test lets the fragment's view model sample
 * the host in real time and waits for the charts and lists to fill. The second stops sampling and
 * pushes hand-built PerformanceState, MemoryBreakdown and process lists into the view model's
 * LiveData, so each value's drawing can be checked exactly. The third runs two FpsCounter
 * instances on the paused main looper to show that a stop and start before the first frame does
 * not count frames twice.
 */
package com.telranix.ai.ui.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.telranix.ai.AppLaunch;
import com.telranix.ai.MainActivity;
import com.telranix.ai.R;
import com.telranix.ai.data.CpuSnapshot;
import com.telranix.ai.data.DeviceStatus;
import com.telranix.ai.data.FpsCounter;
import com.telranix.ai.data.MemEntry;
import com.telranix.ai.data.MemoryBreakdown;
import com.telranix.ai.data.ProcessMemInfo;
import com.telranix.ai.data.ThermalCollector;
import com.telranix.ai.databinding.FragmentPerformanceBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import perf.PerformanceState;

/** Performance tab: live charts and lists while resumed, and how each sample is drawn. */
@RunWith(RobolectricTestRunner.class)
public class PerformanceFragmentTest {

    /**
     * Returns the fragment rather than a binding, because one test also needs the fragment's view
     * model.
     */
    private static Fragment openTab(MainActivity activity) {
        activity.binding.bottomNav.setSelectedItemId(R.id.nav_performance);
        AppLaunch.settle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    /**
     * Takes the row-th child of the container and reads the TextView with the given id inside it.
     */
    private static String text(View parent, int row, int id) {
        return ((TextView) ((ViewGroup) parent).getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * A chart that has no data yet counts as 0 entries instead of throwing on a null data object.
     */
    private static int entries(com.github.mikephil.charting.charts.Chart<?> chart) {
        return chart.getData() == null ? 0 : chart.getData().getEntryCount();
    }

    @Test
    public void performanceTabSamplesLiveWhileResumed() {
        // the battery reports 36.5 °C; a refresh interval that isn't a number falls back to 2 s
        AppLaunch.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 365)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // commit() writes synchronously, so the fragment reads "fast" at launch and must fall back
        // to the default interval.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(AppLaunch.app()).edit()
                .putString("refresh_interval", "fast").commit();
        MainActivity activity = AppLaunch.start();
        FragmentPerformanceBinding b = FragmentPerformanceBinding.bind(openTab(activity).requireView());

        // Up to 10 s of real time for the first CPU point and the first memory tree rows.
        assertTrue(AppLaunch.waitFor(() -> entries(b.chartCpu) > 0 && b.layoutMemoryTree.getChildCount() > 0, 10_000));
        assertEquals("battery", text(b.layoutThermalZones, 0, R.id.tvThermalName));
        // The battery extra is in tenths of a degree: 365 becomes 36.5°C.
        assertEquals("36.5°C", text(b.layoutThermalZones, 0, R.id.tvThermalTemp));
        assertEquals(View.VISIBLE, b.tvThermalConsensus.getVisibility());
        assertTrue(b.tvCpuCurrent.getText().toString().startsWith("App CPU: "));
        assertTrue(b.tvFpsCurrent.getText().toString().startsWith("FPS: "));
        // the host has neither dumpsys nor toybox ps, and no PSS per pid: the list may be empty here
        assertTrue(b.tvProcessCount.getText().toString().matches("\\d+ processes \\(sorted by (PSS|RSS) desc\\)"));
        // The network chart holds two data sets from its first sample.
        assertEquals(2, b.chartNetwork.getData().getDataSetCount());

        // the next samples come every 2 s while the tab is resumed
        int first = entries(b.chartCpu);
        // At the 2 s fallback interval, two more samples take about 4 s of the 10 s budget; with
        // no fallback the wait could run out.
        assertTrue(AppLaunch.waitFor(() -> entries(b.chartCpu) >= first + 2, 10_000));
        // Each sample adds one point to both the CPU chart and the memory chart, so their counts
        // stay equal.
        assertEquals(entries(b.chartCpu), entries(b.chartMemory));
    }

    /**
     * Builds a state whose DeviceStatus is fixed and whose core count is perCore.size(); only the
     * per-core loads, the frequencies and the thermal snapshot vary. The 2048 and 512 in the
     * status are the values the network line is checked against, and 59.6 and 60 are the FPS and
     * refresh rate.
     */
    private static PerformanceState state(List<Float> perCore, List<Float> freqs, ThermalCollector.Snapshot thermal) {
        DeviceStatus status = new DeviceStatus(20f, new CpuSnapshot(20f, perCore, perCore.size(), 2),
                50f, 2048, 4096, 80, 30f, "Charging", 10f, 64f, 54f, 5f, 2048, 512, 4000, 300f, 1200f);
        List<Float> h = Arrays.asList(10f, 20f);
        return new PerformanceState(status, h, h, h, h, freqs, freqs, h, h, 59.6f, 60f, thermal);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void samplesDrawCoresThermalZonesMemoryTreeAndProcesses() {
        MainActivity activity = AppLaunch.start();
        Fragment f = openTab(activity);
        FragmentPerformanceBinding b = FragmentPerformanceBinding.bind(f.requireView());
        // ViewModelProvider scoped to the fragment returns the instance the fragment already
        // observes.
        PerformanceViewModel vm = new ViewModelProvider(f).get(PerformanceViewModel.class);
        // Stops live sampling so that no new sample overwrites the hand-set values; settle runs
        // whatever was already posted.
        vm.stopSampling();
        AppLaunch.settle();

        ThermalCollector.Snapshot thermal = new ThermalCollector.Snapshot(41f, Arrays.asList(
                new ThermalCollector.Reading("battery", 36.5f, false, false, "battery_intent"),
                new ThermalCollector.Reading("cpu0", 46f, false, false, "sysfs:a"),
                new ThermalCollector.Reading("gpu", 150f, true, true, "sysfs:b")), 36.5f, true);
        ((MutableLiveData<PerformanceState>) vm.performanceData).setValue(state(
                Arrays.asList(40f, -1f, 150f, 25f), Arrays.asList(1800f, 0f, 900f, 0f), thermal));
        assertEquals("Core 1", text(b.layoutPerCore, 0, R.id.tvCoreName));
        // Core 1 at 1800 MHz is shown as "1.8 GHz", core 2 with load -1 as "Offline", core 3 at
        // 900 MHz stays in MHz, and core 4 has frequency 0, so its load of 25 is shown instead.
        assertEquals("1.8 GHz", text(b.layoutPerCore, 0, R.id.tvCoreFreq));
        assertEquals("Offline", text(b.layoutPerCore, 1, R.id.tvCoreFreq));
        assertEquals("900 MHz", text(b.layoutPerCore, 2, R.id.tvCoreFreq));
        assertEquals("25%", text(b.layoutPerCore, 3, R.id.tvCoreFreq));
        // Two of the three readings carry no flag, which gives "2/3 zones" beside the 41.0
        // consensus.
        assertEquals("Consensus: 41.0°C  ·  2/3 zones", b.tvThermalConsensus.getText().toString());
        assertEquals(0xFFE53935, ((TextView) b.layoutThermalZones.getChildAt(1).findViewById(R.id.tvThermalTemp)).getCurrentTextColor());
        assertEquals("stuck · outlier", text(b.layoutThermalZones, 2, R.id.tvThermalMark));
        // The FPS of 59.6 is rounded to 60 for display.
        assertEquals("FPS: 60 | Display: 60 Hz", b.tvFpsCurrent.getText().toString());
        assertEquals("↓ " + ((PerformanceFragment) f).formatSpeedCompact(2048) + " ↑ " + ((PerformanceFragment) f).formatSpeedCompact(512),
                b.tvNetCurrent.getText().toString());

        // no per-core loads and no thermal zones: both sections say so
        ((MutableLiveData<PerformanceState>) vm.performanceData).setValue(state(
                Collections.emptyList(), Collections.emptyList(), null));
        assertEquals(View.VISIBLE, b.tvPerCoreEmpty.getVisibility());
        assertEquals(View.GONE, b.layoutPerCore.getVisibility());
        assertEquals(View.VISIBLE, b.tvThermalEmpty.getVisibility());
        assertEquals(View.GONE, b.tvThermalConsensus.getVisibility());

        ((MutableLiveData<MemoryBreakdown>) vm.memoryBreakdown).setValue(new MemoryBreakdown(Arrays.asList(
                new MemEntry("Physical", 4 * 1048576L, 100f, 0), new MemEntry("Used", 1536, 40f, 1),
                new MemEntry("Cached", 512, 5f, 2), new MemEntry("Buffers", 2048, 1f, 4)), 1000, 800));
        assertEquals("This app: PSS 1000 KB | Private 800 KB", b.tvAppMemory.getText().toString());
        assertEquals("4.0 GB", text(b.layoutMemoryTree, 0, R.id.tvTreeSize));
        assertEquals("├─ ", text(b.layoutMemoryTree, 1, R.id.tvTreePrefix));
        assertEquals("2 MB", text(b.layoutMemoryTree, 1, R.id.tvTreeSize));
        assertEquals("512 KB", text(b.layoutMemoryTree, 2, R.id.tvTreeSize));
        assertEquals("│  │     ", text(b.layoutMemoryTree, 3, R.id.tvTreePrefix));

        // a process with no PSS is left out of the list and its count
        ((MutableLiveData<List<ProcessMemInfo>>) vm.processList).setValue(Arrays.asList(
                new ProcessMemInfo(100, "system_server", 204800, 5f, 0),
                new ProcessMemInfo(200, "zygote", 0, 0f, 0),
                new ProcessMemInfo(300, "com.telranix.ai", 51200, 1.25f, 0)));
        // zygote's PSS of 0 leaves two rows, in descending order: system_server at 204800 first,
        // then pid 300 with its share shown to two decimals.
        assertEquals(2, b.layoutProcessList.getChildCount());
        assertEquals("2 processes (sorted by RSS desc)", b.tvProcessCount.getText().toString());
        assertEquals("PID 300", text(b.layoutProcessList, 1, R.id.tvProcPid));
        assertEquals("1.25%", text(b.layoutProcessList, 1, R.id.tvProcPct));
    }

    @Test
    public void aQuickPauseAndResumeCountsEachFrameOnce() {
        // Both counters start before the looper loop, so they see the same frames.
        AppLaunch.prepare(true);
        FpsCounter steady = new FpsCounter();
        FpsCounter resumed = new FpsCounter();
        steady.start();
        // onPause then onResume before the next frame, as stopSampling and startSampling call them
        resumed.start();
        resumed.stop();
        resumed.start();
        // 200 steps of 15 ms advance the paused main looper's clock by 3 s, running the frame
        // callbacks posted in that time.
        for (int frame = 0; frame < 200; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
        }
        assertTrue(steady.getFps() > 0);
        // A counter registered twice would report about double the steady rate, far outside the
        // 0.5 tolerance.
        assertEquals(steady.getFps(), resumed.getFps(), 0.5f);
    }
}
