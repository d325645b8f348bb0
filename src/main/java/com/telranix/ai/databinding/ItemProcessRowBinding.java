/*
 * Binds the item_process_row layout: a LinearLayout root with five text views. Every entry point
 * ends in bind, which resolves tvProcName, tvProcPid, tvProcPss, tvProcRatio and tvProcVm in that
 * order. It builds the binding only after all five are found, so callers can use each field
 * without null checks.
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

public final class ItemProcessRowBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvProcName;

  @NonNull
  public final TextView tvProcPid;

  @NonNull
  public final TextView tvProcPss;

  @NonNull
  public final TextView tvProcRatio;

  @NonNull
  public final TextView tvProcVm;

  /**
   * Private; an instance is built only from bind, once every lookup has succeeded.
   */
  private ItemProcessRowBinding(@NonNull LinearLayout rootView, @NonNull TextView tvProcName,
      @NonNull TextView tvProcPid, @NonNull TextView tvProcPss, @NonNull TextView tvProcRatio,
      @NonNull TextView tvProcVm) {
    this.rootView = rootView;
    this.tvProcName = tvProcName;
    this.tvProcPid = tvProcPid;
    this.tvProcPss = tvProcPss;
    this.tvProcRatio = tvProcRatio;
    this.tvProcVm = tvProcVm;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProcessRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProcessRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value as the layout root; attaching is handled below.
    View root = inflater.inflate(R.layout.item_process_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProcessRowBinding bind(@NonNull View rootView) {
    // The ID of the last lookup is kept so a missing view can be named in the exception.
    int id;
    // A break skips the constructor call and reaches the throw with id set to the failed lookup; a
    // row missing only tvProcVm passes four checks, fails the fifth, and the message names
    // tvProcVm.
    missingId: {
      id = R.id.tvProcName;
      TextView tvProcName = ViewBindings.findChildViewById(rootView, id);
      if (tvProcName == null) {
        break missingId;
      }

      id = R.id.tvProcPid;
      TextView tvProcPid = ViewBindings.findChildViewById(rootView, id);
      if (tvProcPid == null) {
        break missingId;
      }

      id = R.id.tvProcPss;
      TextView tvProcPss = ViewBindings.findChildViewById(rootView, id);
      if (tvProcPss == null) {
        break missingId;
      }

      id = R.id.tvProcRatio;
      TextView tvProcRatio = ViewBindings.findChildViewById(rootView, id);
      if (tvProcRatio == null) {
        break missingId;
      }

      id = R.id.tvProcVm;
      TextView tvProcVm = ViewBindings.findChildViewById(rootView, id);
      if (tvProcVm == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root; any other type throws ClassCastException.
      return new ItemProcessRowBinding((LinearLayout) rootView, tvProcName, tvProcPid, tvProcPss,
          tvProcRatio, tvProcVm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
