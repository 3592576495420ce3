/*
 * Turns the JSON body of a local-offers list response into a status, a status message, a
 * server-reported total and a list of SearchResultLocalOfferItem objects. All parsing happens in
 * the constructor; invalid JSON or a missing "searchresults" object only leads to the
 * internal-error status, and missing fields fall back to the org.json opt defaults. dump formats
 * every parsed value into text and shows it through DumpActivity.
 */
package de.lanteto.android.localoffers;

import android.app.Activity;
import android.content.Intent;

import de.lanteto.android.debug.DumpActivity;
import de.lanteto.android.result.SearchResultLocalOfferItem;
import de.lanteto.android.utils.LogWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalOffersSearchResult {

	// ------------- members ------------------------
	
	private static final String LOG_TAG = LocalOffersSearchResult.class.getSimpleName();
	
	/**
	 * These are the values of the status field. "internal error" is also set locally when the body
	 * is not valid JSON or has no "searchresults" object.
	 */
	private static final String STATUS_OK = "ok";
	private static final String STATUS_FAILED = "failed";
	private static final String STATUS_INTERNAL_ERROR = "internal error";
	
	private String mStatus;
	private String mStatusMessage;
	/**
	 * Taken from "total_results" as sent, so it can differ from the number of parsed items; 0 when
	 * absent.
	 */
	private int mTotalResults;
	/**
	 * Never null; stays empty when the response has no "results" array or on internal error.
	 */
	private ArrayList<SearchResultLocalOfferItem> mLocalOffersDataItems = new ArrayList<SearchResultLocalOfferItem>();
	
	// ------------- methods -----------------------
	
	public LocalOffersSearchResult(String jsonData) {

		LogWrapper.d(LOG_TAG, "data: "+jsonData);
		JSONObject jObjectMeta = null;
		
		try {
			// A JSONException is swallowed here, leaving jObjectMeta null so the status below
			// becomes internal error.
			jObjectMeta = new JSONObject(jsonData);
		} catch (JSONException e) {
			
		}
		
		if (jObjectMeta != null) {
			jObjectMeta = jObjectMeta.optJSONObject("searchresults");
		}
		
		if (jObjectMeta == null) {
			mStatus = STATUS_INTERNAL_ERROR;
		} else {
			// optString gives an empty string for a missing field, so a "searchresults" object
			// without "status" yields neither ok nor failed.
			mStatus = jObjectMeta.optString("status");
			mTotalResults = jObjectMeta.optInt("total_results");
			mStatusMessage = jObjectMeta.optString("message");
			
			JSONArray jArray = jObjectMeta.optJSONArray("results");
			
			if (jArray != null) {
				for (int i =  0; i < jArray.length(); i++) {
					// One item per array entry, so a 3-entry array gives 3 items; optJSONObject
					// yields null for an entry that is not an object, and that null is passed to
					// the item constructor.
					mLocalOffersDataItems.add(new SearchResultLocalOfferItem(jArray.optJSONObject(i)));
				}
			}
		}
	}
	
	/**
	 * Each item's location getters are called without a null check, so every item needs a non-null
	 * location; the text is shown by starting DumpActivity from the given activity.
	 */
	public void dump(Activity activity) {
		
		StringBuffer sb = new StringBuffer();

		sb.append("status: " + mStatus + "\n");
		sb.append("statusMessage: " + mStatusMessage + "\n");
		sb.append("totalResults: " + mTotalResults + "\n");
		sb.append("\nOFFERS: \n");
		
		for (int i = 0; i < mLocalOffersDataItems.size(); i++) {
			sb.append("\noffer id: " + mLocalOffersDataItems.get(i).getOfferId() + "\n");
			sb.append("headline: " + mLocalOffersDataItems.get(i).getHeadline() + "\n");
			sb.append("offer text: " + mLocalOffersDataItems.get(i).getOfferText() + "\n");
			sb.append("discout: " + mLocalOffersDataItems.get(i).getDiscount() + "\n");
			sb.append("option discout: " + mLocalOffersDataItems.get(i).getOptionDiscount() + "\n");
			sb.append("distance: " + mLocalOffersDataItems.get(i).getDistanceInMeter() + "\n");
			sb.append("make a deal: " + mLocalOffersDataItems.get(i).getMakeADeal() + "\n");
			sb.append("redeem radius: " + mLocalOffersDataItems.get(i).getRedeemRadius() + "\n");
			sb.append("start time: " + mLocalOffersDataItems.get(i).getStartTime() + "\n");
			sb.append("start time ut: " + mLocalOffersDataItems.get(i).getStartTimeAsUnixTimestamp() + "\n");
			sb.append("end time: " + mLocalOffersDataItems.get(i).getEndTime() + "\n");
			sb.append("end time ut: " + mLocalOffersDataItems.get(i).getEndTimeAsUnixTimestamp() + "\n");
			LocalOffersLocation location = mLocalOffersDataItems.get(i).getLocalOffersLocation();
			sb.append("\n");
			sb.append("  LOCATION:\n");
			sb.append("  entry id: " + location.getEntryId() + "\n");
			sb.append("  media flag: " + location.getMediaFlag() + "\n");
			sb.append("  display name: " + location.getDisplayName() + "\n");
			sb.append("  street: " + location.getStreet() + "\n");
			sb.append("  street number: " + location.getStreetNumber() + "\n");
			sb.append("  zip code: " + location.getZipCode() + "\n");
			sb.append("  city: " + location.getCity() + "\n");
			sb.append("  district: " + location.getDistrict() + "\n");
			sb.append("  country: " + location.getCountry() + "\n");
			sb.append("  county: " + location.getCounty() + "\n");
			sb.append("  state: " + location.getState() + "\n");
			sb.append("  lat: " + location.getLatitude() + "\n");
			sb.append("  long: " + location.getLongitude() + "\n");
			sb.append("  display phone: " + location.getDisplayPhone() + "\n");
			sb.append("  email: " + location.getEmail() + "\n");
			sb.append("  website: " + location.getWebsiteUrl() + "\n");
			sb.append("  backlink: " + location.getBackLink() + "\n");
		}
		
		Intent intent = new Intent();
		intent.setClass(activity, DumpActivity.class);
		intent.putExtra("dumpText", sb.toString());
		activity.startActivity(intent);
	}

	
	/**
	 * Returns the internal list itself, so changes made by the caller alter this result.
	 */
	public ArrayList<SearchResultLocalOfferItem> getLocalOffersDataItems() {
		return mLocalOffersDataItems;
	}
}
