/*
 * Lists saved projects inside a dialog, one card per project showing its name. Tapping a card
 * dismisses the dialog and then asks the manager to load that project. The card's more button
 * opens a popup menu whose delete entry hands the project to the manager's dialog-based delete.
 * setData() swaps the whole list and redraws every row.
 */
package com.lorriro.sketchatrack.ui.adapter;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriro.sketchatrack.MainActivity;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.database.Project;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.List;

public class OpenProjectsAdapter extends RecyclerView.Adapter<OpenProjectsAdapter.OpenProjectsViewHolder>
{
	private List<Project> data;
	private DialogFragment dialogFragment;
	private MainActivity activity;

	public OpenProjectsAdapter(DialogFragment f, MainActivity a)
	{
		dialogFragment = f;
		activity = a;
	}

	@NonNull
	@Override
	public OpenProjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		// viewType carries the row layout id from getItemViewType(), used here as the inflate
		// resource.
		View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
		return new OpenProjectsViewHolder(view, dialogFragment, activity);
	}

	@Override
	public void onBindViewHolder(@NonNull OpenProjectsViewHolder holder, int position)
	{
		holder.setProject(data.get(position));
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
	 * The list must not be null, because its size is logged before the redraw.
	 */
	public void setData(List<Project> data)
	{
		this.data = data;
		Utils.log("Debug", "got new projects list: " + data.size());
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position)
	{
		return R.layout.open_list_item;
	}

	public static class OpenProjectsViewHolder extends RecyclerView.ViewHolder
	{
		private Project project;
		private DialogFragment dialogFragment;
		private MainActivity activity;
		private TextView textView;
		private CardView cardView;
		private ImageButton moreBtn;
		
		public OpenProjectsViewHolder(View v, DialogFragment f, MainActivity a)
		{
			super(v);
			this.activity = a;
			dialogFragment = f;
			textView = v.findViewById(R.id.open_list_item_title);
			cardView = v.findViewById(R.id.open_list_item_cardView);
			moreBtn = v.findViewById(R.id.open_list_item_more_btn);
		}

		public void setProject(final Project p)
		{
			// Holders are reused, so every bind replaces both click listeners with ones that
			// capture the new project p.
			this.project = p;
			textView.setText(p.name);
			cardView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					dialogFragment.dismiss();
					activity.getManager().loadProject(p);
				}
			});
			moreBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// A new popup is built on each tap, anchored to the more button and using the
					// dialog's context.
					PopupMenu popup = new PopupMenu(dialogFragment.getContext(), moreBtn);
					popup.inflate(R.menu.open_list_more_menu);
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
					{
						@Override
						public boolean onMenuItemClick(MenuItem menuItem)
						{
							// Returning true marks the delete entry as handled; any other item id
							// falls to the default branch and returns false, leaving it unhandled.
							switch (menuItem.getItemId())
							{
								case R.id.action_delete:
									activity.getManager().deleteProjectWithDialog(p);
									return true;
								default:
									return false;
							}
						}
					});
					popup.show();
				}
			});
		}
	}
}
