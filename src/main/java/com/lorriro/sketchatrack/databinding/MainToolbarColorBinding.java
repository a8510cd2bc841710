/*
 * Gives typed, final access to the views of the main_toolbar_color layout. Both inflate overloads
 * end in bind, and bind can also take a root the caller has already inflated. bind looks up two
 * child views by ID and casts the root itself to LinearLayout. It then passes them to the private
 * constructor, so an instance exists only once every view has been found.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class MainToolbarColorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton actionBtnColor;

  @NonNull
  public final ImageView actionBtnColorTintarea;

  /**
   * Same object as rootView, because bind casts the root rather than searching for it, so this
   * field and getRoot return one view.
   */
  @NonNull
  public final LinearLayout colortool;

  private MainToolbarColorBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton actionBtnColor, @NonNull ImageView actionBtnColorTintarea,
      @NonNull LinearLayout colortool) {
    this.rootView = rootView;
    this.actionBtnColor = actionBtnColor;
    this.actionBtnColorTintarea = actionBtnColorTintarea;
    this.colortool = colortool;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainToolbarColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainToolbarColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout params. The view is
    // added below only when attachToParent is true, and then a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.main_toolbar_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainToolbarColorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup breaks out with id still set to the ID just searched, and the lines after
    // the block turn that ID into the error message. If action_btn_color is found but
    // action_btn_color_tintarea is not, the message names action_btn_color_tintarea.
    missingId: {
      id = R.id.action_btn_color;
      ImageButton actionBtnColor = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnColor == null) {
        break missingId;
      }

      id = R.id.action_btn_color_tintarea;
      ImageView actionBtnColorTintarea = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnColorTintarea == null) {
        break missingId;
      }

      // The root is cast rather than looked up by ID; a layout whose root is not a LinearLayout
      // throws ClassCastException here, after both lookups succeed.
      LinearLayout colortool = (LinearLayout) rootView;

      return new MainToolbarColorBinding((LinearLayout) rootView, actionBtnColor,
          actionBtnColorTintarea, colortool);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
