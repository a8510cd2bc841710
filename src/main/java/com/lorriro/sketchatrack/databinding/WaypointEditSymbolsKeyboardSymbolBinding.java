/*
 * Wraps a layout that is a single ImageButton, exposed as both the root and symbolBtn. bind only
 * checks for null and casts, so no id lookup can fail.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lorriro.sketchatrack.R;

public final class WaypointEditSymbolsKeyboardSymbolBinding implements ViewBinding {
  @NonNull
  private final ImageButton rootView;

  @NonNull
  public final ImageButton symbolBtn;

  private WaypointEditSymbolsKeyboardSymbolBinding(@NonNull ImageButton rootView,
      @NonNull ImageButton symbolBtn) {
    this.rootView = rootView;
    this.symbolBtn = symbolBtn;
  }

  @Override
  @NonNull
  public ImageButton getRoot() {
    return rootView;
  }

  @NonNull
  public static WaypointEditSymbolsKeyboardSymbolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaypointEditSymbolsKeyboardSymbolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent with attachToParent false sizes the button with that parent's layout
    // params and leaves adding it to whoever owns the parent.
    View root = inflater.inflate(R.layout.waypoint_edit_symbols_keyboard_symbol, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaypointEditSymbolsKeyboardSymbolBinding bind(@NonNull View rootView) {
    // Gives a null argument a NullPointerException with the message rootView, since the @NonNull
    // annotation alone does not stop a null at runtime.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the inflated root is not an ImageButton. symbolBtn and
    // rootView are one and the same view.
    ImageButton symbolBtn = (ImageButton) rootView;

    return new WaypointEditSymbolsKeyboardSymbolBinding((ImageButton) rootView, symbolBtn);
  }
}
