/*
 * Wraps the waypoint symbols keyboard layout, whose LinearLayoutCompat root is also exposed as
 * symbolsKeyboard. It holds references to a ViewPager2 pager, its TabLayout tabs, an upgrade
 * section and that section's button. bind resolves the four child ids in a fixed order and throws
 * a NullPointerException naming the first one it cannot find. Instances come only from bind, so
 * every field is set and non-null.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.lorriro.sketchatrack.R;

public final class WaypointEditSymbolsKeyboardBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat symboldKeyboardUpgrade;

  @NonNull
  public final LinearLayoutCompat symbolsKeyboard;

  @NonNull
  public final ViewPager2 symbolsKeyboardPager;

  @NonNull
  public final TabLayout symbolsKeyboardTabs;

  /**
   * Shares the id name upgradeBtn with the subscription layout. Because each bind searches only
   * its own root, the two bindings never pick up each other's button.
   */
  @NonNull
  public final Button upgradeBtn;

  private WaypointEditSymbolsKeyboardBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat symboldKeyboardUpgrade,
      @NonNull LinearLayoutCompat symbolsKeyboard, @NonNull ViewPager2 symbolsKeyboardPager,
      @NonNull TabLayout symbolsKeyboardTabs, @NonNull Button upgradeBtn) {
    this.rootView = rootView;
    this.symboldKeyboardUpgrade = symboldKeyboardUpgrade;
    this.symbolsKeyboard = symbolsKeyboard;
    this.symbolsKeyboardPager = symbolsKeyboardPager;
    this.symbolsKeyboardTabs = symbolsKeyboardTabs;
    this.upgradeBtn = upgradeBtn;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static WaypointEditSymbolsKeyboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaypointEditSymbolsKeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the keyboard root as the returned view, which bind then casts to
    // LinearLayoutCompat.
    View root = inflater.inflate(R.layout.waypoint_edit_symbols_keyboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Same labeled-block pattern as the larger bindings: id is set before each lookup, so a break
   * leaves it naming the view that failed. Example: if the pager is found but symbolsKeyboardTabs
   * is not, id holds R.id.symbolsKeyboardTabs when control leaves the block, and that name appears
   * in the exception.
   */
  @NonNull
  public static WaypointEditSymbolsKeyboardBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id to report it below.
    int id;
    missingId: {
      id = R.id.symboldKeyboardUpgrade;
      LinearLayoutCompat symboldKeyboardUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (symboldKeyboardUpgrade == null) {
        break missingId;
      }

      // The root needs no lookup and no null check, so it sits between lookups without touching
      // id. The cast throws ClassCastException if the root is not a LinearLayoutCompat.
      LinearLayoutCompat symbolsKeyboard = (LinearLayoutCompat) rootView;

      id = R.id.symbolsKeyboardPager;
      ViewPager2 symbolsKeyboardPager = ViewBindings.findChildViewById(rootView, id);
      if (symbolsKeyboardPager == null) {
        break missingId;
      }

      id = R.id.symbolsKeyboardTabs;
      TabLayout symbolsKeyboardTabs = ViewBindings.findChildViewById(rootView, id);
      if (symbolsKeyboardTabs == null) {
        break missingId;
      }

      id = R.id.upgradeBtn;
      Button upgradeBtn = ViewBindings.findChildViewById(rootView, id);
      if (upgradeBtn == null) {
        break missingId;
      }

      return new WaypointEditSymbolsKeyboardBinding((LinearLayoutCompat) rootView,
          symboldKeyboardUpgrade, symbolsKeyboard, symbolsKeyboardPager, symbolsKeyboardTabs,
          upgradeBtn);
    }
    // Reached only after a break, with id still holding the id of the first lookup that returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
