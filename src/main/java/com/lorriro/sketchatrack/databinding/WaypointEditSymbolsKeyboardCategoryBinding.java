/*
 * Wraps a layout made of a single GridView, which serves as both the root and symbolsContainer.
 * bind does no child lookups, so it can fail only on a null view or a root that is not a GridView.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lorriro.sketchatrack.R;

public final class WaypointEditSymbolsKeyboardCategoryBinding implements ViewBinding {
  @NonNull
  private final GridView rootView;

  @NonNull
  public final GridView symbolsContainer;

  private WaypointEditSymbolsKeyboardCategoryBinding(@NonNull GridView rootView,
      @NonNull GridView symbolsContainer) {
    this.rootView = rootView;
    this.symbolsContainer = symbolsContainer;
  }

  @Override
  @NonNull
  public GridView getRoot() {
    return rootView;
  }

  @NonNull
  public static WaypointEditSymbolsKeyboardCategoryBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaypointEditSymbolsKeyboardCategoryBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent with attachToParent false gives the grid layout params from that parent
    // without adding it.
    View root = inflater.inflate(R.layout.waypoint_edit_symbols_keyboard_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaypointEditSymbolsKeyboardCategoryBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at runtime. This check makes a null argument fail
    // with the message rootView instead of passing null through the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException for any view that is not a GridView. Both fields end up
    // referring to this same object.
    GridView symbolsContainer = (GridView) rootView;

    return new WaypointEditSymbolsKeyboardCategoryBinding((GridView) rootView, symbolsContainer);
  }
}
