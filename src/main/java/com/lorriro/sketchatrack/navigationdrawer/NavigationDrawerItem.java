/*
 * Holds one drawer row. Id, title, icon resource, separator flag and pro flag are fixed at
 * construction, while selected and enabled can change later. The adapter reads these flags each
 * time it draws the row, and the drawer finds a row by its id.
 */
package com.lorriro.sketchatrack.navigationdrawer;

public class NavigationDrawerItem
{
	private String title;
	private int imageId;
	private boolean addSeparator = false;
	private boolean selected = false;
	private boolean enabled = true;
	private int id = 0;
	private boolean proFeature = false;

	public NavigationDrawerItem(int id, String title, int imageId, boolean addSeparator, boolean proFeature)
	{
		this.title = title;
		this.imageId = imageId;
		this.addSeparator = addSeparator;
		this.id = id;
		this.proFeature = proFeature;
    }

	public String getTitle()
	{
		return title;
	}

	public int getImageId()
	{
    	return imageId;
	}

	public boolean getAddSeparator()
	{
    	return addSeparator;
	}

	public void setSelected(boolean b)
	{
		selected = b;
	}

	public void setEnabled(boolean b)
	{
		enabled = b;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void toggleSelection()
	{
		selected = !selected;
	}

	public int getId()
	{
		return id;
	}

	public boolean isProFeature()
	{
		return proFeature;
	}
}
