/*
 * Supplies the text items for the offer block: the headline and then the offer text of the current
 * data item, both with the same text appearance and no click handler.
 */
package de.lanteto.android.activities.detail.localoffers;

import de.lanteto.android.R;
import de.lanteto.android.activities.detail.DetailActivityInterface;
import de.lanteto.android.activities.detail.DetailViewSimpleText;

import java.util.ArrayList;

/**
 * Contains the offer headline and description
 * 
 *
 */
public class LocalOffersDetailViewOfferDetail extends DetailViewSimpleText {

	/**
	 * @param DetailActivityInterface activity
	 */
	public LocalOffersDetailViewOfferDetail(DetailActivityInterface activity) {
		super(activity);
	}

	/* (non-Javadoc)
	 * @see de.lanteto.android.activities.detail.DetailViewSimpleText#getItems()
	 */
	@Override
	public ArrayList<Item> getItems() {
		ArrayList<Item> items = new ArrayList<DetailViewSimpleText.Item>();
		
		// Each part is added only when it is non-null and non-empty; if both are missing, the list
		// is empty rather than null.
		if(getLocalOffersDataItem().getHeadline() != null && getLocalOffersDataItem().getHeadline().length() > 0) {
			items.add(new Item(getLocalOffersDataItem().getHeadline(), null, R.style.detailViewLocalOffersDetailTextAppearance, true));
		}
		if(getLocalOffersDataItem().getOfferText() != null && getLocalOffersDataItem().getOfferText().length() > 0) {
			items.add(new Item(getLocalOffersDataItem().getOfferText(), null, R.style.detailViewLocalOffersDetailTextAppearance, true));
		}
		return items;
	}

	/* (non-Javadoc)
	 * @see de.lanteto.android.activities.detail.DetailViewSimpleText#getTitle()
	 */
	@Override
	public String getTitle() {
		// No title string is supplied for this block.
		return null;
	}

	

}
