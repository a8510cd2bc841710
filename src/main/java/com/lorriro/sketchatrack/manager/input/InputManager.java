/*
 * Intercepts touches on an overlay view and decides whether each one is drawing input or is passed
 * to the map underneath. In MOVE and RECORD modes it only records the last touch location and
 * returns false, letting the map handle the gesture. Otherwise single-pointer touches are sent to
 * the manager's onPenInputSmart, with a long press detected either by a delayed runnable or by
 * elapsed time and cancelled by movement beyond a dp threshold. Lifting or cancelling calls
 * onEndTouch, which can be deferred while a wait indicator shows and completed later by
 * maybeCallOnEndTouch. The touch flags are shared by the listener, the runnable and onEndTouch.
 */
package com.lorriro.sketchatrack.manager.input;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Magnifier;
import android.widget.RelativeLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mapbox.maps.ScreenCoordinate;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.ui.MapTouchInterceptionContainer;
import com.lorriro.sketchatrack.utils.LifecycleAwareHandler;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;

public class InputManager {

    /**
     * The down point anchors the movement threshold test; touchPoint is updated on every down or
     * move. The Mapbox copies keep the float coordinates.
     */
    private Point touchDownPoint = new Point();
    private Point touchPoint = new Point();
    private ScreenCoordinate touchDownPointMapbox;
    private ScreenCoordinate touchPointMapbox;
    private boolean interacting = false; //A touch point on screen
    private MainActivity activity;
    private Magnifier magnifier = null;
    /**
     * Set by doLongPress or by the elapsed-time check, and cleared on a fresh down when the
     * manager has not taken the input, and in onEndTouch.
     */
    private boolean longPressDetected = false;
    /**
     * Latches true once the touch strays past the threshold and is cleared only in onEndTouch.
     */
    private boolean moveDetected = false;
    private LifecycleAwareHandler longPressLifecycleAwareHandler;
    private boolean endTouchScheduled = false; //InputAction will be accepted soon so dont end current touch input yet
    private boolean inputSmartActive = false; // an input was created that will become the new current input action so don't end current inputaction/touch
    /**
     * Set on each down the manager does not take over, then compared against LONG_PRESS_TIME on
     * later moves.
     */
    private long waitingForLongPressStartTime = 0; //start time for user doing long press on map.

    /**
     * System long-press timeout in milliseconds, used both for the delayed runnable and for the
     * elapsed-time check.
     */
    private final long LONG_PRESS_TIME = ViewConfiguration.getLongPressTimeout();
    /**
     * Strict comparison: a drag of 12 dp on either axis exceeds 10 and counts as a move, while
     * exactly 10 dp does not.
     */
    private final float LONG_TOUCH_DP_THRESHOLD = 10;

    /**
     * The activity's layout must contain mapTouchInterceptionContainer, which is initialised here
     * before the listener is attached.
     */
    public InputManager(RelativeLayout lastInputView, MainActivity activity) {
        this.activity = activity;
        longPressLifecycleAwareHandler = new LifecycleAwareHandler(activity);

        ((MapTouchInterceptionContainer) this.activity.findViewById(R.id.mapTouchInterceptionContainer)).init();

        lastInputView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event, whatever the mode, first tells the manager the main area was
                // touched.
                activity.getManager().touchedInMainArea();

                if (event.getAction() != MotionEvent.ACTION_MOVE)
                    FirebaseCrashlytics.getInstance().log("InputManager action = " + event.getAction() + ", " + event.getPointerCount());
                // In MOVE and RECORD modes the current input action is cleared and the event is
                // always passed on. No long press is posted here, but any pending one is still
                // removed on up or cancel.
                if (activity.getManager().getStateViewModel().getActiveMode().getValue() == MainManager.Mode.MOVE || activity.getManager().getStateViewModel().getActiveMode().getValue() == MainManager.Mode.RECORD) {
                    activity.getManager().setCurrentInputAction(null);
                    if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                        longPressLifecycleAwareHandler.removeCallbacks(doLongPress);
                        onEndTouch();
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                        interacting = true;
                        touchPoint.x = (int) event.getX();
                        touchPoint.y = (int) event.getY();
                        touchPointMapbox = new ScreenCoordinate(event.getX(), event.getY());
                        activity.getManager().setLastInputLocation(touchPoint, touchPointMapbox);

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            touchDownPoint.x = touchPoint.x;
                            touchDownPoint.y = touchPoint.y;
                            touchDownPointMapbox = new ScreenCoordinate(touchPointMapbox.getX(), touchPointMapbox.getY());
                        }

                        if (!moveDetected) {
                            if (Math.abs(Utils.getDensityPixelFromPixel(touchPoint.x - touchDownPoint.x)) > LONG_TOUCH_DP_THRESHOLD ||
                                    Math.abs(Utils.getDensityPixelFromPixel(touchPoint.y - touchDownPoint.y)) > LONG_TOUCH_DP_THRESHOLD) {
                                longPressLifecycleAwareHandler.removeCallbacks(doLongPress);
                                moveDetected = true;
                            }
                        }
                    }
                    return false;
                }

                // Multi-finger gestures drop any pending long press and go to the map, except that
                // a cancel still ends the touch.
                if (event.getPointerCount() > 1) {
                    longPressLifecycleAwareHandler.removeCallbacks(doLongPress);
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) { // The full gesture has been canceled.
                        return onEndTouch();
                    }
                    return false; // Otherwise, pass the touch event on to the map.
                }

                // true consumes the event; the branches below may change it.
                boolean result = true;
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    interacting = true;
                    touchPoint.x = (int) event.getX();
                    touchPoint.y = (int) event.getY();
                    touchPointMapbox = new ScreenCoordinate(event.getX(), event.getY());

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchDownPoint.x = touchPoint.x;
                        touchDownPoint.y = touchPoint.y;
                        touchDownPointMapbox = new ScreenCoordinate(touchPointMapbox.getX(), touchPointMapbox.getY());
                        //schedule handler for detecting long press
                        longPressLifecycleAwareHandler.postDelayed(doLongPress, LONG_PRESS_TIME);
                    }
                    // Once the finger leaves the threshold square around the down point,
                    // long-press detection stops for the rest of this touch.
                    if (!moveDetected) {
                        if (Math.abs(Utils.getDensityPixelFromPixel(touchPoint.x - touchDownPoint.x)) > LONG_TOUCH_DP_THRESHOLD ||
                                Math.abs(Utils.getDensityPixelFromPixel(touchPoint.y - touchDownPoint.y)) > LONG_TOUCH_DP_THRESHOLD) {
                            longPressLifecycleAwareHandler.removeCallbacks(doLongPress);
                            moveDetected = true;
                        }
                    }

                    // The manager reports whether it has taken this input over; while it has, the
                    // event is always consumed.
                    inputSmartActive = activity.getManager().onPenInputSmart(touchPoint, touchPointMapbox, event.getAction(), event.getPointerCount(), longPressDetected, moveDetected);

                    if (inputSmartActive) {
                        result = true;
                    } else {
                        // Without manager take-over, a down starts the long-press clock. On a
                        // later move, a touch that has moved stays consumed only if a long press
                        // was already detected, so a plain drag falls through to the map; a still
                        // touch becomes a long press once the timeout has elapsed.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            waitingForLongPressStartTime = System.currentTimeMillis();
                            longPressDetected = false;
                        } else {
                            if (moveDetected) {
                                result = longPressDetected;
                            } else {
                                if (System.currentTimeMillis() - waitingForLongPressStartTime > LONG_PRESS_TIME)
                                    longPressDetected = true;
                            }
                        }
                    }

                    showMagnifier(event.getX(), event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    longPressLifecycleAwareHandler.removeCallbacks(doLongPress);
                    result = onEndTouch();
                } else {
                    Utils.log(Utils.LOG_TAG_SPECIAL, "InputManager action = " + event.getAction());
                    FirebaseCrashlytics.getInstance().log("InputManager action else = " + event.getAction());
                }

                return result;
            }
        });
    }

    /**
     * Completes an end of touch that onEndTouch deferred; does nothing if none is pending.
     */
    public void maybeCallOnEndTouch() {
        if (endTouchScheduled)
            onEndTouch();
    }

    /**
     * While the wait indicator shows, the end is only flagged and the touch flags are kept, so the
     * later call sees the same long-press and move state. Returning true keeps the event consumed
     * meanwhile.
     */
    private boolean onEndTouch() {
        // Defer ending the touch while the UI is showing the wait indicator
        if (activity.getUIController().getMainUIViewModel().isSoftShowingWait().getValue()) {
            endTouchScheduled = true;
            return true;
        }
        endTouchScheduled = false;

        // The manager receives the flags before they are reset below, and its answer becomes the
        // touch listener's result.
        boolean result = activity.getManager().finishedDrawingSmart(longPressDetected, moveDetected);

        interacting = false;
        longPressDetected = false;
        moveDetected = false;
        inputSmartActive = false;

        hideMagnifier();

        return result;
    }

    public boolean isInputSmartActive() {
        return inputSmartActive;
    }

    /**
     * Created only on API 28 and above; on older versions magnifier stays null.
     */
    public void createMagnifier(View mapView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            magnifier = new Magnifier(mapView);
        }
    }

    public void showMagnifier(float x, float y) {
    }

    public void hideMagnifier() {
    }

    private ArrayList<View> getAllChildren(View v) {

        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<>();

        ViewGroup viewGroup = (ViewGroup) v;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {

            View child = viewGroup.getChildAt(i);

            ArrayList<View> viewArrayList = new ArrayList<>();
            viewArrayList.add(v);
            viewArrayList.addAll(getAllChildren(child));

            result.addAll(viewArrayList);
        }
        return result;
    }

    public boolean isInteracting() {
        return interacting;
    }

    /**
     * Posted on each down, and removed on up, cancel, multi-finger input or movement past the
     * threshold. If it runs, it marks the long press and reports a MOVE at the last touch point to
     * the manager, even if the finger has not moved since.
     */
    public final Runnable doLongPress = new Runnable() {
        public void run() {
            longPressDetected = true;
            activity.getManager().onPenInputSmart(touchPoint, touchPointMapbox, MotionEvent.ACTION_MOVE, 777, longPressDetected, moveDetected);
        }
    };
}
