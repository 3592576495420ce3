/*
 * Builds a quick-search request for a free search term around a location and coordinates, and can
 * be passed on as a Parcelable. getQueryParameter assembles the JSON from the term, the inherited
 * address and pagination helpers, and fixed radius options. The parcel methods add the term after
 * the fields BaseSearch writes.
 */
package de.lanteto.android.events;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.location.Location;
import de.lanteto.android.search.BaseSearch;

import org.json.JSONException;
import org.json.JSONObject;


public class EventFallbackSearch extends BaseSearch implements Parcelable{

	private String mSearchTerm;

	public EventFallbackSearch(Parcel in) {
		readFromParcel(in);
	}
	
	public EventFallbackSearch(String searchTerm, Location location, double longitude, double latitude) {
		mSearchTerm = searchTerm;
		setLongitude(longitude);
		setLatitude(latitude);
		setLocation(location);
	}

	@Override
	public JSONObject getQueryParameter() {

		JSONObject jobject = new JSONObject();

		try {

			jobject.put("command", "quickSearch");

			JSONObject trade = new JSONObject();
			// putOpt skips a null term, which leaves trade as an empty object.
			trade.putOpt("name", mSearchTerm);
			jobject.put("trade", trade);

			addAddressObject(jobject);

			// Reuses any searchOptions already on the object, so its keys are kept alongside the
			// radius settings.
			JSONObject searchOption = jobject.optJSONObject("searchOptions");
			if (searchOption == null) {
				searchOption = new JSONObject();
			}

			searchOption.put("useRadiusSearch", true);
			searchOption.put("maxDistance", 25);

			jobject.put("searchOptions", searchOption);

			addPaginationObject(jobject);

			return jobject;

		} catch (JSONException e) {
			// Unlike WebtrendsRequest, a JSONException here yields null instead of a partial
			// object.
			return null;
		}
	}

	@Override
	public int getSearchType() {
		return 20;
	}
	
	@Override
	protected void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		mSearchTerm = in.readString();
		if (mSearchTerm.equals("")) {
			mSearchTerm = null;
		}
	}

	/**
	 * The term is written after the superclass fields and read back at the same position. A null
	 * term is written as "", and "" reads back as null.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		if (mSearchTerm == null) {
			out.writeString("");
		} else {
			out.writeString(mSearchTerm);
		}
	}
}
