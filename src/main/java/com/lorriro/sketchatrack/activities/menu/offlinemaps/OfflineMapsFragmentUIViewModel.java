/*
 * Keeps the offline regions selected in the list as observable LiveData. Regions are toggled one
 * at a time or cleared all at once. onBackPressed consults the selection so that a back press
 * first drops it before the screen is left.
 */
package com.lorriro.sketchatrack.activities.menu.offlinemaps;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.card.MaterialCardView;
import com.lorriro.sketchatrack.activities.BaseUIViewModel;
import com.lorriro.sketchatrack.tiles.download.OfflineRegionMeta;

import java.util.ArrayList;

public class OfflineMapsFragmentUIViewModel extends BaseUIViewModel {

    //list of offline regions that are selected in the offline regions list
    private MutableLiveData<ArrayList<OfflineRegionMeta>> selectedRegions = new MutableLiveData<>(new ArrayList<>());

    public OfflineMapsFragmentUIViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The current list is mutated in place and then set again, which notifies observers even
     * though the reference is unchanged. contains and remove rely on OfflineRegionMeta equality,
     * and setValue must run on the main thread.
     */
    public void toggleSelection(OfflineRegionMeta offlineRegionMeta, MaterialCardView materialCardView) {
        ArrayList<OfflineRegionMeta> regions = selectedRegions.getValue();

        if (regions.contains(offlineRegionMeta)) {
            regions.remove(offlineRegionMeta);
        } else {
            regions.add(offlineRegionMeta);
        }
        selectedRegions.setValue(regions);
    }

    public LiveData<ArrayList<OfflineRegionMeta>> getSelectedRegions() {
        return selectedRegions;
    }

    /**
     * A fresh empty list, never null, keeps the size checks in onBackPressed and in observers
     * valid.
     */
    public void clearSelectedRegions() {
        selectedRegions.setValue(new ArrayList<>());
    }

    /**
     * Returns true when it consumed the back press by clearing a non-empty selection, and false
     * when nothing was selected.
     */
    public boolean onBackPressed() {
        if (getSelectedRegions().getValue().size() == 0) return false;

        clearSelectedRegions();
        return true;
    }
}
