/*
 * Binds the battery insight fragment layout, a ScrollView root holding an analyze button, a result
 * card, a progress bar and two text views. inflate creates the tree and calls bind, which looks
 * the five children up in a fixed order and builds the binding only when all are present. The
 * first lookup that returns null ends the search, and its id is turned into a resource name for
 * the exception.
 */
package com.telranix.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telranix.ai.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class FragmentBatteryInsightBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnBatteryAnalyze;

  @NonNull
  public final MaterialCardView cardBatteryResult;

  @NonNull
  public final ProgressBar progressBattery;

  @NonNull
  public final TextView tvBatteryResult;

  @NonNull
  public final TextView tvBatterySummary;

  private FragmentBatteryInsightBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnBatteryAnalyze, @NonNull MaterialCardView cardBatteryResult,
      @NonNull ProgressBar progressBattery, @NonNull TextView tvBatteryResult,
      @NonNull TextView tvBatterySummary) {
    this.rootView = rootView;
    this.btnBatteryAnalyze = btnBatteryAnalyze;
    this.cardBatteryResult = cardBatteryResult;
    this.progressBattery = progressBattery;
    this.tvBatteryResult = tvBatteryResult;
    this.tvBatterySummary = tvBatterySummary;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBatteryInsightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBatteryInsightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the root layout parameters without adding it; the add
    // happens below only when requested.
    View root = inflater.inflate(R.layout.fragment_battery_insight, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBatteryInsightBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run in this order, so when several views are missing the error names
      // btnBatteryAnalyze before any of the others.
      id = R.id.btnBatteryAnalyze;
      MaterialButton btnBatteryAnalyze = ViewBindings.findChildViewById(rootView, id);
      if (btnBatteryAnalyze == null) {
        break missingId;
      }

      id = R.id.cardBatteryResult;
      MaterialCardView cardBatteryResult = ViewBindings.findChildViewById(rootView, id);
      if (cardBatteryResult == null) {
        break missingId;
      }

      id = R.id.progressBattery;
      ProgressBar progressBattery = ViewBindings.findChildViewById(rootView, id);
      if (progressBattery == null) {
        break missingId;
      }

      id = R.id.tvBatteryResult;
      TextView tvBatteryResult = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryResult == null) {
        break missingId;
      }

      id = R.id.tvBatterySummary;
      TextView tvBatterySummary = ViewBindings.findChildViewById(rootView, id);
      if (tvBatterySummary == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; the root must be a ScrollView or the cast
      // throws ClassCastException.
      return new FragmentBatteryInsightBinding((ScrollView) rootView, btnBatteryAnalyze,
          cardBatteryResult, progressBattery, tvBatteryResult, tvBatterySummary);
    }
    // id holds the failed lookup's id; getResourceName turns it into the package-qualified name
    // shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
