/*
 * Binds the main map screen's widgets (edit toolbar, map type and snap-to-road toggles, bottom
 * sheet, distance bar, elevation chart, top bar and floating buttons) to LiveData from
 * MainUIViewModel and the activity's manager. init() builds the widgets and wires click handlers,
 * then initObservers() subscribes them to view model state, so the widgets must exist before the
 * observers run. Public setters mostly write into the view model and let the observers redraw,
 * while navigation, offline-map and wait-state calls change visibility directly. The
 * createOfflineMapActive flag is shared state that makes most observers ignore later changes once
 * the offline-map screen is set up.
 */
package com.lorriro.sketchatrack.activities.main;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.BaseUIController;
import com.lorriro.sketchatrack.activities.BaseUIViewModel;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.database.parse.ParseManager;
import com.lorriro.sketchatrack.manager.Manager;
import com.lorriro.sketchatrack.manager.OnFinishedListener;
import com.lorriro.sketchatrack.navigation.NavigationManager;
import com.lorriro.sketchatrack.track.NodeWithTrack;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.ui.BottomSheet;
import com.lorriro.sketchatrack.ui.DistanceBar;
import com.lorriro.sketchatrack.ui.ElevationChart;
import com.lorriro.sketchatrack.ui.MapTypeToggle;
import com.lorriro.sketchatrack.ui.SnapToRoadToggle;
import com.lorriro.sketchatrack.ui.Toolbar;
import com.lorriro.sketchatrack.ui.TopBar;
import com.lorriro.sketchatrack.utils.Utils;
import com.lorriro.sketchatrack.waypoints.Waypoint;

import java.util.List;

/**
 * Holds references to the activity and the widgets it creates so that LiveData callbacks and
 * activity callbacks can act on them.
 */
public class MainUIController extends BaseUIController {

    private Toolbar toolbar;
    private MapTypeToggle mapTypeToggle;
    private SnapToRoadToggle snapToRoadToggle;
    private BottomSheet bottomSheet;
    private DistanceBar distanceBar;
    private ElevationChart elevationChart;
    private TopBar topBar = null;
    private MenuItem menuItemSearch = null;
    private MenuItem menuItemShare = null;
    private MenuItem menuItemImportExport = null;
    private androidx.appcompat.widget.Toolbar actionBar = null;
    private FloatingActionButton toggleEditFAB = null;
    private View mylocationBtnContainer;
    private ImageButton myLocationBtn;
    /**
     * Stays null until initObservers() creates it; onSetActiveTrack() does nothing while it is
     * null.
     */
    private Observer activeTrackColorChangeObserver;
    private View undoToolbar;
    /**
     * Set once by initForCreateOfflineMap() and never cleared here; while true, most observers
     * return early so hidden widgets stay hidden.
     */
    private boolean createOfflineMapActive = false;
    private MainActivity activity;
    /**
     * Obtained from ViewModelProvider with the activity as owner, so the same instance is shared
     * with any other code asking the activity for MainUIViewModel and outlives configuration
     * changes.
     */
    private MainUIViewModel mainUIViewModel;

    public MainUIController(MainActivity activity) {
        this.activity = activity;
        mainUIViewModel = new ViewModelProvider(this.activity).get(MainUIViewModel.class);
    }

    /**
     * Must run before initObservers(), because those observers touch the widgets that initViews()
     * creates.
     */
    public void init() {
        initViews();
        activity.findViewById(android.R.id.content);
    }

    private void initViews() {
        undoToolbar = activity.findViewById(R.id.undotoolbar);

        toolbar = new Toolbar(activity);

        mapTypeToggle = new MapTypeToggle(activity);

        snapToRoadToggle = new SnapToRoadToggle(activity, this);

        actionBar = activity.findViewById(R.id.toptoolbar);

        bottomSheet = new BottomSheet(activity);

        // The chart is initialised before DistanceBar receives it, so the bar gets a ready chart.
        elevationChart = (ElevationChart) activity.findViewById(R.id.elevationChart);
        elevationChart.init(activity);
        distanceBar = new DistanceBar(activity, elevationChart);

        topBar = new TopBar(activity);

        // The edit button has two roles: for a project still at id -1 it first stores the project,
        // otherwise it toggles the edit toolbar.
        toggleEditFAB = activity.findViewById(R.id.toggleEditFAB);
        toggleEditFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.getManager().getProject().id == -1) {
                    //before enabling the toolbar for editing, we want to warranty the project/track exists in the db
                    activity.showWaitView(R.string.saveprogress);
                    // Loads the current user's project list once to count it against the free
                    // limit; the observer removes itself on its first emission, so later database
                    // changes do not re-run the save.
                    LiveData<List<Project>> allProjectsLiveData = activity.getManager().getStateViewModel().getAllProjects(ParseManager.getCurrentUserId());
                    allProjectsLiveData.observe(activity, new Observer<List<Project>>() {
                        @Override
                        public void onChanged(List<Project> projectList) {
                            allProjectsLiveData.removeObserver(this);
                            activity.hideWaitView();
                            // A user without the paid version who already has FREE_PROJECTS_LIMIT
                            // or more projects gets the premium dialog, and the unsaved project
                            // stays at id -1.
                            if (!activity.getManager().isPaidVersion() && projectList.size() >= Manager.FREE_PROJECTS_LIMIT) {
                                activity.getManager().showPremiumDialog();
                            } else {
                                // Creation is asynchronous; the follow-up steps run only in the
                                // callback, once the project has been written.
                                activity.getManager().createProject(activity.getManager().getProject(), new OnFinishedListener() {
                                    @Override
                                    public void onFinished() {
                                        // After saving, the project is marked modified and the
                                        // load listener is told loading finished; the FAB icon is
                                        // then recomputed from the current toolbar visibility,
                                        // which leaves the toolbar itself unchanged on this tap.
                                        activity.getManager().getProject().onModified();
                                        activity.getManager().getActiveProjectListener().onFinishedLoading();
                                        updateFabIcon(mainUIViewModel.isToolbarVisible().getValue());
                                    }
                                });
                            }
                        }
                    });
                } else {
                    onShowToolsClicked();
                }
            }
        });

        mylocationBtnContainer = activity.findViewById(R.id.mylocation_btn_container);

        myLocationBtn = activity.findViewById(R.id.action_btn_mylocation);
        // Moves the map camera to the last known user position held by the manager.
        myLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.getManager().flyToLocationMapbox(activity.getManager().getLastUserLatLng(), false, 14);
            }
        });

        actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renaming by tapping the title bar is allowed only in edit mode, and never during
                // navigation or offline-map creation.
                if (!NavigationManager.isNavigationStarted(activity)
                        && !createOfflineMapActive
                        && activity.getUIController().getMainUIViewModel().isToolbarVisible().getValue()) {
                    renameProject();
                }
            }
        });
    }

    /**
     * Returns early if the activity is gone, since observing with a destroyed lifecycle owner has
     * no effect.
     */
    public void initObservers() {
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        // Expansion is driven only through the view model; expandElevationChart() and
        // collapseElevationChart() set the value and this observer moves the bottom sheet.
        mainUIViewModel.isElevationChartExpanded().observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean expand) {
                if (createOfflineMapActive) return;
                if (expand) {
                    bottomSheet.expandChart();
                } else {
                    bottomSheet.collapseChart();
                }
            }
        });
        // Other open lists and the map type selector are closed before the layers list changes, so
        // only one panel is open at a time.
        mainUIViewModel.isLayersListExpanded().observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean expand) {
                if (createOfflineMapActive) return;
                toolbar.closeOpenLists();
                mapTypeToggle.closeSelector();
                if (expand) {
                    topBar.expandLayers();
                } else {
                    topBar.collapseLayers();
                }
            }
        });
        // Showing the toolbar clears the active waypoint, which through the waypoint observer
        // below switches the bottom sheet back to its default content.
        mainUIViewModel.isToolbarVisible().observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enabled) {
                if (createOfflineMapActive) return;
                updateFabIcon(enabled);
                if (enabled) {
                    mainUIViewModel.setActiveWaypoint(null);
                }
            }
        });
        // Only the top bar is disabled here; menu items are handled in onShowWait() and
        // onHideWait().
        mainUIViewModel.isShowingWait().observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean show) {
                if (show) {
                    topBar.disable();
                } else {
                    topBar.enable();
                }
            }
        });
        // Only the show case is handled; nothing in this observer re-enables the top bar.
        mainUIViewModel.isSoftShowingWait().observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean show) {
                if (show) {
                    topBar.softDisable();
                }
            }
        });
        // The user-position marker passes false to the distance bar and true to the chart, the
        // reverse of the explore marker below, which keeps the two markers apart.
        mainUIViewModel.getUserLocationOnTrack().observe(activity, new Observer<NodeWithTrack>() {
            @Override
            public void onChanged(NodeWithTrack trackNode) {
                if (createOfflineMapActive) return;
                //if recreating set in onTrackSetLoaded this would conflict with loading markers from latest loaded track and the recreate one
                if (activity.getManager().getStateViewModel().isRecreateOnTrackSetLoaded()) return;

                // The distance bar is updated for any node, including null, while the chart marker
                // is drawn only when the node lies on the active track, compared by reference.
                distanceBar.update(trackNode, false);
                if (trackNode != null && trackNode.getTrack() == activity.getManager().getProject()
                        .trackSet.getActiveTrack(activity.getManager())) {
                    elevationChart.drawMarker(trackNode.getDistance(), true);
                } else {
                    elevationChart.hideMarker(true);
                }
            }
        });
        // Same flow as the user-location observer, but for the explored position, with the
        // opposite flags.
        mainUIViewModel.getExploreLocationOnTrack().observe(activity, new Observer<NodeWithTrack>() {
            @Override
            public void onChanged(NodeWithTrack trackNode) {
                if (createOfflineMapActive) return;
                distanceBar.update(trackNode, true);
                if (trackNode != null && trackNode.getTrack() == activity.getManager().getProject()
                        .trackSet.getActiveTrack(activity.getManager())) {
                    elevationChart.drawMarker(trackNode.getDistance(), false);
                } else {
                    elevationChart.hideMarker(false);
                }
            }
        });

        // Keeps the toolbar's highlighted tool in step with the manager's mode, including mode
        // changes made by showToolbar() and hideToolbar().
        activity.getManager().getActiveMode().observe(activity, new Observer<MainManager.Mode>() {
            @Override
            public void onChanged(MainManager.Mode mode) {
                toolbar.setActiveTool(mode);
            }
        });

        activity.getManager().getStateViewModel().getActiveColor().observe(activity, new Observer<Integer>() {
            @Override
            public void onChanged(Integer color) {
                toolbar.setActiveColor(color);
            }
        });

        // Two map type sources exist: an integer type and a Mapbox style string, each forwarded to
        // the toggle's matching overload.
        mainUIViewModel.getMapType().observe(activity, new Observer<Integer>() {
            @Override
            public void onChanged(Integer type) {
                mapTypeToggle.setMapType(type.intValue());
            }
        });

        mainUIViewModel.getMapBoxMapType().observe(activity, new Observer<String>() {
            @Override
            public void onChanged(String style) {
                mapTypeToggle.setMapType(style);
            }
        });

        mainUIViewModel.getSnapToRoadActive().observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean active) {
                snapToRoadToggle.setActive(active);
            }
        });

        // Not observed directly; onSetActiveTrack() attaches it to whichever track is active. It
        // must be assigned before the call below, because onSetActiveTrack() returns early while
        // it is null.
        activeTrackColorChangeObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer color) {
                activity.getManager().updateUI();
                activity.getManager().updateElevationChart(); //to apply the color correctly
            }
        };

        // Attaches the color observer to a track that was already active before observers existed,
        // passing null since there is no previous track to detach from.
        if (activity.getManager().getProject() != null
                && activity.getManager().getProject().trackSet != null) {
            Track activeTrack = activity.getManager().getProject().trackSet.getActiveTrack(activity.getManager(), false);
            if (activeTrack != null) {
                onSetActiveTrack(activeTrack, null);
            }
        }

        // The bottom sheet shows the waypoint's details when one is active and its default content
        // when the value is null; the marker manager is updated in both cases.
        mainUIViewModel.getActiveWaypoint().observe(activity, new Observer<Waypoint>() {
            @Override
            public void onChanged(Waypoint waypoint) {
                if (waypoint == null) {
                    bottomSheet.showDefault();
                } else {
                    bottomSheet.showWaypoint(waypoint);
                }
                activity.getManager().getWaypointMarkerManager().setActiveWaypoint(waypoint);
            }
        });
    }

    /**
     * Chooses one of three icons: close while editing, save when the project is not stored yet (id
     * -1), edit otherwise, and shows or hides the toolbar to match.
     */
    public void updateFabIcon(boolean enabled) {
        if (enabled) {
            toggleEditFAB.setImageResource(R.drawable.baseline_close_24);
            showToolbar();
        } else {
            // A null project falls through to the edit icon.
            if (activity.getManager().getProject() != null && activity.getManager().getProject().id == -1) {
                toggleEditFAB.setImageResource(R.drawable.baseline_save_24);
            } else {
                toggleEditFAB.setImageResource(R.drawable.baseline_edit_24);
            }
            hideToolbar();
        }
    }

    /**
     * Switches to DRAW mode only when at least one track exists; with zero tracks the current mode
     * is kept.
     */
    private void showToolbar() {
        if (activity.getManager().getProject().trackSet.getTracks().size() >=1) {
            activity.getManager().setActiveMode(MainManager.Mode.DRAW);
        }
        Utils.log(Utils.LOG_TAG, "showToolbar");
        toolbar.showToolbar();
        snapToRoadToggle.show();
        undoToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Leaving edit mode forces MOVE unless the mode is SELECT, which is kept as it is.
     */
    private void hideToolbar() {
        Utils.log(Utils.LOG_TAG, "hideToolbar");
        toolbar.hideToolbar();
        snapToRoadToggle.hide();
        undoToolbar.setVisibility(View.GONE);
        if (activity.getManager().getActiveMode().getValue() != MainManager.Mode.SELECT) {
            activity.getManager().setActiveMode(MainManager.Mode.MOVE);
        }
    }

    public void setMenuItemSearch(MenuItem menuItemSearch) {
        this.menuItemSearch = menuItemSearch;
    }

    /**
     * A menu item handed over after offline-map mode started is hidden at once; the search item
     * has no such check.
     */
    public void setMenuItemShare(MenuItem menuItem) {
        this.menuItemShare = menuItem;
        if (createOfflineMapActive) {
            menuItemShare.setVisible(false);
        }
    }

    public void setMenuItemImportExport(MenuItem menuItemImportExport) {
        this.menuItemImportExport = menuItemImportExport;
        if (createOfflineMapActive) {
            menuItemImportExport.setVisible(false);
        }
    }

    public void onConfigurationChange(Configuration newConfig) {
    }

    public void onDrawerOpened() {
        toolbar.closeOpenLists();
    }

    public void onDrawerStateChanged() {
        topBar.collapseLayers();
    }

    /**
     * Upgrade and downgrade run the same refresh; the widgets read the current paid state
     * themselves. The null checks cover calls made before initViews().
     */
    @Override
    public void onUpgrade() {
        if (snapToRoadToggle != null) {
            snapToRoadToggle.updateProState();
        }
        if (topBar != null) {
            topBar.updateProState();
        }
    }

    @Override
    public void onDowngrade() {
        if (snapToRoadToggle != null) {
            snapToRoadToggle.updateProState();
        }
        if (topBar != null) {
            topBar.updateProState();
        }
    }

    /**
     * Closes every open list or selector when the top bar is tapped.
     */
    public void onClickedTopBar() {
        topBar.collapseLayers();
        toolbar.closeOpenLists();
        mapTypeToggle.closeSelector();
    }

    ///// Toolbar
    public void onShowToolsClicked() {
        // The view model flips visibility; the isToolbarVisible observer then updates the FAB and
        // toolbar.
        mainUIViewModel.toggleToolbarVisibility();
    }

    public void enableToolbar() {
        mainUIViewModel.enableToolbar();
    }

    public void disableToolbar() {
        mainUIViewModel.disableToolbar();
    }

    public void onSaveClicked() {
    }

    /**
     * Handlers are asked in a fixed priority order and the first one that consumes the press wins;
     * false lets the activity apply its default back behaviour.
     */
    @Override
    public boolean onBackPressed() {
        if (activity.getManager().getNavigationManager().onBackPressed()) return true;
        if (activity.getManager().getRecordingManager().onBackPressed()) return true;
        if (toolbar.onBackPressed()) return true;
        if (topBar.onBackPressed()) return true;
        // As a last step, an open waypoint is closed before the back press may leave the screen.
        if (getMainUIViewModel().getActiveWaypoint().getValue() != null) {
            getMainUIViewModel().setActiveWaypoint(null);
            return true;
        }
        return false;
    }

    public void setUserLocationOnTrack(NodeWithTrack userLocationOnTrack) {

        mainUIViewModel.setUserLocationOnTrack(userLocationOnTrack);
    }

    public void setExploreLocationOnTrack(NodeWithTrack nodeWithTrack) {
        mainUIViewModel.setExploreLocationOnTrack(nodeWithTrack);
    }

    /**
     * Touching the map or the elevation chart closes every open panel; touching a panel's own
     * container closes only the others.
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

    /**
     * The map type selector is left open because the touch is inside it.
     */
    public void onTouchedOnMapTypeContainer() {
        toolbar.closeOpenLists();
        topBar.collapseLayers();
    }

    /**
     * The toolbar lists are left open because the touch is inside the toolbar.
     */
    public void onTouchedOnToolbarContainer() {
        mapTypeToggle.closeSelector();
        topBar.collapseLayers();
    }

    public void onTrackDeleted() {
        topBar.updateActiveTrack();
    }

    public void setMapType(int mapType) {
        mainUIViewModel.setMapType(mapType);
    }

    public void setMapType(String styleUrl) {
        mainUIViewModel.setMapType(styleUrl);
    }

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

    public void setSnapToRoadActive(boolean snapToRoadActive) {
        mainUIViewModel.setSnapToRoadActive(snapToRoadActive);
    }

    @Override
    protected BaseUIViewModel getUIViewModel() {
        return mainUIViewModel;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Menu items may not be set yet when a wait starts, hence the null checks.
     */
    @Override
    public void onShowWait() {
        super.onShowWait();
        if (menuItemSearch != null) menuItemSearch.setEnabled(false);
        if (menuItemImportExport != null) menuItemImportExport.setEnabled(false);
        if (menuItemShare != null) menuItemShare.setEnabled(false);
    }

    /**
     * Re-enables the menu items disabled in onShowWait().
     */
    @Override
    public void onHideWait() {
        super.onHideWait();
        if (menuItemSearch != null) menuItemSearch.setEnabled(true);
        if (menuItemImportExport != null) menuItemImportExport.setEnabled(true);
        if (menuItemShare != null) menuItemShare.setEnabled(true);

        // Sets the active mode to its current value, which reruns setActiveMode() for that mode
        // after the wait.
        if (activity.getManager().getStateViewModel() != null) {
            activity.getManager().setActiveMode(activity.getManager().getActiveMode().getValue());
        }
    }

    public void onPostCreate() {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }

    /**
     * Shows a text dialog prefilled with the project name; confirming stores the new name, marks
     * the project modified and updates the activity title.
     */
    public void renameProject() {
        Project project = activity.getManager().getProject();

        // With no project loaded, an analytics event is logged and no dialog is shown.
        if (project == null) {
            activity.getManager().getFirAnalytics().logEvent("crashPrevented_MainUIController_649", activity);
            return;
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setTitle(Utils.getStringFromResource(R.string.rename_title, activity));

        // A plain single-line text field placed into the dialog below with the dialog's preferred
        // side padding.
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(project.name);
        builder.setPositiveButton(R.string.action_rename, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                project.name = input.getText().toString();
                project.onModified();
                activity.setTitle(project.name);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        final AlertDialog dialog = builder.create();
        //padding
        int padding = Utils.getDimensionFromAttribute(activity, R.attr.dialogPreferredPadding);
        // Side padding only, with zero top and bottom.
        dialog.setView(input, padding, 0, padding, 0);
        dialog.show();
        // The watcher is added after show(), since the dialog's buttons exist only once it is
        // shown; from then on an empty field disables Rename.
        input.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
    }

    /**
     * In edit mode a tap on a route name renames it; otherwise the route becomes the active track
     * and the camera is centred on it.
     */
    public void onRouteNameClicked(Track track) {
        if (activity.getUIController().getMainUIViewModel().isToolbarVisible().getValue()) {
            renameRoute(track);
        } else {
            activity.getManager().getProject().trackSet.setActiveTrack(track, activity.getManager());
            activity.getManager().centerMapCameraToTrack(track);
        }
    }

    /**
     * Renaming routes is limited to the paid version; other users get an analytics event and the
     * premium dialog.
     */
    public void renameRoute(Track track) {
        if (!activity.getManager().isPaidVersion()) {
            activity.getManager().getFirAnalytics().logEvent("btnSnapToRoadAttempt", activity);
            activity.getManager().showPremiumDialog();
            return;
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setTitle(Utils.getStringFromResource(R.string.rename_title, activity));

        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(Utils.getTrackName(activity, track));
        builder.setPositiveButton(R.string.action_rename, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Project project = activity.getManager().getProject();

                // The old name is read before setName() so the undo manager can record both the
                // new and the previous value.
                String oldValue = track.getName().getValue();
                String newValue = input.getText().toString();
                track.setName(newValue);

                // The rename is passed to the track actions and then recorded as a NAME action;
                // finishedInput() closes that undo step.
                activity.getManager().getActionsManager().getTrackActions().captureName(activity.getManager().getProject(),
                        track, newValue);
                activity.getManager().getUndoManager().recordTrackAction(MainManager.Mode.NAME,
                        track, newValue, oldValue);
                activity.getManager().getUndoManager().finishedInput();

                if (project != null) project.onModified();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        final AlertDialog dialog = builder.create();
        //padding
        int padding = Utils.getDimensionFromAttribute(activity, R.attr.dialogPreferredPadding);
        dialog.setView(input, padding, 0, padding, 0);
        dialog.show();
        input.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
    }

    /**
     * Switches the screen to offline-map creation: Google map types are removed from the selector
     * and the editing, distance and sheet widgets are hidden.
     */
    public void initForCreateOfflineMap() {
        //create offline map
        mapTypeToggle.removeGoogleMapsTypes();
        // The flag makes the observers above ignore later state changes, so the widgets hidden
        // here are not shown again by them.
        createOfflineMapActive = true;
        snapToRoadToggle.hide();
        hideToolbar();
        topBar.hide();
        distanceBar.hide();
        bottomSheet.hide();
        toggleEditFAB.setVisibility(View.GONE);
    }

    /**
     * Hides editing and map type controls for navigation; which control is hidden depends on the
     * active map engine.
     */
    public void onStartNavigation() {
        activity.getUIController().disableToolbar();
        toggleEditFAB.setVisibility(View.GONE);
        snapToRoadToggle.hide();
        mapTypeToggle.hide();
        hideActionBarMenus();
        // With a Mapbox map the my-location button is hidden; otherwise the Google map's compass
        // is turned off.
        if (activity.getManager().getMapboxMap() != null) {
            mylocationBtnContainer.setVisibility(View.GONE);
        } else {
            activity.getManager().getGoogleMap().getUiSettings().setCompassEnabled(false);
        }
    }

    /**
     * Returns early while the action bar menu holds no search item; when it is present the share
     * and import/export items are hidden too.
     */
    public void hideActionBarMenus() {
        if (actionBar.getMenu().findItem(R.id.action_search) == null) return;
        actionBar.getMenu().findItem(R.id.action_search).setVisible(false);
        actionBar.getMenu().findItem(R.id.action_search).setEnabled(false);
        actionBar.getMenu().findItem(R.id.action_share).setVisible(false);
        actionBar.getMenu().findItem(R.id.action_share).setEnabled(false);
        actionBar.getMenu().findItem(R.id.action_import_export).setVisible(false);
        actionBar.getMenu().findItem(R.id.action_import_export).setEnabled(false);
    }

    /**
     * Reverses onStartNavigation(); the snap-to-road toggle is not restored here and reappears
     * only through showToolbar().
     */
    public void onStopNavigation() {
        toggleEditFAB.setVisibility(View.VISIBLE);
        mapTypeToggle.show();
        actionBar.getMenu().findItem(R.id.action_search).setVisible(true);
        actionBar.getMenu().findItem(R.id.action_search).setEnabled(true);
        actionBar.getMenu().findItem(R.id.action_share).setVisible(true);
        actionBar.getMenu().findItem(R.id.action_share).setEnabled(true);
        actionBar.getMenu().findItem(R.id.action_import_export).setVisible(true);
        actionBar.getMenu().findItem(R.id.action_import_export).setEnabled(true);
        // Restores the control hidden at navigation start for the map engine in use.
        if (activity.getManager().getMapboxMap() != null) {
            mylocationBtnContainer.setVisibility(View.VISIBLE);
        } else {
            activity.getManager().getGoogleMap().getUiSettings().setCompassEnabled(true);
        }
    }

    /**
     * Moves the color observer from the previous track to the new one, so only the active track's
     * color changes trigger updateUI() and the chart refresh.
     */
    public void onSetActiveTrack(Track newTrack, Track prevTrack) {
        // Before initObservers() there is no observer to move, so the call is ignored.
        if (activeTrackColorChangeObserver == null) return;
        if (prevTrack != null) prevTrack.getColor().removeObserver(activeTrackColorChangeObserver);
        if (newTrack != null) newTrack.getColor().observe(activity, activeTrackColorChangeObserver);
    }

    public DistanceBar getDistanceBar() {
        return distanceBar;
    }

    public void finishedDrawingNew() {
        toolbar.finishedDrawingNew();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }
}
