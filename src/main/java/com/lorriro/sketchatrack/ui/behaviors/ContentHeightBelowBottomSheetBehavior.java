/*
 * A CoordinatorLayout behavior that follows the main bottom sheet as it moves. On each change it
 * places bottomFloatingContainer directly above the sheet's top edge and moves map decorations
 * clear of the area the sheet covers: the Mapbox logo and attribution margins, and the Google
 * map's padding. The Google map is fetched asynchronously once and then cached. setSkipFrames lets
 * other code have a given number of upcoming change callbacks ignored.
 */
package com.lorriro.sketchatrack.ui.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.mapbox.maps.MapView;
import com.mapbox.maps.plugin.attribution.AttributionPlugin;
import com.mapbox.maps.plugin.attribution.AttributionPluginImplKt;
import com.mapbox.maps.plugin.logo.LogoPlugin;
import com.mapbox.maps.plugin.logo.LogoUtils;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.navigation.NavigationManager;

import org.jetbrains.annotations.NotNull;

public class ContentHeightBelowBottomSheetBehavior extends CoordinatorLayout.Behavior<View> {
    /**
     * The number of change callbacks still to ignore; each ignored callback lowers it by one.
     */
    private int skipFrames = 0;
    private MapView mapboxMapView;
    private GoogleMap googleMap;
    private Context context;
    public ContentHeightBelowBottomSheetBehavior(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        this.context = context;
    }

    @Override
    public boolean layoutDependsOn(@NonNull @NotNull CoordinatorLayout parent, @NonNull @NotNull View child, @NonNull @NotNull View dependency) {
        return dependency.getId() == R.id.mainBottomSheet;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull @NotNull CoordinatorLayout parent, @NonNull @NotNull View child, @NonNull @NotNull View dependency) {
        if(dependency.getId() == R.id.mainBottomSheet){
            // Example: after setSkipFrames(2), the next two callbacks only count down and the
            // third one updates the layout.
            if(skipFrames<=0){
                View bottomFloatingContainer = child.findViewById(R.id.bottomFloatingContainer);

                // Aligns the container's bottom edge with the sheet's top: with the sheet at Y
                // 1500 and a container height of 200, the container goes to Y 1300.
                bottomFloatingContainer.setY(dependency.getY() - bottomFloatingContainer.getHeight());
                if(mapboxMapView != null){
                    updateMapboxAttribution(parent, dependency);
                } else {

                    // The Mapbox view is looked up again on each update until one has been stored.
                    mapboxMapView = child.findViewById(R.id.mapView);
                    updateMapboxAttribution(parent, dependency);
                }

                if(googleMap != null){
                    updateGoogleAttribution(parent, dependency);
                } else {
                    com.google.android.gms.maps.MapView gMapView = child.findViewById(R.id.map);
                    if(gMapView != null) {
                        // The callback reuses the parent and dependency from this call; later
                        // updates use the cached map directly.
                        gMapView.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(@NonNull @NotNull GoogleMap map) {
                                googleMap = map;
                                updateGoogleAttribution(parent, dependency);
                            }
                        });
                    }
                }

                } else {
                skipFrames--;
            }
        }
        return super.onDependentViewChanged(parent, child, dependency);
    }

    public void setSkipFrames(int value){
        skipFrames = value;
    }

    private void updateMapboxAttribution(CoordinatorLayout parent, View dependency){
        AttributionPlugin attributionPlugin = AttributionPluginImplKt.getAttribution(mapboxMapView);
        // The covered height is the parent height minus the sheet's Y, e.g. 2000 - 1500 = 500,
        // which is added to the plugin's top margin to give the bottom margin.
        attributionPlugin.setMarginBottom(attributionPlugin.getMarginTop() + (parent.getHeight() - dependency.getY()));
        LogoPlugin logoPlugin = LogoUtils.getLogo(mapboxMapView);
        logoPlugin.setMarginBottom(logoPlugin.getMarginTop() + (parent.getHeight() - dependency.getY()));
    }

    private void updateGoogleAttribution(CoordinatorLayout parent, View dependency){
        int paddingTop = 0;
        if(NavigationManager.isNavigationStarted(context)) {
            // While navigation is started, the top padding is half of the covered height: 500
            // gives 250.
            paddingTop  = (int)((parent.getHeight() - dependency.getY()) * 0.5);
        }
        // The bottom padding equals the covered height, truncated to an int.
        googleMap.setPadding(0,paddingTop,0,(int)(parent.getHeight() - dependency.getY()));
    }

    /**
     * Returns the behavior attached to a view and throws IllegalArgumentException if the view is
     * not in a CoordinatorLayout or has a different behavior.
     */
    public static <V extends View> ContentHeightBelowBottomSheetBehavior from(V v){
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof ContentHeightBelowBottomSheetBehavior)) {
            throw new IllegalArgumentException(
                    "The view is not associated with ContentHeightBelowBottomSheetBehavior");
        }
        return (ContentHeightBelowBottomSheetBehavior) behavior;
    }
}
