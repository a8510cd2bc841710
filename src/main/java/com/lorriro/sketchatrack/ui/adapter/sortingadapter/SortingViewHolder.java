/*
 * A ViewHolder for the sorting adapter that finds listSortBtn in its item view. setupSortBtn sets
 * the button's label and arrow from the active option and direction, and a click on the button
 * opens the options bottom sheet for that adapter.
 */
package com.lorriro.sketchatrack.ui.adapter.sortingadapter;

import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriro.sketchatrack.R;

public class SortingViewHolder extends RecyclerView.ViewHolder{
    private Button listSortBtn;
    public SortingViewHolder(View itemView){
        super(itemView);
        listSortBtn =  itemView.findViewById(R.id.listSortBtn);
    }

    protected void setupSortBtn(SortingAdapter sortingAdapter, FragmentManager fragmentManager, SortingAdapter.SortingOption activeSortOption, SortingAdapter.SortDirection sortDirection) {

        listSortBtn.setText(activeSortOption.getLabelResId());
        // ASC shows the upward arrow and DESC the downward arrow, placed at the end side of the
        // text.
        int dir = sortDirection == SortingAdapter.SortDirection.ASC ? R.drawable.baseline_arrow_upward_black_18: R.drawable.baseline_arrow_downward_black_18;
        listSortBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,dir,0);

        listSortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String TAG = "SortingOptionsBottomSheet";
                FragmentTransaction ft = fragmentManager.beginTransaction();

                // An existing sheet with the same tag is removed in the same transaction, so only
                // one sheet is shown.
                Fragment prev = fragmentManager.findFragmentByTag(TAG);
                if (prev != null) {
                    ft.remove(prev);
                }
                // Adds a back stack entry for the transaction, so Back pops it.
                ft.addToBackStack(null);

                // Create and show the dialog.
                SortingOptionsBottomSheet sortingOptionsBottomSheet = SortingOptionsBottomSheet.newInstance(sortingAdapter);
                // show adds the sheet under TAG and commits the transaction.
                sortingOptionsBottomSheet.show(ft, TAG);
            }
        });
    }
}
