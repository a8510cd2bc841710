/*
 * Turns lengths, elevations, dates and durations into display strings. Metric or imperial output
 * is chosen on each call by isMetricSystem, which reads the "units" value from the default shared
 * preferences and falls back to the device locale. The imperial branches scale meters by factors
 * from Utils.
 */
package com.lorriro.sketchatrack.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorriro.sketchatrack.utils.Utils;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class UnitFormatter {

    private Context context;
    private SharedPreferences prefs;

    public UnitFormatter(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A stored "0" means metric and any other stored value means imperial; "-1" is the default
     * used when no choice is stored.
     */
    public boolean isMetricSystem() {
        String isMetric = prefs.getString("units", "-1");

        if (isMetric.equals("-1")) {
            // no preference set: derive from the locale's country (US, Liberia and Myanmar are not metric)
            String country = context.getResources().getConfiguration().locale.getCountry();
            return !country.equals("US") && !country.equals("LR") && !country.equals("MM");
        } else {
            return isMetric.equals("0");
        }
    }

    public String formatLength(float lengthInMeters) {
        List<String> split = formatLengthSplit(lengthInMeters);
        return split.get(0) + " " + split.get(1);
    }

    /**
     * Returns the number and the unit as two entries. Metric example: 850.4 gives "850" and "m";
     * 12345 gives round(123.45) = 123, then "12.3" and "km". 999.6 gives "1000" and "m", because
     * the threshold is tested before rounding. Imperial output switches to miles once the
     * converted feet reach 500.
     */
    public List<String> formatLengthSplit(float lengthInMeters) {
        List<String> split = new ArrayList<>();
        String output;
        String unit;
        if (isMetricSystem()) {
            if (lengthInMeters < 1000) {
                output = Integer.toString(Math.round(lengthInMeters));
                unit = "m";
            } else {
                output = Float.toString(Math.round(lengthInMeters / 100) / 10f);
                unit = "km";
            }
        } else {
            float feet = lengthInMeters * Utils.getFeetFactor(context);
            float miles = lengthInMeters * Utils.getMilesFactor(context);
            if (feet < 500) {
                output = "" + Math.round(feet);
                unit = "ft";
            } else {
                output = Float.toString(Math.round(miles / 100) / 10f);
                unit = "mi";
            }
        }
        split.add(output);
        split.add(unit);
        return split;
    }

    /**
     * Rounds to whole meters first and then formats like the int overload, so 12.5 becomes 13.
     */
    public String formatElevation(float elevation) {
        return formatElevation(Math.round(elevation));
    }

    /**
     * Always stays in m or ft, with no switch to km or miles for large values.
     */
    public String formatElevation(int elevation) {
        int converted = elevation;
        if (isMetricSystem()) {
            return converted + " m";
        } else {
            float feet = elevation * Utils.getFeetFactor(context);
            converted = Math.round(feet);
            return converted + " ft";
        }
    }

    /**
     * Long localized date style, rendered in the device's default time zone.
     */
    public String formatDate(long timeStamp) {
        DateTimeFormatter formatter =
                DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG);
        return Instant.ofEpochMilli(timeStamp).atZone(ZoneId.systemDefault()).format(formatter);
    }

    /**
     * Hours are not wrapped at 24: 90061000 ms gives 25:01:01.
     */
    public String formatToHoursMinutesSeconds(long milliSeconds) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(milliSeconds),
                TimeUnit.MILLISECONDS.toMinutes(milliSeconds) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(milliSeconds) % TimeUnit.MINUTES.toSeconds(1));
    }
}
