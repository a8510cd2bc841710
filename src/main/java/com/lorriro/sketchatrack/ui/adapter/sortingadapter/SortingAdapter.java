/*
 * A RecyclerView adapter base that shows one header row at position 0 followed by the data items,
 * and keeps the items sorted by a chosen option and direction. The constructor takes the
 * subclass's options and restores the last index and direction saved in SharedPreferences. Each
 * selection goes through activateSortOption, which picks the direction, saves the choice and sorts
 * the data again. setData and sortData sort the list in place while holding dataLock, then call
 * notifyDataSetChanged after releasing it. The item count is the data size plus the header, or
 * zero when there is no data.
 */
package com.lorriro.sketchatrack.ui.adapter.sortingadapter;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriro.sketchatrack.R;

import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class SortingAdapter <T,VH extends SortingViewHolder> extends RecyclerView.Adapter<VH> {


    public enum SortDirection {
        ASC,
        DESC
    }
    /**
     * Held while the list is read for binding and counting and while it is sorted; it is public,
     * so other code can hold the same lock.
     */
    public final Object dataLock = new Object();
    /**
     * Null until setData is called; sorting works on this same list, so the caller's list is
     * reordered in place.
     */
    protected List<T> data = null;
    private List<SortingOption> sortingOptions;
    private SortingOption activeSortOption = null;
    private SortDirection sortDirection = SortDirection.ASC;
    private SharedPreferences prefs;
    private String PREFS_PREFIX = "SORTING_ADAPTER_";
    private String PREFS_KEY_ACTIVE_SORT_OPTION_INDEX = "activeSortOptionIndex";
    private String PREFS_KEY_ACTIVE_SORT_OPTION_DIRECTION = "activeSortOptionDirection";
    private Context context;

    public SortingAdapter(Context context) {
        this.context = context;
        this.sortingOptions = getSortingOptions();


        // The file name includes the subclass key, so each list keeps its own saved choice.
        prefs = context.getSharedPreferences(PREFS_PREFIX + getPrefsKey(), Context.MODE_PRIVATE);
        // On first run the saved direction is null, so the option's default direction is used.
        // activeSortOption is still null at this point, so the restored option is always treated
        // as a new choice.
        activateSortOption(prefs.getInt(PREFS_KEY_ACTIVE_SORT_OPTION_INDEX, getInitialSortOptionIndex()), prefs.getString(PREFS_KEY_ACTIVE_SORT_OPTION_DIRECTION, null));

     }

     public Context getContext(){
        return this.context;
     }

    public List<SortingOption> getOptions(){
        return this.sortingOptions;
     }
    public void setActiveSortOption(int optionIndex){
        activateSortOption(optionIndex, null);
     }
    /**
     * Choosing a different option takes the direction from initSD or from the option's default;
     * choosing the active option again flips the direction. Example: with "name" ASC active,
     * choosing "name" gives DESC, while choosing "date" gives date's default.
     */
    private void activateSortOption(int optionIndex, String initSD){

       // fall back to the first option if the index is out of range
       SortingOption option = this.sortingOptions.size() > optionIndex ? this.sortingOptions.get(optionIndex) : this.sortingOptions.get(0);
       // Options are compared by identity, not by equals.
       if (activeSortOption != option){
          activeSortOption = option;
          if (initSD==null){
             sortDirection = activeSortOption.getDefaultDirection();
          } else if (initSD.equals(SortDirection.DESC.name())){
             sortDirection = SortDirection.DESC;
          } else {
             sortDirection = SortDirection.ASC;
          }
       } else {
          if(sortDirection == SortDirection.ASC){
             sortDirection = SortDirection.DESC;
          } else {
             sortDirection = SortDirection.ASC;
          }
       }

       SharedPreferences.Editor editor = prefs.edit();
       editor.putInt(PREFS_KEY_ACTIVE_SORT_OPTION_INDEX, optionIndex);
       editor.putString(PREFS_KEY_ACTIVE_SORT_OPTION_DIRECTION, sortDirection.name());
       editor.apply();

       // Sorts with the new option and direction and refreshes the whole list.
       sortData();
     }

     public SortingOption getActiveSortOption(){
        return this.activeSortOption;
     }
    public SortDirection getSortDirection(){
        return this.sortDirection;
     }



    protected abstract List<SortingOption> getSortingOptions();
    protected abstract int getInitialSortOptionIndex();
    protected abstract String getPrefsKey();
    protected abstract FragmentManager getFragmentManager();
    protected abstract int getItemViewType();

    /**
     * override this if the fragment should have a custom header layout
     * */
    protected int getHeaderViewType(){
        return R.layout.list_sort_item;
    }



    /**
     * override this if the header should be bound
     * */
    protected void setupHeader(@NonNull VH holder) {

    }

    protected abstract void onBindViewHolderExt(@NonNull VH holder, T item);

    @Override
    public int getItemViewType(int position) {
        // Row 0 is the sort header, so item rows start at 1.
        if(position == 0){
            return getHeaderViewType();
        } else {
            return getItemViewType();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull VH holder, int position) {
        synchronized (dataLock) {


            if(position > 0 ){

                // Adapter position p shows data element p - 1.
                onBindViewHolderExt(holder, this.data.get(position - 1));
            }else {
                // The header gets the current option and direction, so the button label and arrow
                // match the sort order.
                holder.setupSortBtn(this, getFragmentManager(), getActiveSortOption(), getSortDirection());
                setupHeader(holder);
            }
        }
    }

    @Override
    public int getItemCount(){
        synchronized (dataLock) {

            // Null or empty data gives no rows at all, so the header is hidden too.
            if (this.data != null && this.data.size() != 0) {
                return this.data.size() + 1;
            }
            return 0;
        }
    }


    public void setData(List<T> data) {

        synchronized (dataLock) {
            this.data = data;
        }
            // Called outside the block; sortData takes the lock itself and notifies after
            // releasing it.
            sortData();
    }

    protected void sortData() {
        synchronized (dataLock) {
            if (this.data == null) {
                return;
            }

            sortData(this.data);
        }
            // The list refresh happens outside the lock, after sorting is done.
            notifyDataSetChanged();
    }

    public List<T> getData(){
       // Returns the live list, not a copy.
       return this.data;
    }





    /**
     * The comparator reads activeSortOption and sortDirection when the sort runs. DESC negates the
     * option's result: a comparison of 3 becomes -3. Collections.sort is stable, so equal items
     * keep their relative order.
     */
    protected void sortData(List<T> data){
        Collections.sort(data, new Comparator<T>() {
            @Override
            public int compare(T t1, T t2) {
                int sortPrio = activeSortOption.compare(t1, t2);

                return sortDirection == SortDirection.DESC ? sortPrio * -1 : sortPrio;
            }
        });
    }



    /**
     * An inner, non-static class, so each option shares the adapter's T and is tied to one adapter
     * instance; subclasses supply compare and a label resource.
     */
    public abstract class SortingOption{
        private int labelResId;
        private SortDirection defaultDirection;
        public SortingOption(int labelResId, @NonNull SortDirection defaultDirection){
            this.labelResId = labelResId;
            this.defaultDirection = defaultDirection;
        }

        public SortDirection getDefaultDirection(){
            return this.defaultDirection;
        }

        public int getLabelResId(){
            return this.labelResId;
        }

        public abstract int compare(T t1, T t2);
    }
}
