package com.lorriro.sketchatrack.locationservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Instrumentation;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraState;
import com.mapbox.maps.plugin.locationcomponent.LocationConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LocationJobTest {

    private Point lastPoint;
    private double lastBearing = Double.NaN;

    /**
     * Location permission granted at the app's question, then fixes move the puck and, until
     * the user touches the map, the camera; the compass turns the puck; the my-location button
     * brings the camera back to the user. Play services' fused location provider does not run
     * under Robolectric (no Play services process to bind), so each fix is handed to the
     * LocationCallback the app registered with it, as the provider would; the compass readings
     * come from Robolectric's sensor shadows.
     */
    @Test
    public void myLocationAndCompassHeading() throws Exception {
        MainActivityMapbox map = TestApp.start(null, MainActivityMapbox.class);
        ShadowSensorManager sensors = shadowOf((SensorManager) map.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);

        // the user grants the location question the map screen asked at its start
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(map);
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        int requestCode = shadowOf(map).getLastRequestedPermission().requestCode;
        map.onRequestPermissionsResult(requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        instrumentation.callActivityOnResume(map);
        TestApp.idle(100);

        MapboxLocationProvider provider = (MapboxLocationProvider) field(MainActivityMapbox.class, "locationProvider").get(map);
        assertNotNull("location provider installed", provider);
        provider.registerLocationConsumer(new LocationConsumer() {
            @Override
            public void onLocationUpdated(Point[] location, Object options) {
                lastPoint = location[location.length - 1];
            }

            @Override
            public void onBearingUpdated(double[] bearing, Object options) {
                lastBearing = bearing[bearing.length - 1];
            }
        });

        TestApp.deliverFix(map, 48.2082, 16.3738, 200f);
        assertPoint(48.2082, 16.3738, lastPoint);
        CameraState camera = map.getManager().getMapboxMap().getCameraState();
        assertPoint(48.2082, 16.3738, camera.getCenter());
        assertEquals(14.0, camera.getZoom(), 1e-9);

        // device flat, its top towards magnetic east: heading 90
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.81f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{-20f, 0f, -40f}).build());
        assertEquals(90.0, lastBearing, 0.5);

        // once the user touches the map, fixes no longer pull the camera along
        View input = map.findViewById(R.id.inputView);
        TestApp.touch(input, MotionEvent.ACTION_DOWN, 100, 100);
        TestApp.touch(input, MotionEvent.ACTION_UP, 100, 100);
        TestApp.idle(100);
        TestApp.deliverFix(map, 47.0707, 15.4395, 200f);
        assertPoint(47.0707, 15.4395, lastPoint);
        assertPoint(48.2082, 16.3738, map.getManager().getMapboxMap().getCameraState().getCenter());

        TestApp.click(map, R.id.action_btn_mylocation);
        camera = map.getManager().getMapboxMap().getCameraState();
        assertPoint(47.0707, 15.4395, camera.getCenter());
        assertEquals(14.0, camera.getZoom(), 1e-9);
    }

    private static void assertPoint(double latitude, double longitude, Point point) {
        assertNotNull(point);
        assertEquals(latitude, point.latitude(), 1e-6);
        assertEquals(longitude, point.longitude(), 1e-6);
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
