/*
 * Binds the views of the waypoint edit bottom sheet layout to typed final fields, so callers reach
 * the name and description inputs, the close, save and symbol buttons and the nested symbols
 * keyboard without repeated lookups. Either inflate overload inflates the layout and hands the
 * root to bind. bind looks up each required child by id in a fixed order and fails fast with a
 * NullPointerException naming the first id it cannot find. The constructor is private and only
 * bind calls it, so every instance holds a complete set of references fixed once at bind time.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.lorriro.sketchatrack.R;

public final class MainBottomSheetWaypointEditBinding implements ViewBinding {
  /**
   * Root of the inflated layout, exposed through getRoot(). bind casts the passed view to
   * ConstraintLayout, so a layout with any other root type fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bottomSheetGrapple;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final Button btnSymbol;

  @NonNull
  public final ImageView btnSymbolEditHint;

  @NonNull
  public final LinearLayoutCompat editWaypointForm;

  @NonNull
  public final LinearLayoutCompat editWaypointHead;

  @NonNull
  public final TextView editWaypointTitle;

  /**
   * Holds a binding object for the included symbols keyboard rather than its raw container view;
   * bind builds it from the view found under R.id.symbolsKeyboardContainer.
   */
  @NonNull
  public final WaypointEditSymbolsKeyboardBinding symbolsKeyboardContainer;

  @NonNull
  public final TextInputEditText waypointDescription;

  @NonNull
  public final TextInputEditText waypointName;

  private MainBottomSheetWaypointEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bottomSheetGrapple, @NonNull Button btnClose, @NonNull Button btnSave,
      @NonNull Button btnSymbol, @NonNull ImageView btnSymbolEditHint,
      @NonNull LinearLayoutCompat editWaypointForm, @NonNull LinearLayoutCompat editWaypointHead,
      @NonNull TextView editWaypointTitle,
      @NonNull WaypointEditSymbolsKeyboardBinding symbolsKeyboardContainer,
      @NonNull TextInputEditText waypointDescription, @NonNull TextInputEditText waypointName) {
    this.rootView = rootView;
    this.bottomSheetGrapple = bottomSheetGrapple;
    this.btnClose = btnClose;
    this.btnSave = btnSave;
    this.btnSymbol = btnSymbol;
    this.btnSymbolEditHint = btnSymbolEditHint;
    this.editWaypointForm = editWaypointForm;
    this.editWaypointHead = editWaypointHead;
    this.editWaypointTitle = editWaypointTitle;
    this.symbolsKeyboardContainer = symbolsKeyboardContainer;
    this.waypointDescription = waypointDescription;
    this.waypointName = waypointName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout params from a parent and
   * the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static MainBottomSheetWaypointEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBottomSheetWaypointEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, because LayoutInflater would otherwise return
    // the parent instead of the new root that bind needs. The parent still supplies layout params,
    // and the root is added by hand below. When attachToParent is true, parent must be non-null or
    // the addView call throws.
    View root = inflater.inflate(R.layout.main_bottom_sheet_waypoint_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBottomSheetWaypointEditBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup stores its id in id before searching, so a break out of this labeled block
    // leaves id holding the view that failed. Checks run in the listed order and stop at the first
    // failure, so only one missing id is reported even when several views are absent.
    missingId: {
      id = R.id.bottomSheetGrapple;
      ImageView bottomSheetGrapple = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetGrapple == null) {
        break missingId;
      }

      id = R.id.btn_close;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_save;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnSymbol;
      Button btnSymbol = ViewBindings.findChildViewById(rootView, id);
      if (btnSymbol == null) {
        break missingId;
      }

      id = R.id.btnSymbolEditHint;
      ImageView btnSymbolEditHint = ViewBindings.findChildViewById(rootView, id);
      if (btnSymbolEditHint == null) {
        break missingId;
      }

      id = R.id.editWaypointForm;
      LinearLayoutCompat editWaypointForm = ViewBindings.findChildViewById(rootView, id);
      if (editWaypointForm == null) {
        break missingId;
      }

      id = R.id.editWaypointHead;
      LinearLayoutCompat editWaypointHead = ViewBindings.findChildViewById(rootView, id);
      if (editWaypointHead == null) {
        break missingId;
      }

      id = R.id.edit_waypoint_title;
      TextView editWaypointTitle = ViewBindings.findChildViewById(rootView, id);
      if (editWaypointTitle == null) {
        break missingId;
      }

      id = R.id.symbolsKeyboardContainer;
      View symbolsKeyboardContainer = ViewBindings.findChildViewById(rootView, id);
      if (symbolsKeyboardContainer == null) {
        break missingId;
      }
      // Reached only once the container was found, so the nested bind always receives a non-null
      // view.
      WaypointEditSymbolsKeyboardBinding binding_symbolsKeyboardContainer = WaypointEditSymbolsKeyboardBinding.bind(symbolsKeyboardContainer);

      id = R.id.waypoint_description;
      TextInputEditText waypointDescription = ViewBindings.findChildViewById(rootView, id);
      if (waypointDescription == null) {
        break missingId;
      }

      id = R.id.waypoint_name;
      TextInputEditText waypointName = ViewBindings.findChildViewById(rootView, id);
      if (waypointName == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root. The eleven references found above go to the
      // constructor in its parameter order.
      return new MainBottomSheetWaypointEditBinding((ConstraintLayout) rootView,
          bottomSheetGrapple, btnClose, btnSave, btnSymbol, btnSymbolEditHint, editWaypointForm,
          editWaypointHead, editWaypointTitle, binding_symbolsKeyboardContainer, waypointDescription,
          waypointName);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message names
    // the view readably; an absent save button, for example, gives a name ending in id/btn_save.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
