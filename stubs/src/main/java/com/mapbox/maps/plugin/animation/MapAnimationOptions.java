// Stand-in for the Mapbox Maps SDK v10 (not served here): how a camera animation runs.
package com.mapbox.maps.plugin.animation;

import android.animation.Animator;

public final class MapAnimationOptions {
    final Animator.AnimatorListener animatorListener;

    private MapAnimationOptions(Animator.AnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
    }

    public static final class Builder {
        private Animator.AnimatorListener animatorListener;

        public Builder animatorListener(Animator.AnimatorListener animatorListener) {
            this.animatorListener = animatorListener;
            return this;
        }

        public MapAnimationOptions build() {
            return new MapAnimationOptions(animatorListener);
        }
    }
}
