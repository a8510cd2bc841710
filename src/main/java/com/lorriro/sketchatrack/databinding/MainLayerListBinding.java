/*
 * Wraps the main_layer_list layout in an object whose final fields hold its views, looked up once
 * so callers avoid repeated searches. Both inflate overloads end in bind, which resolves every
 * required child by ID and builds the instance only when all are found; otherwise it throws a
 * NullPointerException that names the first absent ID.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class MainLayerListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button actionBtnAllInvisible;

  @NonNull
  public final Button actionBtnAllVisible;

  @NonNull
  public final TextView allTitle;

  @NonNull
  public final RecyclerView layerList;

  /**
   * Same object as rootView, because bind casts the root instead of searching for it, so no ID
   * lookup can fail for this field.
   */
  @NonNull
  public final LinearLayout layerListContainer;

  private MainLayerListBinding(@NonNull LinearLayout rootView,
      @NonNull Button actionBtnAllInvisible, @NonNull Button actionBtnAllVisible,
      @NonNull TextView allTitle, @NonNull RecyclerView layerList,
      @NonNull LinearLayout layerListContainer) {
    this.rootView = rootView;
    this.actionBtnAllInvisible = actionBtnAllInvisible;
    this.actionBtnAllVisible = actionBtnAllVisible;
    this.allTitle = allTitle;
    this.layerList = layerList;
    this.layerListContainer = layerListContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainLayerListBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater builds no layout params from the root's layout_ attributes,
    // so they take effect only once the caller adds the view to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainLayerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater shape layout params for that parent without
    // attaching it; the addView below attaches only on request, and parent must then be non-null.
    View root = inflater.inflate(R.layout.main_layer_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainLayerListBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id still set to that lookup's ID; if both buttons are
    // found but allTitle is not, the message names allTitle.
    missingId: {
      id = R.id.action_btn_all_invisible;
      Button actionBtnAllInvisible = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnAllInvisible == null) {
        break missingId;
      }

      id = R.id.action_btn_all_visible;
      Button actionBtnAllVisible = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnAllVisible == null) {
        break missingId;
      }

      id = R.id.allTitle;
      TextView allTitle = ViewBindings.findChildViewById(rootView, id);
      if (allTitle == null) {
        break missingId;
      }

      id = R.id.layer_list;
      RecyclerView layerList = ViewBindings.findChildViewById(rootView, id);
      if (layerList == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException instead of the
      // missing-view exception.
      LinearLayout layerListContainer = (LinearLayout) rootView;

      return new MainLayerListBinding((LinearLayout) rootView, actionBtnAllInvisible,
          actionBtnAllVisible, allTitle, layerList, layerListContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
