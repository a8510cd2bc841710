/*
 * Wraps an inflated sortoptions_option layout, rooted in a LinearLayoutCompat, with typed
 * references to its arrow ImageView and option TextView. Both inflate overloads end in bind, which
 * can also be called on an existing view; bind either returns an instance with both fields set or
 * throws, so callers never get a partly bound object.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class SortoptionsOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ImageView sortDirectionArrow;

  @NonNull
  public final TextView sortOptionText;

  private SortoptionsOptionBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ImageView sortDirectionArrow, @NonNull TextView sortOptionText) {
    this.rootView = rootView;
    this.sortDirectionArrow = sortDirectionArrow;
    this.sortOptionText = sortOptionText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static SortoptionsOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SortoptionsOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is left to the addView below, so
    // parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.sortoptions_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SortoptionsOptionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is written before each lookup, so after a break it still names the missing view, e.g.
    // R.id.sortOptionText when only the text is absent.
    missingId: {
      id = R.id.sortDirectionArrow;
      ImageView sortDirectionArrow = ViewBindings.findChildViewById(rootView, id);
      if (sortDirectionArrow == null) {
        break missingId;
      }

      id = R.id.sortOptionText;
      TextView sortOptionText = ViewBindings.findChildViewById(rootView, id);
      if (sortOptionText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayoutCompat.
      return new SortoptionsOptionBinding((LinearLayoutCompat) rootView, sortDirectionArrow,
          sortOptionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
