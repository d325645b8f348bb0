/*
 * Binds the item_core_bar layout: a LinearLayout root with a progress bar and two text views as
 * required children. inflate builds the tree and hands it to bind, which resolves progressCore,
 * tvCoreLabel and tvCorePercent in that order. It returns only when all three exist and otherwise
 * throws with the missing ID's resource name.
 */
package com.telranix.ai.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telranix.ai.R;

public final class ItemCoreBarBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressCore;

  @NonNull
  public final TextView tvCoreLabel;

  @NonNull
  public final TextView tvCorePercent;

  private ItemCoreBarBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar progressCore,
      @NonNull TextView tvCoreLabel, @NonNull TextView tvCorePercent) {
    this.rootView = rootView;
    this.progressCore = progressCore;
    this.tvCoreLabel = tvCoreLabel;
    this.tvCorePercent = tvCorePercent;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCoreBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCoreBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the return value is the inflated root; attaching to parent, if
    // requested, happens on the next lines.
    View root = inflater.inflate(R.layout.item_core_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCoreBarBinding bind(@NonNull View rootView) {
    // The ID of the last lookup is kept so a missing view can be named in the exception.
    int id;
    // A null result at any step breaks out here and skips construction; a layout that lacks only
    // tvCorePercent passes the first two checks, fails the third, and the exception names
    // tvCorePercent.
    missingId: {
      id = R.id.progressCore;
      ProgressBar progressCore = ViewBindings.findChildViewById(rootView, id);
      if (progressCore == null) {
        break missingId;
      }

      id = R.id.tvCoreLabel;
      TextView tvCoreLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCoreLabel == null) {
        break missingId;
      }

      id = R.id.tvCorePercent;
      TextView tvCorePercent = ViewBindings.findChildViewById(rootView, id);
      if (tvCorePercent == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root; any other root type throws ClassCastException.
      return new ItemCoreBarBinding((LinearLayout) rootView, progressCore, tvCoreLabel,
          tvCorePercent);
    }
    // Uses the root view's resources to map the failed integer ID to a name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
