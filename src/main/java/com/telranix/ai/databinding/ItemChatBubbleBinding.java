/*
 * Binds the item_chat_bubble layout: a LinearLayout root holding a material card and two text
 * views, each found by ID in bind and stored as a non-null field. The inflate overloads build the
 * view tree and then call bind, so every path checks the same three IDs.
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
import com.google.android.material.card.MaterialCardView;

public final class ItemChatBubbleBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView cardBubble;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvRole;

  private ItemChatBubbleBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView cardBubble, @NonNull TextView tvContent,
      @NonNull TextView tvRole) {
    this.rootView = rootView;
    this.cardBubble = cardBubble;
    this.tvContent = tvContent;
    this.tvRole = tvRole;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatBubbleBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated on its own and left unattached; attaching it is up to
    // the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatBubbleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_chat_bubble, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatBubbleBinding bind(@NonNull View rootView) {
    // The ID of the last lookup is kept so a missing view can be named in the exception.
    int id;
    // Checks cardBubble, then tvContent, then tvRole; the first null jumps past the return to the
    // throw below, with its ID still in id.
    missingId: {
      id = R.id.cardBubble;
      MaterialCardView cardBubble = ViewBindings.findChildViewById(rootView, id);
      if (cardBubble == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvRole;
      TextView tvRole = ViewBindings.findChildViewById(rootView, id);
      if (tvRole == null) {
        break missingId;
      }

      // The root itself is cast, not looked up, so passing a view that is not a LinearLayout
      // throws ClassCastException.
      return new ItemChatBubbleBinding((LinearLayout) rootView, cardBubble, tvContent, tvRole);
    }
    // getResourceName turns the failed ID into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
