/*
 * A CoordinatorLayout behavior that follows the main bottom sheet and sets distanceBarContainer's
 * left padding in proportion to how far the sheet is expanded beyond its peek height. That
 * fraction, held in leftPaddingWeight, scales the elevation chart's graph start X. The padding
 * therefore goes from zero at peek height to the full graph start X when the whole sheet is
 * visible.
 */
package com.lorriro.sketchatrack.ui.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.ui.ElevationChart;

public class DistanceBarBehavior extends CoordinatorLayout.Behavior<View> {
    private float leftPaddingWeight = 0;
    private Context context;
    public DistanceBarBehavior(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        this.context = context;
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return dependency.getId() == R.id.mainBottomSheet;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        if(dependency.getId() == R.id.mainBottomSheet){

            int peekHeight = BottomSheetBehavior.from(dependency).getPeekHeight();

            // When the sheet is no taller than its peek height, the range below is zero or
            // negative, so the weight stays 0 and no division takes place.
            if(!(dependency.getHeight() - peekHeight <= 0)){

                // Shown height at or below the peek height gives weight 0, never a negative value.
                if(parent.getHeight() - dependency.getY() - peekHeight <= 0){
                    leftPaddingWeight = 0;

               } else {
                    // The visible height beyond the peek, divided by the expandable range; getY
                    // makes this float division. Example: parent 2000, sheet height 1000, peek
                    // 200, sheet Y 1400 gives (600 - 200) / 800 = 0.5.
                    leftPaddingWeight = (parent.getHeight() - dependency.getY() - peekHeight) / (dependency.getHeight() - peekHeight);
                }
            } else {
                leftPaddingWeight = 0;
            }



            View distanceBarContainer = child.findViewById(R.id.distanceBarContainer);
            ElevationChart elevationChart = dependency.findViewById(R.id.elevationChart);
            // Only the left padding changes: a graph start X of 120 at weight 0.5 gives 60, and
            // the other paddings are kept.
            distanceBarContainer.setPadding((int)( elevationChart.getGraphStartX() * getLeftPaddingWeight()), distanceBarContainer.getPaddingTop(), distanceBarContainer.getPaddingRight(),distanceBarContainer.getPaddingBottom());




        }
        return super.onDependentViewChanged(parent, child, dependency);
    }

    public float getLeftPaddingWeight(){
        return this.leftPaddingWeight;
    }
    private void updateLeftPaddingWeight() {

    }

    /**
     * Returns the behavior attached to a view and throws IllegalArgumentException if the view is
     * not in a CoordinatorLayout or has a different behavior.
     */
    public static <V extends View> DistanceBarBehavior from(V v){
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof DistanceBarBehavior)) {
            throw new IllegalArgumentException(
                    "The view is not associated with DistanceBarBehavior");
        }
        return (DistanceBarBehavior) behavior;
    }
}
