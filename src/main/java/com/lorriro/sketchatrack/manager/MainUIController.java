/*
 * Builds the main screen's widgets and keeps them in step with a ViewModel scoped to the activity.
 * UI events and outside calls mostly go into MainUIViewModel setters, and observers on its
 * LiveData, plus the manager's mode and color, then update the widgets. Observers are attached
 * only after the first global layout pass, once the views exist. Because LiveData hands a new
 * observer the latest value, state kept in the ViewModel is then reapplied to fresh widgets.
 * Opening or touching one area closes the toolbar lists, map-type selector or layers list
 * belonging to the others.
 */
package com.lorriro.sketchatrack.manager;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.lorriro.sketchatrack.MainActivity;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.navigationdrawer.NavigationDrawer;
import com.lorriro.sketchatrack.track.NodeWithTrack;
import com.lorriro.sketchatrack.ui.DistanceBar;
import com.lorriro.sketchatrack.ui.ElevationChart;
import com.lorriro.sketchatrack.ui.MapTypeToggle;
import com.lorriro.sketchatrack.ui.SnapToRoadToggle;
import com.lorriro.sketchatrack.ui.Toolbar;
import com.lorriro.sketchatrack.ui.TopBar;
import com.lorriro.sketchatrack.ui.dialogs.TrialInfoDialogFragment;

public class MainUIController {
    private MainActivity activity;
    /**
     * Obtained through the activity's ViewModelProvider, so it is scoped to the activity rather
     * than to this controller.
     */
    private MainUIViewModel mainUIViewModel;
    private NavigationDrawer navigationDrawer = null;
    private TopBar topBar = null;
    private DistanceBar distanceBar;
    private ElevationChart elevationChart;
    private Toolbar toolbar;
    private MapTypeToggle mapTypeToggle;
    private SnapToRoadToggle snapToRoadToggle;
    private View undoToolbar;
    private ImageButton myLocationBtn;

    public MainUIController(MainActivity activity) {
        this.activity = activity;
        mainUIViewModel = new ViewModelProvider(activity).get(MainUIViewModel.class);
        // Views must be built first, since every observer calls into them.
        initViews();
        // wait until views are initialized and re-initialize observers based on their current value
        final View rootView = activity.findViewById(android.R.id.content);
        // One-shot: the listener removes itself after its first call, so the constructor registers
        // observers only once; each further call to initObservers adds another observer to every
        // LiveData.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                initObservers();
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Creates widgets in dependency order: the drawer and snap-to-road toggle receive this
     * controller, and the elevation chart is initialized before DistanceBar, which is handed the
     * chart.
     */
    private void initViews() {
        undoToolbar = activity.findViewById(R.id.undotoolbar);
        toolbar = new Toolbar(activity);
        navigationDrawer = new NavigationDrawer(activity, this);
        navigationDrawer.init();
        mapTypeToggle = new MapTypeToggle(activity);
        snapToRoadToggle = new SnapToRoadToggle(activity, this);
        elevationChart = activity.findViewById(R.id.elevationChart);
        elevationChart.init(activity);
        distanceBar = new DistanceBar(activity, elevationChart);
        topBar = new TopBar(activity);
        myLocationBtn = (ImageButton) activity.findViewById(R.id.action_btn_mylocation);
        myLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flies the map to the last user position held by the manager.
                activity.getManager().flyToLocation(activity.getManager().getLastUserLatLng());
            }
        });
    }

    public void initObservers() {
        // Expanding or collapsing the chart first closes every other popup, including the layers
        // list.
        mainUIViewModel.isElevationChartExpanded().observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean expanded) {
                toolbar.closeOpenLists();
                mapTypeToggle.closeSelector();
                topBar.collapseLayers();
                if (expanded)
                    distanceBar.expandChart();
                else
                    distanceBar.collapseChart();
            }
        });
        // Unlike the chart observer, this leaves the elevation chart as it is.
        mainUIViewModel.isLayersListExpanded().observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean expanded) {
                toolbar.closeOpenLists();
                mapTypeToggle.closeSelector();
                if (expanded)
                    topBar.expandLayers();
                else
                    topBar.collapseLayers();
            }
        });
        mainUIViewModel.isToolbarVisible().observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visible) {
                if (visible)
                    showToolbar();
                else
                    hideToolbar();
                navigationDrawer.setToolbarVisible(visible);
            }
        });
        mainUIViewModel.isShowingWait().observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean showing) {
                // While a wait is showing, the drawer and top bar are disabled; hiding the wait
                // re-enables both.
                if (showing) {
                    navigationDrawer.disable();
                    topBar.disable();
                } else {
                    navigationDrawer.enable();
                    topBar.enable();
                }
            }
        });
        mainUIViewModel.getUserLocationOnTrack().observe(activity, new Observer<NodeWithTrack>() {
            @Override
            public void onChanged(NodeWithTrack nodeWithTrack) {
                // The user position passes false to the distance bar but true to the chart marker
                // calls, and the explore observer below uses the opposite flags. A marker is drawn
                // only when the node lies on the currently active track; a null node or a node on
                // another track hides this marker.
                distanceBar.update(nodeWithTrack, false);
                if (nodeWithTrack == null || nodeWithTrack.getTrack() != activity.getManager().getProject().trackSet.getActiveTrack(activity.getManager())) {
                    elevationChart.hideMarker(true);
                } else {
                    elevationChart.drawMarker(nodeWithTrack.getDistance(), true);
                }
            }
        });
        mainUIViewModel.getExploreLocationOnTrack().observe(activity, new Observer<NodeWithTrack>() {
            @Override
            public void onChanged(NodeWithTrack nodeWithTrack) {
                distanceBar.update(nodeWithTrack, true);
                if (nodeWithTrack == null || nodeWithTrack.getTrack() != activity.getManager().getProject().trackSet.getActiveTrack(activity.getManager())) {
                    elevationChart.hideMarker(false);
                } else {
                    elevationChart.drawMarker(nodeWithTrack.getDistance(), false);
                }
            }
        });
        // Tool and color selections come from the manager's LiveData rather than from
        // MainUIViewModel.
        activity.getManager().getActiveMode().observe(activity, new Observer<Manager.Mode>() {
            @Override
            public void onChanged(Manager.Mode mode) {
                toolbar.setActiveTool(mode);
            }
        });
        activity.getManager().getStateViewModel().getActiveColor().observe(activity, new Observer<Integer>() {
            @Override
            public void onChanged(Integer newColor) {
                toolbar.setActiveColor(newColor);
            }
        });
        // Map type arrives from two sources, an integer and a string, each forwarded to the
        // matching overload of the toggle.
        mainUIViewModel.getMapType().observe(activity, new Observer<Integer>() {
            @Override
            public void onChanged(Integer newMapType) {
                mapTypeToggle.setMapType(newMapType.intValue());
            }
        });
        mainUIViewModel.getMapBoxMapType().observe(activity, new Observer<String>() {
            @Override
            public void onChanged(String newMapType) {
                mapTypeToggle.setMapType(newMapType);
            }
        });
        mainUIViewModel.getSnapToRoadActive().observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isActive) {
                snapToRoadToggle.setActive(isActive);
            }
        });
    }

    public void setMenuItemSearch(MenuItem menuItemSearch) {
        navigationDrawer.setMenuItemSearch(menuItemSearch);
    }

    private void showToolbar() {
        toolbar.showToolbar();
        undoToolbar.setVisibility(View.VISIBLE);
    }

    private void hideToolbar() {
        toolbar.hideToolbar();
        undoToolbar.setVisibility(View.GONE);
        // switch to MOVE mode unless currently in SELECT mode
        if (activity.getManager().getActiveMode().getValue() != Manager.Mode.SELECT) {
            activity.getManager().setActiveMode(Manager.Mode.MOVE);
        }
    }

    /**
     * Dialog fragments held by the activity are shown under fixed tags through its support
     * fragment manager.
     */
    public void onLoadClicked() {
        activity.openDialog.show(activity.getSupportFragmentManager(), "OpenDialogFragment");
    }

    public void onSaveClicked() {
        activity.saveDialog.show(activity.getSupportFragmentManager(), "SaveDialogFragment");
    }

    public void onOfflineMapsClicked() {
        // Paid users get the offline regions dialog and possibly an info message. Others get an
        // analytics event and the trial info dialog, and any exception from showing that dialog is
        // swallowed.
        if (activity.getManager().isPaidVersion()) {
            activity.offlineRegionsDialog.show(activity.getSupportFragmentManager(), "OfflineRegionsDialogFragment");
            activity.getOfflineMapInfo().showMaybe(activity);
        } else {
            activity.getManager().getFirAnalytics().logEvent("btnCreateOfflineMapsAttempt", activity);
            try {
                TrialInfoDialogFragment.newInstance(false).show(activity.getSupportFragmentManager(), "TrialInfoDialogFagment");
            } catch (Exception e) {
                // ignore if the dialog cannot be shown
            }
        }
    }

    public void onOfflineMapsClickedGoogleMaps() {
        activity.getOfflineMapInfo().show();
    }

    public void onDrawerOpened() {
        toolbar.closeOpenLists();
    }

    public void onDrawerStateChanged() {
        topBar.collapseLayers();
    }

    /**
     * Upgrade and downgrade do the same refresh of drawer items and the snap-to-road toggle; the
     * null checks tolerate a call before initViews has assigned these fields.
     */
    public void onUpgrade() {
        if (navigationDrawer != null)
            navigationDrawer.updateItems();
        if (snapToRoadToggle != null)
            snapToRoadToggle.updateProState();
    }

    public void onDowngrade() {
        if (navigationDrawer != null)
            navigationDrawer.updateItems();
        if (snapToRoadToggle != null)
            snapToRoadToggle.updateProState();
    }

    public void onClickedTopBar() {
        topBar.collapseLayers();
        toolbar.closeOpenLists();
        mapTypeToggle.closeSelector();
    }

    /**
     * Flips visibility in the ViewModel; the toolbar observer then shows or hides the toolbars and
     * updates the drawer.
     */
    public void onShowToolsClicked() {
        mainUIViewModel.toggleToolbarVisibility();
    }

    public void enableToolbar() {
        mainUIViewModel.enableToolbar();
    }

    public void disableToolbar() {
        mainUIViewModel.disableToolbar();
    }

    public void enableNavigationDrawerItem(int itemIndex, boolean isEnabled) {
        navigationDrawer.setItemEnabled(itemIndex, isEnabled);
    }

    /**
     * The hardware menu key toggles the drawer and is reported as handled; any other key returns
     * false to the caller.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            navigationDrawer.toggleDrawer();
            return true;
        }
        return false;
    }

    /**
     * Asks each component in turn and stops at the first that consumes Back: drawer, map download
     * settings, toolbar, then top bar. With the drawer open, for instance, only the drawer reacts.
     * Returns false when none did.
     */
    public boolean onBackPressed() {
        return navigationDrawer.onBackPressed() ||
                activity.getManager().getMapDownloadSettings().hide() ||
                toolbar.onBackPressed() || topBar.onBackPressed();
    }

    public void onPostCreate() {
        navigationDrawer.onPostCreate();
    }

    public void onConfigurationChange(Configuration newConfig) {
        navigationDrawer.onConfigurationChanged(newConfig);
    }

    public void onPrepareOptionsMenu(Menu menu) {
        navigationDrawer.onPrepareOptionsMenu(menu);
    }

    /**
     * When the drawer does not handle the item, the drawer is closed and false is returned so the
     * caller can process it.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (navigationDrawer.onOptionsItemSelected(item)) {
            return true;
        }
        navigationDrawer.closeDrawer();
        return false;
    }

    /**
     * Goes through the ViewModel; the wait observer disables or enables the drawer and top bar.
     */
    public void onShowWait() {
        mainUIViewModel.onShowWait();
    }

    public void onHideWait() {
        mainUIViewModel.onHideWait();
    }

    /**
     * Stored in the ViewModel; the observer updates the distance bar and the chart marker.
     */
    public void setUserLocationOnTrack(NodeWithTrack nodeWithTrack) {
        mainUIViewModel.setUserLocationOnTrack(nodeWithTrack);
    }

    public void setExploreLocationOnTrack(NodeWithTrack nodeWithTrack) {
        mainUIViewModel.setExploreLocationOnTrack(nodeWithTrack);
    }

    /**
     * A touch on the map or chart closes all three popups, while a touch inside the map-type or
     * toolbar container leaves that container's own list open.
     */
    public void onTouchedInMainArea() {
        toolbar.closeOpenLists();
        mapTypeToggle.closeSelector();
        topBar.collapseLayers();
    }

    public void onTouchedElevationChart() {
        toolbar.closeOpenLists();
        mapTypeToggle.closeSelector();
        topBar.collapseLayers();
    }

    public void onTouchedOnMapTypeContainer() {
        toolbar.closeOpenLists();
        topBar.collapseLayers();
    }

    public void onTouchedOnToolbarContainer() {
        mapTypeToggle.closeSelector();
        topBar.collapseLayers();
    }

    public void setMapType(int mapType) {
        mainUIViewModel.setMapType(mapType);
    }

    public void setMapType(String mapType) {
        mainUIViewModel.setMapType(mapType);
    }

    /**
     * Chart and layers state go through the ViewModel so their observers close conflicting popups
     * whenever the value is set.
     */
    public void expandElevationChart() {
        mainUIViewModel.setElevationChartExpanded(true);
    }

    public void collapseElevationChart() {
        mainUIViewModel.setElevationChartExpanded(false);
    }

    public void expandLayersList() {
        mainUIViewModel.setLayersListExpanded(true);
    }

    public void collapseLayersList() {
        mainUIViewModel.setLayersListExpanded(false);
    }

    /**
     * Reversing direction redraws only the chart, while onUpdateElevationChart also refreshes the
     * distance bar.
     */
    public void onReverseTrackDirection() {
        elevationChart.update();
    }

    public void onUpdateElevationChart() {
        elevationChart.update();
        distanceBar.update();
    }

    public MainUIViewModel getMainUIViewModel() {
        return mainUIViewModel;
    }

    public void updateTopBar() {
        topBar.update();
    }

    public void setSnapToRoadActive(boolean isActive) {
        mainUIViewModel.setSnapToRoadActive(isActive);
    }
}
