/*
 * Hosts a Mapbox map inside the shared main activity: it loads the style stored in the
 * MAP_SETTINGS preferences, hands the ready map to the manager and restores the last saved camera.
 * The map and style fields start null and are set only once the style has loaded, so other methods
 * test them before acting. A location request that arrives before the map is ready is parked in
 * latLngOnStart and applied once during setup. The device-location layer is switched off before a
 * style change and back on after it, and lifecycle events are forwarded to the MapView.
 */
package com.lorriro.sketchatrack;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.lorriro.sketchatrack.manager.mapoverlays.MapStyleChangeListener;
import com.lorriro.sketchatrack.ui.dialogs.InfoDialogFragment;
import com.lorriro.sketchatrack.ui.dialogs.offlinemaps.OfflinePurchaseTilesDialogFragment;
import com.lorriro.sketchatrack.ui.dialogs.offlinemaps.OfflineRegionNameDialogFragment;
import com.lorriro.sketchatrack.ui.dialogs.offlinemaps.OfflineRegionsDialogFragment;

public class MainActivityMapbox extends MainActivity
        implements
        LoaderManager.LoaderCallbacks<Cursor>,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {

    private MapboxMap map;
    private MapView mapView;

    /**
     * Last fully loaded style, replaced on the first load, on each style change and after a
     * location permission result; setMyLocationEnabled needs it fully loaded before it can
     * activate the location layer.
     */
    private Style style;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set after super.onCreate and before onCreateSuper runs.
        isMapbox = true;

        onCreateSuper(savedInstanceState);

        // Without Play services the offline-map dialog fields are not created here.
        if(googlePlayServicesInstalled) {
            this.offlineRegionsDialog = new OfflineRegionsDialogFragment();
            this.offlineRegionNameDialog = new OfflineRegionNameDialogFragment();
            this.offlinePurchaseTilesDialog = new OfflinePurchaseTilesDialogFragment();
            this.offlineMapInfoDialog = InfoDialogFragment.newInstance(R.string.offline_info_title,
                    R.string.offline_info_msg,InfoDialogFragment.INFO_ID_OFFLINEMAPS,true);
        }
    }

    /**
     * Position handed to handleGeoLocString while map was still null; initMap consumes it at most
     * once and then clears it.
     */
    private LatLng latLngOnStart = null;

    @Override
    protected void initMap(final Bundle savedInstanceState){
        mapView = (MapView) findViewById(R.id.mapView);
        // The MapView must receive the saved bundle before the map is requested, as Mapbox expects
        // its lifecycle to be forwarded.
        mapView.onCreate(savedInstanceState);

        mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(@NonNull final MapboxMap mapboxMap) {

                    SharedPreferences mapSettings = getSharedPreferences("MAP_SETTINGS",MODE_PRIVATE);

                    // The style URI comes from the same "mapboxMapType" key that saveMapSettings
                    // writes, so the last chosen style is reopened.
                    mapboxMap.setStyle(new Style.Builder().fromUri(
                            mapSettings.getString("mapboxMapType","mapbox://styles/mapuser/style-id-placeholder")),
                            new Style.OnStyleLoaded() {
                                @Override
                                public void onStyleLoaded(@NonNull Style loadedStyle) {

                                    // map is assigned only here, inside the style callback, so a
                                    // non-null map elsewhere also means a style has been loaded.
                                    style = loadedStyle;
                                    map = mapboxMap;

                                    FirebaseCrashlytics.getInstance().log("map initialized");

                                    hideWaitView();

                                    if (map != null) {
                                        manager.initMap(null, map, mapView);

                                        afterInitMap(savedInstanceState, true);

                                        // The location layer starts at once only with fine
                                        // location granted; otherwise it waits for
                                        // handleOnRequestPermissionsResultAction.
                                        if (ContextCompat.checkSelfPermission(MainActivityMapbox.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                                == PackageManager.PERMISSION_GRANTED) {
                                            setMyLocationEnabled();
                                        }

                                        // The location component is activated against one Style
                                        // object, so it is disabled before a style swap and
                                        // re-activated with the new style afterwards.
                                        manager.addMapStyleChangeListener(new MapStyleChangeListener() {
                                            @Override
                                            public void onPrepareMapStyleChange() {
                                                setMyLocationDisabled();
                                            }

                                            @Override
                                            public void onMapStyleChanged(Style newStyle) {
                                                style = newStyle;
                                                setMyLocationEnabled();
                                            }
                                        });

                                        // "saved" is written only by saveMapSettings when a camera
                                        // position existed; otherwise the map keeps its default
                                        // camera unless a location is pending.
                                        if (mapSettings.getBoolean("saved", false)) {
                                            // move camera position to last settings
                                            LatLng startPos = new LatLng(
                                                    mapSettings.getFloat("latitude", 0),
                                                    mapSettings.getFloat("longitude", 0));
                                            // If only some keys were written, missing ones fall
                                            // back to 0, giving a camera at latitude 0, longitude
                                            // 0 and world zoom.
                                            float startZoom = mapSettings.getFloat("zoom", 0);

                                            // A location from handleGeoLocString that arrived
                                            // before the map existed wins over the stored camera,
                                            // at zoom 17, but only on a fresh start. It is also
                                            // used when nothing was saved, and it is cleared so
                                            // it applies once.
                                            if (savedInstanceState == null && latLngOnStart != null) {
                                                // For example, saved camera at zoom 9 and a pending
                                                // (48.1, 11.5) on a fresh start gives a camera at
                                                // (48.1, 11.5), zoom 17, still using the stored
                                                // bearing and tilt; on a recreated activity the
                                                // pending point stays set and is not used here.
                                                startPos = latLngOnStart;
                                                latLngOnStart = null;
                                                startZoom = 17.0F;
                                            }
                                            CameraPosition position = new CameraPosition.Builder()
                                                    .target(startPos)
                                                    .zoom(startZoom)
                                                    .bearing(mapSettings.getFloat("bearing", 0))
                                                    .tilt(mapSettings.getFloat("tilt", 0))
                                                    .build();
                                            map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                                        } else if (savedInstanceState == null && latLngOnStart != null) {
                                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngOnStart, 17.0));
                                            latLngOnStart = null;
                                        }
                                        // Tells the UI which style is active, using the same
                                        // fallback URI as the style load above.
                                        getMainUIController().setMapType(mapSettings.getString("mapboxMapType","mapbox://styles/mapuser/style-id-placeholder"));
                                    } else
                                        afterInitMap(savedInstanceState, false);
                                }
                            }
                    );
                }
            }
        );
    }


    /**
     * Does nothing when permission is missing or the style is not fully loaded. The default
     * location engine is turned off, so positions reach the component only through
     * onLocationChanged and forceLocationUpdate. COMPASS mode also draws the device heading.
     */
    private void setMyLocationEnabled(){
        if(PermissionsManager.areLocationPermissionsGranted(this)) {
            if (style != null && style.isFullyLoaded()) {

                LocationComponent locationComponent = map.getLocationComponent();

                locationComponent.activateLocationComponent(
                        LocationComponentActivationOptions
                                .builder(this, style)
                                .useDefaultLocationEngine(false)
                                .build());

                locationComponent.setLocationComponentEnabled(true);

                locationComponent.setRenderMode(RenderMode.COMPASS);
            }
        }
    }

    /**
     * Returns early when neither fine nor coarse location is granted; the activation check keeps
     * it from disabling a component that was never activated.
     */
    private void setMyLocationDisabled(){
        if(map!=null && style!=null && style.isFullyLoaded()) {
            LocationComponent locationComponent = map.getLocationComponent();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return;

            if (locationComponent.isLocationComponentActivated()) {
                locationComponent.setLocationComponentEnabled(false);
            }
        }
    }


    @Override
    protected void onLocationChanged(LocationResult locationResult){
        // Fixes that arrive before the map exists or before the component is activated are dropped
        // rather than queued.
        if(map != null && map.getLocationComponent().isLocationComponentActivated())
            map.getLocationComponent().forceLocationUpdate(locationResult.getLastLocation());
    }

    @Override
    protected void onStart() {
        // mapView stays null until initMap runs, so each lifecycle forward is guarded.
        if(mapView!=null)
            mapView.onStart();

        super.onStart();
    }

    @Override
    protected void onStop() {
        if(mapView!=null)
            mapView.onStop();

        super.onStop();
    }

    @Override
    protected void onResume() {
        if(mapView!=null)
            mapView.onResume();

        super.onResume();
    }

    @Override
    public void onPause() {
        if(mapView!=null)
            mapView.onPause();

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if(mapView!=null)
            mapView.onSaveInstanceState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The manager and location layer are shut down before mapView.onDestroy, since the
        // location component belongs to the map that the view destroys.
        super.onDestroy();

        if(manager!=null)
            manager.onDestroy();

        setMyLocationDisabled();

        if(mapView!=null)
            mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if(mapView!=null)
            mapView.onLowMemory();
    }


    /**
     * Writes nothing without Play services or before the map exists. The "saved" flag and all
     * camera values are written together only when a camera position exists; if its target is
     * null, the previous latitude and longitude stay as they were. Doubles are cast to float, so
     * coordinates keep about seven significant digits.
     */
    @Override
    public void saveMapSettings(){
        if(googlePlayServicesInstalled) {
            SharedPreferences mapSettings = getSharedPreferences("MAP_SETTINGS", MODE_PRIVATE);

            if(map != null) {
                CameraPosition camPos = map.getCameraPosition();
                SharedPreferences.Editor editor = mapSettings.edit();
                if(camPos != null) {
                    editor.putBoolean("saved",true);
                    editor.putFloat("bearing", (float)camPos.bearing);
                    if(camPos.target != null) {
                        editor.putFloat("latitude", (float)camPos.target.getLatitude());
                        editor.putFloat("longitude", (float)camPos.target.getLongitude());
                    }
                    editor.putFloat("tilt", (float)camPos.tilt);
                    editor.putFloat("zoom", (float)camPos.zoom);
                    editor.putString("mapboxMapType",manager.getMapboxMapType());
                    editor.putInt("mapType",manager.getMapType());
                }

                // commit writes synchronously, so the values are on disk when this returns.
                editor.commit();
            }
        }
    }

    @Override
    protected void showLocations(Cursor cursor){
        LatLng newPos = null;
        while (cursor.moveToNext()) {
            newPos = new LatLng(Double.parseDouble(cursor.getString(1)), Double.parseDouble(cursor.getString(2)));
        }

        if(newPos != null && map != null) {
            // move camera to last result

            CameraUpdate mapUpdate = CameraUpdateFactory.newLatLngZoom(newPos,Math.max(map.getCameraPosition().zoom, 12));

            map.animateCamera(mapUpdate);
        }
    }

    @Override
    public void handleOnRequestPermissionsResultAction(){
        // With no pending action the superclass handler is not called either.
        if(onRequestPermissionsResultAction==null)
            return;
        switch(onRequestPermissionsResultAction){
            case ENABLE_LOCATION:

                if(map != null && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                    // getStyle calls back once the current style has loaded, so the location layer
                    // is enabled against a usable style even if a style change is in progress.
                    map.getStyle(new Style.OnStyleLoaded() {
                        @Override
                        public void onStyleLoaded(@NonNull Style newStyle) {
                            style = newStyle;
                            setMyLocationEnabled();
                        }
                    });
                }
                break;
        }
        // Runs after any ENABLE_LOCATION handling, so the superclass sees the action still set.
        super.handleOnRequestPermissionsResultAction();
    }

    /**
     * Null until the first style has loaded.
     */
    public Style getStyle() {
        return style;
    }

    @Override
    protected void handleGeoLocString(String[] locString) {
        try{
            LatLng newPos = new LatLng(Double.parseDouble(locString[0]), Double.parseDouble(locString[1]));
            if(map==null)
                latLngOnStart = newPos;
            else
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(newPos,17.0));
        }catch(Exception e){

        }
    }
}
