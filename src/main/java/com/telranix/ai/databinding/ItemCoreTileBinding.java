/*
 * Binds the item_core_tile layout: a LinearLayout root and two text views found by ID. Both
 * inflate overloads end in bind, which checks tvCoreFreq first and tvCoreName second and throws on
 * the first one that is missing.
 */
package com.telranix.ai.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telranix.ai.R;

public final class ItemCoreTileBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvCoreFreq;

  @NonNull
  public final TextView tvCoreName;

  /**
   * Private; bind is the only caller, and only after both lookups have succeeded.
   */
  private ItemCoreTileBinding(@NonNull LinearLayout rootView, @NonNull TextView tvCoreFreq,
      @NonNull TextView tvCoreName) {
    this.rootView = rootView;
    this.tvCoreFreq = tvCoreFreq;
    this.tvCoreName = tvCoreName;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCoreTileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCoreTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the root take its layout params from parent
    // without the inflater attaching it.
    View root = inflater.inflate(R.layout.item_core_tile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCoreTileBinding bind(@NonNull View rootView) {
    // The ID of the last lookup is kept so a missing view can be named in the exception.
    int id;
    // A break here skips the return, and id holds whichever of the two IDs failed; if both are
    // missing, only tvCoreFreq is reported.
    missingId: {
      id = R.id.tvCoreFreq;
      TextView tvCoreFreq = ViewBindings.findChildViewById(rootView, id);
      if (tvCoreFreq == null) {
        break missingId;
      }

      id = R.id.tvCoreName;
      TextView tvCoreName = ViewBindings.findChildViewById(rootView, id);
      if (tvCoreName == null) {
        break missingId;
      }

      // The root is cast rather than looked up; a root that is not a LinearLayout throws
      // ClassCastException.
      return new ItemCoreTileBinding((LinearLayout) rootView, tvCoreFreq, tvCoreName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
