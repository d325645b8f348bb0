/*
 * Holds typed, non-null references to the views of the fragment_performance layout: a ScrollView
 * root plus eighteen children made of line and bar charts, linear and grid containers, and text
 * views. Both inflate overloads inflate the layout and then call bind, which is also the entry
 * point for a view tree that already exists. bind looks each child up by ID in a fixed order and
 * either returns a complete binding or throws, so a caller never holds a binding with a missing
 * field. Instances keep no state beyond these references.
 */
package com.telranix.ai.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telranix.ai.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;

public final class FragmentPerformanceBinding {
  /**
   * Returned by getRoot; this is the inflated root itself, cast to ScrollView in bind, not a child
   * found by ID.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LineChart chartCpu;

  @NonNull
  public final BarChart chartCpuFreq;

  @NonNull
  public final LineChart chartFps;

  @NonNull
  public final LineChart chartMemory;

  @NonNull
  public final LineChart chartNetwork;

  @NonNull
  public final LinearLayout layoutMemoryTree;

  @NonNull
  public final GridLayout layoutPerCore;

  @NonNull
  public final LinearLayout layoutProcessList;

  @NonNull
  public final LinearLayout layoutThermalZones;

  @NonNull
  public final TextView tvAppMemory;

  @NonNull
  public final TextView tvCpuCurrent;

  @NonNull
  public final TextView tvFpsCurrent;

  @NonNull
  public final TextView tvMemoryCurrent;

  @NonNull
  public final TextView tvNetCurrent;

  @NonNull
  public final TextView tvPerCoreEmpty;

  @NonNull
  public final TextView tvProcessCount;

  @NonNull
  public final TextView tvThermalConsensus;

  @NonNull
  public final TextView tvThermalEmpty;

  /**
   * Private, so bind is the only way to build an instance, and it calls this only after every
   * lookup has succeeded.
   */
  private FragmentPerformanceBinding(@NonNull ScrollView rootView, @NonNull LineChart chartCpu,
      @NonNull BarChart chartCpuFreq, @NonNull LineChart chartFps, @NonNull LineChart chartMemory,
      @NonNull LineChart chartNetwork, @NonNull LinearLayout layoutMemoryTree,
      @NonNull GridLayout layoutPerCore, @NonNull LinearLayout layoutProcessList,
      @NonNull LinearLayout layoutThermalZones, @NonNull TextView tvAppMemory,
      @NonNull TextView tvCpuCurrent, @NonNull TextView tvFpsCurrent,
      @NonNull TextView tvMemoryCurrent, @NonNull TextView tvNetCurrent,
      @NonNull TextView tvPerCoreEmpty, @NonNull TextView tvProcessCount,
      @NonNull TextView tvThermalConsensus, @NonNull TextView tvThermalEmpty) {
    this.rootView = rootView;
    this.chartCpu = chartCpu;
    this.chartCpuFreq = chartCpuFreq;
    this.chartFps = chartFps;
    this.chartMemory = chartMemory;
    this.chartNetwork = chartNetwork;
    this.layoutMemoryTree = layoutMemoryTree;
    this.layoutPerCore = layoutPerCore;
    this.layoutProcessList = layoutProcessList;
    this.layoutThermalZones = layoutThermalZones;
    this.tvAppMemory = tvAppMemory;
    this.tvCpuCurrent = tvCpuCurrent;
    this.tvFpsCurrent = tvFpsCurrent;
    this.tvMemoryCurrent = tvMemoryCurrent;
    this.tvNetCurrent = tvNetCurrent;
    this.tvPerCoreEmpty = tvPerCoreEmpty;
    this.tvProcessCount = tvProcessCount;
    this.tvThermalConsensus = tvThermalConsensus;
    this.tvThermalEmpty = tvThermalEmpty;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPerformanceBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is inflated on its own: its layout_ attributes are not
    // turned into layout params, and it is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPerformanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned View is the layout root rather than the
    // parent; passing parent still lets the inflater build the root's layout params from it.
    View root = inflater.inflate(R.layout.fragment_performance, parent, false);
    // Attaching is done by hand after inflation, so when attachToParent is true, parent must be
    // non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookup and validation are shared with bind, so an inflated layout that lacks a required ID
    // fails here with the same exception.
    return bind(root);
  }

  @NonNull
  public static FragmentPerformanceBinding bind(@NonNull View rootView) {
    // The ID of the last lookup is kept so a missing view can be named in the exception.
    int id;
    // A lookup that finds its view falls through to the next; the first null breaks out of this
    // block, skipping the return, so control reaches the throw with id still holding the failed
    // ID.
    missingId: {
      // Only the first missing ID is reported: if chartCpu is found but chartCpuFreq is not, id is
      // R.id.chartCpuFreq when the block is left, and the message names that resource.
      id = R.id.chartCpu;
      LineChart chartCpu = ViewBindings.findChildViewById(rootView, id);
      if (chartCpu == null) {
        break missingId;
      }

      id = R.id.chartCpuFreq;
      BarChart chartCpuFreq = ViewBindings.findChildViewById(rootView, id);
      if (chartCpuFreq == null) {
        break missingId;
      }

      id = R.id.chartFps;
      LineChart chartFps = ViewBindings.findChildViewById(rootView, id);
      if (chartFps == null) {
        break missingId;
      }

      id = R.id.chartMemory;
      LineChart chartMemory = ViewBindings.findChildViewById(rootView, id);
      if (chartMemory == null) {
        break missingId;
      }

      id = R.id.chartNetwork;
      LineChart chartNetwork = ViewBindings.findChildViewById(rootView, id);
      if (chartNetwork == null) {
        break missingId;
      }

      id = R.id.layoutMemoryTree;
      LinearLayout layoutMemoryTree = ViewBindings.findChildViewById(rootView, id);
      if (layoutMemoryTree == null) {
        break missingId;
      }

      id = R.id.layoutPerCore;
      GridLayout layoutPerCore = ViewBindings.findChildViewById(rootView, id);
      if (layoutPerCore == null) {
        break missingId;
      }

      id = R.id.layoutProcessList;
      LinearLayout layoutProcessList = ViewBindings.findChildViewById(rootView, id);
      if (layoutProcessList == null) {
        break missingId;
      }

      id = R.id.layoutThermalZones;
      LinearLayout layoutThermalZones = ViewBindings.findChildViewById(rootView, id);
      if (layoutThermalZones == null) {
        break missingId;
      }

      id = R.id.tvAppMemory;
      TextView tvAppMemory = ViewBindings.findChildViewById(rootView, id);
      if (tvAppMemory == null) {
        break missingId;
      }

      id = R.id.tvCpuCurrent;
      TextView tvCpuCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvCpuCurrent == null) {
        break missingId;
      }

      id = R.id.tvFpsCurrent;
      TextView tvFpsCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvFpsCurrent == null) {
        break missingId;
      }

      id = R.id.tvMemoryCurrent;
      TextView tvMemoryCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvMemoryCurrent == null) {
        break missingId;
      }

      id = R.id.tvNetCurrent;
      TextView tvNetCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvNetCurrent == null) {
        break missingId;
      }

      id = R.id.tvPerCoreEmpty;
      TextView tvPerCoreEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvPerCoreEmpty == null) {
        break missingId;
      }

      id = R.id.tvProcessCount;
      TextView tvProcessCount = ViewBindings.findChildViewById(rootView, id);
      if (tvProcessCount == null) {
        break missingId;
      }

      id = R.id.tvThermalConsensus;
      TextView tvThermalConsensus = ViewBindings.findChildViewById(rootView, id);
      if (tvThermalConsensus == null) {
        break missingId;
      }

      id = R.id.tvThermalEmpty;
      TextView tvThermalEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvThermalEmpty == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeed; a root that is not a ScrollView throws
      // ClassCastException here, after the children were already found.
      return new FragmentPerformanceBinding((ScrollView) rootView, chartCpu, chartCpuFreq, chartFps,
          chartMemory, chartNetwork, layoutMemoryTree, layoutPerCore, layoutProcessList,
          layoutThermalZones, tvAppMemory, tvCpuCurrent, tvFpsCurrent, tvMemoryCurrent,
          tvNetCurrent, tvPerCoreEmpty, tvProcessCount, tvThermalConsensus, tvThermalEmpty);
    }
    // Turns the integer ID into its package:type/entry resource name, so the message names the
    // view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
