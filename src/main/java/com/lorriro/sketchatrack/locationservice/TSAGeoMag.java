package com.lorriro.sketchatrack.locationservice;

import android.hardware.GeomagneticField;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Magnetic declination from the world magnetic model, computed by android.hardware.GeomagneticField.
 */
public class TSAGeoMag {
    private static final double DAY_IN_MILLISECONDS = 24.0 * 60 * 60 * 1000;

    /**
     * @param latitude     degrees, north positive
     * @param longitude    degrees, east positive
     * @param decimalYear  for example 2024.5 for 0:00 on 2 July 2024, see decimalYear
     * @param altitude     meters above the WGS84 ellipsoid, as Location.getAltitude gives it
     * @return declination in degrees, east of true north positive
     */
    public double getDeclination(double latitude, double longitude, double decimalYear, double altitude) {
        int year = (int) Math.floor(decimalYear);
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, Calendar.JANUARY, 1);
        double daysInYear = calendar.isLeapYear(year) ? 366 : 365;
        long time = calendar.getTimeInMillis() + Math.round((decimalYear - year) * daysInYear * DAY_IN_MILLISECONDS);

        GeomagneticField field = new GeomagneticField((float) latitude, (float) longitude, (float) altitude, time);
        return field.getDeclination();
    }

    /**
     * The year plus the elapsed part of it, for example 2024.5 at 0:00 on 2 July 2024 (183 of the
     * leap year's 366 days elapsed).
     */
    public double decimalYear(GregorianCalendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        double daysInYear = calendar.isLeapYear(year) ? 366 : 365;
        double day = calendar.get(Calendar.DAY_OF_YEAR) - 1
                + (calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60.0) / 24.0;
        return year + day / daysInYear;
    }
}
