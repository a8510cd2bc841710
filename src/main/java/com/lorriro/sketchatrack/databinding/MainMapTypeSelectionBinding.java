/*
 * Binds the main_map_type_selection layout, holding its ConstraintLayout root and twenty-one
 * descendant views in public final fields, with the root also exposed as mapTypeSelection. Callers
 * get an instance from bind, either directly for an already inflated view or through inflate,
 * which first inflates the layout. bind searches the IDs one by one in a fixed order and returns
 * only after all twenty-one are found. The first miss ends the search and supplies the name in a
 * NullPointerException.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class MainMapTypeSelectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Like every public field here, this is assigned once in the constructor and is non-null for any
   * instance that bind returns.
   */
  @NonNull
  public final ImageButton mapTypeDefault;

  /**
   * Declared as plain View, so bind accepts any view class under this ID; the other fields ending
   * in Background follow the same rule.
   */
  @NonNull
  public final View mapTypeDefaultBackground;

  @NonNull
  public final TextView mapTypeDefaultText;

  @NonNull
  public final View mapTypeGoogleBackground;

  @NonNull
  public final TextView mapTypeHead;

  @NonNull
  public final ImageButton mapTypeHybrid;

  @NonNull
  public final View mapTypeHybridBackground;

  @NonNull
  public final ImageButton mapTypeHybridGoogle;

  @NonNull
  public final View mapTypeHybridGoogleBackground;

  @NonNull
  public final TextView mapTypeHybridGoogleText;

  @NonNull
  public final TextView mapTypeHybridText;

  @NonNull
  public final TextView mapTypeLessfeaturesText;

  @NonNull
  public final ImageButton mapTypeSatellite;

  @NonNull
  public final View mapTypeSatelliteBackground;

  @NonNull
  public final ImageButton mapTypeSatelliteGoogle;

  @NonNull
  public final View mapTypeSatelliteGoogleBackground;

  @NonNull
  public final TextView mapTypeSatelliteGoogleText;

  @NonNull
  public final TextView mapTypeSatelliteText;

  /**
   * Same object as rootView, obtained by casting the root rather than by ID, so it is never null
   * once bind returns.
   */
  @NonNull
  public final ConstraintLayout mapTypeSelection;

  @NonNull
  public final ImageButton mapTypeTerrain;

  @NonNull
  public final View mapTypeTerrainBackground;

  @NonNull
  public final TextView mapTypeTerrainText;

  /**
   * Arguments are positional and many share a type, so swapping two ImageButton or TextView
   * arguments still compiles but wires views to the wrong fields; the call in bind must list them
   * in field order.
   */
  private MainMapTypeSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton mapTypeDefault, @NonNull View mapTypeDefaultBackground,
      @NonNull TextView mapTypeDefaultText, @NonNull View mapTypeGoogleBackground,
      @NonNull TextView mapTypeHead, @NonNull ImageButton mapTypeHybrid,
      @NonNull View mapTypeHybridBackground, @NonNull ImageButton mapTypeHybridGoogle,
      @NonNull View mapTypeHybridGoogleBackground, @NonNull TextView mapTypeHybridGoogleText,
      @NonNull TextView mapTypeHybridText, @NonNull TextView mapTypeLessfeaturesText,
      @NonNull ImageButton mapTypeSatellite, @NonNull View mapTypeSatelliteBackground,
      @NonNull ImageButton mapTypeSatelliteGoogle,
      @NonNull View mapTypeSatelliteGoogleBackground,
      @NonNull TextView mapTypeSatelliteGoogleText, @NonNull TextView mapTypeSatelliteText,
      @NonNull ConstraintLayout mapTypeSelection, @NonNull ImageButton mapTypeTerrain,
      @NonNull View mapTypeTerrainBackground, @NonNull TextView mapTypeTerrainText) {
    this.rootView = rootView;
    this.mapTypeDefault = mapTypeDefault;
    this.mapTypeDefaultBackground = mapTypeDefaultBackground;
    this.mapTypeDefaultText = mapTypeDefaultText;
    this.mapTypeGoogleBackground = mapTypeGoogleBackground;
    this.mapTypeHead = mapTypeHead;
    this.mapTypeHybrid = mapTypeHybrid;
    this.mapTypeHybridBackground = mapTypeHybridBackground;
    this.mapTypeHybridGoogle = mapTypeHybridGoogle;
    this.mapTypeHybridGoogleBackground = mapTypeHybridGoogleBackground;
    this.mapTypeHybridGoogleText = mapTypeHybridGoogleText;
    this.mapTypeHybridText = mapTypeHybridText;
    this.mapTypeLessfeaturesText = mapTypeLessfeaturesText;
    this.mapTypeSatellite = mapTypeSatellite;
    this.mapTypeSatelliteBackground = mapTypeSatelliteBackground;
    this.mapTypeSatelliteGoogle = mapTypeSatelliteGoogle;
    this.mapTypeSatelliteGoogleBackground = mapTypeSatelliteGoogleBackground;
    this.mapTypeSatelliteGoogleText = mapTypeSatelliteGoogleText;
    this.mapTypeSatelliteText = mapTypeSatelliteText;
    this.mapTypeSelection = mapTypeSelection;
    this.mapTypeTerrain = mapTypeTerrain;
    this.mapTypeTerrainBackground = mapTypeTerrainBackground;
    this.mapTypeTerrainText = mapTypeTerrainText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainMapTypeSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater builds no layout params from the root's layout_ attributes;
    // the container that later adds the view supplies defaults.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainMapTypeSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes layout params here; attaching is done by the following addView when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.main_map_type_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainMapTypeSelectionBinding bind(@NonNull View rootView) {
    int id;
    // All twenty-one lookups share one failure path: each assigns id before searching, so breaking
    // out leaves id at the view that was not found, and the return at the end of the block is
    // reached only when every search succeeded.
    missingId: {
      id = R.id.map_type_default;
      // findChildViewById searches below rootView and yields null on no match; the result is cast
      // to the target variable's type, so a view of another class under this ID fails with
      // ClassCastException.
      ImageButton mapTypeDefault = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeDefault == null) {
        break missingId;
      }

      id = R.id.map_type_default_background;
      View mapTypeDefaultBackground = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeDefaultBackground == null) {
        break missingId;
      }

      id = R.id.map_type_default_text;
      TextView mapTypeDefaultText = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeDefaultText == null) {
        break missingId;
      }

      id = R.id.map_type_google_background;
      View mapTypeGoogleBackground = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeGoogleBackground == null) {
        break missingId;
      }

      // Lookups follow this fixed order, so when several views are absent only the earliest is
      // reported; if map_type_head and map_type_terrain are both missing, the message names
      // map_type_head.
      id = R.id.map_type_head;
      TextView mapTypeHead = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeHead == null) {
        break missingId;
      }

      id = R.id.map_type_hybrid;
      ImageButton mapTypeHybrid = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeHybrid == null) {
        break missingId;
      }

      id = R.id.map_type_hybrid_background;
      View mapTypeHybridBackground = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeHybridBackground == null) {
        break missingId;
      }

      id = R.id.map_type_hybrid_google;
      ImageButton mapTypeHybridGoogle = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeHybridGoogle == null) {
        break missingId;
      }

      id = R.id.map_type_hybrid_google_background;
      View mapTypeHybridGoogleBackground = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeHybridGoogleBackground == null) {
        break missingId;
      }

      id = R.id.map_type_hybrid_google_text;
      TextView mapTypeHybridGoogleText = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeHybridGoogleText == null) {
        break missingId;
      }

      id = R.id.map_type_hybrid_text;
      TextView mapTypeHybridText = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeHybridText == null) {
        break missingId;
      }

      id = R.id.map_type_lessfeatures_text;
      TextView mapTypeLessfeaturesText = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeLessfeaturesText == null) {
        break missingId;
      }

      id = R.id.map_type_satellite;
      ImageButton mapTypeSatellite = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeSatellite == null) {
        break missingId;
      }

      id = R.id.map_type_satellite_background;
      View mapTypeSatelliteBackground = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeSatelliteBackground == null) {
        break missingId;
      }

      id = R.id.map_type_satellite_google;
      ImageButton mapTypeSatelliteGoogle = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeSatelliteGoogle == null) {
        break missingId;
      }

      id = R.id.map_type_satellite_google_background;
      View mapTypeSatelliteGoogleBackground = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeSatelliteGoogleBackground == null) {
        break missingId;
      }

      id = R.id.map_type_satellite_google_text;
      TextView mapTypeSatelliteGoogleText = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeSatelliteGoogleText == null) {
        break missingId;
      }

      id = R.id.map_type_satellite_text;
      TextView mapTypeSatelliteText = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeSatelliteText == null) {
        break missingId;
      }

      // The root is cast here, after eighteen lookups, without changing id; a root that is not a
      // ConstraintLayout passes those eighteen checks and then throws ClassCastException, while
      // any earlier missing view throws NullPointerException first.
      ConstraintLayout mapTypeSelection = (ConstraintLayout) rootView;

      id = R.id.map_type_terrain;
      ImageButton mapTypeTerrain = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeTerrain == null) {
        break missingId;
      }

      id = R.id.map_type_terrain_background;
      View mapTypeTerrainBackground = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeTerrainBackground == null) {
        break missingId;
      }

      // Final check; once it passes, all twenty-one found views plus the cast root are handed
      // over, and none of them is null.
      id = R.id.map_type_terrain_text;
      TextView mapTypeTerrainText = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeTerrainText == null) {
        break missingId;
      }

      // Argument order matches the constructor's parameter list, with rootView first and
      // mapTypeSelection between the satellite text and terrain views.
      return new MainMapTypeSelectionBinding((ConstraintLayout) rootView, mapTypeDefault,
          mapTypeDefaultBackground, mapTypeDefaultText, mapTypeGoogleBackground, mapTypeHead,
          mapTypeHybrid, mapTypeHybridBackground, mapTypeHybridGoogle,
          mapTypeHybridGoogleBackground, mapTypeHybridGoogleText, mapTypeHybridText,
          mapTypeLessfeaturesText, mapTypeSatellite, mapTypeSatelliteBackground,
          mapTypeSatelliteGoogle, mapTypeSatelliteGoogleBackground, mapTypeSatelliteGoogleText,
          mapTypeSatelliteText, mapTypeSelection, mapTypeTerrain, mapTypeTerrainBackground,
          mapTypeTerrainText);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message shows,
    // for example, the map_type_terrain_text entry when that was the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
