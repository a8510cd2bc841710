/*
 * Binds the purchaseofflinetiles layout: a LinearLayout root holding a TextView and a
 * RecyclerView, both required. inflate loads the layout unattached and passes it to bind. bind
 * checks the TextView first and then the RecyclerView, and throws for whichever is missing first.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class PurchaseofflinetilesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView purchaseTilesIntroduction;

  @NonNull
  public final RecyclerView recyclerView;

  private PurchaseofflinetilesBinding(@NonNull LinearLayout rootView,
      @NonNull TextView purchaseTilesIntroduction, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.purchaseTilesIntroduction = purchaseTilesIntroduction;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurchaseofflinetilesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PurchaseofflinetilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here so the returned view is this layout's root; addView below does any
    // attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.purchaseofflinetiles, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PurchaseofflinetilesBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.purchase_tiles_introduction;
      TextView purchaseTilesIntroduction = ViewBindings.findChildViewById(rootView, id);
      if (purchaseTilesIntroduction == null) {
        break missingId;
      }

      // Same id name as the RecyclerView in the open layout; the lookup only searches under the
      // rootView it is given, so the two layouts do not interfere.
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Casts the root to LinearLayout; a root of another class throws ClassCastException.
      return new PurchaseofflinetilesBinding((LinearLayout) rootView, purchaseTilesIntroduction,
          recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
