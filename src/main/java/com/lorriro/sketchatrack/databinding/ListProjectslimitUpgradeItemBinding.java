/*
 * Ties the three child views of the list_projectslimit_upgrade_item layout to typed fields, so
 * callers reach them without repeated lookups. Both inflate overloads build the view tree and pass
 * its root to bind. bind finds each child by id and checks that it exists, and only then creates
 * the binding through the private constructor. A binding keeps only these final view references
 * and no other state.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.ads.nativetemplates.TemplateView;
import com.lorriro.sketchatrack.R;

public final class ListProjectslimitUpgradeItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TemplateView nativeAdContainer;

  @NonNull
  public final TextView projectsLimitCreated;

  @NonNull
  public final Button upgradeBtn;

  private ListProjectslimitUpgradeItemBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TemplateView nativeAdContainer, @NonNull TextView projectsLimitCreated,
      @NonNull Button upgradeBtn) {
    this.rootView = rootView;
    this.nativeAdContainer = nativeAdContainer;
    this.projectsLimitCreated = projectsLimitCreated;
    this.upgradeBtn = upgradeBtn;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ListProjectslimitUpgradeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListProjectslimitUpgradeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told never to attach; parent is passed only so the root gets layout
    // parameters that suit it. The addView below is the one place attaching happens, so a true
    // attachToParent with a null parent fails there with a NullPointerException.
    View root = inflater.inflate(R.layout.list_projectslimit_upgrade_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListProjectslimitUpgradeItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      // Lookups run in field order, so when several views are absent the message names the first
      // one: nativeAdContainer before projectsLimitCreated before upgradeBtn.
      id = R.id.nativeAdContainer;
      TemplateView nativeAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdContainer == null) {
        break missingId;
      }

      id = R.id.projectsLimitCreated;
      TextView projectsLimitCreated = ViewBindings.findChildViewById(rootView, id);
      if (projectsLimitCreated == null) {
        break missingId;
      }

      id = R.id.upgradeBtn;
      Button upgradeBtn = ViewBindings.findChildViewById(rootView, id);
      if (upgradeBtn == null) {
        break missingId;
      }

      // The cast expects the layout's root to be a LinearLayoutCompat; any other root type throws
      // ClassCastException here.
      return new ListProjectslimitUpgradeItemBinding((LinearLayoutCompat) rootView,
          nativeAdContainer, projectsLimitCreated, upgradeBtn);
    }
    // id still holds the value set just before the failed lookup, and getResourceName turns it
    // into the "package:id/name" form. For example, a missing upgradeBtn yields a message ending
    // in "id/upgradeBtn".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
