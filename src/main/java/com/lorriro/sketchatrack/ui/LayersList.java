/*
 * Drives the bottom sheet that reveals the track layer list. The constructor starts the sheet
 * fully expanded over the list. expand() sizes the sheet's peek height from the track count, loads
 * the tracks into a LayersAdapter and collapses the sheet so the list shows beneath it. collapse()
 * expands the sheet again, covering the list.
 */
package com.lorriro.sketchatrack.ui;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lorriro.sketchatrack.MainActivity;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.ui.adapter.LayersAdapter;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.List;

public class LayersList
{
	private BottomSheetBehavior sheetBehavior;
	private LayersAdapter adapter;
	private LinearLayout layerListContainer;
	private RecyclerView layerList;
	private MainActivity activity;
	private boolean expanded = false;

	public LayersList(MainActivity a)
	{
		activity = a;
		layerListContainer = a.findViewById(R.id.layer_list_container);
		layerList = a.findViewById(R.id.layer_list);
		sheetBehavior = BottomSheetBehavior.from((LinearLayout) a.findViewById(R.id.contentLayout));
		// With fit-to-contents off and hiding disabled, the sheet rests only at its full height or
		// at the peek height set in expand().
		sheetBehavior.setFitToContents(false);
		sheetBehavior.setHideable(false);
		sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		RecyclerView recyclerView = a.findViewById(R.id.layer_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(a));
		adapter = new LayersAdapter(activity);
		recyclerView.setAdapter(adapter);
	}
	
	public void expand()
	{
		Thread changeStateThread = new Thread(new Runnable()
		{
			public void run()
			{
				// The cap in dp is the list view's current height plus 16. The wanted height is 32
				// dp plus 40 dp per track, so three tracks give 152 dp, and the smaller of the two
				// is used.
				int maxExpandedDpHeight = (int) Utils.getDensityPixelFromPixel(layerList.getHeight()) + 16;
				int newDpHeight = 32;

				final List tracks = activity.getManager().getProject().trackSet.getTracks();
				newDpHeight += (tracks.size() * 40);
				final int finalNewDpHeight = newDpHeight;

				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// the peek height leaves room for the layer list above the collapsed sheet
						sheetBehavior.setPeekHeight(layerListContainer.getHeight() - (int) Utils.getPixelFromDensityPixel(activity, Math.min(maxExpandedDpHeight, finalNewDpHeight)));
						adapter.setData(tracks);
						sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
						// The flag changes only once this UI-thread step runs, so isExpanded() can
						// still report false right after expand() returns.
						expanded = true;
					}
				});
			}
		});
		changeStateThread.start();		
	}

	public void collapse()
	{
		sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		expanded = false;
	}
	
	public boolean isExpanded()
	{
		return expanded;
	}
}
