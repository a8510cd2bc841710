/*
 * Checks that UnitFormatter turns metres and milliseconds into display text according to the
 * "units" preference, which is written just before each formatter is built. With "0" the results
 * are in metres, with "1" in feet, and the time format keeps counting hours past a day.
 */
package com.lorriro.sketchatrack.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnitFormatterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * commit() writes the preference synchronously, so the value is stored before the constructor
     * runs.
     */
    private UnitFormatter withUnits(String units) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("units", units).commit();
        return new UnitFormatter(context);
    }

    @Test
    public void metricShowsMetresBelowOneKilometre() {
        UnitFormatter metric = withUnits("0");
        assertEquals("999 m", metric.formatLength(999.4f));
        assertEquals("512 m", metric.formatElevation(512));
    }

    @Test
    public void imperialShowsFeetBelow500() {
        UnitFormatter imperial = withUnits("1");
        // 100 m is about 328.08 ft, shown as "328 ft"; 500 m is about 1640.4 ft, shown as "1640
        // ft".
        assertEquals("328 ft", imperial.formatLength(100f));
        assertEquals("1640 ft", imperial.formatElevation(500));
    }

    @Test
    public void hoursDoNotWrapAtADay() {
        // 90061000 ms is 90000000 ms (25 h) plus 61000 ms (1 min 1 s), so the output reads
        // 25:01:01 rather than wrapping to 01:01:01.
        assertEquals("25:01:01", withUnits("0").formatToHoursMinutesSeconds(90061000L));
    }
}
