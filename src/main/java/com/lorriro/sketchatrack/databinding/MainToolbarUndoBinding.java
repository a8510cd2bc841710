/*
 * Binds the main_toolbar_undo layout: two ImageButtons and an ImageView looked up by ID, with the
 * LinearLayout root exposed both through getRoot and as undotoolbar. The two inflate overloads
 * inflate the layout and call bind. bind looks up action_btn_redo, then action_btn_undo, then
 * btn_redo_separator, and builds the binding only when all three exist.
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

public final class MainToolbarUndoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up before actionBtnUndo, so a layout missing both reports action_btn_redo.
   */
  @NonNull
  public final ImageButton actionBtnRedo;

  @NonNull
  public final ImageButton actionBtnUndo;

  /**
   * An ImageView field, so the cast in bind also accepts subclasses such as ImageButton under this
   * ID.
   */
  @NonNull
  public final ImageView btnRedoSeparator;

  /**
   * Same LinearLayout as rootView; bind assigns the cast root to both.
   */
  @NonNull
  public final LinearLayout undotoolbar;

  private MainToolbarUndoBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton actionBtnRedo, @NonNull ImageButton actionBtnUndo,
      @NonNull ImageView btnRedoSeparator, @NonNull LinearLayout undotoolbar) {
    this.rootView = rootView;
    this.actionBtnRedo = actionBtnRedo;
    this.actionBtnUndo = actionBtnUndo;
    this.btnRedoSeparator = btnRedoSeparator;
    this.undotoolbar = undotoolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainToolbarUndoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainToolbarUndoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's own root. It is added to
    // parent by hand only when attachToParent is true, and a null parent then throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.main_toolbar_undo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainToolbarUndoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.action_btn_redo;
      ImageButton actionBtnRedo = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnRedo == null) {
        break missingId;
      }

      id = R.id.action_btn_undo;
      ImageButton actionBtnUndo = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnUndo == null) {
        break missingId;
      }

      id = R.id.btn_redo_separator;
      ImageView btnRedoSeparator = ViewBindings.findChildViewById(rootView, id);
      if (btnRedoSeparator == null) {
        break missingId;
      }

      // Cast rather than looked up; a root that is not a LinearLayout throws ClassCastException
      // here, after all three lookups succeed.
      LinearLayout undotoolbar = (LinearLayout) rootView;

      return new MainToolbarUndoBinding((LinearLayout) rootView, actionBtnRedo, actionBtnUndo,
          btnRedoSeparator, undotoolbar);
    }
    // Only reached after a break, with id holding the missing view's ID; getResourceName turns it
    // into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
