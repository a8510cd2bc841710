/*
 * Runs the offline maps screen: it lists downloaded map regions, shows how many tile packs are in
 * use, and lets the user add, rename and delete regions and follow or cancel downloads. The list
 * comes from two sources, legacy regions read through OfflineRegionManager and tile regions read
 * through TileStore. Both are merged into one OfflineRegionMeta list, sorted newest first and
 * handed to OfflineRegionsAdapter on the UI thread. onStart registers a receiver for progress,
 * error and cancel broadcasts, starts the progress manager and attaches the selection observer,
 * and onStop undoes each step. Row selection lives in an activity-scoped view model whose LiveData
 * opens and closes a contextual action mode, and rename and delete refresh the list and clear that
 * selection.
 */
package com.lorriro.sketchatrack.activities.menu.offlinemaps;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.mapbox.bindgen.Expected;
import com.mapbox.bindgen.None;
import com.mapbox.bindgen.Value;
import com.mapbox.common.TileRegion;
import com.mapbox.common.TileRegionCallback;
import com.mapbox.common.TileRegionError;
import com.mapbox.common.TileRegionMetadataCallback;
import com.mapbox.common.TileRegionsCallback;
import com.mapbox.common.TileStore;
import com.mapbox.maps.AsyncOperationResultCallback;
import com.mapbox.maps.OfflineRegion;
import com.mapbox.maps.OfflineRegionCallback;
import com.mapbox.maps.OfflineRegionManager;
import com.mapbox.maps.ResourceOptions;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.BaseUIController;
import com.lorriro.sketchatrack.activities.menu.MenuActivity;
import com.lorriro.sketchatrack.database.AppDatabase;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.tiles.download.DownloadProgress;
import com.lorriro.sketchatrack.tiles.download.DownloadProgressManager;
import com.lorriro.sketchatrack.tiles.download.OfflineRegionMeta;
import com.lorriro.sketchatrack.tiles.download.TilesDownloadReceiver;
import com.lorriro.sketchatrack.tiles.download.TilesDownloadReceiverUI;
import com.lorriro.sketchatrack.ui.adapter.OfflineRegionsAdapter;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

/**
 * Looks up its views with findViewById as soon as it is constructed, so it must be created only
 * after the fragment's layout is attached to the activity.
 */
public class OfflineMapsFragmentUIController extends BaseUIController {

    private OfflineMapsFragment offlineMapsFragment;

    /**
     * Obtained with the activity as owner, so it outlives this controller and is shared with
     * anything else that uses the same activity scope.
     */
    private OfflineMapsFragmentUIViewModel menuUIViewModel;
    private FloatingActionButton addFAB;
    private RecyclerView recyclerViewOfflineRegions;
    private TextView offlineUsageText;
    private OfflineRegionsAdapter regionsAdapter;

    private OfflineMapsFragmentActionModeSelectedRegions menuActionModeSelectedRegions;
    /**
     * Kept so that onStop removes exactly the observer added in onStart; initObservers makes a new
     * one on every start.
     */
    private Observer<ArrayList<OfflineRegionMeta>> selectedRegionsObserver = null;

    /**
     * Holds the last hash computed by didProjectsChange; it is null until the first call, so that
     * first call always reports a change.
     */
    private String lastDisplayedHash = null;

    private DownloadProgressManager downloadProgress;
    private TilesDownloadReceiverUI tilesDownloadReceiverUI;

    public OfflineMapsFragmentUIController(OfflineMapsFragment offlineMapsFragment) {
        this.offlineMapsFragment = offlineMapsFragment;

        // Scoping to the activity rather than the fragment keeps the selected regions alive while
        // the fragment is recreated inside the same activity.
        this.menuUIViewModel = new ViewModelProvider(this.offlineMapsFragment.getActivity()).get(OfflineMapsFragmentUIViewModel.class);
        this.downloadProgress = new DownloadProgressManager(offlineMapsFragment);
        this.tilesDownloadReceiverUI = new TilesDownloadReceiverUI(offlineMapsFragment);

        // View setup happens once per controller, while observers and the receiver are attached
        // and detached on each start and stop.
        initViews();
    }

    public void onStart() {
        // The receiver is registered before the list is fetched, so a progress broadcast that
        // arrives during the fetch still reaches the screen.
        registerBroadcastReceiver();
        downloadProgress.onStart();
        initObservers();

        fetchAndUpdateRegions();
    }

    public void onStop() {
        Utils.log(Utils.LOG_TAG, "OfflineMapsFragmentUIController onStop");
        unregisterBroadcastReceiver();
        // Closes any open selection action mode so that it does not stay on screen after the
        // fragment stops.
        if (menuActionModeSelectedRegions != null) menuActionModeSelectedRegions.finish();
        // Without this removal, each onStart would add one more observer to the same LiveData,
        // because the view model outlives the stop.
        if (selectedRegionsObserver != null) menuUIViewModel.getSelectedRegions().removeObserver(selectedRegionsObserver);
    }


    private void initObservers() {
        // The action mode callback is created once and reused on later starts; only its active
        // state changes.
        if (menuActionModeSelectedRegions == null) menuActionModeSelectedRegions = new OfflineMapsFragmentActionModeSelectedRegions(offlineMapsFragment);

        selectedRegionsObserver = new Observer<ArrayList<OfflineRegionMeta>>() {
            @Override
            public void onChanged(ArrayList<OfflineRegionMeta> offlineRegions) {
                // A non-empty selection starts the action mode, and the isActive check keeps a
                // second action mode from being stacked on the first.
                if (offlineRegions.size() > 0){
                    if (!menuActionModeSelectedRegions.isActive()) {
                        ((AppCompatActivity)offlineMapsFragment.getActivity()).startSupportActionMode(menuActionModeSelectedRegions);
                    }
                } else {
                    menuActionModeSelectedRegions.finish();
                }
            }
        };

        // Observing with the fragment as lifecycle owner means the callback only fires while the
        // fragment is started.
        menuUIViewModel.getSelectedRegions().observe(offlineMapsFragment, selectedRegionsObserver);

        // Sets the add button state at start, in case a download is already running in the
        // background.
        updateDownloadBtnState();
    }


    private void initViews() {
        createRegionsList();

        offlineUsageText = offlineMapsFragment.getActivity().findViewById(R.id.offline_usage_text);
        // Passing -1 leaves the count part empty until fetchAndUpdateRegions has summed the real
        // tile pack usage.
        offlineUsageText.setText(getUsageText(-1));

        addFAB = offlineMapsFragment.getActivity().findViewById(R.id.addOfflineRegionFAB);
        addFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addRegion();
            }
        });
    }


    /**
     * Asks for a name and passes it to the manager's startMainToCreateOfflineMap. An exception
     * from that call is only printed, because the dialog is already closing.
     */
    private void addRegion() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(offlineMapsFragment.getActivity());
        builder.setTitle(Utils.getStringFromResource(R.string.rename_title, offlineMapsFragment.getActivity()));
        // Set up the input
        final EditText input = new EditText(offlineMapsFragment.getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT);

        // Set up the buttons
        builder.setPositiveButton(R.string.download_region, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                offlineMapsFragment.getManager().startMainToCreateOfflineMap(input.getText().toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });

        AlertDialog dialog = builder.create();
        int dialogPadding = Utils.getDimensionFromAttribute(offlineMapsFragment.getActivity(), R.attr.dialogPreferredPadding);
        // Setting the view on the created dialog instead of on the builder lets it pass side
        // padding taken from the theme.
        dialog.setView(input, dialogPadding, 0, dialogPadding, 0);          // Set here the padding of the input text box

        input.requestFocus();
        // Together with requestFocus, this makes the keyboard open as soon as the dialog appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.show();

        // AlertDialog creates its buttons only in show(), so getButton would return null before
        // this point. The button starts disabled because the field starts empty.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        input.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit: any character enables Download, and clearing the
                // field disables it again.
                if (TextUtils.isEmpty(s)) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
                else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });
    }


    private void createRegionsList() {
        recyclerViewOfflineRegions = offlineMapsFragment.getActivity().findViewById(R.id.recyclerViewOfflineRegions);

        RecyclerView.LayoutManager rvLayoutManager = new LinearLayoutManager(offlineMapsFragment.getActivity());
        recyclerViewOfflineRegions.setLayoutManager(rvLayoutManager);

        // The adapter receives the fragment and is filled later through setData in sortAndUpdate.
        this.regionsAdapter = new OfflineRegionsAdapter(offlineMapsFragment);
        recyclerViewOfflineRegions.setAdapter(this.regionsAdapter);
    }

    /**
     * Rebuilds the whole region list in two asynchronous stages: first the legacy regions, then,
     * inside that callback, the tile regions with one metadata lookup per region. It also sums
     * completed resources to update the usage bar. Callers include the rename and delete callbacks
     * and the progress handler.
     */
    public void fetchAndUpdateRegions() {
        // A new manager is built on every call, configured with the access token read from
        // resources.
        new OfflineRegionManager(new ResourceOptions.Builder()
                .accessToken(Utils.getStringFromResource(R.string.mapbox_access_token, offlineMapsFragment.getContext()))
                .build()).getOfflineRegions(
                new OfflineRegionCallback() {
                    @Override
                    public void run(Expected<String, List<OfflineRegion>> expected) {
                        // Shared by both stages. Legacy entries are added here, tile entries are
                        // added later by the metadata callbacks, and the list is sorted once it is
                        // complete.
                        List<OfflineRegionMeta> offlineRegions = new ArrayList<OfflineRegionMeta>();

                        if (expected.isValue()) {
                            List<OfflineRegion> regions = expected.getValue();
                            for (int i=0; i < regions.size(); i++) {
                                OfflineRegion offlineV9Region = regions.get(i);

                                try {
                                    // Legacy entries pass -1 as the resource count and true as the
                                    // last flag, while tile regions pass their completed count and
                                    // false.
                                    OfflineRegionMeta offlineRegion = new OfflineRegionMeta(offlineMapsFragment.getContext(), offlineMapsFragment.getViewLifecycleOwner(),
                                                                                    String.valueOf(offlineV9Region.getIdentifier()),
                                                                                    new String(offlineV9Region.getMetadata()),
                                                                                    -1L, true);
                                    // Keeps the legacy region object on the entry so that rename
                                    // and delete can call setMetadata and purge on it later.
                                    offlineRegion.setPreV10(offlineV9Region);
                                    offlineRegions.add(offlineRegion);
                                } catch(Exception ex) {
                                    // A legacy region whose metadata cannot be parsed is skipped.
                                    Utils.log(Utils.LOG_TAG_SPECIAL, "legacy offline region error: " + ex.getMessage());
                                }

                            }
                        }


                        // This TileStore handle serves both the region listing and each per-region
                        // metadata lookup below.
                        TileStore tileStore = TileStore.create();
                        tileStore.getAllTileRegions(new TileRegionsCallback() {
                            @Override
                            public void run(Expected<TileRegionError, List<TileRegion>> expected) {
                                if (expected.isValue()) {
                                    List<TileRegion> tileRegions = expected.getValue();

                                    // With no tile regions, no metadata callback will ever run to
                                    // reach the completion count, so the legacy entries are pushed
                                    // to the adapter right away.
                                    if (tileRegions.size() == 0) {
                                        offlineMapsFragment.getManager().runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                sortAndUpdate(offlineRegions);
                                            }
                                        });
                                    }
                                    // Summed in the loop itself, before any metadata callback
                                    // returns, so the usage figure does not wait for metadata.
                                    // Example: regions with 120 and 80 completed resources give
                                    // 200.
                                    int completedResourceCount = 0;
                                    // A one-element array, because the anonymous callbacks need a
                                    // counter they can change while the reference stays
                                    // effectively final.
                                    final int[] metadataCount = {0};
                                    for (int i = 0; i < tileRegions.size(); i++) {
                                        TileRegion tileRegion = tileRegions.get(i);
                                        Utils.log(Utils.LOG_TAG_SPECIAL, "completedResourceCount for tileRegion "+ i + ": " + tileRegion.getCompletedResourceCount());
                                        completedResourceCount += tileRegion.getCompletedResourceCount();
                                        // Each lookup completes on its own schedule, so entries
                                        // are added in callback order; sortAndUpdate restores a
                                        // stable order afterwards.
                                        tileStore.getTileRegionMetadata(tileRegion.getId(), new TileRegionMetadataCallback() {
                                            @Override
                                            public void run(Expected<TileRegionError, Value> expected) {
                                                if (expected.isValue()) {
                                                    try {
                                                        offlineRegions.add(new OfflineRegionMeta(offlineMapsFragment.getContext(), offlineMapsFragment.getViewLifecycleOwner(),
                                                                                            tileRegion.getId(), expected.getValue().toString(),
                                                                                            tileRegion.getCompletedResourceCount(), false));
                                                    } catch (Exception ex) {
                                                        Utils.log(Utils.LOG_TAG_SPECIAL, "offline Region error: " + ex.getMessage());
                                                        ex.printStackTrace();
                                                    }
                                                }
                                                // The list is complete once every tile region's
                                                // metadata callback has run, whatever its result.
                                                // Example: 3 tile regions means the list is pushed
                                                // after the third callback.
                                                metadataCount[0]++;
                                                if (metadataCount[0] == tileRegions.size()) {
                                                    offlineMapsFragment.getManager().runOnUIThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            sortAndUpdate(offlineRegions);
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                    // Copied into a final local so the Runnable below can capture
                                    // it.
                                    int finalCompletedResourceCount = completedResourceCount;
                                    Activity activity = offlineMapsFragment.getActivity();
                                    // If the fragment has already been detached, there is no
                                    // activity to post to, so the usage display is skipped.
                                    if (activity == null) return;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Checked again because the Runnable runs later, and
                                            // by then the fragment may have lost its activity or
                                            // view.
                                            if (offlineMapsFragment.getActivity() == null || offlineMapsFragment.getView() == null) return;
                                            updateTilePacksUsage(finalCompletedResourceCount);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * Shows the count as text and as a bar. Example: 300 packs gives 300 × 100 / 750 = 40 %, and
     * 900 packs gives 120, which is capped at 100.
     */
    private void updateTilePacksUsage(int nTilePacks) {
        offlineUsageText.setText(getUsageText(nTilePacks));

        float used = nTilePacks * (100f/750f);
        LinearProgressIndicator progressUsage = offlineMapsFragment.getActivity().findViewById(R.id.tilePacksUsageProgress);
        // The cast truncates: 1 pack gives 0.133…, which shows as 0 %.
        progressUsage.setProgressCompat((int)Math.min(100, used), true);
    }


    /**
     * Sorts the list in place and then replaces the adapter's data with it, so it must run on the
     * UI thread, as both callers ensure.
     */
    private void sortAndUpdate(List<OfflineRegionMeta> offlineRegions) {
        Utils.log(Utils.LOG_TAG, "sortAndUpdate");

        // Newest regions first
        offlineRegions.sort(new Comparator<OfflineRegionMeta>() {
            @Override
            public int compare(OfflineRegionMeta r1, OfflineRegionMeta r2) {
                long timestamp1 = r1.getCreationTimestamp();
                long timestamp2 = r2.getCreationTimestamp();
                if (timestamp1 == timestamp2) return 0;
                // Descending order: timestamps 9 and 5 compare as -1, so the region created at 9
                // is listed before the one created at 5.
                return timestamp1 > timestamp2 ? -1 : 1;
            }
        });

        regionsAdapter.setData(offlineRegions);
    }

    /**
     * Folds each project into a running SHA-256 chain, hashing the previous hash plus the
     * project's id, name, length, climb, descent and modification time. It returns true and stores
     * the new hash only when the result differs from the stored one. Because of the chain,
     * reordering the projects also changes the result.
     */
    private boolean didProjectsChange(List<Project> projects) {
        String currentDisplayedHash = "";
        for (int i = 0; i < projects.size(); i++) {
            Project p = projects.get(i);
            currentDisplayedHash = Utils.getSHA256Hash(currentDisplayedHash + p.id + p.name + p.length + p.accumulatedUp + p.accumulatedDown + p.lastModifiedTimestamp);
        }

        Utils.log(Utils.LOG_TAG,"currentDisplayedHash = " + currentDisplayedHash + ", lastDisplayedHash = " + lastDisplayedHash + " => equals: " + currentDisplayedHash.equals(lastDisplayedHash));

        if (currentDisplayedHash.equals(lastDisplayedHash)) {
            return false;
        }
        lastDisplayedHash = currentDisplayedHash;
        return true;
    }

    public void onDrawerStateChanged() {}
    public void onDrawerOpened() {}

    public void setMenuItemSearch(MenuItem menuItemSearch) {}

    @Override
    public void onUpgrade() {
    }

    @Override
    public void onDowngrade() {
    }

    /**
     * Returns whatever the view model reports, true meaning the back press was consumed.
     */
    @Override
    public boolean onBackPressed() {
        if (!this.menuUIViewModel.onBackPressed()) return false;

        return true;
    }

    @Override
    public void onShowWait() {
        this.menuUIViewModel.onShowWait();
    }

    @Override
    public void onHideWait() {
        this.menuUIViewModel.onHideWait();
    }

    @Override
    protected OfflineMapsFragmentUIViewModel getUIViewModel() {
        return this.menuUIViewModel;
    }

    public OfflineMapsFragmentUIViewModel getMenuUIViewModel() {
        return this.menuUIViewModel;
    }


    /**
     * Renames only the first region in the list, so the list must not be empty. The new name is
     * saved on a background thread and the list is refreshed afterwards.
     */
    public void renameRegion(final ArrayList<OfflineRegionMeta> offlineRegions) {
        OfflineRegionMeta offlineRegion = offlineRegions.get(0);

        try {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(offlineMapsFragment.getActivity());
            builder.setTitle(Utils.getStringFromResource(R.string.rename_title, offlineMapsFragment.getActivity()));
            // Set up the input
            final EditText input = new EditText(offlineMapsFragment.getActivity());
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            // The field is pre-filled with the current name, so the Rename button starts enabled.
            // Unlike in addRegion, it is disabled only once the text is cleared.
            input.setText(offlineRegion.getName());
            builder.setPositiveButton(R.string.action_rename, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                // Saving runs off the UI thread, and each refresh it triggers is posted back to
                // the UI thread.
                new Thread("TT.renameRegion") {
                    public void run() {
                        try {
                            // The new name is set on the shared entry before either branch, so the
                            // legacy branch serializes the new name through getBytes.
                            offlineRegion.setName(input.getText().toString());

                            Utils.log(Utils.LOG_TAG_SPECIAL, "rename to " + input.getText().toString() + ", " + offlineRegion.isPreV10());
                            if (offlineRegion.isPreV10()) {
                                // Legacy regions keep their name in their own metadata, so the
                                // renamed bytes are written back to the region. The list refresh
                                // is posted from its result callback.
                                offlineRegion.getLegacyOfflineRegion().setMetadata(offlineRegion.getBytes(),
                                        new AsyncOperationResultCallback() {
                                            @Override
                                            public void run(Expected<String, None> expected) {
                                                Utils.log(Utils.LOG_TAG_SPECIAL, "legacy rename result");
                                                if (expected.isError()) {
                                                    Utils.log(Utils.LOG_TAG_SPECIAL, "legacy rename error: " + expected.getError());
                                                }

                                                if (offlineMapsFragment.getActivity() == null) return;
                                                offlineMapsFragment.getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Utils.log(Utils.LOG_TAG_SPECIAL, "legacy rename result fetchAndUpdate");
                                                        offlineMapsFragment.getUIController().fetchAndUpdateRegions();
                                                    }
                                                });
                                            }
                                        });
                            } else {
                                // Tile regions get no write-back here; after setName, the list is
                                // refreshed on the UI thread straight away.
                                offlineMapsFragment.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        offlineMapsFragment.getUIController().fetchAndUpdateRegions();
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            Utils.log(Utils.LOG_TAG_SPECIAL, "error: " + ex.getMessage());
                            ex.printStackTrace();
                        }
                    }
                }.start();
                    // Runs as soon as the thread starts, without waiting for the save, so the
                    // action mode closes at once.
                    getUIViewModel().clearSelectedRegions();
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) { }
            });

            AlertDialog dialog = builder.create();
            int dialogPadding = Utils.getDimensionFromAttribute(offlineMapsFragment.getActivity(), R.attr.dialogPreferredPadding);
            dialog.setView(input, dialogPadding, 0, dialogPadding, 0);          // Set here the padding of the input text box

            input.requestFocus();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            dialog.show();

            // Added after show() so that getButton returns the created button.
            input.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s)) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    } else {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Confirms, then removes each region by its kind. Legacy regions are purged, and tile regions
     * are removed from TileStore while their database row is deleted. A shared counter triggers
     * one list refresh once every region has reported back.
     */
    public void deleteRegionsWithDialog(final ArrayList<OfflineRegionMeta> offlineRegions) throws JSONException {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(offlineMapsFragment.getActivity());
        // One region selects the singular title; any other count selects the plural one.
        builder.setTitle(Utils.getStringFromResource(offlineRegions.size() == 1 ? R.string.sure_delete_offline_region : R.string.sure_delete_offline_regions, offlineMapsFragment.getActivity()));

        // Lists each name in quotes, one per line. Example: regions A and B give "A", a line
        // break, then "B", with no trailing newline.
        String message = "";
        for (int i = 0; i < offlineRegions.size(); i++) {
            message += "\"" + offlineRegions.get(i).getName() + "\"";
            if (i < offlineRegions.size() - 1) {
                message += "\n";
            }
        }

        builder.setMessage(message);

        builder.setPositiveButton(R.string.action_discard, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Counts regions both callback paths have finished with; one-element array so the
                // callbacks can change it.
                final int[] deletedCount = {0};
                TileStore tileStore = TileStore.create();
                for (int j = 0; j < offlineRegions.size(); j++) {

                    OfflineRegionMeta offlineRegion = offlineRegions.get(j);
                    if (offlineRegion.isPreV10()) {
                        Utils.log(Utils.LOG_TAG_SPECIAL, "remove pre v 10: " + offlineRegion.getID());
                        offlineRegion.getLegacyOfflineRegion().purge(new AsyncOperationResultCallback() {
                            @Override
                            public void run(Expected<String, None> expected) {
                                // Only a successful purge is counted, so the refresh runs only if
                                // every legacy purge succeeds.
                                if (!expected.isError()) {
                                    deletedCount[0]++;
                                    if (deletedCount[0] == offlineRegions.size()) {
                                        offlineMapsFragment.getUIController().fetchAndUpdateRegions();

                                    }
                                }
                            }
                        });
                    } else {
                        // The database row is deleted on its own thread in parallel with the tile
                        // removal, and nothing waits for it before the refresh.
                        new Thread("TT.discardRegion") {
                            public void run() {
                                AppDatabase.getDatabase(offlineMapsFragment.getContext()).offlineRegionDao().delete(new com.lorriro.sketchatrack.database.entities.offlineregions.OfflineRegion(offlineRegion.getID(), null));
                            }
                        }.start();
                        tileStore.removeTileRegion(offlineRegion.getID(), new TileRegionCallback() {
                            @Override
                            public void run(Expected<TileRegionError, TileRegion> expected) {
                                // Tile removals are counted whatever their result. Example: with
                                // two regions, the second callback to arrive triggers the refresh.
                                deletedCount[0]++;
                                if (deletedCount[0] == offlineRegions.size()) {
                                    offlineMapsFragment.getUIController().fetchAndUpdateRegions();

                                }
                            }
                        });
                    }
                }
                // Clears the selection right away instead of waiting for the deletions to finish.
                getUIViewModel().clearSelectedRegions();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });

        builder.create().show();
    }

    /**
     * Builds the label text. -1 leaves the count empty, so only the label and ": " remain, and
     * values are capped, so 900 shows "750 / 750".
     */
    private String getUsageText(int nTilePacks) {
        int tileCount = Math.min(750, nTilePacks);
        String used = tileCount > -1 ? tileCount + " / 750" : "";
        String usageText = Utils.getStringFromResource(R.string.download_tiles_usage, offlineMapsFragment.getActivity()) + ": " + used;
        Utils.log(Utils.LOG_TAG, "getUsageText: " + usageText);
        return usageText;
    }

    /**
     * Casts the host activity to MenuActivity and formats its billing period start; the end date
     * below works the same way.
     */
    private String getPeriodStartDate() {
        return ((MenuActivity)offlineMapsFragment.getActivity()).getManager().getUnitFormatter().formatDate(((MenuActivity)offlineMapsFragment.getActivity()).getInAppPurchaseManager().getCurrentBillingPeriodStartTime());
    }

    private String getPeriodEndDate() {
        return ((MenuActivity)offlineMapsFragment.getActivity()).getManager().getUnitFormatter().formatDate(((MenuActivity)offlineMapsFragment.getActivity()).getInAppPurchaseManager().getCurrentBillingPeriodEndTime());
    }

    /**
     * Disables the add button while a download is active.
     */
    private void updateDownloadBtnState() {
        if (addFAB == null) return;

        if (DownloadProgressManager.isDownloadActive(offlineMapsFragment.getActivity())) {
            addFAB.setEnabled(false);
        } else {
            addFAB.setEnabled(true);
        }
    }

    /**
     * Refreshes the button state and then handles the progress report. Cancel and error reload the
     * list, and an error also shows a dialog. Otherwise the matching row gets the progress and
     * every other visible row has its progress cleared.
     */
    public void updateDownloadProgress(DownloadProgress progress, boolean isFinished) {
        // getChildCount covers only the row views currently laid out, so rows that are off screen
        // are not updated here.
        int childCount = recyclerViewOfflineRegions.getChildCount();

        updateDownloadBtnState();

        if (progress.canceled) {
            fetchAndUpdateRegions();
        } else if (progress.error) {
            fetchAndUpdateRegions();
            showErrorDialog(progress);
        } else {
            // A finished download reloads the list, and the visible rows are still updated with
            // this final report.
            if (isFinished) fetchAndUpdateRegions();
            for (int i = 0; i < childCount; i++) {
                RecyclerView.ViewHolder childViewHolder = recyclerViewOfflineRegions.getChildViewHolder(recyclerViewOfflineRegions.getChildAt(i));
                // Rows not yet bound to a region are skipped, because comparing their id would
                // throw.
                if (((OfflineRegionsAdapter.OfflineRegionsViewHolder)childViewHolder).getOfflineRegion() == null) continue;

                if (progress.regionId.equals(((OfflineRegionsAdapter.OfflineRegionsViewHolder)childViewHolder).getOfflineRegion().getID())) {
                    ((OfflineRegionsAdapter.OfflineRegionsViewHolder)childViewHolder).setProgress(progress);
                } else {
                    ((OfflineRegionsAdapter.OfflineRegionsViewHolder)childViewHolder).setProgress(null);
                }
            }
        }
    }

    /**
     * Error code 1 adds the limit message; any other code shows only the title and icon.
     */
    private void showErrorDialog(DownloadProgress progress) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(offlineMapsFragment.getActivity());
        builder.setTitle(Utils.getStringFromResource(R.string.map_download_error, offlineMapsFragment.getActivity()));
        builder.setIconAttribute(android.R.attr.alertDialogIcon);

        if (progress.errorCode == 1) {
            builder.setMessage(R.string.map_download_error_limit_standalone);
        }

        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });

        // Any dismissal, including through OK, cancels downloads for the region that failed.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                cancelDownloads(progress.regionId);
            }
        });

        builder.create().show();

    }

    /**
     * Cancels in two ways: it writes a persistent flag with the region id, then broadcasts the
     * cancel action twice.
     */
    public void cancelDownloads(String regionId) {
        Context context = offlineMapsFragment.getActivity();
        Utils.log(Utils.LOG_TAG, "TilesDownloadServiceMapbox, cancelAll = true, " + this);

        // Stores the canceled flag and region id in the DOWNLOAD_TRACKING preferences, where they
        // stay after this screen is gone.
        SharedPreferences prefss = context.getSharedPreferences("DOWNLOAD_TRACKING", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefss.edit();
        editor.putBoolean("canceledDownload", true);
        editor.putString("regionId", regionId);
        editor.apply();

        // Explicit intent, so it reaches TilesDownloadReceiver even when that receiver is declared
        // only in the manifest.
        Intent broadcastIntent = new Intent(context, TilesDownloadReceiver.class);
        broadcastIntent.setAction("com.lorriro.sketchatrack.ACTION_TILES_DOWNLOAD_CANCELED");
        broadcastIntent.putExtra("regionId", regionId);
        context.sendBroadcast(broadcastIntent);

        // Implicit intent with the same action, so it reaches receivers registered at runtime,
        // including tilesDownloadReceiverUI, whose filter includes this action.
        Intent broadcastIntent2 = new Intent();
        broadcastIntent2.setAction("com.lorriro.sketchatrack.ACTION_TILES_DOWNLOAD_CANCELED");
        broadcastIntent2.putExtra("regionId", regionId);
        context.sendBroadcast(broadcastIntent2);
    }

    public DownloadProgressManager getDownloadProgress() {
        return downloadProgress;
    }




    /**
     * Paired with unregisterBroadcastReceiver in onStop; Android throws if a receiver that is not
     * registered is unregistered, so the two calls must stay balanced.
     */
    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lorriro.sketchatrack.ACTION_TILES_DOWNLOAD_PROGRESS");
        intentFilter.addAction("com.lorriro.sketchatrack.ACTION_TILES_DOWNLOAD_ERROR");
        intentFilter.addAction("com.lorriro.sketchatrack.ACTION_TILES_DOWNLOAD_CANCELED");
        this.offlineMapsFragment.getActivity().registerReceiver(tilesDownloadReceiverUI, intentFilter);
    }

    private void unregisterBroadcastReceiver() {
        this.offlineMapsFragment.getActivity().unregisterReceiver(tilesDownloadReceiverUI);
    }

}
