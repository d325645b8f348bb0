/*
 * Wraps the fragment_qa layout, whose root is a ConstraintLayout, in an object with one typed
 * field for each required child: a send button, a text input, two linear layouts and a scroll
 * view. Every entry point ends in bind, which finds the five children by ID in a fixed order and
 * throws on the first one that is absent, so a returned binding always has all five set.
 */
package com.telranix.ai.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.telranix.ai.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public final class FragmentQaBinding {
  /**
   * The layout root, returned by getRoot and cast from the view passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnSend;

  @NonNull
  public final TextInputEditText etQuestion;

  @NonNull
  public final LinearLayout layoutChat;

  @NonNull
  public final LinearLayout layoutInput;

  @NonNull
  public final ScrollView scrollChat;

  private FragmentQaBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton btnSend,
      @NonNull TextInputEditText etQuestion, @NonNull LinearLayout layoutChat,
      @NonNull LinearLayout layoutInput, @NonNull ScrollView scrollChat) {
    this.rootView = rootView;
    this.btnSend = btnSend;
    this.etQuestion = etQuestion;
    this.layoutChat = layoutChat;
    this.layoutInput = layoutInput;
    this.scrollChat = scrollChat;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; when attachToParent is true, the root is added to parent
    // afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_qa, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQaBinding bind(@NonNull View rootView) {
    // The ID of the last lookup is kept so a missing view can be named in the exception.
    int id;
    // Leaving this block by break skips the return and lands on the throw, with id naming the
    // lookup that failed.
    missingId: {
      // If btnSend is found but etQuestion is missing, the second check breaks out and the message
      // names the etQuestion resource.
      id = R.id.btnSend;
      MaterialButton btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.etQuestion;
      TextInputEditText etQuestion = ViewBindings.findChildViewById(rootView, id);
      if (etQuestion == null) {
        break missingId;
      }

      id = R.id.layoutChat;
      LinearLayout layoutChat = ViewBindings.findChildViewById(rootView, id);
      if (layoutChat == null) {
        break missingId;
      }

      id = R.id.layoutInput;
      LinearLayout layoutInput = ViewBindings.findChildViewById(rootView, id);
      if (layoutInput == null) {
        break missingId;
      }

      id = R.id.scrollChat;
      ScrollView scrollChat = ViewBindings.findChildViewById(rootView, id);
      if (scrollChat == null) {
        break missingId;
      }

      // The cast assumes the view passed to bind is a ConstraintLayout; any other type throws
      // ClassCastException.
      return new FragmentQaBinding((ConstraintLayout) rootView, btnSend, etQuestion, layoutChat,
          layoutInput, scrollChat);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
