package de.lanteto.android.activities.detail.event;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.lanteto.android.activities.detail.DetailActivityInterface;
import de.lanteto.android.activities.detail.DetailViewSimpleText;

import java.util.ArrayList;

/**
 * Displays the phone number of the event. When the user taps on the number
 * the dialer is opened.
 */
public class DetailViewEventPhoneNumber extends DetailViewSimpleText {

	// ============================================================================================
	// LIFECYCLE
	// ============================================================================================
	
	/**
	 * Constructor
	 * 
	 * @param detailActivity
	 *           the parent activity
	 */
	public DetailViewEventPhoneNumber(DetailActivityInterface detailActivity) {
		super(detailActivity);
		enableDivider(true, false);
	}

	// PRIVATE
	// ============================================================================================
	
	/**
	 * Tries to execute an ACTION_DIAL intent.
	 *
	 * @param phoneNumber
	 *           the number to dial
	 */
	private void actionCall(String phoneNumber) {

		// Null numbers are ignored, although getItems already skips a null number.
		if (phoneNumber != null) {

			// ACTION_DIAL only opens the dialer with the number filled in. The user still places
			// the call.
			Intent intentDial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getDialableNumber(phoneNumber)));
			getContext().startActivity(intentDial);
		}
	}

	/**
	 * Performs several checks on the phone number and returns phone number that
	 * can be dialed.
	 * 
	 * @param number
	 *           the phone number to be checked
	 * @return dialable phone number
	 */
	private String getDialableNumber(String number) {

		// Only a number with a single leading zero is treated as national. The zero is dropped and
		// the default country code is prepended: "0221 123" becomes "+49 221 123". Numbers
		// starting with "00" or "+" are kept as they are, and an empty string passes through
		// unchanged.
		String dialPhoneNumber = number;

		// check if number requires country code
		if (dialPhoneNumber.startsWith("0") && !dialPhoneNumber.startsWith("00") && !dialPhoneNumber.startsWith("+")) {

			// add default country code
			dialPhoneNumber = "+49 " + dialPhoneNumber.substring(1, dialPhoneNumber.length());

		}

		return dialPhoneNumber;
	}

	// OVERRIDDEN
	// ============================================================================================
	
	@Override
	public ArrayList<Item> getItems() {
		// The row shows the number as delivered. Only the dial intent uses the converted form.
		final String phoneNumber = getEventLocation().getPhone();
		ArrayList<Item> itemList = new ArrayList<Item>();

		if (phoneNumber != null) {
			itemList.add(new Item(phoneNumber, new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					actionCall(phoneNumber);
				}
			}, -1, true));


		}

		return itemList;
	}

	@Override
	public String getTitle() {
		// Returns no title, so this view shows only the number.
		return null;
	}
}
