/*
 * Supplies the drawer list's rows from a list of NavigationDrawerItem and reuses row views through
 * a ViewHolder kept in each view's tag. getItemId returns each item's own id rather than its
 * position, and both the drawer's click handler and getItemFromId match on that id. getView sets
 * the separator, pro badge, highlight and colour from the item's flags on every call, so a
 * recycled row never keeps the look of the item it showed before.
 */
package com.lorriro.sketchatrack.navigationdrawer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.R;

import java.util.List;

public class NavigationDrawerAdapter extends BaseAdapter
{
	private List<NavigationDrawerItem> items;
	private MainActivity activity;

	public NavigationDrawerAdapter(MainActivity activity, List<NavigationDrawerItem> items)
	{
		this.activity = activity;
		this.items = items;
	}

	private class ViewHolder
	{
		ImageView imageView;
		TextView txtTitle;
		LinearLayout separator;
		TextView proBadge;
	}

	@Override
	public int getCount()
	{
		return this.items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return ((NavigationDrawerItem)getItem(position)).getId();
	}

	/**
	 * Searches the current list in order and returns the first item with that id, or null when
	 * none matches.
	 */
	public NavigationDrawerItem getItemFromId(long id)
	{
		for (int i = 0; i < this.items.size(); i++)
		{
			if (this.items.get(i).getId() == id) return this.items.get(i);
		}

		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder myViewHolder;
		LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// New rows are inflated and their child views are looked up once; recycled rows get them
		// back from the tag.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.drawer_list_item, null);
			myViewHolder = new ViewHolder();
			myViewHolder.txtTitle = (TextView) convertView.findViewById(R.id.title);
			myViewHolder.imageView = (ImageView) convertView.findViewById(R.id.icon);
			myViewHolder.separator = (LinearLayout) convertView.findViewById(R.id.separator);
			myViewHolder.proBadge = (TextView) convertView.findViewById(R.id.proBadge);
			convertView.setTag(myViewHolder);
		}
		else
			myViewHolder = (ViewHolder)convertView.getTag();

		NavigationDrawerItem item = (NavigationDrawerItem) getItem(position);

		myViewHolder.txtTitle.setText(item.getTitle());
		myViewHolder.imageView.setImageResource(item.getImageId());

		if (item.getAddSeparator())
		{
			myViewHolder.separator.setVisibility(View.VISIBLE);
		}
		else
		{
			myViewHolder.separator.setVisibility(View.GONE);
		}

		// The badge shows only for a pro item while the app is not the paid version.
		if (!item.isProFeature()
				|| activity.getManager().isPaidVersion())
		{
			myViewHolder.proBadge.setVisibility(View.GONE);
		}
		else
		{
			myViewHolder.proBadge.setVisibility(View.VISIBLE);
		}

		if (item.isSelected())
		{
			// Selected rows get a half-transparent tint, alpha 128 of 255; other rows get a fully
			// transparent background.
			convertView.setBackgroundColor(Color.argb(128, 38, 116, 144));
		}
		else
		{
			convertView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		}

		int color = activity.getResources().getColor(R.color.design_default_color_on_primary);

		// Disabled rows tint both title and icon grey instead of the theme colour.
		if (!item.isEnabled())
		{
			color = Color.GRAY;
		}

		myViewHolder.txtTitle.setTextColor(color);
		myViewHolder.imageView.setColorFilter(color);

		return convertView;
	}

	/**
	 * Empties the list in place, so any caller still holding this list sees it emptied too.
	 */
	public void clearItems()
	{
		this.items.clear();
	}

	public void setItems(List<NavigationDrawerItem> items)
	{
		this.items = items;
	}
}
