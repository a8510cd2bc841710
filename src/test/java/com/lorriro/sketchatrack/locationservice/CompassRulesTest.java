/*
 * Checks the compass's heading pipeline under Robolectric. Fake accelerometer and magnetometer
 * readings give a magnetic heading, a user location adds the TSAGeoMag declination, and a target
 * direction is taken off, with each result read back through a listener into one field.
 */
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

    /**
     * Starts as NaN, so a compass that never reports fails the first assertion instead of passing
     * on a default 0.
     */
    private float heading = Float.NaN;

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
        // Robolectric's sensor manager has no sensors by default, so both are added before the
        // compass starts and registers.
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);

        CompassHelper compass = new CompassHelper(context);
        compass.addListener(rotation -> heading = rotation);
        compass.start();
        // device flat, its top towards magnetic north
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.81f}).build());
        // Gravity only on z and a horizontal field only along +y put the top edge on magnetic
        // north, so the azimuth is 0.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{0f, 20f, -40f}).build());
        assertEquals(0.0, heading, 0.01);

        Location newYork = new Location("test");
        newYork.setLatitude(40.71);
        newYork.setLongitude(-74.0);
        compass.setUserLocation(newYork);
        compass.updateHeading();
        TSAGeoMag geoMag = new TSAGeoMag();
        // Worked out with the same model for today's date at altitude 0, so the expectation
        // follows the model rather than a fixed number.
        double declination = geoMag.getDeclination(40.71, -74.0, geoMag.decimalYear(new GregorianCalendar()), 0);
        assertEquals(360 + declination, heading, 0.01);

        compass.setDirectionToTarget(90f);
        compass.updateHeading();
        // With a declination of -13, 347 less the target's 90 gives 257, which is 270 plus the
        // declination.
        assertEquals(270 + declination, heading, 0.01);

        compass.stop();
        // The compass is itself the sensor listener, so stop has to leave nothing registered.
        assertEquals(false, sensors.hasListener(compass));
    }
}
