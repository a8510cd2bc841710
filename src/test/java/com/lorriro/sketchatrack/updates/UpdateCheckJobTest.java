package com.lorriro.sketchatrack.updates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.snackbar.Snackbar;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.menu.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The in-app update check the menu runs on each start, over the served Play app-update
 * library. This device has no Play Store, so the check finds no update: nothing is offered.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckJobTest {

    private static final String PERMISSION_QUESTION = "android.content.pm.action.REQUEST_PERMISSIONS";

    @Test
    public void updateCheckCompletesWithNoUpdate() throws Exception {
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        // the first project's map, opened above the menu on the first start, is not the update's
        shadowOf(TestApp.app()).clearNextStartedActivities();
        TestApp.idle(500);
        assertNoUpdateOffered(menu);

        // back in the foreground later: checked again, again nothing
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(menu);
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(menu);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(menu);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(menu);
        TestApp.idle(500);
        assertNoUpdateOffered(menu);
    }

    private static void assertNoUpdateOffered(MenuActivity menu) {
        // no update flow started (the notification permission question is the only other start)
        Intent started;
        do {
            started = shadowOf(TestApp.app()).getNextStartedActivity();
        } while (started != null && PERMISSION_QUESTION.equals(started.getAction()));
        assertNull(started);
        // no "update downloaded, restart" bar
        assertEquals(0, snackbars(menu.findViewById(R.id.coordinatorLayout)));
    }

    private static int snackbars(View view) {
        if (view instanceof Snackbar.SnackbarLayout) {
            return 1;
        }
        int count = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += snackbars(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }
}
