/*
 * Intercepts every touch in its subtree and routes each one itself: the toolbar container gets it
 * first, then the map download panel, and only if neither consumes it, the input view and then the
 * map view. Whether the input view consumed the event decides the map's gesture settings before
 * the map sees it. On a Google Map all gestures are turned off except zoom, and on a Mapbox map
 * all gestures are turned off. If the input view did not consume it, all gestures are turned on.
 * init must run before routing starts; until then touches are swallowed.
 */
package com.lorriro.sketchatrack.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.SupportMapFragment;
import com.mapbox.maps.MapView;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;
import com.mapbox.maps.plugin.gestures.GesturesUtils;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;

public class MapTouchInterceptionContainer extends RelativeLayout
{
    private MainActivity activity;
    private View touchBlocker;
    private RelativeLayout inputView;
    private SupportMapFragment mapView;
    private View toolbarContainer;
    private View mapDownloadSettings;
    /**
     * Set by init; until it is set, onTouchEvent consumes touches without routing them.
     */
    private boolean initialized = false;


    public MapTouchInterceptionContainer(Context context)
    {
        super(context);
    }

    @SuppressWarnings("WeakerAccess")
    public MapTouchInterceptionContainer(Context context,
            AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MapTouchInterceptionContainer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * The context is cast to MainActivity, so this container must live in that activity. The touch
     * blocker consumes touches only while the input manager reports smart input active, and lets
     * them through otherwise.
     */
    @SuppressWarnings("ClickableViewAccessibility")
    public void init()
    {
        this.activity = ((MainActivity) this.getContext());
        touchBlocker = activity.findViewById(R.id.touchBlocker);
        inputView = activity.findViewById(R.id.inputView);
        mapView = (SupportMapFragment)activity.getSupportFragmentManager().
                findFragmentById(R.id.map);
        toolbarContainer = activity.findViewById(R.id.toolbarContainer);
        mapDownloadSettings = activity.findViewById(R.id.mapdownloadContainer);

        touchBlocker.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return activity.getManager().getInputManager().isInputSmartActive();
            }
        });
        initialized = true;
    }

    /**
     * Defers to RelativeLayout unchanged; because onInterceptTouchEvent returns true, events end
     * up in onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        return super.dispatchTouchEvent(ev);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!initialized)
        {
            return true;
        }

        // When the toolbar consumes the event, the manager is told and nothing else receives it.
        if (!toolbarContainer.dispatchTouchEvent(event))
        {
            if (!mapDownloadSettings.dispatchTouchEvent(event))
            {
                // If a Google Map exists, its UI settings are used; otherwise the map view is
                // treated as a Mapbox MapView.
                if (activity.getManager().getGoogleMap() != null)
                {
                    if (inputView.dispatchTouchEvent(event))
                    {
                        // All gestures go off first and zoom is re-enabled afterwards, so this
                        // order leaves only zoom active while the input view consumes touches.
                        activity.getManager().getGoogleMap().getUiSettings().setAllGesturesEnabled(false);
                        activity.getManager().getGoogleMap().getUiSettings().setZoomGesturesEnabled(true);
                    }
                    else
                    {
                        activity.getManager().getGoogleMap().getUiSettings().setAllGesturesEnabled(true);
                    }

                }
                else
                {
                    GesturesPlugin gesturesPlugin = GesturesUtils.getGestures((MapView) activity.getManager().getMapView());

                    if (inputView.dispatchTouchEvent(event))
                    {
                        setEnabledAllMapboxGestures(false);
                    }
                    else
                    {
                        setEnabledAllMapboxGestures(true);
                    }
                }

                // Every event that got past the toolbar and download panel reaches the map, after
                // the gesture settings for this event have been applied.
                activity.getManager().getMapView().dispatchTouchEvent(event);
            }
        }
        else
        {
            activity.getManager().touchedOnToolbarContainer();
        }
        // Returning true keeps this container receiving the rest of each gesture.
        return true;
    }

    @SuppressWarnings("deprecation")
    private void setEnabledAllMapboxGestures(boolean enable)
    {
        GesturesPlugin gesturesPlugin = GesturesUtils.getGestures((MapView) activity.getManager().getMapView());
        gesturesPlugin.setRotateEnabled(enable);
        gesturesPlugin.setPinchToZoomEnabled(enable);
        gesturesPlugin.setScrollEnabled(enable);
        gesturesPlugin.setSimultaneousRotateAndPinchToZoomEnabled(enable);
        gesturesPlugin.setPitchEnabled(enable);
        gesturesPlugin.setDoubleTapToZoomInEnabled(enable);
        gesturesPlugin.setDoubleTouchToZoomOutEnabled(enable);
        gesturesPlugin.setQuickZoomEnabled(enable);
        gesturesPlugin.setPinchToZoomDecelerationEnabled(enable);
        gesturesPlugin.setRotateDecelerationEnabled(enable);
        gesturesPlugin.setScrollDecelerationEnabled(enable);
        gesturesPlugin.setIncreasePinchToZoomThresholdWhenRotating(enable);
        gesturesPlugin.setPinchScrollEnabled(enable);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Always intercept; touches are routed to the child views in onTouchEvent.
        return true;
    }
}
