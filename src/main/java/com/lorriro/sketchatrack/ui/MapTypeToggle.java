/*
 * Runs the map-type picker panel for the main activity. The constructor looks up its views by id
 * and wires each choice button to switch the activity's manager between Mapbox style URIs and
 * Google map types; the map-type button opens the panel. The two setMapType overloads highlight
 * the active choice, and each first clears every highlight through resetButtons. openSelector and
 * closeSelector animate the panel with a circular reveal and share the isOpen flag.
 * removeGoogleMapsTypes sets googleMapTypesHidden, which resetButtons reads to skip the Google
 * entries.
 */
package com.lorriro.sketchatrack.ui;

import android.animation.Animator;
import android.graphics.Color;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.tiles.MapStyle;

public class MapTypeToggle {

    private MainActivity activity;
    /**
     * Set true only when the open reveal ends and false when the close reveal ends; the open and
     * close methods use it to ignore repeat calls.
     */
    private boolean isOpen = false;
    /**
     * Once true, resetButtons leaves the Google entries alone so their GONE state is kept.
     */
    private boolean googleMapTypesHidden = false;

    private View mapTypeContainer;
    private View mapTypeSelection;
    private ImageButton mapTypeButton;
    private View mapTypeButtonContainer;

    private ImageButton mapTypeDefault;
    private ImageButton mapTypeTerrain;
    private ImageButton mapTypeSatellite;
    private ImageButton mapTypeHybrid;

    private ImageButton mapTypeSatelliteGoogle;
    private ImageButton mapTypeHybridGoogle;

    /**
     * Each choice has a background view and a label; the background is shown and the label
     * coloured when the choice is active.
     */
    private View mapTypeDefaultBackground;
    private TextView mapTypeDefaultText;
    private View mapTypeTerrainBackground;
    private TextView mapTypeTerrainText;
    private View mapTypeSatelliteBackground;
    private TextView mapTypeSatelliteText;
    private View mapTypeHybridBackground;
    private TextView mapTypeHybridText;

    private View mapTypeSatelliteGoogleBackground;
    private TextView mapTypeSatelliteGoogleText;
    private View mapTypeHybridGoogleBackground;
    private TextView mapTypeHybridGoogleText;
    private TextView mapTypeLessfeaturesText;
    private View mapTypeGoogleBackground;


    /**
     * Needs the activity's layout already set, because every view is looked up by id and listeners
     * are attached at once.
     */
    public MapTypeToggle(MainActivity activity) {
        this.activity = activity;

        mapTypeContainer = activity.findViewById(R.id.maptype_container);
        mapTypeSelection = activity.findViewById(R.id.maptype_selection_container);
        mapTypeButton = activity.findViewById(R.id.action_btn_map_type);
        mapTypeButtonContainer = activity.findViewById(R.id.maptype_btn_container);

        mapTypeDefault = activity.findViewById(R.id.map_type_default);
        mapTypeTerrain = activity.findViewById(R.id.map_type_terrain);
        mapTypeSatellite = activity.findViewById(R.id.map_type_satellite);
        mapTypeHybrid = activity.findViewById(R.id.map_type_hybrid);

        mapTypeSatelliteGoogle = activity.findViewById(R.id.map_type_satellite_google);
        mapTypeHybridGoogle = activity.findViewById(R.id.map_type_hybrid_google);

        mapTypeDefaultBackground = activity.findViewById(R.id.map_type_default_background);
        mapTypeDefaultText = activity.findViewById(R.id.map_type_default_text);
        mapTypeTerrainBackground = activity.findViewById(R.id.map_type_terrain_background);
        mapTypeTerrainText = activity.findViewById(R.id.map_type_terrain_text);
        mapTypeSatelliteBackground = activity.findViewById(R.id.map_type_satellite_background);
        mapTypeSatelliteText = activity.findViewById(R.id.map_type_satellite_text);
        mapTypeHybridBackground = activity.findViewById(R.id.map_type_hybrid_background);
        mapTypeHybridText = activity.findViewById(R.id.map_type_hybrid_text);

        mapTypeSatelliteGoogleBackground = activity.findViewById(R.id.map_type_satellite_google_background);
        mapTypeSatelliteGoogleText = activity.findViewById(R.id.map_type_satellite_google_text);
        mapTypeHybridGoogleBackground = activity.findViewById(R.id.map_type_hybrid_google_background);
        mapTypeHybridGoogleText = activity.findViewById(R.id.map_type_hybrid_google_text);
        mapTypeLessfeaturesText = activity.findViewById(R.id.map_type_lessfeatures_text);
        mapTypeGoogleBackground = activity.findViewById(R.id.map_type_google_background);

        // -1 marks a button that picks a Mapbox style string; the two Google buttons pass a real
        // GoogleMap type plus the "switchToGoogleMaps" marker instead.
        setClickListener(mapTypeDefault, -1, "mapbox://styles/mapbox/streets-v11");
        setClickListener(mapTypeTerrain, -1, MapStyle.TOUCHTRAILS_OUTDOORS);
        setClickListener(mapTypeSatellite, -1, "mapbox://styles/mapbox/satellite-v9");
        setClickListener(mapTypeHybrid, -1, "mapbox://styles/mapbox/satellite-streets-v11");
        setClickListener(mapTypeSatelliteGoogle, GoogleMap.MAP_TYPE_SATELLITE, "switchToGoogleMaps");
        setClickListener(mapTypeHybridGoogle, GoogleMap.MAP_TYPE_HYBRID, "switchToGoogleMaps");

        mapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelector();
            }
        });
    }

    private void setClickListener(View btn, final int mapType, final String mapBoxMapType) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null Google map means Google is the current provider. For example, with
                // Google active, tapping Terrain sets the style and then switches the provider to
                // mapbox, while tapping Google Hybrid only changes the Google map type.
                if (activity.getManager().getGoogleMap() != null) {
                    if (mapType == -1) {
                        activity.getManager().setMapType(mapBoxMapType);
                        activity.getManager().setMapProvider("mapbox");
                    } else {
                        activity.getManager().setMapType(mapType);
                    }
                } else {
                    // With no Google map, the marker string picks the branch. Tapping Google
                    // Satellite sets MAP_TYPE_SATELLITE and switches the provider to google; a
                    // Mapbox button only changes the style.
                    if (mapBoxMapType.equals("switchToGoogleMaps")) {
                        activity.getManager().setMapType(mapType);
                        activity.getManager().setMapProvider("google");
                    } else {
                        activity.getManager().setMapType(mapBoxMapType);
                    }
                }
            }
        });
    }

    /**
     * Highlights a Google choice. Only MAP_TYPE_SATELLITE and MAP_TYPE_HYBRID have buttons, so any
     * other value, such as a normal map type, leaves every choice cleared.
     */
    public void setMapType(int mapType) {
        resetButtons();

        View background = null;
        TextView buttonText = null;

        switch (mapType) {
            case GoogleMap.MAP_TYPE_SATELLITE:
                background = mapTypeSatelliteGoogleBackground;
                buttonText = mapTypeSatelliteGoogleText;
                break;
            case GoogleMap.MAP_TYPE_HYBRID:
                background = mapTypeHybridGoogleBackground;
                buttonText = mapTypeHybridGoogleText;
                break;
        }

        if (background != null && buttonText != null) {
            background.setVisibility(View.VISIBLE);
            // Opaque blue in ARGB form marks the selected label; resetButton restores grey.
            buttonText.setTextColor(0xFF0000FF);
        }
    }

    /**
     * Highlights a Mapbox choice by its style string. mapType must not be null, since a switch on
     * a null String throws, and an unknown style leaves every choice cleared.
     */
    public void setMapType(String mapType) {
        resetButtons();

        View background = null;
        TextView buttonText = null;

        switch (mapType) {
            case "mapbox://styles/mapbox/streets-v11":
                background = mapTypeDefaultBackground;
                buttonText = mapTypeDefaultText;
                break;
            case MapStyle.TOUCHTRAILS_OUTDOORS:
                background = mapTypeTerrainBackground;
                buttonText = mapTypeTerrainText;
                break;
            case "mapbox://styles/mapbox/satellite-v9":
                background = mapTypeSatelliteBackground;
                buttonText = mapTypeSatelliteText;
                break;
            case "mapbox://styles/mapbox/satellite-streets-v11":
                background = mapTypeHybridBackground;
                buttonText = mapTypeHybridText;
                break;
        }

        if (background != null && buttonText != null) {
            background.setVisibility(View.VISIBLE);
            buttonText.setTextColor(0xFF0000FF);
        }
    }

    private void resetButtons() {
        resetButton(mapTypeDefaultBackground, mapTypeDefaultText);
        resetButton(mapTypeTerrainBackground, mapTypeTerrainText);
        resetButton(mapTypeSatelliteBackground, mapTypeSatelliteText);
        resetButton(mapTypeHybridBackground, mapTypeHybridText);

        // After removeGoogleMapsTypes these views are GONE. Resetting them to INVISIBLE would give
        // their layout space back, so they are skipped.
        if (!googleMapTypesHidden) {
            resetButton(mapTypeSatelliteGoogleBackground, mapTypeSatelliteGoogleText);
            resetButton(mapTypeHybridGoogleBackground, mapTypeHybridGoogleText);
        }
    }

    /**
     * Hides the highlight with INVISIBLE rather than GONE, so the choice keeps its layout space
     * while unselected.
     */
    private void resetButton(View background, TextView text) {
        background.setVisibility(View.INVISIBLE);
        text.setTextColor(Color.parseColor("#808080"));
    }

    /**
     * Starts the reveal at a point half a button width in from the panel's right edge and half a
     * button height down from its top. It grows from a circle the size of the button to the
     * panel's diagonal, which covers the whole panel from any centre inside it. For example, a
     * 300x400 panel and a 48 px button give centre (276, 24), with the radius growing from 24 to
     * 500.
     */
    public void openSelector() {
        if (isOpen) return;
        Animator anim = ViewAnimationUtils.createCircularReveal(mapTypeSelection,
                mapTypeSelection.getWidth() - mapTypeButton.getWidth()/2,
                mapTypeButton.getHeight()/2,
                mapTypeButton.getWidth()/2.0f,
                (float) Math.sqrt(Math.pow(mapTypeSelection.getWidth(), 2) +
                        Math.pow(mapTypeSelection.getHeight(), 2)));
        // 200 ms, easing in and out; closeSelector uses the same timing.
        anim.setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The panel must be visible for the reveal to show, so it appears as the
                        // animation begins. The button container is hidden, so the growing panel
                        // stands in for it.
                        mapTypeSelection.setVisibility(View.VISIBLE);
                        mapTypeButtonContainer.setVisibility(View.INVISIBLE);
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The open flag is set only once the reveal ends.
                isOpen = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    /**
     * Runs the same reveal in reverse, shrinking from the diagonal back to half the button width
     * around the same centre.
     */
    public void closeSelector() {
        if (!isOpen) return;
        Animator anim = ViewAnimationUtils.createCircularReveal(mapTypeSelection,
                mapTypeSelection.getWidth() - mapTypeButton.getWidth()/2,
                mapTypeButton.getHeight()/2,
                (float) Math.sqrt(Math.pow(mapTypeSelection.getWidth(), 2) +
                        Math.pow(mapTypeSelection.getHeight(), 2)),
                mapTypeButton.getWidth()/2.0f);
        anim.setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // At the end the circle still covers a button-sized area, so the panel is
                        // hidden and the button container restored only once the shrink finishes.
                        mapTypeSelection.setVisibility(View.INVISIBLE);
                        mapTypeButtonContainer.setVisibility(View.VISIBLE);
                    }
                });
                isOpen = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    /**
     * Hides both Google choices with their highlights and related labels using GONE, so they take
     * no space. Setting the flag first makes later resetButtons calls leave them hidden.
     */
    public void removeGoogleMapsTypes() {
        googleMapTypesHidden = true;

        mapTypeSatelliteGoogle.setVisibility(View.GONE);
        mapTypeHybridGoogle.setVisibility(View.GONE);

        mapTypeSatelliteGoogleBackground.setVisibility(View.GONE);
        mapTypeSatelliteGoogleText.setVisibility(View.GONE);
        mapTypeHybridGoogleBackground.setVisibility(View.GONE);
        mapTypeHybridGoogleText.setVisibility(View.GONE);
        mapTypeLessfeaturesText.setVisibility(View.GONE);
        mapTypeGoogleBackground.setVisibility(View.GONE);
    }

    /**
     * Hides the whole picker with GONE, removing its space from the layout; show makes it VISIBLE
     * again.
     */
    public void hide() {
        mapTypeContainer.setVisibility(View.GONE);
    }

    public void show() {
        mapTypeContainer.setVisibility(View.VISIBLE);
    }
}
