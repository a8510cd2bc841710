/*
 * Runs the main screen on a Mapbox MapView. initMap restores the project's saved camera, tracks
 * mapIsMoving through camera-change and idle listeners, and loads the style URI stored in
 * MAP_SETTINGS. Once the style has loaded, the map and style are handed to the manager. After the
 * manager finishes, the location component is enabled if permission allows, afterInitMap runs, a
 * pending geo location is applied, and a style-change listener is registered that turns the
 * location component off before a style switch and back on afterwards. The shared style field
 * gates setMyLocationEnabled and setMyLocationDisabled, and location fixes reach the map through
 * MapboxLocationProvider.
 */
package com.lorriro.sketchatrack.activities.main;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.Style;
import com.mapbox.maps.extension.observable.eventdata.CameraChangedEventData;
import com.mapbox.maps.extension.observable.eventdata.MapIdleEventData;
import com.mapbox.maps.plugin.delegates.listeners.OnCameraChangeListener;
import com.mapbox.maps.plugin.delegates.listeners.OnMapIdleListener;
import com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin;
import com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin2;
import com.mapbox.maps.plugin.locationcomponent.LocationComponentUtils;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.locationservice.MapboxLocationProvider;
import com.lorriro.sketchatrack.manager.OnFinishedListener;
import com.lorriro.sketchatrack.manager.mapoverlays.MapStyleChangeListener;
import com.lorriro.sketchatrack.navigation.NavigationManager;
import com.lorriro.sketchatrack.utils.Utils;

public class MainActivityMapbox extends MainActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {

    private MapboxMap map;

    private MapView mapView;

    /**
     * Geo location that arrived before the style loaded; applied once after manager init and then
     * cleared.
     */
    private LatLng latLngOnStart = null;

    /**
     * Null until setMyLocationEnabled has succeeded at least once.
     */
    private LocationComponentPlugin2 locationComponent;

    /**
     * Latest loaded style, refreshed by the initial load, by style changes and by permission
     * grants.
     */
    private Style style;

    private MapboxLocationProvider locationProvider;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isMapbox = true;
        onCreateSuper(savedInstanceState);
    }

    /**
     * Does nothing when there is no project or no saved camera settings, so the map keeps its
     * default camera. Point.fromLngLat takes longitude first, and the stored zoom, bearing and
     * tilt are cast to double for the builder.
     */
    private void mapViewOnCreate() {

        if (getManager().getProject() != null && getManager().getProject().camSettings != null) {
            // setup camera
            Point camPos = Point.fromLngLat(getManager().getProject().camSettings.camLongitude, getManager().getProject().camSettings.camLatitude);
            CameraOptions camPosition = new CameraOptions.Builder()
                    .center(camPos)
                    .zoom((double) getManager().getProject().camSettings.camZoom)
                    .bearing((double) getManager().getProject().camSettings.camBearing)
                    .pitch((double) getManager().getProject().camSettings.camTilt)
                    .build();
            mapView.getMapboxMap().setCamera(camPosition);
        }
    }

    @Override
    protected void initMap(final Bundle savedInstanceState) {

        mapView = findViewById(R.id.mapView);

        mapViewOnCreate();

        // mapIsMoving is true from any camera change until the next idle event clears it.
        mapView.getMapboxMap().addOnCameraChangeListener(new OnCameraChangeListener(){
            @Override
            public void onCameraChanged(CameraChangedEventData cameraChangedEventData) {
                mapIsMoving = true;
            }
        });

        mapView.getMapboxMap().addOnMapIdleListener(new OnMapIdleListener() {
            @Override
            public void onMapIdle(MapIdleEventData mapIdleEventData) {
                mapIsMoving = false;
            }
        });

        SharedPreferences mapSettings = getSharedPreferences("MAP_SETTINGS", Context.MODE_PRIVATE);
        // Reads the same mapboxMapType key that saveMapSettings writes, and falls back to the
        // built-in default style URI when none has been saved.
        mapView.getMapboxMap().loadStyleUri(
                mapSettings.getString("mapboxMapType", "mapbox://styles/example-user/example-style"),
                new Style.OnStyleLoaded() {

                    @Override
                    public void onStyleLoaded(@NonNull Style style) {
                        MainActivityMapbox.this.style = style;
                        // map is assigned only here, so a non-null map elsewhere means a style has
                        // loaded at least once.
                        map = mapView.getMapboxMap();
                        Utils.log(Utils.LOG_TAG_SPECIAL, "......................... map initialized");
                        FirebaseCrashlytics.getInstance().log("map initialized");
                        hideWaitView();

                        if (map != null) {

                            // The Google map argument is null in this variant; the loaded style's
                            // URI is passed on.
                            manager.initMap(null, map, mapView, style.getStyleURI(), new OnFinishedListener() {
                                @Override
                                public void onFinished() {

                                    if (ContextCompat.checkSelfPermission(MainActivityMapbox.this,
                                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                        setMyLocationEnabled();
                                    }

                                    afterInitMap(savedInstanceState, true);

                                    // Only on a fresh start; the stored point is cleared before
                                    // use so it is applied once, at zoom 17 with longitude first.
                                    if (savedInstanceState == null && latLngOnStart != null) {
                                        final LatLng latLngCopy = latLngOnStart;
                                        latLngOnStart = null;
                                        CameraOptions locPos = new CameraOptions.Builder()
                                            .zoom(17.0)
                                            .center(Point.fromLngLat(latLngCopy.longitude, latLngCopy.latitude))
                                            .build();
                                        map.setCamera(locPos);
                                    }

                                    // The component is disabled before the style is swapped. The
                                    // new style is stored before re-enabling, because
                                    // setMyLocationEnabled needs a loaded style in the field.
                                    manager.addMapStyleChangeListener(new MapStyleChangeListener() {
                                        @Override
                                        public void onPrepareMapStyleChange() {
                                            setMyLocationDisabled();
                                        }

                                        @Override
                                        public void onMapStyleChanged(Style style) {
                                            MainActivityMapbox.this.style = style;
                                            setMyLocationEnabled();
                                        }
                                    });

                                    // Reuses the style URI read from MAP_SETTINGS, with the same
                                    // default.
                                    getUIController().setMapType(mapSettings.getString("mapboxMapType", "mapbox://styles/example-user/example-style"));
                                }
                            });
                        } else {
                            afterInitMap(savedInstanceState, false);
                        }
                    }
                });
    }

    /**
     * Needs location permission and a loaded style, otherwise it does nothing. Each call builds a
     * new provider around the compass helper and replaces the previous one. The default 2D puck is
     * set only when no navigation is running; otherwise this method leaves the puck as it is.
     */
    private void setMyLocationEnabled() {
        if (PermissionsManager.areLocationPermissionsGranted(this) && style != null && style.isStyleLoaded()) {

            locationComponent = LocationComponentUtils.getLocationComponent2(mapView);
            locationProvider = new MapboxLocationProvider(getCompassHelper());

            locationComponent.setLocationProvider(locationProvider);
            locationComponent.setEnabled(true);

            if (!NavigationManager.isNavigationStarted(this)) {
                locationComponent.setLocationPuck(LocationComponentUtils.createDefault2DPuck(locationComponent,this, true));
            }
        }
    }

    /**
     * Needs a map and a loaded style. It returns without change when neither fine nor coarse
     * location is granted, and it disables the component only if it is enabled.
     */
    private void setMyLocationDisabled() {
        if ((this.map != null) && (style != null && style.isStyleLoaded())) {

            LocationComponentPlugin locationComponent = LocationComponentUtils.getLocationComponent(mapView);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return;
            if (locationComponent.getEnabled())
                locationComponent.setEnabled(false);
        }
    }

    /**
     * A fix reaches the provider only while the map exists, the component is enabled and a
     * provider has been created.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (this.map != null) {
            if (LocationComponentUtils.getLocationComponent(mapView).getEnabled()) {

                if (locationProvider != null) {
                    // Outside navigation the fix's own bearing is removed and the compass supplies
                    // the heading; during navigation the fix's bearing is kept and the compass is
                    // switched off.
                    if (!NavigationManager.isNavigationStarted(this)) {
                        location.removeBearing();
                        locationProvider.setCompassBearingEnabled(true);
                    } else {
                        locationProvider.setCompassBearingEnabled(false);
                    }
                    locationProvider.setLocation(location);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        // mapView can still be null here if initMap has not run.
        if (mapView != null)
            mapView.onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (mapView != null)
            mapView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The component is disabled before mapView.onDestroy, because disabling reads the
        // component from the still-live view.
        super.onDestroy();
        if(manager != null) {
            manager.onDestroy();
        }
        setMyLocationDisabled();
        if (mapView != null)
            mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }

    @Override
    public void saveMapSettings() {
        // Same keys and conditions as in the Google Maps variant, so both variants share one
        // MAP_SETTINGS file.
        if (googlePlayServicesInstalled) {
            SharedPreferences mapSettings = getSharedPreferences("MAP_SETTINGS", Context.MODE_PRIVATE);
            if (map != null) {
                SharedPreferences.Editor editor = mapSettings.edit();
                editor.putString("mapboxMapType", manager.getMapboxMapType());
                editor.putInt("mapType", manager.getMapType());
                editor.commit();
            }
        }
    }

    @Override
    protected void showLocations(Cursor data) {
        super.showLocations(data);

        if (data == null)
            return;

        Point position = null;

        // Column 2 is read as longitude and column 1 as latitude, matching the longitude-first
        // order of Point.fromLngLat.
        if (data.moveToNext()) {
            position = Point.fromLngLat(Double.parseDouble(data.getString(2)),
                    Double.parseDouble(data.getString(1)));
        }

        if (position != null) {
            if (this.map != null) {
                getManager().flyToLocationMapbox(position, true);
            }
        }
    }

    @Override
    public void handleOnRequestPermissionsResultAction() {
        if (onRequestPermissionsResultAction == null)
            return;

        switch (onRequestPermissionsResultAction) {

            case ENABLE_LOCATION:
                if (this.map != null) {
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                        // getStyle delivers the style once it has loaded. The field is refreshed
                        // before enabling, because setMyLocationEnabled checks it.
                        this.map.getStyle(new Style.OnStyleLoaded() {
                            @Override
                            public void onStyleLoaded(@NonNull Style style) {
                                MainActivityMapbox.this.style = style;
                                setMyLocationEnabled();
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
        super.handleOnRequestPermissionsResultAction();
    }
    /**
     * Returns null before the first style load.
     */
    public Style getStyle() {
        return style;
    }

    @Override
    protected void handleGeoLocString(String[] geoLoc) {
        // geoLoc[0] is the latitude and geoLoc[1] the longitude. A parse or index error is ignored
        // and the camera stays where it is.
        try {
            final LatLng latLng = new LatLng(Double.parseDouble(geoLoc[0]),
                    Double.parseDouble(geoLoc[1]));
            if (map == null) {
                latLngOnStart = latLng;
            } else {
                CameraOptions locPos = new CameraOptions.Builder()
                        .zoom(17.0)
                        .center(Point.fromLngLat(latLng.longitude, latLng.latitude))
                        .build();
                map.setCamera(locPos);
            }
        } catch (Exception ignored) {
        }
    }

    public LocationComponentPlugin2 getLocationComponent() {
        return locationComponent;
    }
}
