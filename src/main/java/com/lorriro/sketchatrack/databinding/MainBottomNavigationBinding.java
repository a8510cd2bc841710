/*
 * Binds main_bottom_navigation, whose whole layout is a single Button, so the root and
 * actionBtnCenterNavigation are the same view. bind does no id lookups and so has no missing-view
 * path.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lorriro.sketchatrack.R;

public final class MainBottomNavigationBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  @NonNull
  public final Button actionBtnCenterNavigation;

  private MainBottomNavigationBinding(@NonNull Button rootView,
      @NonNull Button actionBtnCenterNavigation) {
    this.rootView = rootView;
    this.actionBtnCenterNavigation = actionBtnCenterNavigation;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBottomNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBottomNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; a true attachToParent calls addView on parent, which must then
    // not be null.
    View root = inflater.inflate(R.layout.main_bottom_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBottomNavigationBinding bind(@NonNull View rootView) {
    // With no lookups that could fail, this explicit check is the only guard against a null
    // argument; it reports the parameter name "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root of any type other than Button throws ClassCastException here.
    Button actionBtnCenterNavigation = (Button) rootView;

    return new MainBottomNavigationBinding((Button) rootView, actionBtnCenterNavigation);
  }
}
