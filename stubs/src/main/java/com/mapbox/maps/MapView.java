// Stand-in for the Mapbox Maps SDK v10 (not served here): the map widget, a plain view over a
// MapboxMap. Nothing is drawn from tiles. One finger pans the map and two fingers also zoom it,
// while the gestures plugin allows scrolling and pinch-to-zoom; the view keeps one instance of each
// plugin.
package com.mapbox.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.mapbox.geojson.Point;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;
import com.mapbox.maps.plugin.gestures.GesturesUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class MapView extends FrameLayout {
    private final MapboxMap mapboxMap = new MapboxMap(this);
    private final Map<Class<?>, Object> plugins = new HashMap<>();
    private float lastFocusX;
    private float lastFocusY;
    /** Distance between the first two fingers at the last move, 0 with one finger, -1 before a move. */
    private double lastSpan = -1;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapboxMap getMapboxMap() {
        return mapboxMap;
    }

    /**
     * The view's plugin of this type, made by create on first use.
     */
    public <T> T getPlugin(Class<T> type, Supplier<T> create) {
        Object plugin = plugins.get(type);
        if (plugin == null) {
            plugin = create.get();
            plugins.put(type, plugin);
        }
        return type.cast(plugin);
    }

    //region lifecycle: nothing renders, so there is nothing to start, stop or free

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    //endregion

    //region snapshot

    /**
     * Nothing is drawn from tiles, so the snapshot is a blank bitmap of the view's size (at least
     * 1 x 1), handed over on the main looper.
     */
    public void snapshot(OnSnapshotReady listener) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSnapshotReady(bitmap);
            }
        });
    }

    /**
     * Chooses how the real renderer reads its pixels back; a blank snapshot is the same either way.
     */
    public void setSnapshotLegacyMode(boolean enabled) {
    }

    public interface OnSnapshotReady {
        void onSnapshotReady(Bitmap snapshot);
    }

    //endregion

    //region gestures

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            int count = event.getPointerCount();
            float focusX = 0;
            float focusY = 0;
            for (int i = 0; i < count; i++) {
                focusX += event.getX(i) / count;
                focusY += event.getY(i) / count;
            }
            double span = count > 1 ? Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) : 0;
            if (lastSpan >= 0) {
                GesturesPlugin gestures = GesturesUtils.getGestures(this);
                CameraOptions.Builder next = new CameraOptions.Builder();
                boolean moves = false;
                if (gestures.isScrollEnabled()) {
                    // The point under the fingers follows them: the centre moves the other way.
                    CameraState state = mapboxMap.getCameraState();
                    ScreenCoordinate center = mapboxMap.pixelForCoordinate(state.getCenter());
                    Point moved = mapboxMap.coordinateForPixel(new ScreenCoordinate(
                            center.getX() - (focusX - lastFocusX), center.getY() - (focusY - lastFocusY)));
                    next.center(moved);
                    moves = true;
                }
                if (span > 0 && lastSpan > 0 && gestures.isPinchToZoomEnabled()) {
                    next.zoom(mapboxMap.getCameraState().getZoom() + Math.log(span / lastSpan) / Math.log(2));
                    moves = true;
                }
                if (moves) {
                    mapboxMap.setCamera(next.build());
                }
            }
            lastFocusX = focusX;
            lastFocusY = focusY;
            lastSpan = span;
        } else {
            // A finger came or went: the next move only takes the new reference.
            lastSpan = -1;
        }
        return true;
    }

    //endregion
}
