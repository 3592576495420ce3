/*
 * Builds the query for traffic information: "command" set to "traffic" plus the address and
 * pagination objects that BaseSearch adds from its own state. Having no fields of its own, it
 * parcels and restores only what BaseSearch writes.
 */
package de.lanteto.android.search;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/** Search object for traffic information. */
public class TrafficSearch extends BaseSearch implements Parcelable {

	////////////////////////////////////////////////////////////////////////
	// static final
	////////////////////////////////////////////////////////////////////////

	private final static String LOG_TAG = TrafficSearch.class.getSimpleName();

	////////////////////////////////////////////////////////////////////////
	// Construction
	////////////////////////////////////////////////////////////////////////

	public TrafficSearch() {
		super();
	}
	
	/**
	 * Restores an instance from a Parcel written by writeToParcel; all state comes through
	 * BaseSearch.
	 */
	protected TrafficSearch(Parcel in) {
		super();
		
		readFromParcel(in);
	}

	////////////////////////////////////////////////////////////////////////
	// public methods
	////////////////////////////////////////////////////////////////////////

	/* (non-Javadoc)
	 * @see de.lanteto.android.search.BaseSearch#getQueryParameter()
	 */
	@Override
	public JSONObject getQueryParameter() {
		JSONObject params = new JSONObject();

		try {
			params.put("command", "traffic");

			// Both helpers write into the same params object. A JSONException from either is
			// ignored, and params is returned as far as it got.
			addAddressObject(params);
			addPaginationObject(params);

		} catch (JSONException e) {
			//no JSONException expected
		}
		
		return params;
		
	}

	/**
	 * @return Returns the search object type as integer.
	 */
	@Override
	public int getSearchType() {
		// Type number of this search, distinct from the 8 that ResponseRequest returns.
		return 7;
	}

	////////////////////////////////////////////////////////////////////////
	// Parcelable implementation
	////////////////////////////////////////////////////////////////////////

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

    /**
     * Component ReadFromParcel
     */
	@Override
	protected void readFromParcel(Parcel in) {
		// Delegates fully, so reading stays in step with BaseSearch's writeToParcel.
		super.readFromParcel(in);
	}
	
    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
}
