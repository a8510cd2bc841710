/*
 * Binds the main_toolbar_main layout to eighteen typed fields found by ID: thirteen ImageButtons,
 * three LinearLayouts, one RelativeLayout and one ImageView. Both inflate overloads inflate the
 * layout and hand its root to bind, which is also the entry point for a root inflated elsewhere.
 * bind looks up the views in a fixed order and stops at the first one that is missing, throwing
 * with that view's resource name; otherwise it passes them all to the private constructor. No
 * public field aliases the root: toolbar is a child found by ID, and the root is reachable only
 * through getRoot.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class MainToolbarMainBinding implements ViewBinding {
  /**
   * The layout's root, kept private and exposed only through getRoot; bind fills it by casting the
   * view it was given to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each field's declared type must match the view in the layout, because bind's lookup result is
   * cast to that type on assignment and a mismatch throws ClassCastException.
   */
  @NonNull
  public final ImageButton actionBtnComputeList;

  /**
   * Typed as a LinearLayout rather than an ImageButton, so callers get layout methods on it, not
   * button ones; the same holds for actionBtnDrawFillListContainer.
   */
  @NonNull
  public final LinearLayout actionBtnComputeRecordListContainer;

  @NonNull
  public final ImageButton actionBtnDraw;

  @NonNull
  public final LinearLayout actionBtnDrawFillListContainer;

  @NonNull
  public final ImageButton actionBtnDrawList;

  @NonNull
  public final ImageButton actionBtnDrawNew;

  @NonNull
  public final ImageButton actionBtnDrawNewList;

  @NonNull
  public final ImageButton actionBtnErase;

  @NonNull
  public final ImageButton actionBtnExplore;

  @NonNull
  public final ImageButton actionBtnFill;

  @NonNull
  public final ImageButton actionBtnFillList;

  @NonNull
  public final ImageButton actionBtnMove;

  @NonNull
  public final ImageButton actionBtnRecord;

  @NonNull
  public final ImageButton actionBtnRecordList;

  @NonNull
  public final ImageButton actionBtnWaypoint;

  /**
   * An ImageView, not an ImageButton, despite the btn prefix. If the layout turns it into an
   * ImageButton, the cast still passes, because ImageButton extends ImageView.
   */
  @NonNull
  public final ImageView btnMoveSeparator;

  /**
   * Found by ID among the root's descendants, so it is a different LinearLayout from the one
   * getRoot returns.
   */
  @NonNull
  public final LinearLayout toolbar;

  /**
   * The only RelativeLayout here and the last view bind looks up, so it is reported missing only
   * after the other seventeen have been found.
   */
  @NonNull
  public final RelativeLayout toolbarLists;

  /**
   * Private, so instances come only from bind, which has already checked every argument. The
   * arguments follow the field order, so adding a view means changing this signature, the fields
   * and the call in bind together.
   */
  private MainToolbarMainBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton actionBtnComputeList,
      @NonNull LinearLayout actionBtnComputeRecordListContainer,
      @NonNull ImageButton actionBtnDraw, @NonNull LinearLayout actionBtnDrawFillListContainer,
      @NonNull ImageButton actionBtnDrawList, @NonNull ImageButton actionBtnDrawNew,
      @NonNull ImageButton actionBtnDrawNewList, @NonNull ImageButton actionBtnErase,
      @NonNull ImageButton actionBtnExplore, @NonNull ImageButton actionBtnFill,
      @NonNull ImageButton actionBtnFillList, @NonNull ImageButton actionBtnMove,
      @NonNull ImageButton actionBtnRecord, @NonNull ImageButton actionBtnRecordList,
      @NonNull ImageButton actionBtnWaypoint, @NonNull ImageView btnMoveSeparator,
      @NonNull LinearLayout toolbar, @NonNull RelativeLayout toolbarLists) {
    this.rootView = rootView;
    this.actionBtnComputeList = actionBtnComputeList;
    this.actionBtnComputeRecordListContainer = actionBtnComputeRecordListContainer;
    this.actionBtnDraw = actionBtnDraw;
    this.actionBtnDrawFillListContainer = actionBtnDrawFillListContainer;
    this.actionBtnDrawList = actionBtnDrawList;
    this.actionBtnDrawNew = actionBtnDrawNew;
    this.actionBtnDrawNewList = actionBtnDrawNewList;
    this.actionBtnErase = actionBtnErase;
    this.actionBtnExplore = actionBtnExplore;
    this.actionBtnFill = actionBtnFill;
    this.actionBtnFillList = actionBtnFillList;
    this.actionBtnMove = actionBtnMove;
    this.actionBtnRecord = actionBtnRecord;
    this.actionBtnRecordList = actionBtnRecordList;
    this.actionBtnWaypoint = actionBtnWaypoint;
    this.btnMoveSeparator = btnMoveSeparator;
    this.toolbar = toolbar;
    this.toolbarLists = toolbarLists;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the exact view passed to bind; the covariant return type gives callers a
    // LinearLayout without a cast.
    return rootView;
  }

  @NonNull
  public static MainToolbarMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add getRoot() to a
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainToolbarMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when a parent is given, so inflate returns the layout's own
    // root rather than the parent; the parent only shapes the layout params.
    View root = inflater.inflate(R.layout.main_toolbar_main, parent, false);
    if (attachToParent) {
      // Attaching by hand keeps the returned binding pointed at the inflated root. With
      // attachToParent true and a null parent, this line throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainToolbarMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup below sets id before searching, so a break leaves the failing ID in place. For
    // example, if action_btn_draw is missing, the first two lookups succeed, id becomes
    // R.id.action_btn_draw, and the error names that resource.
    missingId: {
      id = R.id.action_btn_compute_list;
      // The result of findChildViewById is cast to the variable's type, so a view of another class
      // under this ID throws ClassCastException before the null check.
      ImageButton actionBtnComputeList = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnComputeList == null) {
        break missingId;
      }

      id = R.id.action_btn_compute_record_list_container;
      LinearLayout actionBtnComputeRecordListContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnComputeRecordListContainer == null) {
        break missingId;
      }

      id = R.id.action_btn_draw;
      ImageButton actionBtnDraw = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnDraw == null) {
        break missingId;
      }

      id = R.id.action_btn_draw_fill_list_container;
      LinearLayout actionBtnDrawFillListContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnDrawFillListContainer == null) {
        break missingId;
      }

      id = R.id.action_btn_draw_list;
      ImageButton actionBtnDrawList = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnDrawList == null) {
        break missingId;
      }

      id = R.id.action_btn_draw_new;
      ImageButton actionBtnDrawNew = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnDrawNew == null) {
        break missingId;
      }

      id = R.id.action_btn_draw_new_list;
      ImageButton actionBtnDrawNewList = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnDrawNewList == null) {
        break missingId;
      }

      id = R.id.action_btn_erase;
      ImageButton actionBtnErase = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnErase == null) {
        break missingId;
      }

      id = R.id.action_btn_explore;
      ImageButton actionBtnExplore = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnExplore == null) {
        break missingId;
      }

      id = R.id.action_btn_fill;
      ImageButton actionBtnFill = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnFill == null) {
        break missingId;
      }

      id = R.id.action_btn_fill_list;
      ImageButton actionBtnFillList = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnFillList == null) {
        break missingId;
      }

      id = R.id.action_btn_move;
      ImageButton actionBtnMove = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnMove == null) {
        break missingId;
      }

      id = R.id.action_btn_record;
      ImageButton actionBtnRecord = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnRecord == null) {
        break missingId;
      }

      id = R.id.action_btn_record_list;
      ImageButton actionBtnRecordList = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnRecordList == null) {
        break missingId;
      }

      id = R.id.action_btn_waypoint;
      ImageButton actionBtnWaypoint = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnWaypoint == null) {
        break missingId;
      }

      id = R.id.btn_move_separator;
      ImageView btnMoveSeparator = ViewBindings.findChildViewById(rootView, id);
      if (btnMoveSeparator == null) {
        break missingId;
      }

      // Despite its name, this is a child looked up by ID, not the root; bind throws for it even
      // though the root is itself a LinearLayout.
      id = R.id.toolbar;
      LinearLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_lists;
      RelativeLayout toolbarLists = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLists == null) {
        break missingId;
      }

      // The root cast here runs only after all eighteen lookups succeed. A layout with both a
      // wrong root type and a missing child therefore reports the missing child, and a wrong root
      // alone throws ClassCastException.
      return new MainToolbarMainBinding((LinearLayout) rootView, actionBtnComputeList,
          actionBtnComputeRecordListContainer, actionBtnDraw, actionBtnDrawFillListContainer,
          actionBtnDrawList, actionBtnDrawNew, actionBtnDrawNewList, actionBtnErase,
          actionBtnExplore, actionBtnFill, actionBtnFillList, actionBtnMove, actionBtnRecord,
          actionBtnRecordList, actionBtnWaypoint, btnMoveSeparator, toolbar, toolbarLists);
    }
    // getResourceName turns the numeric ID still held in id into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
