/*
 * Binds the drag-to-delete card layout, whose root MaterialCardView holds a preview image. With a
 * single required child, bind checks it directly instead of using a labeled block. It throws a
 * NullPointerException naming the id when the image is absent.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.lorriro.sketchatrack.R;

public final class MainHeaderDragToDeleteBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Same card as the private root, obtained by cast in bind rather than by lookup.
   */
  @NonNull
  public final MaterialCardView dragToDelete;

  @NonNull
  public final ImageView openListItemPreview;

  private MainHeaderDragToDeleteBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView dragToDelete, @NonNull ImageView openListItemPreview) {
    this.rootView = rootView;
    this.dragToDelete = dragToDelete;
    this.openListItemPreview = openListItemPreview;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static MainHeaderDragToDeleteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainHeaderDragToDeleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the new card rather than parent because attachToRoot is false. A true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.main_header_drag_to_delete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainHeaderDragToDeleteBinding bind(@NonNull View rootView) {
    // The cast runs before the lookup, so a root that is not a MaterialCardView fails with
    // ClassCastException before a missing image is checked.
    MaterialCardView dragToDelete = (MaterialCardView) rootView;

    ImageView openListItemPreview = ViewBindings.findChildViewById(rootView, R.id.open_list_item_preview);
    if (openListItemPreview == null) {
      String missingId = rootView.getResources().getResourceName(R.id.open_list_item_preview);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new MainHeaderDragToDeleteBinding((MaterialCardView) rootView, dragToDelete,
        openListItemPreview);
  }
}
