/*
 * Binds the five views of the performance-analysis layout, a ConstraintLayout root, to typed final
 * fields. inflate inflates the layout and calls bind. bind checks each required ID in turn and
 * builds the binding through the private constructor only when all five are found; otherwise it
 * throws a NullPointerException naming the first absent ID.
 */
package com.telranix.ai.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.telranix.ai.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * Holds the root and five child references. Each is final and non-null, since bind is the only
 * place an instance is created.
 */
public final class FragmentPerformanceAnalysisBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnAnalyze;

  @NonNull
  public final MaterialCardView cardResult;

  @NonNull
  public final ProgressBar progressAnalysis;

  @NonNull
  public final TextView tvAnalysisResult;

  @NonNull
  public final TextView tvDeviceSummary;

  /**
   * Private, so bind is the only caller; the parameter order matches bind's lookup order and its
   * constructor call.
   */
  private FragmentPerformanceAnalysisBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnAnalyze, @NonNull MaterialCardView cardResult,
      @NonNull ProgressBar progressAnalysis, @NonNull TextView tvAnalysisResult,
      @NonNull TextView tvDeviceSummary) {
    this.rootView = rootView;
    this.btnAnalyze = btnAnalyze;
    this.cardResult = cardResult;
    this.progressAnalysis = progressAnalysis;
    this.tvAnalysisResult = tvAnalysisResult;
    this.tvDeviceSummary = tvDeviceSummary;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPerformanceAnalysisBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPerformanceAnalysisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the root itself. When attachToParent is true,
    // parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.fragment_performance_analysis, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPerformanceAnalysisBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported.
    int id;
    // The first null lookup breaks out of this block with id still set. Example: if both
    // cardResult and tvDeviceSummary are absent, cardResult is checked first and is the one
    // reported.
    missingId: {
      id = R.id.btnAnalyze;
      MaterialButton btnAnalyze = ViewBindings.findChildViewById(rootView, id);
      if (btnAnalyze == null) {
        break missingId;
      }

      id = R.id.cardResult;
      MaterialCardView cardResult = ViewBindings.findChildViewById(rootView, id);
      if (cardResult == null) {
        break missingId;
      }

      id = R.id.progressAnalysis;
      ProgressBar progressAnalysis = ViewBindings.findChildViewById(rootView, id);
      if (progressAnalysis == null) {
        break missingId;
      }

      id = R.id.tvAnalysisResult;
      TextView tvAnalysisResult = ViewBindings.findChildViewById(rootView, id);
      if (tvAnalysisResult == null) {
        break missingId;
      }

      id = R.id.tvDeviceSummary;
      TextView tvDeviceSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceSummary == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after all five lookups succeed.
      return new FragmentPerformanceAnalysisBinding((ConstraintLayout) rootView, btnAnalyze,
          cardResult, progressAnalysis, tvAnalysisResult, tvDeviceSummary);
    }
    // This path is reached only through a break, so id is the ID of the first lookup that returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
