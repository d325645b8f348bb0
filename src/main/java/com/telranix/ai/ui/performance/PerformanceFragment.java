/*
 * Shows a live performance dashboard: per-core CPU load, memory, frame rate, network speed, CPU
 * frequencies, thermal zones, a memory breakdown tree and a process list. A PerformanceViewModel
 * publishes three LiveData streams, and each emission is rendered straight into the bound views.
 * Sampling runs only while the fragment is resumed, because onResume starts it and onPause stops
 * it. Row lists and tile grids are reused and only grown or shrunk when their counts change.
 * setTextWithFlash is the shared way text is written, so any changed value briefly gets a fading
 * highlight.
 */
package com.telranix.ai.ui.performance;

import charts.AxisValueFormatter;
import charts.ChartMarkerView;
import charts.NetworkAxisFormatter;

import androidx.core.content.ContextCompat;

import androidx.lifecycle.ViewModelProvider;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telranix.ai.R;
import com.telranix.ai.data.CpuSnapshot;
import com.telranix.ai.data.MemEntry;
import com.telranix.ai.data.MemoryBreakdown;
import com.telranix.ai.data.ProcessMemInfo;
import com.telranix.ai.data.ThermalCollector;
import com.telranix.ai.databinding.FragmentPerformanceBinding;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The charts are configured once when the view is created, and the observers then replace only
 * their data and per-update axis settings on every emission.
 */
public class PerformanceFragment extends Fragment {

    /**
     * Valid only between onCreateView and onDestroyView; every render method reads views through
     * it and so must run inside that window.
     */
    private FragmentPerformanceBinding binding;
    /**
     * Scoped to this fragment through ViewModelProvider, so the same instance and its history
     * lists survive configuration changes.
     */
    private PerformanceViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentPerformanceBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(this).get(PerformanceViewModel.class);

        // Setup must run before the observers are attached, so the first emission already draws
        // onto configured charts; 100f pins CPU and memory to a 0–100 percent scale.
        setupChart(binding.chartCpu, 100f);
        setupChart(binding.chartMemory, 100f);
        // A negative maximum skips the fixed top, leaving the FPS and network charts to set or
        // auto-scale their range on each update.
        setupChart(binding.chartFps, -1f);
        // Replaces the "%" marker that setupChart installed, so this call has to come after
        // setupChart.
        binding.chartFps.setMarker(new ChartMarkerView(requireContext(), " Hz"));
        setupChart(binding.chartNetwork, -1f);
        binding.chartNetwork.setMarker(new ChartMarkerView(requireContext(), " KB/s"));
        setupBarChart(binding.chartCpuFreq);

        // Observing with the view lifecycle owner stops delivery when the view is destroyed, so
        // the lambda never runs after binding has been cleared.
        viewModel.performanceData.observe(getViewLifecycleOwner(), state -> {
            CpuSnapshot snap = state.status.cpuSnapshot;
            setTextWithFlash(binding.tvCpuCurrent, String.format(Locale.US, "App CPU: %.1f%%", snap.overall));
            setTextWithFlash(binding.tvMemoryCurrent, String.format(Locale.US, "Current: %.1f%% (%dMB / %dMB)",
                    state.status.memoryUsagePercent, state.status.memoryUsedMB, state.status.memoryTotalMB));

            updateChart(binding.chartCpu, state.cpuHistory, "CPU %",
                    ContextCompat.getColor(requireContext(), R.color.chartCpuLine),
                    ContextCompat.getColor(requireContext(), R.color.chartCpuFill));
            updateChart(binding.chartMemory, state.memoryHistory, "Memory %",
                    ContextCompat.getColor(requireContext(), R.color.chartMemLine),
                    ContextCompat.getColor(requireContext(), R.color.chartMemFill));

            // The per-core frequency list is shared by the tile grid and the frequency bar chart,
            // and both index it by core position.
            renderCoreGrid(snap.perCore, state.cpuFreqs);
            renderThermalZones(state.thermal);
            updateCpuFreqChart(state.cpuFreqs, state.cpuMaxFreqs);
            updateNetworkChart(state.netDownHistory, state.netUpHistory);
            updateFpsChart(state.fpsHistory, state.displayHzHistory);

            setTextWithFlash(binding.tvFpsCurrent, String.format(Locale.US, "FPS: %.0f | Display: %.0f Hz", state.fps, state.displayHz));
            // The status rates are raw bytes per second; formatSpeedCompact picks the B, K or M
            // unit.
            setTextWithFlash(binding.tvNetCurrent, "↓ " + formatSpeedCompact(state.status.netDownBytesPerSec) + " ↑ " + formatSpeedCompact(state.status.netUpBytesPerSec));
        });

        viewModel.memoryBreakdown.observe(getViewLifecycleOwner(), this::renderMemoryBreakdown);
        viewModel.processList.observe(getViewLifecycleOwner(), this::renderProcessList);
    }

    // Offline cores are gray; otherwise blend between the idle and busy tile colors by load.
    private int coreTileColor(float load) {
        // A negative load is the offline marker that renderCoreGrid also checks, so offline tiles
        // get a fixed gray rather than a blend.
        if (load < 0) return 0xFF9AA3B0;
        // Load is scaled to a 0–1 fraction and clamped, so 50 gives 0.5 (halfway between the two
        // colors) and 150 gives 1 (fully busy).
        float t = Math.max(0f, Math.min(1f, load / 100f));
        return (Integer) new ArgbEvaluator().evaluate(t, 0xFF3B5170, 0xFF2E7BFF);
    }

    /**
     * Per-core loads and frequencies are matched by index, and core i is labeled "Core i+1".
     */
    private void renderCoreGrid(List<Float> perCore, List<Float> freqs) {
        GridLayout grid = binding.layoutPerCore;
        View empty = binding.tvPerCoreEmpty;
        // With no cores, the grid is emptied and hidden and the placeholder text is shown instead.
        if (perCore == null || perCore.isEmpty()) {
            grid.removeAllViews();
            grid.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
            return;
        }
        empty.setVisibility(View.GONE);
        grid.setVisibility(View.VISIBLE);

        // Tiles are inflated only when the core count changes; otherwise the existing tiles are
        // updated in place on every sample.
        if (grid.getChildCount() != perCore.size()) {
            grid.removeAllViews();
            for (int i = 0; i < perCore.size(); i++) {
                LayoutInflater.from(requireContext()).inflate(R.layout.item_core_tile, grid, true);
            }
        }
        for (int i = 0; i < perCore.size(); i++) {
            View tile = grid.getChildAt(i);
            // Skips a missing child instead of failing, in case the grid holds fewer views than
            // there are cores.
            if (tile == null) continue;
            float load = perCore.get(i);
            // A missing list, a short list or a null entry all become -1, which falls through to
            // showing the load percentage.
            float freqMhz = freqs != null && i < freqs.size() && freqs.get(i) != null
                    ? freqs.get(i) : -1f;

            boolean offline = load < 0;
            ((TextView) tile.findViewById(R.id.tvCoreName)).setText("Core " + (i + 1));

            TextView tvFreq = tile.findViewById(R.id.tvCoreFreq);
            if (offline) {
                tvFreq.setText(getString(R.string.perf_core_freq_offline));
            } else if (freqMhz > 0) {
                tvFreq.setText(freqMhz >= 1000
                        ? String.format(Locale.US, "%.1f GHz", freqMhz / 1000f)
                        : String.format(Locale.US, "%.0f MHz", freqMhz));
            } else {
                // With no usable frequency the tile shows the load, so a load of 37.6 reads "38%".
                tvFreq.setText(String.format(Locale.US, "%.0f%%", load));
            }

            // The tint, not the background drawable, carries the load color, so the tile's shape
            // from the layout is kept.
            tile.setBackgroundTintList(ColorStateList.valueOf(coreTileColor(load)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sampling is tied to the resumed state, so nothing is collected while the screen is
        // paused or hidden.
        viewModel.startSampling();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume; stopping here keeps the sampler from running in the background.
        viewModel.stopSampling();
    }

    // === Memory Breakdown ===

    private String formatSize(long kb) {
        // Input is in kilobytes: 2097152 gives "2.0 GB", 5000 gives "5 MB" (4.88 rounded), and 900
        // gives "900 KB".
        if (kb >= 1024 * 1024)
            return String.format(Locale.US, "%.1f GB", kb / 1048576f);
        if (kb >= 1024)
            return String.format(Locale.US, "%.0f MB", kb / 1024f);
        return kb + " KB";
    }

    /**
     * Entries arrive in tree order with a depth on each, and the rows are drawn in that same
     * order.
     */
    private void renderMemoryBreakdown(MemoryBreakdown breakdown) {
        setTextWithFlash(binding.tvAppMemory, "This app: PSS "
                + breakdown.appPssKB + " KB | Private "
                + breakdown.appPrivateKB + " KB");

        ViewGroup container = binding.layoutMemoryTree;
        // Extra rows are removed from the end and new rows are inflated at the end, so the first
        // min(old, new) rows are kept and rewritten.
        List<MemEntry> entries = breakdown.entries;

        // 复用 View：只在数量变化时重建
        while (container.getChildCount() > entries.size())
            container.removeViewAt(container.getChildCount() - 1);
        while (container.getChildCount() < entries.size())
            LayoutInflater.from(requireContext()).inflate(R.layout.item_mem_row, container, true);

        for (int i = 0; i < entries.size(); i++) {
            MemEntry e = entries.get(i);
            View row = container.getChildAt(i);

            // 树形缩进
            String prefix;
            // Depth picks a fixed box-drawing prefix: depth 0 has none, depths 1–3 draw branches,
            // and depth 4 or more gets a continuation with no branch of its own.
            switch (e.depth) {
                case 0:
                    prefix = "";
                    break;
                case 1:
                    prefix = "├─ ";
                    break;
                case 2:
                    prefix = "│  ├─ ";
                    break;
                case 3:
                    prefix = "│  │  └─ ";
                    break;
                default:
                    prefix = "│  │     ";
                    break;
            }

            ((TextView) row.findViewById(R.id.tvTreePrefix)).setText(prefix);

            TextView tvLabel = row.findViewById(R.id.tvTreeLabel);
            tvLabel.setText(e.label);

            // Percent and size go through the flash helper, so only values that changed since the
            // last breakdown get highlighted.
            setTextWithFlash(row.findViewById(R.id.tvTreePercent),
                    String.format(Locale.US, "%.1f%%", e.percent));

            setTextWithFlash(row.findViewById(R.id.tvTreeSize), formatSize(e.sizeKB));

            // 根级别加粗 (a reused row that showed a root entry loses its bold first)
            tvLabel.getPaint().setFakeBoldText(false);
            // Depths 0 and 1 both count as top level here, getting the primary text color and fake
            // bold.
            if (e.depth <= 1) {
                int color = ContextCompat.getColor(requireContext(), R.color.textColorPrimary); // textColorPrimary
                tvLabel.setTextColor(color);
                tvLabel.getPaint().setFakeBoldText(true);
            }
        }
    }

    // === Process List ===

    private void renderProcessList(List<ProcessMemInfo> processes) {
        ViewGroup pContainer = binding.layoutProcessList;

        // Only processes with a positive PSS are shown; the rest are dropped before the rows are
        // sized.
        List<ProcessMemInfo> filtered = new ArrayList<>();
        for (ProcessMemInfo p : processes) {
            if (p.pssKB > 0) filtered.add(p);
        }

        // Row reuse works as in the memory tree: trim from the end, then inflate until the count
        // matches the filtered list.
        while (pContainer.getChildCount() > filtered.size())
            pContainer.removeViewAt(pContainer.getChildCount() - 1);
        while (pContainer.getChildCount() < filtered.size())
            LayoutInflater.from(requireContext()).inflate(R.layout.item_process, pContainer, true);

        // Rows follow the order the list arrives in; no sorting is done here.
        for (int i = 0; i < filtered.size(); i++) {
            ProcessMemInfo p = filtered.get(i);
            View pRow = pContainer.getChildAt(i);

            ((TextView) pRow.findViewById(R.id.tvProcName)).setText(p.name);
            ((TextView) pRow.findViewById(R.id.tvProcPid)).setText("PID " + p.pid);
            setTextWithFlash(pRow.findViewById(R.id.tvProcPss), formatSize(p.pssKB));
            setTextWithFlash(pRow.findViewById(R.id.tvProcPct), String.format(Locale.US, "%.2f%%", p.pssPercent));
            setTextWithFlash(pRow.findViewById(R.id.tvProcRss), formatSize(p.vmSizeKB));
        }

        // The header names PSS as soon as any kept process has a positive vmSizeKB, and RSS
        // otherwise.
        String sortKey = "RSS";
        for (ProcessMemInfo p : filtered) if (p.vmSizeKB > 0) {
            sortKey = "PSS";
            break;
        }
        binding.tvProcessCount.setText(filtered.size() + " processes (sorted by " + sortKey + " desc)");
    }

    // =====================================================================
    // Thermal rendering
    // =====================================================================

    private void renderThermalZones(ThermalCollector.Snapshot snap) {
        LinearLayout tContainer = binding.layoutThermalZones;
        TextView tvConsensus = binding.tvThermalConsensus;
        View tvEmpty = binding.tvThermalEmpty;

        // A null snapshot, null readings or an empty reading list all hide the zone list and the
        // consensus line and show the empty placeholder.
        if (snap == null || snap.readings == null || snap.readings.isEmpty()) {
            tContainer.removeAllViews();
            tContainer.setVisibility(View.GONE);
            tvConsensus.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            return;
        }
        tvEmpty.setVisibility(View.GONE);
        tContainer.setVisibility(View.VISIBLE);
        tvConsensus.setVisibility(View.VISIBLE);

        // Consensus line
        if (snap.hasConsensus && !Float.isNaN(snap.consensusCelsius)) {
            // A zone counts as usable only if it is neither an outlier nor stuck; 6 readings with
            // one stuck and one outlier give "4/6 zones".
            int usable = 0;
            for (ThermalCollector.Reading r : snap.readings) {
                if (!r.outlier && !r.stuck) usable++;
            }
            setTextWithFlash(tvConsensus,
                    String.format(Locale.US, "%s: %.1f°C  ·  %d/%d zones",
                            getString(R.string.perf_thermal_consensus),
                            snap.consensusCelsius, usable, snap.readings.size()));
        } else {
            // Without a consensus, or with a NaN consensus, a dash is shown and zero usable zones
            // are reported.
            setTextWithFlash(tvConsensus, getString(R.string.perf_thermal_consensus)
                    + ": —  ·  0/" + snap.readings.size() + " zones usable");
        }

        List<ThermalCollector.Reading> readings = snap.readings;
        // Zone rows are rebuilt only when the zone count changes, the same way the core grid is
        // handled.
        if (tContainer.getChildCount() != readings.size()) {
            tContainer.removeAllViews();
            for (int i = 0; i < readings.size(); i++) {
                LayoutInflater.from(requireContext()).inflate(R.layout.item_thermal_zone, tContainer, true);
            }
        }
        for (int i = 0; i < readings.size(); i++) {
            View row = tContainer.getChildAt(i);
            if (row == null) continue;

            ThermalCollector.Reading r = readings.get(i);
            ((TextView) row.findViewById(R.id.tvThermalName)).setText(r.zoneType);

            TextView tvTemp = row.findViewById(R.id.tvThermalTemp);
            TextView tvMark = row.findViewById(R.id.tvThermalMark);
            tvTemp.setText(String.format(Locale.US, "%.1f°C", r.celsius));

            // Stuck and outlier marks are joined with " · " when both apply, and the mark is empty
            // when neither does.
            StringBuilder mark = new StringBuilder();
            if (r.stuck)   mark.append(getString(R.string.perf_thermal_stuck));
            if (r.outlier) {
                if (mark.length() > 0) mark.append(" · ");
                mark.append(getString(R.string.perf_thermal_outlier));
            }
            tvMark.setText(mark.toString());

            int tempColor;
            // Gray wins over the thresholds, so a stuck zone reading 60°C is still gray; trusted
            // zones turn red at 45°C and orange from 38°C up to 45°C.
            if (r.outlier || r.stuck) {
                tempColor = 0xFF9E9E9E;         // muted gray = untrusted
            } else if (r.celsius >= 45f) {
                tempColor = 0xFFE53935;         // red: hot
            } else if (r.celsius >= 38f) {
                tempColor = 0xFFF57C00;         // orange: warm
            } else {
                tempColor = ContextCompat.getColor(requireContext(), R.color.textColorPrimary);
            }
            tvTemp.setTextColor(tempColor);
        }
    }

    /**
     * Always sets the text; the highlight animation runs only when the plain string value differs
     * from what was shown before.
     */
    private void setTextWithFlash(TextView textView, CharSequence text) {
        CharSequence oldText = textView.getText();
        // Comparison is by toString, so styled text with the same characters counts as unchanged.
        boolean changed = !oldText.toString().equals(text.toString());
        textView.setText(text);
        if (!changed) return;

        // Fade a highlight out behind the changed text
        int sourceColor = ContextCompat.getColor(requireContext(), R.color.yellow4) & 0x40FFFFFF; // semi-transparent
        int targetColor = Color.TRANSPARENT; // transparent

        // The start color keeps yellow4's RGB and masks its alpha with 0x40, so an opaque yellow
        // starts at about 25% opacity and fades to transparent over 800 ms.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), sourceColor, targetColor);
        animator.setDuration(800); // 0.8秒渐变消失
        animator.addUpdateListener(animation ->
                textView.setBackgroundColor((int) animation.getAnimatedValue()));
        animator.start();
    }

    // === Chart Setup ===

    private void setupChart(LineChart chart, float maxValue) {
        chart.getDescription().setEnabled(false);
        // Only the network chart keeps its legend at setup; the FPS chart turns its legend on
        // again in each update.
        chart.getLegend().setEnabled(chart == binding.chartNetwork);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        // Default tooltip with a "%" suffix; onViewCreated swaps this out for the FPS and network
        // charts afterwards.
        chart.setMarker(new ChartMarkerView(requireContext(), "%"));

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(false);

        // Every line chart starts at zero, so a flat history is never stretched to fill the
        // height.
        chart.getAxisLeft().setAxisMinimum(0f);
        // A non-positive maxValue leaves the top unset here, and the later update methods decide
        // it.
        if (maxValue > 0) chart.getAxisLeft().setAxisMaximum(maxValue);
        chart.getAxisLeft().setDrawGridLines(true);
        chart.getAxisLeft().setGridColor(ContextCompat.getColor(requireContext(), R.color.gridLineColor));
        chart.getAxisLeft().setTextColor(ContextCompat.getColor(requireContext(), R.color.chartAxisColor));

        chart.getAxisRight().setEnabled(false);
    }

    private void setupBarChart(BarChart chart) {
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        // setFitBars adds half a bar width of padding at each end so the first and last bars are
        // not clipped.
        chart.setFitBars(true);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps x labels to whole core indices, one per bar.
        xAxis.setGranularity(1f);
        xAxis.setTextColor(ContextCompat.getColor(requireContext(), R.color.chartAxisColor));
        xAxis.setTextSize(10f);
        xAxis.setValueFormatter(new AxisValueFormatter(0));

        chart.getAxisLeft().setAxisMinimum(0f);
        chart.getAxisLeft().setDrawGridLines(true);
        chart.getAxisLeft().setGridColor(ContextCompat.getColor(requireContext(), R.color.gridLineColor));
        chart.getAxisLeft().setTextColor(ContextCompat.getColor(requireContext(), R.color.chartAxisColor));
        chart.getAxisLeft().setTextSize(9f);
        chart.getAxisLeft().setValueFormatter(new AxisValueFormatter(1));

        chart.getAxisRight().setEnabled(false);
    }

    /**
     * Each sample's list position becomes its x value, so the newest sample is always at the right
     * end of the chart.
     */
    private void updateChart(LineChart chart, List<Float> data,
                             String label, int lineColor, int fillColor) {
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            entries.add(new Entry(i, data.get(i)));
        }

        LineDataSet dataSet = new LineDataSet(entries, label);
        dataSet.setColor(lineColor);
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);
        dataSet.setLineWidth(2f);
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.setDrawFilled(true);
        dataSet.setFillColor(fillColor);
        dataSet.setFillAlpha(50);

        dataSet.setHighLightColor(lineColor);
        dataSet.setDrawHighlightIndicators(true);
        dataSet.setHighlightLineWidth(1f);
        dataSet.setDrawCircleHole(false);

        // Data replacement happens on every sample, so the current highlight is captured first and
        // reapplied afterwards, keeping a tapped marker open; false means the selection listener
        // is not called.
        Highlight[] highlighted = chart.getHighlighted();
        chart.setData(new LineData(dataSet));
        if (highlighted != null && highlighted.length > 0) {
            chart.highlightValue(highlighted[0], false);
        }
        chart.invalidate();
    }

    private void updateCpuFreqChart(List<Float> freqs, List<Float> maxFreqs) {
        // With no frequencies the method returns early, so the chart keeps whatever it last
        // showed.
        if (freqs == null || freqs.isEmpty()) return;

        BarChart chart = binding.chartCpuFreq;
        List<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < freqs.size(); i++) {
            entries.add(new BarEntry(i, freqs.get(i)));
        }

        ArrayList<Integer> barColors = new ArrayList<>();
        for (int i = 0; i < freqs.size(); i++) {
            float freq = freqs.get(i);
            float maxFreq = i < maxFreqs.size() ? maxFreqs.get(i) : 1f;
            // The color comes from current over maximum frequency: 2400 of 2800 (0.86) is red,
            // 1500 of 2800 (0.54) is orange, and 1000 of 2800 (0.36) is green; a non-positive
            // maximum counts as ratio 0.
            float ratio = maxFreq > 0 ? freq / maxFreq : 0f;
            if (ratio > 0.8f) {
                barColors.add(Color.parseColor("#F44336"));
            } else if (ratio > 0.5f) {
                barColors.add(Color.parseColor("#FF9800"));
            } else {
                barColors.add(Color.parseColor("#4CAF50"));
            }
        }

        BarDataSet dataSet = new BarDataSet(entries, "Freq");
        dataSet.setColors(barColors);
        dataSet.setDrawValues(true);
        dataSet.setValueTextSize(9f);
        dataSet.setValueTextColor(ContextCompat.getColor(requireContext(), R.color.textColorPrimary));
        dataSet.setValueFormatter(new AxisValueFormatter(2));

        // The axis top is the largest maximum frequency, never below 3000 MHz, plus 10%: a 3200
        // maximum gives 3520, and all maxima under 3000 give 3300.
        float maxFreqVal = 3000f;
        for (Float value : maxFreqs) {
            if (value != null && value > maxFreqVal) {
                maxFreqVal = value;
            }
        }
        chart.getAxisLeft().setAxisMaximum(maxFreqVal * 1.1f); // 留 10% 余量

        BarData barData = new BarData(dataSet);
        // A bar width of 0.6 in x units leaves a 0.4 gap between neighboring cores.
        barData.setBarWidth(0.6f);

        chart.setData(barData);
        chart.invalidate();
    }

    /**
     * FPS and display refresh rate share one axis, and each history is indexed by sample position
     * like the other line charts.
     */
    private void updateFpsChart(List<Float> fpsData, List<Float> hzData) {
        LineChart chart = binding.chartFps;
        List<Entry> fpsEntries = new ArrayList<>();
        for (int i = 0; i < fpsData.size(); i++) {
            fpsEntries.add(new Entry(i, fpsData.get(i)));
        }

        List<Entry> hzEntries = new ArrayList<>();
        for (int i = 0; i < hzData.size(); i++) {
            hzEntries.add(new Entry(i, hzData.get(i)));
        }

        LineDataSet fpsSet = new LineDataSet(fpsEntries, "FPS");
        fpsSet.setColor(Color.parseColor("#9C27B0"));
        fpsSet.setDrawCircles(false);
        fpsSet.setDrawValues(false);
        fpsSet.setLineWidth(2f);
        fpsSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        fpsSet.setDrawFilled(true);
        fpsSet.setFillColor(Color.parseColor("#9C27B0"));
        fpsSet.setFillAlpha(30);
        fpsSet.setHighLightColor(Color.parseColor("#9C27B0"));

        LineDataSet hzSet = new LineDataSet(hzEntries, "Display Hz");
        hzSet.setColor(Color.parseColor("#FF9800"));
        hzSet.setDrawCircles(false);
        hzSet.setDrawValues(false);
        hzSet.setLineWidth(1.5f);
        // A stepped, dashed line shows the refresh rate, which changes in discrete jumps rather
        // than smoothly.
        hzSet.setMode(LineDataSet.Mode.STEPPED);
        hzSet.enableDashedLine(10f, 5f, 0f);
        hzSet.setHighLightColor(Color.parseColor("#FF9800"));

        // The axis top is the highest refresh rate, never below 120, plus 10%: a 144 Hz sample
        // gives 158.4, and 60 Hz alone gives 132.
        float maxHz = 120f;
        for (Float hz : hzData) {
            if (hz != null && hz > maxHz) maxHz = hz;
        }
        chart.getAxisLeft().setAxisMaximum(Math.max(maxHz * 1.1f, 30f));

        // Enabled here on every update because setupChart switched this chart's legend off.
        chart.getLegend().setEnabled(true);
        chart.getLegend().setTextColor(ContextCompat.getColor(requireContext(), R.color.chartAxisColor));

        // Same highlight carry-over as updateChart, so the marker survives the two-set data swap.
        Highlight[] highlighted = chart.getHighlighted();
        chart.setData(new LineData(fpsSet, hzSet));
        if (highlighted != null && highlighted.length > 0) {
            chart.highlightValue(highlighted[0], false);
        }
        chart.invalidate();
    }

    private void updateNetworkChart(List<Float> downData, List<Float> upData) {
        LineChart chart = binding.chartNetwork;
        List<Entry> downEntries = new ArrayList<>();
        for (int i = 0; i < downData.size(); i++) {
            downEntries.add(new Entry(i, downData.get(i)));
        }

        List<Entry> upEntries = new ArrayList<>();
        for (int i = 0; i < upData.size(); i++) {
            upEntries.add(new Entry(i, upData.get(i)));
        }

        LineDataSet downSet = new LineDataSet(downEntries, "Down");
        downSet.setColor(Color.parseColor("#2196F3"));
        downSet.setDrawCircles(false);
        downSet.setDrawValues(false);
        downSet.setLineWidth(2f);
        downSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        downSet.setDrawFilled(true);
        downSet.setFillColor(Color.parseColor("#2196F3"));
        downSet.setFillAlpha(30);
        downSet.setHighLightColor(Color.parseColor("#2196F3"));
        downSet.setDrawHighlightIndicators(true);
        downSet.setHighlightLineWidth(1f);

        LineDataSet upSet = new LineDataSet(upEntries, "Up");
        upSet.setColor(Color.parseColor("#4CAF50"));
        upSet.setDrawCircles(false);
        upSet.setDrawValues(false);
        upSet.setLineWidth(2f);
        upSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        upSet.setDrawFilled(true);
        upSet.setFillColor(Color.parseColor("#4CAF50"));
        upSet.setFillAlpha(30);
        upSet.setHighLightColor(Color.parseColor("#4CAF50"));
        upSet.setDrawHighlightIndicators(true);
        upSet.setHighlightLineWidth(1f);

        // resetAxisMaximum returns the top of the axis to auto-scaling, so the network chart
        // follows whatever range the traffic needs.
        chart.getAxisLeft().setAxisMaximum(Float.NaN);
        chart.getAxisLeft().resetAxisMaximum();
        // A new formatter is created on each update and handed this fragment.
        chart.getAxisLeft().setValueFormatter(new NetworkAxisFormatter(this));

        Highlight[] highlighted = chart.getHighlighted();
        chart.setData(new LineData(downSet, upSet));
        if (highlighted != null && highlighted.length > 0) {
            chart.highlightValue(highlighted[0], false);
        }
        chart.invalidate();
    }

    /**
     * Units switch at 1024 boundaries, so 1023 stays "1023B" and 1048575 shows as "1024K" because
     * 1023.999 rounds up.
     */
    public String formatSpeedCompact(long bytesPerSec) {
        // The input is in bytes per second. 1048576 gives "1.0M", 1536
        // gives "2K", and 500 gives "500B".
        if (bytesPerSec >= 1024 * 1024)
            return String.format(Locale.US, "%.1fM", bytesPerSec / 1048576f);
        // Values between 1 KiB and just under 1 MiB are shown as whole kilobytes.
        if (bytesPerSec >= 1024)
            return String.format(Locale.US, "%.0fK", bytesPerSec / 1024f);
        return bytesPerSec + "B";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is gone while the fragment itself may live on, so the binding is dropped so the
        // old view hierarchy can be collected.
        binding = null;
    }
}
