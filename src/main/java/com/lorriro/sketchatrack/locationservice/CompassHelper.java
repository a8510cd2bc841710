/*
 * Produces a compass heading in degrees for registered listeners from the accelerometer and the
 * magnetometer. start registers for both sensors, and each reading is smoothed by a low-pass
 * filter into a per-sensor array. Every event recomputes the heading from both arrays and maps it
 * to 0–360 degrees. It then adds magnetic declination once a user location is set, subtracts the
 * target direction and pushes the result to each listener. Sensor callbacks continue until stop
 * unregisters them.
 */
package com.lorriro.sketchatrack.locationservice;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class CompassHelper implements SensorEventListener {

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magneticField;

    private TSAGeoMag geoMag;
    private List<CompassListener> listeners = new ArrayList<>();
    private Location userLocation = null;
    private float magneticDeclination;
    /**
     * Degrees subtracted from the heading, so listeners receive the rotation relative to the
     * target instead of relative to north.
     */
    private float directionToTarget = 0f;

    /**
     * Filter state persists across events and starts at zero. Until both sensors have reported,
     * one array is all zero, the heading math divides by zero and yields NaN. Even after both
     * report, the readings take dozens of events to settle.
     */
    private final float[] accelerometerReading = new float[3];
    private final float[] magnetometerReading = new float[3];
    private boolean started = false;

    private final float ALPHA = 0.075f;

    public CompassHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        geoMag = new TSAGeoMag();
    }

    public void start(){
        // This guard prevents registering the same listener twice; stop clears it so that start
        // can register again.
        if(started){
            return;
        }
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        magneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (magneticField != null) {
            // The final argument is the maximum report latency in microseconds, which controls how
            // far the sensor may batch events.
            sensorManager.registerListener(this, magneticField, SensorManager.SENSOR_DELAY_GAME, 1);
        }
        started = true;
    }

    public void stop(){
        sensorManager.unregisterListener(this);
        started = false;
    }

    public void setDirectionToTarget(float directionToTarget) {
        this.directionToTarget = directionToTarget;
    }

    public void setUserLocation(Location userLocation) {
        this.userLocation = userLocation;
        // Declination is computed only here, for the current date, so it changes only when a new
        // location is set. Passing null throws.
        magneticDeclination = calculateMagneticDeclination(this.userLocation.getLatitude(), this.userLocation.getLongitude(), this.userLocation.getAltitude());
    }


    private void updateListener(float rotation) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onUpdateCompassHeading(rotation);
        }
    }

    public void addListener(CompassListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CompassListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            lowPassFilter(sensorEvent.values.clone(), accelerometerReading);
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            lowPassFilter(sensorEvent.values.clone(), magnetometerReading);
        }
        // The heading is recomputed on an event from either sensor, so listeners are called for
        // every sample of both sensors.
        updateHeading();
    }

    public void updateHeading(){
        float tmpHeadingRad = calculateHeading(accelerometerReading, magnetometerReading);
        float tmpHeadingDeg = convertRadtoDeg(tmpHeadingRad);
        float tmpHeadingDeg2 = map180to360(tmpHeadingDeg);
        if(userLocation != null) {
            tmpHeadingDeg2 += magneticDeclination;
        }
        tmpHeadingDeg2 -= directionToTarget;

        // A single 360 is added or removed to wrap the value. For example, heading 30 with target
        // 90 gives -60, which becomes 300. A value of exactly 360 is left unchanged.
        if(tmpHeadingDeg2 > 360){
            tmpHeadingDeg2 -= 360f;
        } else if(tmpHeadingDeg2 < 0){
            tmpHeadingDeg2 += 360f;
        }
        updateListener(tmpHeadingDeg2);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {}

    /**
     * vector1 is gravity and vector2 is the magnetic field. Their cross product points east in
     * device coordinates. After normalising it and the gravity vector, atan2 gives the rotation
     * about the vertical in radians, from -π to π.
     */
    private float calculateHeading(float[] vector1, final float[] vector2) {
        float Ax = vector1[0];
        float Ay = vector1[1];
        float Az = vector1[2];
        float Ex = vector2[0];
        float Ey = vector2[1];
        float Ez = vector2[2];
        /* do eastCross = vector2 x vector1 (cross product) */
        float eastCrossX = Ey * Az - Ez * Ay;
        float eastCrossY = Ez * Ax - Ex * Az;
        float eastCrossZ = Ex * Ay - Ey * Ax;

        /* inverse norm of eastCross */
        float invNormEastCross = 1f / (float) Math.sqrt((eastCrossX * eastCrossX) + (eastCrossY * eastCrossY) + (eastCrossZ * eastCrossZ));

        /* inverse modulus of vector 1 */
        float invG = 1f / (float) Math.sqrt((Ax * Ax) + (Ay * Ay) + (Az * Az));

        /* calculate heading */
        return (float) Math.atan2(eastCrossY * invNormEastCross, Az * invG * (eastCrossX * invNormEastCross) - Ax * invG * (eastCrossZ * invNormEastCross));
    }

    private float convertRadtoDeg(final float rad) {
        return (float) (rad / Math.PI) * 180f;
    }

    private float map180to360( final float hdg ) {
        // Maps -180..180 onto 0..360: for example -90 becomes 270 and 45 stays 45.
        return (hdg + 360) % 360;
    }

    private float calculateMagneticDeclination(final double lat, final double lon, final double alt){
        // The result depends on the current date as a decimal year as well as on position and
        // altitude, and it is added to the heading as degrees.
        return (float) geoMag.getDeclination(lat, lon, geoMag.decimalYear(new GregorianCalendar()), alt);
    }

    /**
     * Simple low-pass filter to smooth out data noise
     *
     * @param input new data
     * @param output smoothed data
     * @return smoothed data
     */
    private float[] lowPassFilter(float[] input, float[] output) {
        if (null == output){
            return input;
        }
        for (int i = 0; i < input.length; i++) {
            // Exponential smoothing updates the array in place, and callers ignore the return
            // value. With ALPHA 0.075, a stored 0 and a new sample of 10 give 0.75.
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }

    public interface CompassListener {
        void onUpdateCompassHeading(float rotation);
    }

}
