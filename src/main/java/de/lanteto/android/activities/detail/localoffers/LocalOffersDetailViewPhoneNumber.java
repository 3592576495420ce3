/*
 * Supplies one clickable item holding the location's phone number; a tap opens the dialer with
 * that number filled in via ACTION_DIAL, which does not place the call.
 */
package de.lanteto.android.activities.detail.localoffers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.lanteto.android.activities.detail.DetailActivityInterface;
import de.lanteto.android.activities.detail.DetailViewSimpleText;
import de.lanteto.android.localoffers.LocalOffersLocation;

import java.util.ArrayList;

/**
 * Show phone number of location
 * 
 *
 */
public class LocalOffersDetailViewPhoneNumber extends DetailViewSimpleText implements View.OnClickListener {

	/**
	 * Constructor
	 * 
	 * @param activity
	 */
	public LocalOffersDetailViewPhoneNumber(DetailActivityInterface activity) {
		super(activity);
	}

	/* 
	 * (non-Javadoc)
	 * @see de.lanteto.android.activities.detail.DetailViewSimpleText#getItems()
	 */
	@Override
	public ArrayList<Item> getItems() {
		ArrayList<Item> items = null;

		final LocalOffersLocation item = getLocalOffersDataItem().getLocalOffersLocation();
		// Returns null, not an empty list, when there is no location or its phone number is null
		// or empty.
		if(item == null || item.getDisplayPhone() == null || getLocalOffersDataItem().getLocalOffersLocation().getDisplayPhone().length() <= 0) {
			return items;
		}

		items = new ArrayList<DetailViewSimpleText.Item>();
		// This view handles the click, so onClick reads the number from the data item again at the
		// time of the tap.
		items.add(new Item(getLocalOffersDataItem().getLocalOffersLocation().getDisplayPhone(), this, -1, false));

		return items;
	}

	/* (non-Javadoc)
	 * @see de.lanteto.android.activities.detail.DetailViewSimpleText#getTitle()
	 */
	@Override
	public String getTitle() {
		return null;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		getContext().startActivity(
				new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getLocalOffersDataItem().getLocalOffersLocation().getDisplayPhone())));
	}

}
