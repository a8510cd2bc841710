/*
 * Binds the project's tracks into rows of the layer list, one row per track. Each row has a length
 * label and buttons for centring the map, toggling visibility and lock, reversing and deleting.
 * Each holder observes its track's visible and locked LiveData to swap paired buttons, and
 * observes the activity's wait flag while attached to disable every button. The adapter keeps one
 * shared minimum width for the length labels so every row's label lines up; setData() resets it
 * and the first holder bound afterwards recomputes it.
 */
package com.lorriro.sketchatrack.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriro.sketchatrack.MainActivity;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.List;

public class LayersAdapter extends RecyclerView.Adapter<LayersAdapter.LayersViewHolder>
{
	private List<Track> data;
	private MainActivity activity;
	/**
	 * Widest measured length label in pixels, or -1 when it must be recomputed for the current
	 * data.
	 */
	private int maxLengthTextWidth = -1;

	public LayersAdapter(MainActivity a)
	{
		activity = a;
	}

	@NonNull
	@Override
	public LayersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		// The view type is the row layout resource id from getItemViewType(), so it can be
		// inflated directly.
		View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
		return new LayersViewHolder(view, activity, this);
	}

	@Override
	public void onBindViewHolder(@NonNull LayersViewHolder holder, int position)
	{
		holder.setTrack(data.get(position));
	}

	@Override
	public int getItemCount()
	{
		if (data == null)
		{
			return 0;
		}
		return data.size();
	}

	/**
	 * Replaces the whole list and redraws every row; the list must not be null because its size is
	 * logged.
	 */
	public void setData(List<Track> data)
	{
		this.data = data;
		this.maxLengthTextWidth = -1;
		Utils.log(Utils.LOG_TAG, "got new tracks list: " + data.size());
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position)
	{
		return R.layout.layer_list_item;
	}

	public static class LayersViewHolder extends RecyclerView.ViewHolder
	{
		private MainActivity activity;
		private TextView lengthTextView;
		private Button btnCenterCamera;
		private Button btnVisible;
		private Button btnInvisible;
		private Button btnLocked;
		private Button btnUnlocked;
		private Button btnReverse;
		private Button btnDelete;
		private Track track;
		private Observer<Boolean> visibilityObserver = null;
		private Observer<Boolean> lockedObserver = null;
		private LayersAdapter adapter;
		private boolean enabled = true;
		
		public LayersViewHolder(View v, final MainActivity a, LayersAdapter adapter)
		{
			super(v);
			this.activity = a;
			this.adapter = adapter;
			lengthTextView = v.findViewById(R.id.lengthTextView);
			btnCenterCamera = v.findViewById(R.id.action_btn_layer_center);
			btnVisible = v.findViewById(R.id.action_btn_layer_visible);
			btnInvisible = v.findViewById(R.id.action_btn_layer_invisible);
			btnLocked = v.findViewById(R.id.action_btn_layer_locked);
			btnUnlocked = v.findViewById(R.id.action_btn_layer_unlocked);
			btnReverse = v.findViewById(R.id.action_btn_layer_reverse);
			btnDelete = v.findViewById(R.id.action_btn_layer_delete);
			// Each holder observes the wait flag while its row is attached to the window. All row
			// buttons are disabled while the wait indicator shows.
			final Observer<Boolean> waitObserver = new Observer<Boolean>()
				{
					@Override
					public void onChanged(Boolean isShowing)
					{
						boolean enabled = !isShowing;
						Utils.log(Utils.LOG_TAG, "layersAdapter, enabled: " + enabled);
						btnCenterCamera.setEnabled(enabled);
						btnVisible.setEnabled(enabled);
						btnInvisible.setEnabled(enabled);
						btnLocked.setEnabled(enabled);
						btnUnlocked.setEnabled(enabled);
						btnReverse.setEnabled(enabled);
						btnDelete.setEnabled(enabled);
					}
				};
			v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
			{
				@Override
				public void onViewAttachedToWindow(View view)
				{
					// With the activity as lifecycle owner, LiveData delivers the latest wait
					// value, if one is set, once the activity is active.
					a.getMainUIController().getMainUIViewModel().isShowingWait().observe(activity, waitObserver);
				}

				@Override
				public void onViewDetachedFromWindow(View view)
				{
					// Removing on detach keeps scrolled-off or recycled rows from holding
					// observers on the shared wait flag.
					a.getMainUIController().getMainUIViewModel().isShowingWait().removeObserver(waitObserver);
				}
			});
		}

		public void setTrack(Track t)
		{
			// A reused holder first drops its observers from the previously bound track, otherwise
			// that track's changes would still switch this row's buttons.
			if (this.track != null)
			{
				cleanup();
			}
			this.track = t;
			// Only the first row bound after setData() pays for measuring all tracks; later rows
			// reuse the stored width.
			if (adapter.maxLengthTextWidth == -1)
			{
				computeMaxLengthTextWidth();
			}
			lengthTextView.setMinWidth(adapter.maxLengthTextWidth);
			lengthTextView.setText(activity.getManager().getLengthTextForTrack(t));
			activity.getManager().updateLengthTextColor(lengthTextView, t);
			// Exactly one of each button pair is shown: the visible button while the track is
			// visible, the invisible one otherwise. Clicking the shown button flips the state, and
			// the observer then swaps the pair.
			visibilityObserver = new Observer<Boolean>()
			{
				@Override
				public void onChanged(Boolean visible)
				{
					if (visible)
					{
						btnVisible.setVisibility(View.VISIBLE);
						btnInvisible.setVisibility(View.GONE);
					}
					else
					{
						btnVisible.setVisibility(View.GONE);
						btnInvisible.setVisibility(View.VISIBLE);
					}
				}
			};
			t.isVisible().observe(activity, visibilityObserver);
			// Lock buttons follow the same paired pattern as the visibility buttons.
			lockedObserver = new Observer<Boolean>()
			{
				@Override
				public void onChanged(Boolean locked)
				{
					if (locked)
					{
						btnLocked.setVisibility(View.VISIBLE);
						btnUnlocked.setVisibility(View.GONE);
					}
					else
					{
						btnLocked.setVisibility(View.GONE);
						btnUnlocked.setVisibility(View.VISIBLE);
					}
				}
			};
			t.isLocked().observe(activity, lockedObserver);
			btnCenterCamera.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					activity.getManager().centerMapCameraToTrack(t);
				}
			});
			btnVisible.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					t.setVisible(false);
				}
			});
			btnInvisible.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					t.setVisible(true);
				}
			});
			btnLocked.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					t.setLocked(false);
				}
			});
			btnUnlocked.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					t.setLocked(true);
				}
			});
			btnReverse.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					activity.getManager().reverseTrackDirection(t);
					Toast.makeText(activity, R.string.reverse_track, Toast.LENGTH_SHORT).show();
				}
			});
			btnDelete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					activity.getManager().deleteTrack(t, adapter);
				}
			});
			
			// don't allow to delete last track
			if (activity.getManager().getProject().trackSet.getTracks().size() == 1)
			{
				// INVISIBLE rather than GONE keeps the button's space so the row stays aligned
				// with other rows. The count comes from the project's track set, not the adapter's
				// list, and the else branch matters because a recycled holder may still have the
				// button hidden.
				btnDelete.setVisibility(View.INVISIBLE);
			}
			else
			{
				btnDelete.setVisibility(View.VISIBLE);
			}
		}

		private void cleanup()
		{
			track.isVisible().removeObserver(visibilityObserver);
			track.isLocked().removeObserver(lockedObserver);
		}
		
		private void computeMaxLengthTextWidth()
		{
			// Clearing the min width lets measure() report each text's natural width instead of
			// the width applied by an earlier bind.
			lengthTextView.setMinWidth(0); // reset first
			for (int i = 0; i < adapter.data.size(); i++)
			{
				lengthTextView.setText(activity.getManager().getLengthTextForTrack(adapter.data.get(i)));
				// A 0 measure spec is UNSPECIFIED with size 0, so the view reports the width its
				// text wants. For widths 120, 95 and 140 px the stored maximum becomes 140. The
				// text left in the view is overwritten afterwards by setTrack().
				lengthTextView.measure(0, 0);
				adapter.maxLengthTextWidth = Math.max(adapter.maxLengthTextWidth, lengthTextView.getMeasuredWidth());
			}
		}
	}
}
