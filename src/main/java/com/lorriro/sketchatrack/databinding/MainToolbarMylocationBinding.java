/*
 * Binds the main_toolbar_mylocation layout: one ImageButton found by ID and the LinearLayout root,
 * which is also exposed as mylocationBtnContainer. inflate inflates the layout and calls bind.
 * bind throws a NullPointerException naming the button's resource when the button is absent, and
 * otherwise builds the binding.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class MainToolbarMylocationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton actionBtnMylocation;

  /**
   * Same object as rootView and getRoot(), because bind casts the root instead of looking it up.
   */
  @NonNull
  public final LinearLayout mylocationBtnContainer;

  private MainToolbarMylocationBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton actionBtnMylocation, @NonNull LinearLayout mylocationBtnContainer) {
    this.rootView = rootView;
    this.actionBtnMylocation = actionBtnMylocation;
    this.mylocationBtnContainer = mylocationBtnContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainToolbarMylocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainToolbarMylocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; the view is added by hand when attachToParent is true, and a
    // null parent then throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.main_toolbar_mylocation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainToolbarMylocationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.action_btn_mylocation;
      ImageButton actionBtnMylocation = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnMylocation == null) {
        break missingId;
      }

      // Cast rather than looked up, because the child search covers only views under the root. A
      // root that is not a LinearLayout throws ClassCastException here.
      LinearLayout mylocationBtnContainer = (LinearLayout) rootView;

      return new MainToolbarMylocationBinding((LinearLayout) rootView, actionBtnMylocation,
          mylocationBtnContainer);
    }
    // Only action_btn_mylocation can fail to be found here, so this message always names that
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
