/*
 * Binds the item_mem_tree layout: a LinearLayout root holding a divider view and four text views.
 * Every entry point takes one path, inflate and then bind, and bind checks the five IDs in a fixed
 * order. It returns a fully populated binding or throws on the first missing ID.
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

public final class ItemMemTreeBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A plain View, so any widget class with this ID satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView tvLabel;

  @NonNull
  public final TextView tvPercent;

  @NonNull
  public final TextView tvPrefix;

  @NonNull
  public final TextView tvSize;

  private ItemMemTreeBinding(@NonNull LinearLayout rootView, @NonNull View divider,
      @NonNull TextView tvLabel, @NonNull TextView tvPercent, @NonNull TextView tvPrefix,
      @NonNull TextView tvSize) {
    this.rootView = rootView;
    this.divider = divider;
    this.tvLabel = tvLabel;
    this.tvPercent = tvPercent;
    this.tvPrefix = tvPrefix;
    this.tvSize = tvSize;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMemTreeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMemTreeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; if attachToParent is true, the root is then added to parent,
    // which must be non-null in that case.
    View root = inflater.inflate(R.layout.item_mem_tree, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMemTreeBinding bind(@NonNull View rootView) {
    // The ID of the last lookup is kept so a missing view can be named in the exception.
    int id;
    // The order is divider, tvLabel, tvPercent, tvPrefix, tvSize; if both tvPrefix and tvSize were
    // missing, the exception would name tvPrefix, because the block is left at the first null.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.tvLabel;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      id = R.id.tvPercent;
      TextView tvPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvPercent == null) {
        break missingId;
      }

      id = R.id.tvPrefix;
      TextView tvPrefix = ViewBindings.findChildViewById(rootView, id);
      if (tvPrefix == null) {
        break missingId;
      }

      id = R.id.tvSize;
      TextView tvSize = ViewBindings.findChildViewById(rootView, id);
      if (tvSize == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; a mismatch throws
      // ClassCastException.
      return new ItemMemTreeBinding((LinearLayout) rootView, divider, tvLabel, tvPercent, tvPrefix,
          tvSize);
    }
    // Uses the root view's resources to map the integer ID to a name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
