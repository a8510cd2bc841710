/*
 * Wraps one inflated offlineregion_list_item layout and holds typed references to its fifteen
 * named child views plus its LinearLayout root. Callers can inflate the layout through one of the
 * two inflate overloads, or pass an already inflated view to bind. Both paths end in bind, which
 * finds every child by id and only then calls the private constructor. A binding therefore exists
 * only when all fifteen views were found, so its public fields can be read without null checks.
 * The fields are final and never reassigned, so a binding stays tied to the one view tree it was
 * built from.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.lorriro.sketchatrack.R;

/**
 * Final with a private constructor, so bind is the only way to obtain an instance.
 */
public final class OfflineregionListItemBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot(); its static type is LinearLayout because bind casts
   * the given view to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by R.id.offlineregion_list_item_cardView; like every public field here it is set once in
   * the constructor and is non-null for any instance bind returns.
   */
  @NonNull
  public final MaterialCardView offlineregionListItemCardView;

  @NonNull
  public final TextView offlineregionListItemCreated;

  @NonNull
  public final LinearLayout offlineregionListItemCreatedContainer;

  /**
   * Declared as a LinearLayout, not a TextView; bind assigns whatever view carries this id, and a
   * view of another class fails with ClassCastException at that assignment.
   */
  @NonNull
  public final LinearLayout offlineregionListItemIncomplete;

  @NonNull
  public final TextView offlineregionListItemMapStyle;

  @NonNull
  public final LinearLayout offlineregionListItemMapStyleContainer;

  @NonNull
  public final TextView offlineregionListItemMaxZoomLevel;

  @NonNull
  public final LinearLayout offlineregionListItemMaxZoomLevelContainer;

  @NonNull
  public final LinearLayout offlineregionListItemMetaContainer;

  /**
   * Typed as Button, so callers can attach a click listener to it directly without casting.
   */
  @NonNull
  public final Button offlineregionListItemProgressCancel;

  @NonNull
  public final LinearLayout offlineregionListItemProgressContainer;

  /**
   * Material Components LinearProgressIndicator rather than a plain ProgressBar, so its Material
   * API is available on this field without a cast.
   */
  @NonNull
  public final LinearProgressIndicator offlineregionListItemProgressIndicator;

  @NonNull
  public final TextView offlineregionListItemProgressText;

  @NonNull
  public final TextView offlineregionListItemTilesCount;

  @NonNull
  public final TextView offlineregionListItemTitle;

  private OfflineregionListItemBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView offlineregionListItemCardView,
      @NonNull TextView offlineregionListItemCreated,
      @NonNull LinearLayout offlineregionListItemCreatedContainer,
      @NonNull LinearLayout offlineregionListItemIncomplete,
      @NonNull TextView offlineregionListItemMapStyle,
      @NonNull LinearLayout offlineregionListItemMapStyleContainer,
      @NonNull TextView offlineregionListItemMaxZoomLevel,
      @NonNull LinearLayout offlineregionListItemMaxZoomLevelContainer,
      @NonNull LinearLayout offlineregionListItemMetaContainer,
      @NonNull Button offlineregionListItemProgressCancel,
      @NonNull LinearLayout offlineregionListItemProgressContainer,
      @NonNull LinearProgressIndicator offlineregionListItemProgressIndicator,
      @NonNull TextView offlineregionListItemProgressText,
      @NonNull TextView offlineregionListItemTilesCount, @NonNull TextView offlineregionListItemTitle) {
    this.rootView = rootView;
    this.offlineregionListItemCardView = offlineregionListItemCardView;
    this.offlineregionListItemCreated = offlineregionListItemCreated;
    this.offlineregionListItemCreatedContainer = offlineregionListItemCreatedContainer;
    this.offlineregionListItemIncomplete = offlineregionListItemIncomplete;
    this.offlineregionListItemMapStyle = offlineregionListItemMapStyle;
    this.offlineregionListItemMapStyleContainer = offlineregionListItemMapStyleContainer;
    this.offlineregionListItemMaxZoomLevel = offlineregionListItemMaxZoomLevel;
    this.offlineregionListItemMaxZoomLevelContainer = offlineregionListItemMaxZoomLevelContainer;
    this.offlineregionListItemMetaContainer = offlineregionListItemMetaContainer;
    this.offlineregionListItemProgressCancel = offlineregionListItemProgressCancel;
    this.offlineregionListItemProgressContainer = offlineregionListItemProgressContainer;
    this.offlineregionListItemProgressIndicator = offlineregionListItemProgressIndicator;
    this.offlineregionListItemProgressText = offlineregionListItemProgressText;
    this.offlineregionListItemTilesCount = offlineregionListItemTilesCount;
    this.offlineregionListItemTitle = offlineregionListItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same root that bind received, so changes made through it show in the inflated
    // layout.
    return rootView;
  }

  @NonNull
  public static OfflineregionListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout params are not resolved against any
    // ViewGroup and the view is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OfflineregionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false, so the parent, if given, only supplies layout params.
    // Attaching is done by the explicit addView below, which ensures bind receives the layout's
    // own root; inflating with attach would return the parent instead.
    View root = inflater.inflate(R.layout.offlineregion_list_item, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it; the
    // one-argument inflate passes false, which skips this.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing child still throws even though the root has already
    // been added to the parent.
    return bind(root);
  }

  @NonNull
  public static OfflineregionListItemBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its resource name.
    int id;
    // Labeled block: each step sets id before searching, so a break leaves id naming the view that
    // was not found; moving an assignment below its lookup would report the wrong view.
    missingId: {
      id = R.id.offlineregion_list_item_cardView;
      MaterialCardView offlineregionListItemCardView = ViewBindings.findChildViewById(rootView, id);
      if (offlineregionListItemCardView == null) {
        break missingId;
      }

      id = R.id.offlineregion_list_item_created;
      TextView offlineregionListItemCreated = ViewBindings.findChildViewById(rootView, id);
      if (offlineregionListItemCreated == null) {
        break missingId;
      }

      id = R.id.offlineregion_list_item_created_container;
      LinearLayout offlineregionListItemCreatedContainer = ViewBindings.findChildViewById(rootView, id);
      if (offlineregionListItemCreatedContainer == null) {
        break missingId;
      }

      id = R.id.offlineregion_list_item_incomplete;
      LinearLayout offlineregionListItemIncomplete = ViewBindings.findChildViewById(rootView, id);
      if (offlineregionListItemIncomplete == null) {
        break missingId;
      }

      id = R.id.offlineregion_list_item_map_style;
      TextView offlineregionListItemMapStyle = ViewBindings.findChildViewById(rootView, id);
      if (offlineregionListItemMapStyle == null) {
        break missingId;
      }

      id = R.id.offlineregion_list_item_map_style_container;
      LinearLayout offlineregionListItemMapStyleContainer = ViewBindings.findChildViewById(rootView, id);
      if (offlineregionListItemMapStyleContainer == null) {
        break missingId;
      }

      id = R.id.offlineregion_list_item_max_zoom_level;
      TextView offlineregionListItemMaxZoomLevel = ViewBindings.findChildViewById(rootView, id);
      if (offlineregionListItemMaxZoomLevel == null) {
        break missingId;
      }

      id = R.id.offlineregion_list_item_max_zoom_level_container;
      LinearLayout offlineregionListItemMaxZoomLevelContainer = ViewBindings.findChildViewById(rootView, id);
      if (offlineregionListItemMaxZoomLevelContainer == null) {
        break missingId;
      }

      id = R.id.offlineregion_list_item_meta_container;
      LinearLayout offlineregionListItemMetaContainer = ViewBindings.findChildViewById(rootView, id);
      if (offlineregionListItemMetaContainer == null) {
        break missingId;
      }

      id = R.id.offlineregion_list_item_progress_cancel;
      Button offlineregionListItemProgressCancel = ViewBindings.findChildViewById(rootView, id);
      if (offlineregionListItemProgressCancel == null) {
        break missingId;
      }

      id = R.id.offlineregion_list_item_progress_container;
      LinearLayout offlineregionListItemProgressContainer = ViewBindings.findChildViewById(rootView, id);
      if (offlineregionListItemProgressContainer == null) {
        break missingId;
      }

      id = R.id.offlineregion_list_item_progress_indicator;
      LinearProgressIndicator offlineregionListItemProgressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (offlineregionListItemProgressIndicator == null) {
        break missingId;
      }

      id = R.id.offlineregion_list_item_progress_text;
      TextView offlineregionListItemProgressText = ViewBindings.findChildViewById(rootView, id);
      if (offlineregionListItemProgressText == null) {
        break missingId;
      }

      id = R.id.offlineregion_list_item_tiles_count;
      TextView offlineregionListItemTilesCount = ViewBindings.findChildViewById(rootView, id);
      if (offlineregionListItemTilesCount == null) {
        break missingId;
      }

      id = R.id.offlineregion_list_item_title;
      TextView offlineregionListItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (offlineregionListItemTitle == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned non-null; the cast throws
      // ClassCastException if the given root is not a LinearLayout, which the lookups above do not
      // check.
      return new OfflineregionListItemBinding((LinearLayout) rootView,
          offlineregionListItemCardView, offlineregionListItemCreated,
          offlineregionListItemCreatedContainer, offlineregionListItemIncomplete,
          offlineregionListItemMapStyle, offlineregionListItemMapStyleContainer,
          offlineregionListItemMaxZoomLevel, offlineregionListItemMaxZoomLevelContainer,
          offlineregionListItemMetaContainer, offlineregionListItemProgressCancel,
          offlineregionListItemProgressContainer, offlineregionListItemProgressIndicator,
          offlineregionListItemProgressText, offlineregionListItemTilesCount,
          offlineregionListItemTitle);
    }
    // Only reached by a break, so id holds the last assigned, unfound id; getResourceName turns it
    // into the package:type/entry form so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
