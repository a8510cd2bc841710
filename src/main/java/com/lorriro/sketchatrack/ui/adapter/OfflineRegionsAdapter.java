/*
 * Lists offline map regions as sortable cards, shows download progress for the region being
 * downloaded, and lets the user select regions. The adapter gives SortingAdapter its sort options,
 * initial option index, preferences key, row layout and fragment manager, and binds each element
 * through onBindViewHolderExt. Each holder reads the latest download progress from the fragment's
 * UI controller to choose between the metadata block and the progress block. It also registers its
 * own observer on the shared selected-regions LiveData so the card's checked state follows the
 * selection. Observers are removed on rebind and on recycle, so a holder keeps at most one.
 */
package com.lorriro.sketchatrack.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.activities.menu.offlinemaps.OfflineMapsFragment;
import com.lorriro.sketchatrack.tiles.download.DownloadProgress;
import com.lorriro.sketchatrack.tiles.download.OfflineRegionMeta;
import com.lorriro.sketchatrack.ui.adapter.sortingadapter.SortingAdapter;
import com.lorriro.sketchatrack.ui.adapter.sortingadapter.SortingViewHolder;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OfflineRegionsAdapter extends SortingAdapter<OfflineRegionMeta, OfflineRegionsAdapter.OfflineRegionsViewHolder> {
    private OfflineMapsFragment offlineMapsFragment;

    /**
     * The fragment's activity goes to the super constructor, so the fragment must already be
     * attached to an activity when the adapter is built.
     */
    public OfflineRegionsAdapter(OfflineMapsFragment offlineMapsFragment) {
        super(offlineMapsFragment.getActivity());
        this.offlineMapsFragment = offlineMapsFragment;
    }

    @NonNull
    @Override
    public OfflineRegionsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);

        // viewType is the layout id from getItemViewType; the holder gets the fragment's activity
        // as BaseActivity for resources and the unit formatter.
        return new OfflineRegionsViewHolder(v, (BaseActivity) this.offlineMapsFragment.getActivity());
    }

    @Override
    public void onBindViewHolderExt(@NonNull OfflineRegionsViewHolder holder, OfflineRegionMeta element) {
        // If the fragment reference is null, the holder is left showing whatever it last
        // displayed.
        if(this.offlineMapsFragment != null) {
            holder.setOfflineRegion(element);
        }
    }

    @Override
    public void onViewRecycled(@NonNull OfflineRegionsViewHolder holder) {
        super.onViewRecycled(holder);
        // Removing the observer here stops a recycled holder from reacting to selection changes
        // for a region it no longer shows; clearing the field keeps setOfflineRegion from removing
        // it a second time.
        if (holder.selectionObserver != null) {
            offlineMapsFragment.getUIController().getMenuUIViewModel().getSelectedRegions().removeObserver(holder.selectionObserver);
            holder.selectionObserver = null;
        }
    }

    @Override
    protected List<SortingOption> getSortingOptions() {
        // The position of each option in this list is its index, and getInitialSortOptionIndex
        // depends on that order.
        ArrayList<SortingOption> sortingOptions = new ArrayList<>();

        sortingOptions.add(new SortingOption(R.string.sort_option_name, SortDirection.ASC) {
            @Override
            public int compare(OfflineRegionMeta elementA, OfflineRegionMeta elementB) {
                // If a name cannot be read, the JSONException is printed and the pair counts as
                // equal, so those regions keep no defined order among themselves.
                try {
                    return elementA.getName().compareToIgnoreCase(elementB.getName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });

        sortingOptions.add(new SortingOption(R.string.sort_option_created, SortDirection.DESC) {
            @Override
            public int compare(OfflineRegionMeta elementA, OfflineRegionMeta elementB) {
                // Compares raw creation timestamps; the DESC direction passed to the option
                // controls which end comes first.
                return Long.compare(elementA.getCreationTimestamp(), elementB.getCreationTimestamp());
            }
        });

        sortingOptions.add(new SortingOption(R.string.sort_option_tiles_count, SortDirection.DESC) {
            @Override
            public int compare(OfflineRegionMeta elementA, OfflineRegionMeta elementB) {
                return Long.compare(elementA.getTilesCount(), elementB.getTilesCount());
            }
        });

        sortingOptions.add(new SortingOption(R.string.sort_option_max_zoom, SortDirection.DESC) {
            @Override
            public int compare(OfflineRegionMeta elementA, OfflineRegionMeta elementB) {
                // A missing zoom level falls back to "0", so such regions sort as zoom 0;
                // Integer.valueOf throws NumberFormatException for any value that is not numeric.
                return Integer.compare(Integer.valueOf(elementA.getMaxZoomLevel("0")), Integer.valueOf( elementB.getMaxZoomLevel("0")));
            }
        });

        sortingOptions.add(new SortingOption(R.string.sort_option_map_style, SortDirection.ASC) {
            @Override
            public int compare(OfflineRegionMeta elementA, OfflineRegionMeta elementB) {
                // The empty-string fallback makes regions with no map style compare lowest, so
                // they come first in ascending order.
                return elementA.getMapStyle(offlineMapsFragment.getActivity(), "").compareToIgnoreCase(elementB.getMapStyle(offlineMapsFragment.getActivity(), ""));
            }
        });

        return sortingOptions;
    }

    @Override
    protected FragmentManager getFragmentManager() {
        return offlineMapsFragment.getChildFragmentManager();
    }

    @Override
    protected int getInitialSortOptionIndex() {
        // Index 1 is the creation-date option, the second one added in getSortingOptions.
        return 1;
    }

    @Override
    protected int getItemViewType() {
        return R.layout.offlineregion_list_item;
    }

    @Override
    protected String getPrefsKey() {
        return "offlineregions";
    }

    /**
     * Non-static inner class, so each holder can reach the adapter's offlineMapsFragment and its
     * UI controller directly.
     */
    public class OfflineRegionsViewHolder extends SortingViewHolder {
        private TextView titleTextView;
        private TextView mapStyleTextView;
        private TextView maxZoomLevelTextView;
        private TextView createdTextView;
        private TextView tilesCountTextView;
        private MaterialCardView cardView;
        private BaseActivity activity;
        private OfflineRegionMeta offlineRegion;
        private View incompleteContainer;
        private View metaView;
        private View progressView;
        private TextView downloadProgressTxt;
        private LinearProgressIndicator downloadProgressIndicator;
        private Button downloadProgressCancelBtn;
        /**
         * Shared with the adapter's onViewRecycled, which detaches it from the selected-regions
         * LiveData.
         */
        private Observer<ArrayList<OfflineRegionMeta>> selectionObserver;



        public OfflineRegionsViewHolder(@NonNull View v, BaseActivity _activity) {
            super(v);
            this.activity = _activity;
            this.titleTextView = v.findViewById(R.id.offlineregion_list_item_title);
            this.mapStyleTextView = v.findViewById(R.id.offlineregion_list_item_map_style);
            this.maxZoomLevelTextView = v.findViewById(R.id.offlineregion_list_item_max_zoom_level);
            this.createdTextView = v.findViewById(R.id.offlineregion_list_item_created);
            this.tilesCountTextView = v.findViewById(R.id.offlineregion_list_item_tiles_count);
            this.cardView = v.findViewById(R.id.offlineregion_list_item_cardView);
            this.incompleteContainer = v.findViewById(R.id.offlineregion_list_item_incomplete);
            this.metaView = v.findViewById(R.id.offlineregion_list_item_meta_container);
            this.progressView = v.findViewById(R.id.offlineregion_list_item_progress_container);
            this.downloadProgressTxt = v.findViewById(R.id.offlineregion_list_item_progress_text);
            this.downloadProgressIndicator = v.findViewById(R.id.offlineregion_list_item_progress_indicator);
            this.downloadProgressCancelBtn = v.findViewById(R.id.offlineregion_list_item_progress_cancel);
        }

        public OfflineRegionMeta getOfflineRegion() {
            return this.offlineRegion;
        }


        /**
         * A null or canceled progress shows metadata, and an error shows the progress block. Below
         * 100 percent, the text and indicator are updated. At 100 or more, metadata is shown
         * again.
         */
        public void setProgress(DownloadProgress progress) {
            if (progress == null) {
                // no download
                showMeta();
            } else {
                // downloading
                if (progress.canceled == true) {
                    // download canceled
                    showMeta();
                } else if (progress.error == true) {
                    // download error
                    this.metaView.setVisibility(View.GONE);
                    // The error case does not touch the text or indicator, so they keep the last
                    // values set by showProgress.
                    this.progressView.setVisibility(View.VISIBLE);
                } else if (progress.progressPercentage < 100) {
                    // still downloading
                    showProgress(progress);
                } else {
                    // download done
                    this.updateTilesCount(-1, -1);
                    // updateTilesCount(-1, -1) matches neither of its branches, so the tile count
                    // text stays as it was before the download finished.
                    showMeta();
                }
            }
        }

        private void showMeta() {
            this.metaView.setVisibility(View.VISIBLE);
            this.progressView.setVisibility(View.GONE);
        }

        private void showProgress(DownloadProgress progress) {
            // The cast truncates the percentage, so 99.9 shows as "99%" and the 100 case is left
            // to setProgress.
            this.downloadProgressTxt.setText(activity.getResources().getText(R.string.downloading_map_tiles) + ": " + (int) progress.progressPercentage + "%");
            this.downloadProgressIndicator.setProgressCompat((int) progress.progressPercentage, true);
            this.metaView.setVisibility(View.GONE);
            this.progressView.setVisibility(View.VISIBLE);
        }

        public void setOfflineRegion(final OfflineRegionMeta offlineRegion) {
            this.offlineRegion = offlineRegion;


            // The listener captures this bound region and cancels downloads by its ID; it is
            // replaced on every bind.
            this.downloadProgressCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    offlineMapsFragment.getUIController().cancelDownloads(offlineRegion.getID());
                }
            });

            // Only the most recent progress event is checked, and it applies only when its
            // regionId matches this region; every other row shows metadata.
            DownloadProgress lastDownLoadProgress = offlineMapsFragment.getUIController().getDownloadProgress().getLastDownLoadProgress();

            if (lastDownLoadProgress != null) {
                if (lastDownLoadProgress.regionId.equals(offlineRegion.getID())) {
                    setProgress(lastDownLoadProgress);
                } else {
                    setProgress(null);
                }
            } else {
                setProgress(null);
            }


            // Clearing first means a recycled holder never shows the previous region's values when
            // reading the new one fails partway.
            this.tilesCountTextView.setText("");
            this.titleTextView.setText("");
            this.mapStyleTextView.setText("");
            this.maxZoomLevelTextView.setText("");
            this.createdTextView.setText("");

            // A JSONException stops the remaining fields. Those fields stay blank.
            try {
                this.titleTextView.setText(offlineRegion.getName());
                this.mapStyleTextView.setText(offlineRegion.getMapStyle(activity, "-"));
                this.maxZoomLevelTextView.setText(offlineRegion.getMaxZoomLevel("-"));
                this.createdTextView.setText(offlineRegion.getCreationDate("-", activity.getManager().getUnitFormatter()));
                // Tile packs are shown in preference to tiles whenever a pack count is available.
                this.updateTilesCount(offlineRegion.getTilesCount(), offlineRegion.getTilePacksCount());
            } catch (JSONException e) {
                Utils.warn(Utils.LOG_TAG_SPECIAL, "error creating offlineRegionAdapter item");
                e.printStackTrace();
            }

            // The incomplete marker is hidden on every bind.
            this.incompleteContainer.setVisibility(View.GONE);

            // The previous observer must be removed before a new one is made; otherwise it would
            // keep setting this card's checked state from the old region.
            if(selectionObserver != null) {
                offlineMapsFragment.getUIController().getMenuUIViewModel().getSelectedRegions().removeObserver(selectionObserver);
            }
            // initialization this specific selection observer will observe to any changes (select region / unselect region)
            this.selectionObserver = new Observer<ArrayList<OfflineRegionMeta>>() {
                // Fires with the current selection once observation starts, and again on each
                // change; the card is checked exactly when the list contains this region.
                @Override
                public void onChanged(ArrayList<OfflineRegionMeta> selectedRegions) {
                    // updating selection on item
                    cardView.setChecked(selectedRegions.contains(offlineRegion));
                }
            };
            // observing changes
            offlineMapsFragment.getUIController().getMenuUIViewModel().getSelectedRegions().observe(offlineMapsFragment.getViewLifecycleOwner(), selectionObserver);

            cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // toggling selection if longclicked
                    offlineMapsFragment.getUIController().getMenuUIViewModel().toggleSelection(offlineRegion, cardView);

                    // Returning true consumes the long press, so the plain click listener does not
                    // also toggle the same region.
                    return true;
                }
            });

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // toggling selection if clicked and selection is already filled
                    if(offlineMapsFragment.getUIController().getMenuUIViewModel().getSelectedRegions().getValue().size() > 0){
                        // A plain tap toggles only while at least one region is selected: with an
                        // empty selection a tap does nothing, and after one long-press taps add or
                        // remove regions.
                        offlineMapsFragment.getUIController().getMenuUIViewModel().toggleSelection(offlineRegion, cardView);
                    }
                }
            });
        }

        /**
         * -1 marks an unknown count. For example, (500, 3) shows "3" plus the tile-packs string,
         * (500, -1) shows "500" plus the tiles string, and (-1, -1) leaves the text unchanged.
         */
        private void updateTilesCount(long tileCount, long tilePackCount) {
            if (tilePackCount != -1) {
                // tile packs
                this.tilesCountTextView.setText(tilePackCount + " " + Utils.getStringFromResource(R.string.tile_packs, this.activity));
            } else if (tileCount != -1) {
                // tiles
                this.tilesCountTextView.setText(tileCount + " " + Utils.getStringFromResource(R.string.tiles, this.activity));
            }
        }
    }
}
