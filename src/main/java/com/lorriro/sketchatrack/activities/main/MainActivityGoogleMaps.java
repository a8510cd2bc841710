/*
 * Runs the main screen on a Google Maps MapView. initMap creates the view, gets the map
 * asynchronously, installs a custom location source and a hidden, flat navigation marker, and
 * hands the map to the manager. When the manager finishes, afterInitMap runs, the my-location
 * layer is enabled if fine location is granted, a pending geo location is applied and the saved
 * map type is restored from MAP_SETTINGS. Location fixes arrive through onLocationChanged and move
 * both the my-location dot and the navigation marker; setNavMarkerVisible decides which of the two
 * is shown. Every lifecycle callback is forwarded to the MapView, which needs initMap to have
 * assigned it first.
 */
package com.lorriro.sketchatrack.activities.main;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.manager.OnFinishedListener;
import com.lorriro.sketchatrack.utils.Utils;

public class MainActivityGoogleMaps extends MainActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {

    private GoogleMap map;

    private MapView mapView;

    /**
     * Camera target from a geo location that arrived before the map was ready; applied once in the
     * init callback and then cleared.
     */
    private LatLng latLngOnStart = null;

    private CustomLocationSource customLocationSource;
    private Marker navMarker;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set before onCreateSuper runs, so the shared setup already sees the Google
        // Maps choice when it reads it.
        isMapbox = false;
        onCreateSuper(savedInstanceState);

        // onMapReady later installs this as the map's location source.
        customLocationSource = new CustomLocationSource();

        // The layout's R.id.mapView and the custom my-location button container are hidden; this
        // variant draws into R.id.map (see initMap).
        findViewById(R.id.mapView).setVisibility(View.GONE);
        findViewById(R.id.mylocation_btn_container).setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void initMap(final Bundle savedInstanceState) {

        mapView = findViewById(R.id.map);

        // MapView.onCreate must run before getMapAsync, and it receives the saved state so the
        // view can restore itself.
        mapView.onCreate(savedInstanceState);

        Utils.log(Utils.LOG_TAG, "getMapAsync");
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                Utils.log(Utils.LOG_TAG, "onMapReady");
                map = googleMap;
                FirebaseCrashlytics.getInstance().log("map initialized");
                // The wait view is hidden whether or not a map was delivered.
                hideWaitView();

                if (map != null) {

                    // Routing locations through customLocationSource means the blue dot follows
                    // the fixes this activity receives in onLocationChanged.
                    map.setLocationSource(customLocationSource);

                    // Starts hidden at 0,0 and is centre-anchored; being flat, it turns with the
                    // map, and onLocationChanged sets its rotation from the fix's bearing.
                    navMarker = map.addMarker(new MarkerOptions().position(new LatLng(0, 0)).visible(false)
                            .anchor(0.5f, 0.5f).flat(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.nav_marker)));

                    // The Mapbox map and the style URI arguments are null in this variant.
                    manager.initMap(map, null, mapView, null, new OnFinishedListener() {
                        @Override
                        public void onFinished() {

                            afterInitMap(savedInstanceState, true);

                            if (ContextCompat.checkSelfPermission(MainActivityGoogleMaps.this,
                                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                map.setMyLocationEnabled(true);
                            }

                            SharedPreferences mapSettings = getSharedPreferences("MAP_SETTINGS", Context.MODE_PRIVATE);

                            // Applied only on a fresh start, because on recreation the MapView
                            // restores its own camera. Example: a geo string "48.1,11.5" received
                            // before onMapReady is stored, then moves the camera here at zoom 17
                            // and is cleared so it is never reused.
                            if (savedInstanceState == null && latLngOnStart != null) {
                                final LatLng latLngCopy = latLngOnStart;
                                latLngOnStart = null;
                                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngCopy, 17f));
                            }

                            // Falls back to MAP_TYPE_NORMAL when no map type has been saved yet.
                            manager.setMapType(mapSettings.getInt("mapType", GoogleMap.MAP_TYPE_NORMAL));
                        }
                    });
                } else {
                    // Without a map, the shared setup still runs and is told the map failed.
                    afterInitMap(savedInstanceState, false);
                }

            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        // The source ignores null fixes and fixes that arrive before the map has activated it.
        customLocationSource.onLocationChanged(location);

        if (navMarker != null && location != null)  {
            navMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
            navMarker.setRotation(location.getBearing());
        }
    }

    /**
     * Shows only one of the navigation marker and the built-in my-location dot. It needs
     * onMapReady to have set navMarker and map.
     */
    public void setNavMarkerVisible(boolean visible) {
         if(visible) {
             navMarker.setVisible(true);
             if (ContextCompat.checkSelfPermission(MainActivityGoogleMaps.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                 map.setMyLocationEnabled(false);
             }

         } else {
             navMarker.setVisible(false);
             if (ContextCompat.checkSelfPermission(MainActivityGoogleMaps.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                 map.setMyLocationEnabled(true);
             }
         }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null checks cover a destroy that happens before the manager or the map view was set up.
        if(manager != null) {
            manager.onDestroy();
        }
        if(mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void saveMapSettings() {
        // Nothing is written until Play Services are present and the map is ready. Both keys are
        // written so that either variant can read its map type, and commit writes synchronously.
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

        LatLng latLng = null;

        // Only the first row is read. Column 1 is parsed as latitude and column 2 as longitude, so
        // both must hold numeric strings.
        if (data.moveToNext()) {
            latLng = new LatLng(Double.parseDouble(data.getString(1)),
                    Double.parseDouble(data.getString(2)));
        }

        if (latLng != null) {
            if (map != null) {
                getManager().flyToLocationGoogleMaps(latLng, true);
            }
        }
    }

    @Override
    public void handleOnRequestPermissionsResultAction() {
        // With no pending action, neither this code nor the superclass handler runs.
        if (onRequestPermissionsResultAction == null)
            return;

        switch (onRequestPermissionsResultAction) {

            case ENABLE_LOCATION:
                if (map != null) {
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // Turns the my-location layer on once the requested permission has been
                        // granted.
                        map.setMyLocationEnabled(true);
                    }
                }
                break;
            default:
                break;
        }
        super.handleOnRequestPermissionsResultAction();
    }

    @Override
    protected void handleGeoLocString(String[] geoLoc) {
        // geoLoc[0] is the latitude and geoLoc[1] the longitude. A parse or index error is logged
        // and the camera stays where it is.
        try {
            final LatLng latLng = new LatLng(Double.parseDouble(geoLoc[0]),
                    Double.parseDouble(geoLoc[1]));
            if (map == null) {
                latLngOnStart = latLng;
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f));
            }
        } catch (Exception e) {
            Utils.log(Utils.LOG_TAG_SPECIAL, "handleGeoLocString error: "+e.getMessage());
        }
    }


    /**
     * The map calls activate with its listener when the my-location layer starts and deactivate
     * when it stops; fixes that arrive while no listener is held are dropped.
     */
    class CustomLocationSource implements LocationSource {
        private OnLocationChangedListener listener = null;

        public void onLocationChanged(Location location) {
            if (listener != null && location != null) {
                listener.onLocationChanged(location);
            }
        }

        @Override
        public void activate(OnLocationChangedListener listener) {
            this.listener = listener;
        }

        @Override
        public void deactivate() {
            this.listener = null;
        }
    }

}
