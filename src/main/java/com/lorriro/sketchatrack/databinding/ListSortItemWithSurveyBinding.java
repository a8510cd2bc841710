/*
 * Binds the list_sort_item_with_survey layout in the same way as ListSortItemBinding, except that
 * its root is a RelativeLayout. inflate produces the view tree, and bind finds the single required
 * listSortBtn inside it. The binding then keeps both references for the caller.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class ListSortItemWithSurveyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button listSortBtn;

  private ListSortItemWithSurveyBinding(@NonNull RelativeLayout rootView,
      @NonNull Button listSortBtn) {
    this.rootView = rootView;
    this.listSortBtn = listSortBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListSortItemWithSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListSortItemWithSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; a true attachToParent needs a non-null parent for the addView
    // call that follows.
    View root = inflater.inflate(R.layout.list_sort_item_with_survey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListSortItemWithSurveyBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      // Uses the same R.id.listSortBtn constant as ListSortItemBinding, so both layouts give their
      // button that one id.
      id = R.id.listSortBtn;
      Button listSortBtn = ViewBindings.findChildViewById(rootView, id);
      if (listSortBtn == null) {
        break missingId;
      }

      // The cast expects a RelativeLayout root; any other root type throws ClassCastException.
      return new ListSortItemWithSurveyBinding((RelativeLayout) rootView, listSortBtn);
    }
    // Reached only when the button is absent, so the message always ends in the listSortBtn
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
