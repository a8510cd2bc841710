/*
 * Checks the toolbar's hint balloons through Robolectric's record of the latest popup window.
 * shownBalloon returns that popup only while it shows, so waitFor can poll it until a balloon
 * appears. Because only the latest popup is kept, assertSame against an earlier balloon proves
 * that no new balloon was created since. reopen starts the menu again, opens the second route card
 * and follows into the map, so the checks can span new processes that share the "TOOLBAR_HINTS"
 * preferences.
 */
package com.lorriro.sketchatrack.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.activities.menu.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The toolbar's hint balloons: the first one after the map is ready, then one per tool
 * when it is chosen, until the user dismisses it with its button; an outside touch only hides it.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolbarHintsJobTest {

    @Test
    public void eachToolsHintShowsUntilDismissed() throws Exception {
        // The first hint appears on its own once the map is ready, so it is polled for rather than
        // read at once.
        MainActivityMapbox map = TestApp.ready(TestApp.start(null, MainActivityMapbox.class));
        PopupWindow initial = TestApp.waitFor("the first hint", ToolbarHintsJobTest::shownBalloon);
        assertEquals(map.getString(R.string.balloon_initial), text(initial));
        dismissWithButton(initial);

        // A tool's hint shows as soon as the tool is chosen, so shownBalloon is read without
        // waiting.
        TestApp.click(map, R.id.action_btn_erase);
        PopupWindow erase = shownBalloon();
        assertEquals(map.getString(R.string.balloon_tool_erase), text(erase));
        dismissWithButton(erase);

        TestApp.click(map, R.id.action_btn_explore);
        PopupWindow explore = shownBalloon();
        assertEquals(map.getString(R.string.balloon_tool_explore), text(explore));
        // a touch outside only hides it: it comes back with the tool
        long now = SystemClock.uptimeMillis();
        // An ACTION_OUTSIDE event at (5, 5) on the popup's root view stands for a touch outside
        // the balloon; "now" is used as both down time and event time.
        explore.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 5, 5, 0));
        TestApp.idle(100);
        assertFalse(explore.isShowing());

        // move has no hint; erase again: dismissed for good
        map.findViewById(R.id.action_btn_move).performClick();
        TestApp.click(map, R.id.action_btn_erase);
        // Still the same popup after move and erase: neither made a balloon, and erase stays
        // dismissed.
        assertSame(explore, shadowOf(TestApp.app()).getLatestPopupWindow());
        assertFalse(explore.isShowing());
        TestApp.click(map, R.id.action_btn_explore);
        // Explore's hint, hidden only by the outside touch, shows again on the same PopupWindow.
        assertTrue(explore.isShowing());
        explore.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 5, 5, 0));
        TestApp.idle(100);

        // the next start: the first hint and the dismissed one stay away, the hidden one comes back
        TestApp.newProcess();
        MainActivityMapbox next = reopen();
        // The latest popup is still the old explore balloon, so the new start showed no first
        // hint.
        assertSame(explore, shadowOf(TestApp.app()).getLatestPopupWindow());
        TestApp.click(next, R.id.action_btn_erase);
        assertSame(explore, shadowOf(TestApp.app()).getLatestPopupWindow());
        TestApp.click(next, R.id.action_btn_explore);
        PopupWindow again = shownBalloon();
        // A new PopupWindow is expected because the balloon belongs to the new activity.
        assertNotSame(explore, again);
        assertEquals(map.getString(R.string.balloon_tool_explore), text(again));
    }

    @Test
    public void noHintsWhenRemoteConfigTurnsThemOff() throws Exception {
        TestApp.ready(TestApp.start(null, MainActivityMapbox.class));
        PopupWindow first = TestApp.waitFor("the first hint", ToolbarHintsJobTest::shownBalloon);
        TestApp.newProcess();
        // The remote value is set after newProcess and before reopen, so the reopened map reads
        // it.
        FirebaseRemoteConfig.getInstance().setActivatedValuesForTesting(Collections.<String, Object>singletonMap("enableBalloons", false));
        MainActivityMapbox map = reopen();
        map.findViewById(R.id.action_btn_erase).performClick();
        TestApp.click(map, R.id.action_btn_explore);
        // No balloon was created in the new process for either tool.
        assertSame(first, shadowOf(TestApp.app()).getLatestPopupWindow());
        // The TOOLBAR_HINTS preferences must hold no entries at all.
        assertTrue(map.getSharedPreferences("TOOLBAR_HINTS", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    /** The app started again (a new process unless one was just made), the first route opened. */
    private static MainActivityMapbox reopen() throws Exception {
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        // Starts already queued by the menu are dropped, so followNext follows the activity that
        // the card click starts.
        shadowOf(TestApp.app()).clearNextStartedActivities();
        // More than one child is required because the card clicked is the one at index 1.
        RecyclerView list = TestApp.waitFor("a route card", () -> {
            RecyclerView routes = menu.findViewById(R.id.recyclerViewMyRoutes);
            return routes != null && routes.getChildCount() > 1 ? routes : null;
        });
        TestApp.click(list.getChildAt(1), R.id.open_list_item_cardView);
        return TestApp.ready((MainActivityMapbox) TestApp.followNext());
    }

    private static PopupWindow shownBalloon() {
        PopupWindow popup = shadowOf(TestApp.app()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    private static String text(PopupWindow balloon) {
        return ((TextView) balloon.getContentView().findViewById(R.id.text)).getText().toString();
    }

    private static void dismissWithButton(PopupWindow balloon) {
        // The dismiss button must close the balloon at once, with no idle in between.
        TestApp.click(balloon.getContentView(), R.id.btn_dismiss);
        assertFalse(balloon.isShowing());
    }
}
