/*
 * Binds main_bottom_record, a FrameLayout holding start and stop record buttons, a
 * ConstraintLayout named actionBtnStopRecordContainer and an ImageView named recordingBtnBlink.
 * bind looks up four children by id in a fixed order and reuses the root as
 * bottomFloatingContainer. It fails on the first missing id. The fields are final and set only by
 * the private constructor, so a caller gets either a complete set of views or an exception.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class MainBottomRecordBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button actionBtnStartRecord;

  @NonNull
  public final Button actionBtnStopRecord;

  @NonNull
  public final ConstraintLayout actionBtnStopRecordContainer;

  /**
   * The same object as rootView, exposed under the layout's id name.
   */
  @NonNull
  public final FrameLayout bottomFloatingContainer;

  @NonNull
  public final ImageView recordingBtnBlink;

  /**
   * Private, so only bind creates instances, and only after all four lookups have succeeded.
   */
  private MainBottomRecordBinding(@NonNull FrameLayout rootView,
      @NonNull Button actionBtnStartRecord, @NonNull Button actionBtnStopRecord,
      @NonNull ConstraintLayout actionBtnStopRecordContainer,
      @NonNull FrameLayout bottomFloatingContainer, @NonNull ImageView recordingBtnBlink) {
    this.rootView = rootView;
    this.actionBtnStartRecord = actionBtnStartRecord;
    this.actionBtnStopRecord = actionBtnStopRecord;
    this.actionBtnStopRecordContainer = actionBtnStopRecordContainer;
    this.bottomFloatingContainer = bottomFloatingContainer;
    this.recordingBtnBlink = recordingBtnBlink;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBottomRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBottomRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching never happens in the inflater; attachToParent true requires a non-null parent for
    // the addView call.
    View root = inflater.inflate(R.layout.main_bottom_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBottomRecordBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      // The ids are snake_case resource names while the fields are camelCase. So a missing start
      // button is reported as ".../id/action_btn_start_record", not by its field name.
      id = R.id.action_btn_start_record;
      Button actionBtnStartRecord = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnStartRecord == null) {
        break missingId;
      }

      // Lookups follow the alphabetical field order. If both the stop button and the blink image
      // are absent, only the stop button's id is reported.
      id = R.id.action_btn_stop_record;
      Button actionBtnStopRecord = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnStopRecord == null) {
        break missingId;
      }

      id = R.id.action_btn_stop_record_container;
      ConstraintLayout actionBtnStopRecordContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnStopRecordContainer == null) {
        break missingId;
      }

      // This step involves no lookup and cannot break out; it sits in field order between the
      // lookups without changing which id is reported.
      FrameLayout bottomFloatingContainer = (FrameLayout) rootView;

      id = R.id.recording_btn_blink;
      ImageView recordingBtnBlink = ViewBindings.findChildViewById(rootView, id);
      if (recordingBtnBlink == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as bottomFloatingContainer. The cast throws
      // ClassCastException for a root that is not a FrameLayout.
      return new MainBottomRecordBinding((FrameLayout) rootView, actionBtnStartRecord,
          actionBtnStopRecord, actionBtnStopRecordContainer, bottomFloatingContainer,
          recordingBtnBlink);
    }
    // getResourceName gives "package:id/name". For example, an absent blinking image yields a
    // message ending in "id/recording_btn_blink".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
