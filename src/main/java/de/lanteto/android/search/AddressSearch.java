package de.lanteto.android.search;

import android.os.Parcel;

import de.lanteto.android.location.Locator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use the Address Search if you want to check a given address whether it is unique or not.
 * In case the address is not unique, you will get multiple results.
 * If the address exists, you will get one exact result
 * 
 *
 */
public class AddressSearch extends BaseSearch {
	/*
	 * Private members
	 */
	private Locator mLocator;
	
	/**
	 * Constructor
	 * 
	 * @param locator
	 */
	public AddressSearch(Locator locator) {
		mLocator = locator;
	}
	
	/**
	 * Constructor
	 * 
	 * @param in
	 */
	public AddressSearch(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Recreate from Parcel
	 * 
	 * @param in
	 */
	@Override
	protected void readFromParcel(Parcel in) {
		super.readFromParcel(in);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.lanteto.android.search.BaseSearch#getSearchType()
	 */
	@Override
	public int getSearchType() {
		return 6;
	}
	
	/**
	 * Get query parameters
	 * 
	 * @return JSONObject with query parameters
	 */
	@Override
	public JSONObject getQueryParameter() {
		JSONObject json = new JSONObject();

		try {
			// Set query command
			json.put("command", "address");	// TODO: Constant
			
			// Set ZIP/city, street and houseNumber (if set)
			JSONObject addressObj = new JSONObject();

			if (mLocator.getCity() != null && mLocator.getCity().length() > 0)
				addressObj.put("zipCity", mLocator.getCity());
			
			if (mLocator.getStreet() != null && mLocator.getStreet().length() > 0)
				addressObj.put("street", mLocator.getStreet());
			
			if (mLocator.getStreetNumber() != null && mLocator.getStreetNumber().length() > 0)
				addressObj.put("houseNumber", mLocator.getStreetNumber());

			json.put("address", addressObj);	
		} catch (JSONException e) {
			// Nothing to do and we can't do anything at this point in time
		}

		return json;
	}
}
