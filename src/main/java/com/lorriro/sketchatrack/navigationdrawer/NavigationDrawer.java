/*
 * Builds and runs the app's side navigation drawer. init looks up the drawer views, fills the list
 * through updateItems, sends item taps to the main UI controller or the manager, and wires an
 * ActionBarDrawerToggle so the action bar home button opens and closes the drawer. Rows are
 * matched by their DRAWER_ITEM ids, not by list position, so click handling and setItemEnabled
 * work whatever rows are shown. init must run before the other methods except setMenuItemSearch,
 * because they use the views, toggle or adapter it creates; the enabled flag, set by disable and
 * enable, decides whether openDrawer may open the drawer.
 */
package com.lorriro.sketchatrack.navigationdrawer;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.lorriro.sketchatrack.MainActivity;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.manager.MainUIController;
import com.lorriro.sketchatrack.ui.MoreAppsActivity;
import com.lorriro.sketchatrack.ui.dialogs.TrialInfoDialogFragment;
import com.lorriro.sketchatrack.ui.settings.SettingsActivity;
import com.lorriro.sketchatrack.ui.settings.SettingsActivityMapbox;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawer
{
    /**
     * Item ids are stored in each NavigationDrawerItem and returned by the adapter's getItemId, so
     * they must stay distinct. This one is public, so callers outside the class can pass it to
     * setItemEnabled.
     */
    public static final int DRAWER_ITEM_OFFLINE_MAPS = 18;
    private final int DRAWER_ITEM_UPGRADE = 0;
    private final int DRAWER_ITEM_LOAD = 1;
    private final int DRAWER_ITEM_SAVE = 2;
    private final int DRAWER_ITEM_IMPORT = 4;
    private final int DRAWER_ITEM_EXPORT = 5;
    private final int DRAWER_ITEM_SHOW_TOOLS = 6;
    private final int DRAWER_ITEM_NORMAL = 15;
    private final int DRAWER_ITEM_TERRAIN = 7;
    private final int DRAWER_ITEM_SATELLITE = 8;
    private final int DRAWER_ITEM_HYBRID = 14;
    private final int DRAWER_ITEM_DOWNLOAD_TILES = 9;
    private final int DRAWER_ITEM_REVERSEDIRECTION = 10;
    private final int DRAWER_ITEM_DISCARD = 11;
    private final int DRAWER_ITEM_SETTINGS = 12;
    private final int DRAWER_ITEM_MORE = 13;
    private final int DRAWER_ITEM_SHARE_APP = 16;
    private final int DRAWER_ITEM_RATE = 17;
    /**
     * When false, openDrawer does nothing, but toggleDrawer, closeDrawer and onBackPressed can
     * still close an open drawer.
     */
    private boolean enabled = true;

    private MainActivity activity;
    /**
     * Stays null until setMenuItemSearch is called; while it is null, onPrepareOptionsMenu has
     * nothing to collapse.
     */
    private MenuItem menuItemSearch = null;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private 	ActionBarDrawerToggle   drawerToggle;
    private MainUIController mainUIController;
    private NavigationDrawerAdapter adapter;

    public NavigationDrawer(MainActivity activity, MainUIController mainUIController)
    {
        this.activity = activity;
        this.mainUIController = mainUIController;
    }

    public void setMenuItemSearch(MenuItem item)
    {
        this.menuItemSearch = item;
    }

    /**
     * Call this after the activity's layout with drawer_layout and left_drawer is set. The adapter
     * starts with an empty list, and updateItems fills it before the list view receives the
     * adapter.
     */
    public void init()
    {
        drawerLayout = (DrawerLayout)activity.findViewById(R.id.drawer_layout);
        drawerList = (ListView)activity.findViewById(R.id.left_drawer);

        ArrayList<NavigationDrawerItem> arItems = new ArrayList<>();
        adapter = new NavigationDrawerAdapter(this.activity, arItems);
        updateItems();


        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener(new ListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The id argument is the row's DRAWER_ITEM id, because the adapter's getItemId
                // returns it. A tap on a disabled row is ignored and leaves the drawer open.
                if (!adapter.getItemFromId(id).isEnabled())
                    return;

                // Every accepted tap closes the drawer and hides the map download settings before
                // its own action runs.
                closeDrawer();
                activity.getManager().getMapDownloadSettings().hide();

                if (id == DRAWER_ITEM_UPGRADE)
                {
                    TrialInfoDialogFragment.newInstance(false).show(activity.getSupportFragmentManager(), "TrialInfoDialogFagment");
                } else if (id == DRAWER_ITEM_LOAD)
                {
                    mainUIController.onLoadClicked();
                }else if (id == DRAWER_ITEM_SAVE)
                {
                    // The free version limits saves, so the project count is read from LiveData
                    // before deciding.
                    if (!activity.getManager().isPaidVersion())
                    {
                        LiveData<Integer> projectsCount = activity.getManager().getStateViewModel().getProjectsCount();
                        // The observer removes itself at the end of onChanged, so one tap leads to
                        // one decision even if the count changes later.
                        projectsCount.observe(activity, new Observer<Integer>()
                        {
                            @Override
                            public void onChanged(@Nullable final Integer count)
                            {
                                Runnable r = new Runnable() {
                                    public void run() {
                                        // Example: count 2 logs thirdSave and saves; count 3 or
                                        // more logs fourthSaveAttempt and shows the trial dialog
                                        // instead of saving.
                                        if (count >= 3)
                                        {
                                            activity.getManager().getFirAnalytics().logEvent("fourthSaveAttempt", activity);
                                            TrialInfoDialogFragment.newInstance(false).show(activity.getSupportFragmentManager(), "TrialInfoDialogFagment");
                                        } else
                                        {
                                            if (count == 0) activity.getManager().getFirAnalytics().logEvent("firstSave", activity);
                                            else if (count == 1) activity.getManager().getFirAnalytics().logEvent("secondSave", activity);
                                            else if (count == 2) activity.getManager().getFirAnalytics().logEvent("thirdSave", activity);

                                            mainUIController.onSaveClicked();
                                        }
                                    }
                                };
                                // The decision is posted through the manager's runOnUIThread
                                // instead of running inline in onChanged.
                                activity.getManager().runOnUIThread(r);
                                projectsCount.removeObserver(this);
                            }
                        });
                    } else
                    {
                        mainUIController.onSaveClicked();
                    }
                }
                else if (id == DRAWER_ITEM_IMPORT)
                {
                    activity.getManager().importGPX();
                }
                else if (id == DRAWER_ITEM_EXPORT)
                {
                    // Export is for the paid version only; free users get an analytics event and
                    // the trial dialog.
                    if (!activity.getManager().isPaidVersion())
                    {
                        activity.getManager().getFirAnalytics().logEvent("btnExportGpxAttempt", activity);
                        TrialInfoDialogFragment.newInstance(false).show(activity.getSupportFragmentManager(), "TrialInfoDialogFagment");
                    } else
                    {
                        // Export needs write access to external storage. If that is not granted, a
                        // runtime request with request code 8 is made on Android M and later, and
                        // no export starts on this tap.
                        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                        {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                            {
                                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8);
                            }
                        } else
                        {
                            activity.getManager().exportGPX();
                        }
                    }
                }
                else if (id == DRAWER_ITEM_SHOW_TOOLS)
                {
                    mainUIController.onShowToolsClicked();
                    // Redraws the rows so the Show-tools highlight reflects the state after the
                    // controller handles the tap.
                    adapter.notifyDataSetChanged();
                }
                else if (id == DRAWER_ITEM_DOWNLOAD_TILES)
                {
                    mainUIController.onOfflineMapsClickedGoogleMaps();
                }
                else if (id == DRAWER_ITEM_OFFLINE_MAPS)
                {
                    mainUIController.onOfflineMapsClicked();
                }
                else if (id == DRAWER_ITEM_REVERSEDIRECTION)
                {
                    activity.getManager().reverseTrackDirection(null);
                }
                else if (id == DRAWER_ITEM_SETTINGS)
                {
                    // The settings screen depends on the map provider: a Google map instance opens
                    // SettingsActivity, otherwise the Mapbox settings screen opens.
                    if (activity.getManager().getGoogleMap() != null)
                        Utils.startActivity(activity, SettingsActivity.class);
                    else
                        Utils.startActivity(activity, SettingsActivityMapbox.class);
                }
                else if (id == DRAWER_ITEM_MORE)
                {
                    Utils.startActivity(activity, MoreAppsActivity.class);
                }
                else if (id == DRAWER_ITEM_SHARE_APP)
                {
                    // Builds a share message from the share_app title and message strings and
                    // hands it to Utils.send.
                    String title = Utils.getStringFromResource(R.string.share_app_title, activity);
                    String text = Utils.getStringFromResource(R.string.share_app_msg, activity);
                    Utils.send(title, text, "", activity);
                }
                else if (id == DRAWER_ITEM_RATE)
                {
                    Utils.startRateIt(activity);
                }
            }
        });

        // On open and close, the toggle runs onPrepareOptionsMenu again so the search view
        // collapses while the drawer is open. It also passes open and state-change events on to
        // the controller.
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close)
        {
            public void onDrawerClosed(View view)
            {
                super.onDrawerClosed(view);
                onPrepareOptionsMenu(null);
            }

            public void onDrawerOpened(View view)
            {
                super.onDrawerOpened(view);
                onPrepareOptionsMenu(null);
                mainUIController.onDrawerOpened();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                mainUIController.onDrawerStateChanged();
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Call from the activity's onPostCreate so the toggle icon matches the drawer's restored open
     * or closed state.
     */
    public void onPostCreate()
    {
        drawerToggle.syncState();
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The menu argument is never read, which is why the drawer callbacks can pass null. Only the
     * drawer's open state and menuItemSearch affect what happens.
     */
    public void onPrepareOptionsMenu(Menu menu)
    {
        if (drawerLayout.isDrawerOpen(drawerList))
        {
            if (menuItemSearch != null)
                MenuItemCompat.collapseActionView(menuItemSearch);
        }
    }

    public void closeDrawer()
    {
        drawerLayout.closeDrawer(drawerList);
    }

    public void openDrawer()
    {
        Utils.log(Utils.LOG_TAG, "openDrawer");
        if (enabled)
            drawerLayout.openDrawer(drawerList);
    }

    /**
     * Opening goes through openDrawer so the enabled flag is respected; closing is always allowed.
     */
    public void toggleDrawer()
    {
        if (drawerLayout.isDrawerOpen(drawerList))
        {
            drawerLayout.closeDrawer(drawerList);
        } else
        {
            openDrawer();
        }
    }

    /**
     * Returns true when the toggle handled the item, which is a tap on the home button, so the
     * activity should stop handling it.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return drawerToggle.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds every row from the current paid status, map provider and download state, all read
     * at call time, so call it again when any of these change. Enabled flags set through
     * setItemEnabled are lost here, because the rows are created fresh.
     */
    public void updateItems()
    {
        adapter.clearItems();
        Utils.log(Utils.LOG_TAG, "update items");

        List<NavigationDrawerItem> navItems = new ArrayList<NavigationDrawerItem>();

        // A row with its separator flag set shows its separator view. The Load row gets one only
        // when the Upgrade row comes before it.
        boolean addSep = false;

        // The Upgrade row appears only in the free version and is marked as a pro feature, like
        // Export and the download rows.
        if (!activity.getManager().isPaidVersion())
        {
            NavigationDrawerItem item = new NavigationDrawerItem(DRAWER_ITEM_UPGRADE, Utils.getStringFromResource(R.string.menu_upgrade, activity), R.drawable.ic_action_upgrade, false, true);
            navItems.add(item);
            addSep = true;
        }

        NavigationDrawerItem item = new NavigationDrawerItem(DRAWER_ITEM_LOAD, Utils.getStringFromResource(R.string.load, activity), R.drawable.ic_action_load, addSep, false);
        navItems.add(item);

        item = new NavigationDrawerItem(DRAWER_ITEM_SAVE, Utils.getStringFromResource(R.string.save, activity), R.drawable.ic_action_save, false, false);
        navItems.add(item);

        item = new NavigationDrawerItem(DRAWER_ITEM_IMPORT, Utils.getStringFromResource(R.string.import_track, activity), R.drawable.ic_action_import, false, false);
        navItems.add(item);

        item = new NavigationDrawerItem(DRAWER_ITEM_EXPORT, Utils.getStringFromResource(R.string.export_track, activity), R.drawable.ic_action_export, false, true);
        navItems.add(item);

        item = new NavigationDrawerItem(DRAWER_ITEM_SHOW_TOOLS, Utils.getStringFromResource(R.string.show_tools, activity), R.drawable.ic_action_sticky_toolbar, true, false);
        navItems.add(item);

        // Mapbox shows the offline maps row, which is disabled while a download runs; otherwise
        // the Google Maps tile download row is shown. Both rows use the same icon.
        if (activity.isMapbox)
        {
            item = new NavigationDrawerItem(DRAWER_ITEM_OFFLINE_MAPS, Utils.getStringFromResource(R.string.offline_maps, activity), R.drawable.ic_action_download, false, true);

            // Disabled while a download is active
            boolean isDownloadActive = activity.getManager().getDownloadProgress().isDownloadActive();
            item.setEnabled(!isDownloadActive);

            navItems.add(item);
        } else
        {
            item = new NavigationDrawerItem(DRAWER_ITEM_DOWNLOAD_TILES, Utils.getStringFromResource(R.string.download_tiles, activity), R.drawable.ic_action_download, false, true);
            navItems.add(item);
        }

        item = new NavigationDrawerItem(DRAWER_ITEM_SETTINGS, Utils.getStringFromResource(R.string.settings, activity), R.drawable.ic_action_settings, true, false);
        navItems.add(item);

        item = new NavigationDrawerItem(DRAWER_ITEM_SHARE_APP, Utils.getStringFromResource(R.string.share_app, activity), R.drawable.ic_action_share, true, false);
        navItems.add(item);

        item = new NavigationDrawerItem(DRAWER_ITEM_RATE, Utils.getStringFromResource(R.string.give_five_stars, activity), R.drawable.ic_action_important, false, false);
        navItems.add(item);

        // setItems swaps in this new list after clearItems has emptied the old one.
        adapter.setItems(navItems);
        adapter.notifyDataSetChanged();
        activity.getSharedPreferences("MAP_SETTINGS", Activity.MODE_PRIVATE);

        // Restores the Show-tools highlight from the view model's toolbar visibility. This step is
        // skipped when the activity has no controller yet.
        if (activity.getMainUIController() != null)
        {
            adapter.getItemFromId(DRAWER_ITEM_SHOW_TOOLS).setSelected(activity.getMainUIController().getMainUIViewModel().isToolbarVisible().getValue());
        }
    }

    /**
     * Returns true when it closed the drawer, meaning the back press is used up; false lets normal
     * back handling continue.
     */
    public boolean onBackPressed()
    {
        if (drawerLayout.isDrawerOpen(drawerList))
        {
            drawerLayout.closeDrawer(drawerList);
            return true;
        }

        return false;
    }

    /**
     * Locks the drawer closed so swipes cannot open it, hides the home button, and turns
     * openDrawer into a no-op until enable is called.
     */
    public void disable()
    {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        activity.getSupportActionBar().setHomeButtonEnabled(false);
        enabled = false;
    }

    public void enable()
    {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        enabled = true;
    }

    /**
     * Only sets the row's flag. The highlight shows the next time the list redraws, for example
     * after notifyDataSetChanged.
     */
    public void setToolbarVisible(boolean visible)
    {
        adapter.getItemFromId(DRAWER_ITEM_SHOW_TOOLS).setSelected(visible);
    }

    /**
     * The id must belong to a row that updateItems added, because getItemFromId returns null for
     * any other id. The list redraws at once so the grey disabled look appears straight away.
     */
    public void setItemEnabled(int id, boolean enable)
    {
        adapter.getItemFromId(id).setEnabled(enable);
        adapter.notifyDataSetChanged();
    }
}
