package com.lorriro.sketchatrack.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.menu.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app asks for a rating (through the Play review flow) once it has been used on two
 * days, counted from start to start of the menu; not before, and at most three times.
 */
@RunWith(RobolectricTestRunner.class)
public class RateMeJobTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void ratingIsAskedAfterTwoDaysOfUseAndNotBefore() throws Exception {
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        SharedPreferences info = info(menu);
        long firstStart = info.getLong("lastTime", 0);
        assertEquals(true, firstStart > 0);

        // started again the same day: no day counted, nothing asked
        menu = restart();
        assertEquals(0, info(menu).getInt("accumDays", 0));
        assertEquals(firstStart, info(menu).getLong("lastTime", 0));

        // a day later: one day counted, still nothing asked
        dayPasses(menu);
        menu = restart();
        assertEquals(1, info(menu).getInt("accumDays", 0));
        assertEquals(0, info(menu).getInt("showedRateMeCount", 0));

        // another day later: asked, and the counting starts over
        dayPasses(menu);
        menu = restart();
        assertEquals(1, info(menu).getInt("showedRateMeCount", 0));
        assertEquals(0, info(menu).getInt("accumDays", 0));

        // the same day once more: not asked again
        menu = restart();
        assertEquals(1, info(menu).getInt("showedRateMeCount", 0));
    }

    @Test
    public void ratingRules() throws Exception {
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        RateMeManager rateMe = new RateMeManager();
        long now = System.currentTimeMillis();

        // asked three times already: the second day is counted but nothing is asked
        info(menu).edit().putInt("accumDays", 1).putInt("showedRateMeCount", 3).putLong("lastTime", now - DAY - 60000).commit();
        rateMe.showMaybe(menu);
        assertEquals(2, info(menu).getInt("accumDays", 0));
        assertEquals(3, info(menu).getInt("showedRateMeCount", 0));

        // the user said no for good: days are no longer counted
        info(menu).edit().putBoolean("DONT_ASK_AGAIN_RATEME", true).putInt("accumDays", 1)
                .putInt("showedRateMeCount", 0).putLong("lastTime", now - DAY - 60000).commit();
        rateMe.showMaybe(menu);
        assertEquals(1, info(menu).getInt("accumDays", 0));
        assertEquals(0, info(menu).getInt("showedRateMeCount", 0));
    }

    private static MenuActivity restart() throws Exception {
        TestApp.newProcess();
        return TestApp.start(null, MenuActivity.class);
    }

    /** The day's use is over: the last counted use moves a day (and a minute) back. */
    private static void dayPasses(MenuActivity menu) {
        SharedPreferences info = info(menu);
        info.edit().putLong("lastTime", info.getLong("lastTime", 0) - DAY - 60000).commit();
    }

    private static SharedPreferences info(MenuActivity menu) {
        return menu.getSharedPreferences("INFO_DIALOGS", Context.MODE_PRIVATE);
    }
}
