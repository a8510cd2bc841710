/*
 * Holds typed references to the eight named child views of the open_list_item layout, whose root
 * is a FrameLayout. Both inflate overloads inflate the layout unattached and pass its root to
 * bind. bind looks up each child by id in a fixed order and throws on the first that is absent, so
 * only a complete set reaches the private constructor. The public fields are final and set once,
 * so each is non-null for the whole life of a binding.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.lorriro.sketchatrack.R;

/**
 * Final with a private constructor, so bind is the only way to create one.
 */
public final class OpenListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView openListItemAccumulatedDown;

  @NonNull
  public final TextView openListItemAccumulatedUp;

  @NonNull
  public final MaterialCardView openListItemCardView;

  @NonNull
  public final TextView openListItemDistance;

  @NonNull
  public final TextView openListItemLastModified;

  /**
   * An ImageView rather than a TextView, so callers set a drawable or bitmap on it.
   */
  @NonNull
  public final ImageView openListItemPreview;

  @NonNull
  public final TextView openListItemTitle;

  /**
   * Material CircularProgressIndicator; its id lacks the open_list_item_ prefix the other children
   * use and is looked up as open_list_saving_indicator.
   */
  @NonNull
  public final CircularProgressIndicator openListSavingIndicator;

  private OpenListItemBinding(@NonNull FrameLayout rootView,
      @NonNull TextView openListItemAccumulatedDown, @NonNull TextView openListItemAccumulatedUp,
      @NonNull MaterialCardView openListItemCardView, @NonNull TextView openListItemDistance,
      @NonNull TextView openListItemLastModified, @NonNull ImageView openListItemPreview,
      @NonNull TextView openListItemTitle,
      @NonNull CircularProgressIndicator openListSavingIndicator) {
    this.rootView = rootView;
    this.openListItemAccumulatedDown = openListItemAccumulatedDown;
    this.openListItemAccumulatedUp = openListItemAccumulatedUp;
    this.openListItemCardView = openListItemCardView;
    this.openListItemDistance = openListItemDistance;
    this.openListItemLastModified = openListItemLastModified;
    this.openListItemPreview = openListItemPreview;
    this.openListItemTitle = openListItemTitle;
    this.openListSavingIndicator = openListSavingIndicator;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OpenListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and false: the root gets no parent-derived layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OpenListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached so that bind receives this layout's FrameLayout root, not the
    // parent that inflating with attach would return.
    View root = inflater.inflate(R.layout.open_list_item, parent, false);
    // A null parent with attachToParent true throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OpenListItemBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // id is assigned before every lookup so that, after a break, it still names the child that
      // was not found.
      id = R.id.open_list_item_accumulatedDown;
      TextView openListItemAccumulatedDown = ViewBindings.findChildViewById(rootView, id);
      if (openListItemAccumulatedDown == null) {
        break missingId;
      }

      id = R.id.open_list_item_accumulatedUp;
      TextView openListItemAccumulatedUp = ViewBindings.findChildViewById(rootView, id);
      if (openListItemAccumulatedUp == null) {
        break missingId;
      }

      id = R.id.open_list_item_cardView;
      MaterialCardView openListItemCardView = ViewBindings.findChildViewById(rootView, id);
      if (openListItemCardView == null) {
        break missingId;
      }

      id = R.id.open_list_item_distance;
      TextView openListItemDistance = ViewBindings.findChildViewById(rootView, id);
      if (openListItemDistance == null) {
        break missingId;
      }

      id = R.id.open_list_item_lastModified;
      TextView openListItemLastModified = ViewBindings.findChildViewById(rootView, id);
      if (openListItemLastModified == null) {
        break missingId;
      }

      id = R.id.open_list_item_preview;
      ImageView openListItemPreview = ViewBindings.findChildViewById(rootView, id);
      if (openListItemPreview == null) {
        break missingId;
      }

      id = R.id.open_list_item_title;
      TextView openListItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (openListItemTitle == null) {
        break missingId;
      }

      id = R.id.open_list_saving_indicator;
      CircularProgressIndicator openListSavingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (openListSavingIndicator == null) {
        break missingId;
      }

      // The FrameLayout cast is not checked beforehand; a root of another class throws
      // ClassCastException here even after all eight children were found.
      return new OpenListItemBinding((FrameLayout) rootView, openListItemAccumulatedDown,
          openListItemAccumulatedUp, openListItemCardView, openListItemDistance,
          openListItemLastModified, openListItemPreview, openListItemTitle,
          openListSavingIndicator);
    }
    // Converts the unfound id to its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
