/*
 * Holds typed references to the color_button layout, whose RelativeLayout root also serves as
 * actionBtnColorGroup, with an ImageButton and an ImageView beneath it. bind fills both children
 * by ID and throws a NullPointerException naming the first one it cannot find.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class ColorButtonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as rootView, because bind assigns the cast root to both.
   */
  @NonNull
  public final RelativeLayout actionBtnColorGroup;

  @NonNull
  public final ImageButton actionBtnColorList;

  @NonNull
  public final ImageView actionBtnColorListTintarea;

  private ColorButtonBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout actionBtnColorGroup, @NonNull ImageButton actionBtnColorList,
      @NonNull ImageView actionBtnColorListTintarea) {
    this.rootView = rootView;
    this.actionBtnColorGroup = actionBtnColorGroup;
    this.actionBtnColorList = actionBtnColorList;
    this.actionBtnColorListTintarea = actionBtnColorListTintarea;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view, so the returned view is the layout root; if
    // attachToParent is true, it is added to parent afterwards.
    View root = inflater.inflate(R.layout.color_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorButtonBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // The group is the root view itself, so it is cast rather than searched for, since
      // findChildViewById only looks below the root. Another root type throws ClassCastException.
      RelativeLayout actionBtnColorGroup = (RelativeLayout) rootView;

      id = R.id.action_btn_color_list;
      ImageButton actionBtnColorList = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnColorList == null) {
        break missingId;
      }

      id = R.id.action_btn_color_list_tintarea;
      ImageView actionBtnColorListTintarea = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnColorListTintarea == null) {
        break missingId;
      }

      return new ColorButtonBinding((RelativeLayout) rootView, actionBtnColorGroup,
          actionBtnColorList, actionBtnColorListTintarea);
    }
    // id still holds whichever of the two child IDs failed, so the message names that view's
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
