/*
 * Drives the screen where the user picks an area and maximum zoom for an offline map download,
 * shows the resulting tile count, and enqueues the download as unique WorkManager work. show
 * creates a Google or Mapbox area selector depending on which map the manager holds. The selector
 * reports corners through onAreaSelectorChange, which stores the Mapbox corners and recomputes the
 * count; seek bar moves and style changes recompute it too. The download button uses those stored
 * corners, maxZoom and the current style, so a selection must have been reported first. Hiding the
 * panel finishes the hosting activity.
 */
package com.lorriro.sketchatrack.tiles.download;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.ExtensionUtils;
import com.mapbox.maps.Style;
import com.mapbox.maps.plugin.animation.CameraAnimationsUtils;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.manager.mapoverlays.MapStyleChangeListener;
import com.lorriro.sketchatrack.ui.AreaSelector;
import com.lorriro.sketchatrack.ui.AreaSelectorMapbox;
import com.lorriro.sketchatrack.utils.Utils;

public class MapDownloadSettings implements AreaSelector.AreaSelectorChangeListener{
    private MainActivity activity;
    private AreaSelector areaSelector;
    private AreaSelectorMapbox areaSelectorMapbox;
    private int maxZoom;
    private TextView tilesCountTxt;
    private View layout;
    /**
     * Makes show and hide run their bodies once per visible period; hide also uses it to decide
     * whether to finish the activity.
     */
    private boolean visible=false;
    /**
     * Last value computed by updateTilesCountTxt and passed to the worker unchanged, so it
     * reflects the zoom cap and style factor in effect at that time.
     */
    private long tilesCount;
    private Point northEastMapbox;
    private Point southWestMapbox;
    private Button downloadBtn;
    private SharedPreferences prefs;
    private String regionName;

    public static long MAX_TILES_MAPBOX = 10000;

    public MapDownloadSettings(final MainActivity activity, MainManager manager){
        this.activity=activity;

        tilesCountTxt=(TextView)activity.findViewById(R.id.tilescount);
        layout=activity.findViewById(R.id.mapdownload);
        Button cancelBtn=(Button) activity.findViewById(R.id.mapdownload_cancelbtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
        downloadBtn=(Button)activity.findViewById(R.id.mapdownload_downloadbtn);
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
                // start download
                if (activity.getManager().getGoogleMap() == null) {
                    Utils.log(Utils.LOG_TAG_SPECIAL, "MapDownloadSettings... start work: maxZoom = " + maxZoom);
                    // The input carries the bounding box from the stored Mapbox corners, the style
                    // URI and map type, a fresh region id and the precomputed tilesCount; maxZoom
                    // is sent as set on the seek bar, while tilesCount was computed with it capped
                    // at 16.
                    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(TilesDownloadWorkerMapbox.class)
                            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                            .setInputData(
                                    new Data.Builder()
                                            .putDouble("north", northEastMapbox.latitude())
                                            .putDouble("east", northEastMapbox.longitude())
                                            .putDouble("south", southWestMapbox.latitude())
                                            .putDouble("west", southWestMapbox.longitude())
                                            .putInt("maxZoom", maxZoom)
                                            .putString("styleUri", activity.getManager().getMapboxMap().getStyle().getStyleURI())
                                            .putString("regionName", regionName)
                                            .putString("regionId", Utils.createUUID())
                                            .putString("mapStyle", activity.getUIController().getMainUIViewModel().getMapBoxMapType().getValue())
                                            .putLong("tilesCount", tilesCount)
                                            .build()
                            )
                            .build();
                    // With KEEP, while a download under this unique name is still pending or
                    // running, the new request is dropped rather than replacing it.
                    WorkManager.getInstance(activity).beginUniqueWork("tiles_download_worker_tag", ExistingWorkPolicy.KEEP, request).enqueue();
                }
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Restores the last slider position from default preferences, falling back to the worker's
        // default maximum zoom.
        maxZoom=prefs.getInt("maxZoom", TilesDownloadWorkerMapbox.DEFAULT_MAX_ZOOM);
        SeekBar seekBar=(SeekBar)activity.findViewById(R.id.maxzoomseek);
        seekBar.setProgress(maxZoom);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Camera zoom captured when dragging starts, so the map can fly back to it once the
            // user lets go.
            double startZoom;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (activity.getManager().getGoogleMap() != null) {
                    activity.getManager().getGoogleMap().animateCamera(CameraUpdateFactory.zoomTo((float) startZoom));
                } else {
                    CameraOptions cameraPosition = ExtensionUtils.toCameraOptions(activity.getManager().getMapboxMap()
                            .getCameraState()).toBuilder().zoom(startZoom).build();
                    CameraAnimationsUtils.flyTo(activity.getManager().getMapboxMap(), cameraPosition);
                }

                // save maxZoom
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putInt("maxZoom", maxZoom);
                prefsEditor.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (activity.getManager().getGoogleMap() != null) {
                    startZoom = activity.getManager().getGoogleMap().getCameraPosition().zoom;
                } else {
                    startZoom = activity.getManager().getMapboxMap().getCameraState().getZoom();
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each step previews the chosen zoom by moving the camera, then recomputes the
                // tile count.
                maxZoom=progress;
                Utils.log(Utils.LOG_TAG_SPECIAL, "MapDownloadSettings... seekbar: maxZoom = " + maxZoom);

                if (activity.getManager().getGoogleMap() != null) {
                    activity.getManager().getGoogleMap().animateCamera(CameraUpdateFactory.zoomTo(maxZoom));
                } else {
                    CameraOptions cameraPosition = ExtensionUtils.toCameraOptions(activity.getManager().getMapboxMap()
                            .getCameraState()).toBuilder().zoom((double) maxZoom).build();
                    CameraAnimationsUtils.flyTo(activity.getManager().getMapboxMap(), cameraPosition);
                }

                updateTilesCountTxt();
            }
        });

        // A style change can switch to or from plain satellite, which changes the factor used in
        // updateTilesCountTxt.
        manager.addMapStyleChangeListener(new MapStyleChangeListener() {
            @Override
            public void onPrepareMapStyleChange() {
            }

            @Override
            public void onMapStyleChanged(Style mapboxStyle) {
                updateTilesCountTxt();
            }
        });
    }

    /**
     * Only the first call while hidden has any effect. With a Mapbox map, a region name from
     * restored state overrides the argument, mirroring onSaveInstanceState.
     */
    public void show(Bundle savedInstanceState, String regionName){
        if (!visible){
            visible=true;

            this.regionName = regionName;

            if (activity.getManager().getGoogleMap() != null) {
                areaSelector=new AreaSelector(activity, this, savedInstanceState);
            } else {
                if (savedInstanceState != null) {
                    this.regionName = savedInstanceState.getString("offlineRegionName");
                }

                areaSelectorMapbox=new AreaSelectorMapbox(activity, this, savedInstanceState);
            }

            layout.setVisibility(View.VISIBLE);
        }
    }

    public void initAreaSelectorOnFocusOnUserLocation() {
        if (areaSelectorMapbox != null)
            areaSelectorMapbox.initAreaSelectorTransformers(null);
    }

    public boolean hide(){
        if (visible){
            visible=false;
            // Closing the panel ends the whole activity, so both the cancel and download buttons
            // leave the screen.
            activity.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onAreaSelectorChange(LatLng northEastGoogle, LatLng southWestGoogle, Point northEastMapbox, Point southWestMapbox) {
        // The Google corners are ignored; tile counting and the download request use only the
        // Mapbox points.
        this.northEastMapbox = northEastMapbox;
        this.southWestMapbox = southWestMapbox;
        updateTilesCountTxt();
    }

    public void updateTilesCountTxt() {
        // The factor passed to getTilesCount is 1 only for the plain satellite style and 2 for any
        // other or unset style; zoom is capped at 16, so maxZoom 18 counts with zoom 16.
        int mapboxFactor = 2;
        if (activity.getUIController().getMainUIViewModel().getMapBoxMapType().getValue() != null &&
                activity.getUIController().getMainUIViewModel().getMapBoxMapType().getValue().equals("mapbox://styles/mapbox/satellite-v9"))
            mapboxFactor = 1;
        tilesCount = TilesDownloadWorkerMapbox.getTilesCount(northEastMapbox, southWestMapbox, Math.min(16 /* max zoom for mapbox */, maxZoom), mapboxFactor);
        tilesCountTxt.setText(activity.getResources().getString(R.string.number_of_tiles) + tilesCount);
    }

    public void onSaveInstanceState(Bundle outState){
        if (areaSelector!=null)
            areaSelector.onSaveInstanceState(outState);
        // Only the Mapbox path saves the region name, matching show, which restores it only for
        // Mapbox.
        if (areaSelectorMapbox!=null) {
            areaSelectorMapbox.onSaveInstanceState(outState);

            outState.putString("offlineRegionName", regionName);
        }
    }

    public void onDestroy(){
        // The selector to remove is picked by the same map test that show used to create it.
        if (activity.getManager().getGoogleMap() != null) {
            areaSelector.remove();
            areaSelector = null;
        } else {
            areaSelectorMapbox.remove();
            areaSelectorMapbox = null;
        }
    }
}
