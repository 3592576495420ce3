/*
 * Holds the data of one event entry shown as a tile in quick search (colour, descriptions, event
 * type, icon file, id and search term), all set through plain setters. getView builds the tile
 * view once and reuses it through EventTileCache, keyed by the item.
 */
package de.lanteto.android.events;

import android.content.Context;
import android.view.View;

import de.lanteto.android.quicksearch.QuickSearchItemInterface;

import java.io.Serializable;

public final class EventItem implements Serializable, QuickSearchItemInterface {

	private static final long serialVersionUID = 2041197643669604726L;

	private String mColorName;
	private String mDescriptionLong;
	private String mDescriptionShort;
	private String mEventType;
	private String mIconFilename;
	private int mId;
	private String mSearchTerm;

	public String getColorName() {
		return this.mColorName;
	}

	public String getDescriptionLong() {
		return this.mDescriptionLong;
	}

	public String getDescriptionShort() {
		return this.mDescriptionShort;
	}

	public String getEventType() {
		return this.mEventType;
	}

	public String getIconFilename() {
		return this.mIconFilename;
	}

	public int getId() {
		return this.mId;
	}

	/**
	 * Always 0, so the item reports no parent.
	 */
	@Override
	public int getParentId() {
		return 0;
	}

	public String getSearchTerm() {
		return this.mSearchTerm;
	}

	/**
	 * Looks up a view stored for this item. On a miss it creates an EventTileView with the given
	 * context and stores it, so later calls return the same view even when they pass another
	 * context.
	 */
	@Override
	public View getView(Context context) {
		EventTileView view = EventTileCache.get(this);
		if (view == null) {
			view = new EventTileView(context, this);
			EventTileCache.put(this, view);
		}
		return view;
	}

	public void setColorName(final String colorName) {
		this.mColorName = colorName;
	}

	public void setDescriptionLong(final String descriptionLong) {
		this.mDescriptionLong = descriptionLong;
	}

	public void setDescriptionShort(final String descriptionShort) {
		this.mDescriptionShort = descriptionShort;
	}

	public void setEventType(final String eventType) {
		this.mEventType = eventType;
	}

	public void setIconFilename(final String iconFilename) {
		this.mIconFilename = iconFilename;
	}

	public void setId(final int id) {
		this.mId = id;
	}

	public void setSearchTerm(final String searchTerm) {
		this.mSearchTerm = searchTerm;
	}
}
