/*
 * Binds the main_toolbar_color_list layout: a LinearLayout root and three LinearLayout children,
 * each looked up by its ID. The inflate overloads inflate the layout and pass the result to bind,
 * which can also take a root inflated elsewhere. bind checks the children in the order line1,
 * line2, line3 and stops at the first one missing, so a binding is built only when all three
 * exist.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class MainToolbarColorListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not a separate child: bind assigns the cast root here, so this field, rootView and getRoot all
   * refer to one LinearLayout.
   */
  @NonNull
  public final LinearLayout actionBtnColorListContainer;

  @NonNull
  public final LinearLayout actionBtnColorListContainerLine1;

  @NonNull
  public final LinearLayout actionBtnColorListContainerLine2;

  @NonNull
  public final LinearLayout actionBtnColorListContainerLine3;

  private MainToolbarColorListBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionBtnColorListContainer,
      @NonNull LinearLayout actionBtnColorListContainerLine1,
      @NonNull LinearLayout actionBtnColorListContainerLine2,
      @NonNull LinearLayout actionBtnColorListContainerLine3) {
    this.rootView = rootView;
    this.actionBtnColorListContainer = actionBtnColorListContainer;
    this.actionBtnColorListContainerLine1 = actionBtnColorListContainerLine1;
    this.actionBtnColorListContainerLine2 = actionBtnColorListContainerLine2;
    this.actionBtnColorListContainerLine3 = actionBtnColorListContainerLine3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainToolbarColorListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add getRoot() to a view
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainToolbarColorListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; when attachToParent is true the view is added by hand below,
    // and a null parent then throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.main_toolbar_color_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainToolbarColorListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The root is cast rather than searched by ID, because the lookups below search under
      // rootView. A root that is not a LinearLayout throws ClassCastException here, before any
      // lookup runs.
      LinearLayout actionBtnColorListContainer = (LinearLayout) rootView;

      id = R.id.action_btn_color_list_container_line1;
      // The assignment casts the found view to LinearLayout, so if this ID sits on a view of
      // another type, the code throws ClassCastException instead of reaching the null check.
      LinearLayout actionBtnColorListContainerLine1 = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnColorListContainerLine1 == null) {
        break missingId;
      }

      id = R.id.action_btn_color_list_container_line2;
      LinearLayout actionBtnColorListContainerLine2 = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnColorListContainerLine2 == null) {
        break missingId;
      }

      id = R.id.action_btn_color_list_container_line3;
      LinearLayout actionBtnColorListContainerLine3 = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnColorListContainerLine3 == null) {
        break missingId;
      }

      return new MainToolbarColorListBinding((LinearLayout) rootView, actionBtnColorListContainer,
          actionBtnColorListContainerLine1, actionBtnColorListContainerLine2,
          actionBtnColorListContainerLine3);
    }
    // Reached only through a break. getResourceName turns the numeric ID left in id into its
    // resource name; if only line3 is missing, the message names
    // action_btn_color_list_container_line3.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
