/*
 * Supplies up to two clickable items from the location: an e-mail address that opens a chooser of
 * mail apps, and a website that opens a browser. getItems rebuilds the list on every call and
 * wires each item's click to actionEmail or actionWebsite. Those methods read the address from the
 * data item again when tapped.
 */
package de.lanteto.android.activities.detail.localoffers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.lanteto.android.R;
import de.lanteto.android.activities.detail.DetailActivityInterface;
import de.lanteto.android.activities.detail.DetailViewSimpleText;
import de.lanteto.android.utils.Utils;

import java.util.ArrayList;

/**
 * Contains email address and website from location
 * 
 *
 */
public class LocalOffersDetailViewWeb extends DetailViewSimpleText {
	
	/**
	 * list of text elements
	 */
	private ArrayList<Item> mTextElements;

	/**
	 * Constructor
	 * 
	 * @param DetailActivityInterface activity
	 */
	public LocalOffersDetailViewWeb(DetailActivityInterface activity) {
		super(activity);
		// Reused across calls: getItems clears and refills this same list, so a list returned
		// earlier changes on the next call.
		mTextElements = new ArrayList<DetailViewSimpleText.Item>();
	}
	
	/**
	 * Open the email client with the e-mail address of the current entry
	 */
	private void actionEmail() {
		Intent i = new Intent();
		i.setAction(android.content.Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle e-mail; the address is
		// passed in EXTRA_EMAIL as a one-element array.
		i.setType("message/rfc822");
		i.putExtra(android.content.Intent.EXTRA_EMAIL  , new String[]{this.getLocalOffersDataItem().getLocalOffersLocation().getEmail()});
		getContext().startActivity(Intent.createChooser(i, getContext().getString(R.string.MailChooseMethodTitle)));
	}

	/**
	 * Open the browser with the current website URL
	 */
	private void actionWebsite() {

		String url = getLocalOffersDataItem().getLocalOffersLocation().getWebsiteUrl();

		if(url != null) {
			if(!url.startsWith("https://")) {
				url = "http://" + url.replaceAll("http://", "");
			}
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			getContext().startActivity(i);
		}
	}

	/* (non-Javadoc)
	 * @see de.lanteto.android.activities.detail.DetailViewSimpleText#getItems()
	 */
	@Override
	public ArrayList<Item> getItems() {

		mTextElements.clear();

		// Phones keep -1 as the style value; tablets use a link text appearance.
		int style = -1;
		if(Utils.useTabletLayout(getContext())) {
			style = R.style.detailViewContentStandardTextAppearanceTabletLink;
		}

		// Without a location, the list is returned empty.
		if(getLocalOffersDataItem().getLocalOffersLocation() != null) {
			if(getLocalOffersDataItem().getLocalOffersLocation().getEmail() != null && getLocalOffersDataItem().getLocalOffersLocation().getEmail().length() > 0) {
				mTextElements.add(new Item(getLocalOffersDataItem().getLocalOffersLocation().getEmail(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						actionEmail();
					}
				}, style, true));
			}

			if(getLocalOffersDataItem().getLocalOffersLocation().getWebsiteUrl() != null && getLocalOffersDataItem().getLocalOffersLocation().getWebsiteUrl().length() > 0) {
				mTextElements.add(new Item(getLocalOffersDataItem().getLocalOffersLocation().getWebsiteUrl(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						actionWebsite();
					}
				}, style, false));
			}
		}

		return mTextElements;
	}

	/* (non-Javadoc)
	 * @see de.lanteto.android.activities.detail.DetailViewSimpleText#getTitle()
	 */
	@Override
	public String getTitle() {
		return getResources().getString(R.string.detailEntryViewWebTitle);
	} 

	

}
