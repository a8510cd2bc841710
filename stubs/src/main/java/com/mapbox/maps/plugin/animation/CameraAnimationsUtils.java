// Stand-in for the Mapbox Maps SDK v10 (not served here): camera animations. The camera is applied at once; an animator listener
// hears the animation start and end around it.
package com.mapbox.maps.plugin.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapboxMap;

public final class CameraAnimationsUtils {

    public static void flyTo(MapboxMap map, CameraOptions camera) {
        flyTo(map, camera, null);
    }

    public static void flyTo(MapboxMap map, CameraOptions camera, MapAnimationOptions options) {
        Animator.AnimatorListener listener = options != null ? options.animatorListener : null;
        Animator animator = ValueAnimator.ofFloat(0f, 1f);
        if (listener != null) {
            listener.onAnimationStart(animator);
        }
        map.setCamera(camera);
        if (listener != null) {
            listener.onAnimationEnd(animator);
        }
    }
}
