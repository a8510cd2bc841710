/*
 * Binds the main_map_download layout, exposing its RelativeLayout root and eight descendant views
 * as final fields. The inflate overloads inflate that layout and hand the root to bind. Only bind
 * builds instances: it searches for each required view by ID in a fixed order and throws a
 * NullPointerException with the resource name of the first one absent, so a returned binding never
 * has an unresolved field.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class MainMapDownloadBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout mapdownload;

  @NonNull
  public final Button mapdownloadCancelbtn;

  /**
   * Same RelativeLayout as rootView; bind gets it by casting the root rather than by looking it up
   * by ID.
   */
  @NonNull
  public final RelativeLayout mapdownloadContainer;

  @NonNull
  public final Button mapdownloadDownloadbtn;

  @NonNull
  public final LinearLayout mapdownloadbtns;

  @NonNull
  public final LinearLayout maxzoomcontainer;

  @NonNull
  public final SeekBar maxzoomseek;

  @NonNull
  public final TextView maxzoomtxt;

  @NonNull
  public final TextView tilescount;

  private MainMapDownloadBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout mapdownload, @NonNull Button mapdownloadCancelbtn,
      @NonNull RelativeLayout mapdownloadContainer, @NonNull Button mapdownloadDownloadbtn,
      @NonNull LinearLayout mapdownloadbtns, @NonNull LinearLayout maxzoomcontainer,
      @NonNull SeekBar maxzoomseek, @NonNull TextView maxzoomtxt, @NonNull TextView tilescount) {
    this.rootView = rootView;
    this.mapdownload = mapdownload;
    this.mapdownloadCancelbtn = mapdownloadCancelbtn;
    this.mapdownloadContainer = mapdownloadContainer;
    this.mapdownloadDownloadbtn = mapdownloadDownloadbtn;
    this.mapdownloadbtns = mapdownloadbtns;
    this.maxzoomcontainer = maxzoomcontainer;
    this.maxzoomseek = maxzoomseek;
    this.maxzoomtxt = maxzoomtxt;
    this.tilescount = tilescount;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainMapDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes produce no layout params here, and the
    // container that later adds the view falls back to its default params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainMapDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params, while false defers attaching to the explicit
    // addView; that runs only when attachToParent is set and then requires a non-null parent.
    View root = inflater.inflate(R.layout.main_map_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainMapDownloadBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id before searching, so a break leaves id naming the view that was
    // missing; the block is left by return only when all eight searches succeed.
    missingId: {
      id = R.id.mapdownload;
      LinearLayout mapdownload = ViewBindings.findChildViewById(rootView, id);
      if (mapdownload == null) {
        break missingId;
      }

      id = R.id.mapdownload_cancelbtn;
      Button mapdownloadCancelbtn = ViewBindings.findChildViewById(rootView, id);
      if (mapdownloadCancelbtn == null) {
        break missingId;
      }

      // The cast sits between lookups but does not touch id; a root that is not a RelativeLayout
      // throws ClassCastException here, after mapdownload and the cancel button were already
      // found.
      RelativeLayout mapdownloadContainer = (RelativeLayout) rootView;

      id = R.id.mapdownload_downloadbtn;
      Button mapdownloadDownloadbtn = ViewBindings.findChildViewById(rootView, id);
      if (mapdownloadDownloadbtn == null) {
        break missingId;
      }

      id = R.id.mapdownloadbtns;
      LinearLayout mapdownloadbtns = ViewBindings.findChildViewById(rootView, id);
      if (mapdownloadbtns == null) {
        break missingId;
      }

      id = R.id.maxzoomcontainer;
      LinearLayout maxzoomcontainer = ViewBindings.findChildViewById(rootView, id);
      if (maxzoomcontainer == null) {
        break missingId;
      }

      id = R.id.maxzoomseek;
      SeekBar maxzoomseek = ViewBindings.findChildViewById(rootView, id);
      if (maxzoomseek == null) {
        break missingId;
      }

      id = R.id.maxzoomtxt;
      TextView maxzoomtxt = ViewBindings.findChildViewById(rootView, id);
      if (maxzoomtxt == null) {
        break missingId;
      }

      // Last check: if only tilescount is absent, seven views were found yet none is kept, and the
      // message ends with the resource name for tilescount.
      id = R.id.tilescount;
      TextView tilescount = ViewBindings.findChildViewById(rootView, id);
      if (tilescount == null) {
        break missingId;
      }

      return new MainMapDownloadBinding((RelativeLayout) rootView, mapdownload, mapdownloadCancelbtn,
          mapdownloadContainer, mapdownloadDownloadbtn, mapdownloadbtns, maxzoomcontainer,
          maxzoomseek, maxzoomtxt, tilescount);
    }
    // Reached only through a break; getResourceName returns the package:type/entry form of id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
