/*
 * Binds the main_layer_list_container layout, exposing its root both as getRoot() and as
 * layerListContainer, plus three children found by ID. Both inflate overloads delegate to bind,
 * which either returns a fully populated instance or throws a NullPointerException naming the
 * first required child it could not find.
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
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.lorriro.sketchatrack.R;

public final class MainLayerListContainerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the root LinearLayout itself, the same object getRoot() returns.
   */
  @NonNull
  public final LinearLayout layerListContainer;

  @NonNull
  public final LinearLayout layerListContainerForHeight;

  @NonNull
  public final ViewPager2 layerPager;

  @NonNull
  public final TabLayout layerTabs;

  private MainLayerListContainerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layerListContainer,
      @NonNull LinearLayout layerListContainerForHeight, @NonNull ViewPager2 layerPager,
      @NonNull TabLayout layerTabs) {
    this.rootView = rootView;
    this.layerListContainer = layerListContainer;
    this.layerListContainerForHeight = layerListContainerForHeight;
    this.layerPager = layerPager;
    this.layerTabs = layerTabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainLayerListContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainLayerListContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching keeps layout params suited to parent; the view is
    // added afterwards only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.main_layer_list_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainLayerListContainerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a LinearLayout fails at once with
      // ClassCastException rather than the missing-view error.
      LinearLayout layerListContainer = (LinearLayout) rootView;

      // Lookups run in this fixed order and stop at the first miss; if the pager is absent, id is
      // left at R.id.layerPager and that name goes into the message.
      id = R.id.layer_list_container_for_height;
      LinearLayout layerListContainerForHeight = ViewBindings.findChildViewById(rootView, id);
      if (layerListContainerForHeight == null) {
        break missingId;
      }

      id = R.id.layerPager;
      ViewPager2 layerPager = ViewBindings.findChildViewById(rootView, id);
      if (layerPager == null) {
        break missingId;
      }

      id = R.id.layerTabs;
      TabLayout layerTabs = ViewBindings.findChildViewById(rootView, id);
      if (layerTabs == null) {
        break missingId;
      }

      return new MainLayerListContainerBinding((LinearLayout) rootView, layerListContainer,
          layerListContainerForHeight, layerPager, layerTabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
