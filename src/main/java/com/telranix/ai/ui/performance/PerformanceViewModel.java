/*
 * Samples performance data off the main thread and publishes it as LiveData for the performance
 * screen. startSampling runs one sample at once on a single background executor. It then posts a
 * main-thread Handler runnable that re-posts itself every configured interval and hands each
 * further sample to that executor. stopSampling clears the flag and removes the runnable. Each
 * doSample builds a PerformanceState from the monitor's histories and current readings, then posts
 * a memory breakdown and process list. onCleared stops sampling and shuts the executor down.
 */
package com.telranix.ai.ui.performance;

import perf.PerformanceState;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.telranix.ai.data.DeviceStatus;
import com.telranix.ai.data.MemoryBreakdown;
import com.telranix.ai.data.MemoryDetailCollector;
import com.telranix.ai.data.PerformanceMonitor;
import com.telranix.ai.data.PrefsManager;
import com.telranix.ai.data.ProcessMemInfo;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PerformanceViewModel extends AndroidViewModel {

    private final MutableLiveData<PerformanceState> _performanceData = new MutableLiveData<>();
    public final LiveData<PerformanceState> performanceData = _performanceData;

    private final MutableLiveData<MemoryBreakdown> _memoryBreakdown = new MutableLiveData<>();
    public final LiveData<MemoryBreakdown> memoryBreakdown = _memoryBreakdown;
    private final MutableLiveData<List<ProcessMemInfo>> _processList = new MutableLiveData<>();
    public final LiveData<List<ProcessMemInfo>> processList = _processList;

    private final PerformanceMonitor monitor;

    private final MemoryDetailCollector memoryDetailCollector;
    private final PrefsManager prefs;
    private Runnable samplingRunnable;
    private final Handler        mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs samples one after another, never overlapping, so the monitor and memory
     * collector are only touched by one sampling thread at a time.
     */
    private final ExecutorService executor   = Executors.newSingleThreadExecutor();
    private volatile boolean sampling = false;

    public PerformanceViewModel(Application app) {
        super(app);
        monitor = new PerformanceMonitor(app);
        memoryDetailCollector = new MemoryDetailCollector(app);
        prefs = new PrefsManager(app);
    }

    public void startSampling() {
        // Idempotent: cancel any pending runnable before installing a fresh one.
        sampling = false;
        if (samplingRunnable != null) mainHandler.removeCallbacks(samplingRunnable);

        // Start FPS counter before sampling begins
        monitor.fpsCounter.start();
        sampling = true;
        executor.execute(() -> doSample());
        long intervalMs = prefs.getRefreshIntervalMs();
        // A zero or negative interval means only the one immediate sample above is taken, and no
        // repeating runnable is posted.
        if (intervalMs <= 0) return;
        // Re-posts itself every interval while sampling is on
        samplingRunnable = new Runnable() {
            @Override
            public void run() {
                if (!sampling) return;
                executor.execute(() -> doSample());
                // Rescheduling does not wait for the sample to finish, so samples slower than the
                // interval queue up behind each other on the executor.
                mainHandler.postDelayed(this, intervalMs);
            }
        };
        mainHandler.postDelayed(samplingRunnable, intervalMs);
    }

    public void stopSampling() {
        sampling = false;
        if (samplingRunnable != null) mainHandler.removeCallbacks(samplingRunnable);
        // Stop FPS counter
        monitor.fpsCounter.stop();
    }

    private void doSample() {
        DeviceStatus         status      = monitor.sample();
        List<Float>          refreshHist = monitor.getRefreshRateHistory();
        // The current refresh rate is the newest history entry, or 0 before any entry exists.
        float                refreshRate = refreshHist.isEmpty() ? 0 :
                refreshHist.get(refreshHist.size() - 1);

        PerformanceState state = new PerformanceState(
                status,
                monitor.getCpuHistory(),
                monitor.getMemoryHistory(),
                monitor.getNetDownHistory(),
                monitor.getNetUpHistory(),
                monitor.getCoreFrequencies(),
                monitor.getCoreMaxFrequencies(),
                monitor.getFpsHistory(),
                refreshHist,
                monitor.fpsCounter.getFps(),
                refreshRate,
                monitor.getLastThermalSnapshot());

        // postValue because this runs on the executor thread; if several posts arrive before the
        // main thread handles them, observers see only the latest.
        _performanceData.postValue(state);

        // Memory breakdown + process list (every sample)
        MemoryBreakdown mb = memoryDetailCollector.collect();
        _memoryBreakdown.postValue(mb);
        List<ProcessMemInfo> processes = memoryDetailCollector.collectProcesses();
        _processList.postValue(processes);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Stops the repeating runnable and the FPS counter before the executor shuts down, so no
        // new sample is queued to a closed executor.
        stopSampling();
        // shutdown lets a sample already running finish but rejects new submissions.
        executor.shutdown();
    }

}
