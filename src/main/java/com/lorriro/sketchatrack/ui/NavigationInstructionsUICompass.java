/*
 * Rotates the navigation compass icon to follow compass heading updates. The image is turned by
 * the negative heading around its centre, animating from the previous heading to the new one over
 * 500 ms and holding the final angle.
 */
package com.lorriro.sketchatrack.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.lorriro.sketchatrack.locationservice.CompassHelper;

public class NavigationInstructionsUICompass implements CompassHelper.CompassListener {
    private ImageView imageView;
    private float oldHeading;

    public NavigationInstructionsUICompass(CompassHelper compassHelper, ImageView imageView){
        this.imageView = imageView;
        compassHelper.addListener(this);
    }

    @Override
    public void onUpdateCompassHeading(float result) {
        // Headings that arrive while the icon is hidden are not animated, but oldHeading is still
        // updated, so the next animation starts from the latest value. Example: old 10, new 40
        // animates from -10 to -40 degrees.
        if (imageView.getVisibility() == View.VISIBLE){
            RotateAnimation rotateAnimation = new RotateAnimation(
                    -oldHeading, -result,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(500);
            rotateAnimation.setFillAfter(true);
            imageView.startAnimation(rotateAnimation);
        }
        oldHeading = result;
    }
}
