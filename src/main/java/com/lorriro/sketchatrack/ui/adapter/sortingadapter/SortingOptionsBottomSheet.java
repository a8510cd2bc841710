/*
 * A bottom sheet dialog that lists the adapter's sort options, marks the active one with a
 * highlight and an up or down arrow, and applies the option that is tapped. The adapter is passed
 * to newInstance and kept in a field, not in the fragment arguments. If the fragment is recreated
 * without going through newInstance, that field is null and the sheet dismisses itself.
 */
package com.lorriro.sketchatrack.ui.adapter.sortingadapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.utils.Utils;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class SortingOptionsBottomSheet extends BottomSheetDialogFragment {
    private SortingAdapter sortingAdapter;

    public static SortingOptionsBottomSheet newInstance(SortingAdapter sortingAdapter){
        SortingOptionsBottomSheet sheet =  new SortingOptionsBottomSheet();
        sheet.setSortingAdapter(sortingAdapter);
        return sheet;
    }
    private void setSortingAdapter(SortingAdapter sortingAdapter){
        this.sortingAdapter = sortingAdapter;
    }


    @Nullable
    @org.jetbrains.annotations.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sortoptions_bottomsheet,
                container, false);

    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

      // Without an adapter there is nothing to list.
      if(sortingAdapter==null){
          dismiss();
          return;
      }

      LinearLayoutCompat  container = view.findViewById(R.id.sortoptions_container);

      List<SortingAdapter.SortingOption> options = sortingAdapter.getOptions();
      for(int i = 0; i < options.size(); i++){
           // Inflated without a parent and added to the container below.
           View itemView = getLayoutInflater().inflate(R.layout.sortoptions_option, null);
           TextView optionText = itemView.findViewById(R.id.sortOptionText);

          // Matches by identity, the same test the adapter uses to detect a repeated choice.
          if(options.get(i) == sortingAdapter.getActiveSortOption()){
              itemView.setBackgroundResource(R.color.secondaryContainer);
              ImageView arrowView = itemView.findViewById(R.id.sortDirectionArrow);
              if(sortingAdapter.getSortDirection() == SortingAdapter.SortDirection.ASC){

                arrowView.setImageResource(R.drawable.baseline_arrow_upward_24);
             } else {
                 arrowView.setImageResource(R.drawable.baseline_arrow_downward_24);
              }
          }
           Utils.log(Utils.LOG_TAG, "add option: " + i);
           optionText.setText(options.get(i).getLabelResId());
           container.addView(itemView);
           // The anonymous listener needs an effectively final copy of the loop index.
           final int finalI = i;
           itemView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  // Tapping the active option again flips its direction, because the adapter
                  // toggles on a repeated choice.
                  sortingAdapter.setActiveSortOption(finalI);
                  SortingOptionsBottomSheet.this.dismiss();
              }
          });
      }
    }
}
