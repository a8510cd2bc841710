package com.lorriro.sketchatrack.locationservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;

import com.lorriro.sketchatrack.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class CompassRulesTest {

    private float heading = Float.NaN;

    /**
     * Declination of the world magnetic model (east positive) in the middle of 2022, as the
     * model's published calculators give it, and the decimal year the compass asks it with.
     */
    @Test
    public void declinationFromTheMagneticModel() {
        TSAGeoMag geoMag = new TSAGeoMag();
        assertEquals(7.98, geoMag.getDeclination(40.015, -105.27, 2022.5, 0), 0.1);
        assertEquals(12.74, geoMag.getDeclination(-33.87, 151.21, 2022.5, 0), 0.1);
        assertEquals(-12.65, geoMag.getDeclination(40.71, -74.0, 2022.5, 0), 0.1);
        assertEquals(2024.5, geoMag.decimalYear(new GregorianCalendar(2024, Calendar.JULY, 2)), 1e-9);
        assertEquals(2023.5, geoMag.decimalYear(new GregorianCalendar(2023, Calendar.JULY, 2, 12, 0)), 1e-9);
    }

    /**
     * The compass turns the magnetic heading into a true one with the declination at the user's
     * position (west declination wraps below 0 to below 360), and measures it from the direction
     * to a target when one is set.
     */
    @Test
    public void headingCorrectedByDeclinationAndTarget() {
        Context context = TestApp.app();
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);

        CompassHelper compass = new CompassHelper(context);
        compass.addListener(rotation -> heading = rotation);
        compass.start();
        // device flat, its top towards magnetic north
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.81f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{0f, 20f, -40f}).build());
        assertEquals(0.0, heading, 0.01);

        Location newYork = new Location("test");
        newYork.setLatitude(40.71);
        newYork.setLongitude(-74.0);
        compass.setUserLocation(newYork);
        compass.updateHeading();
        TSAGeoMag geoMag = new TSAGeoMag();
        double declination = geoMag.getDeclination(40.71, -74.0, geoMag.decimalYear(new GregorianCalendar()), 0);
        assertEquals(360 + declination, heading, 0.01);

        compass.setDirectionToTarget(90f);
        compass.updateHeading();
        assertEquals(270 + declination, heading, 0.01);

        compass.stop();
        assertEquals(false, sensors.hasListener(compass));
    }
}
