/*
 * Describes the startup request sent through SearchQuery. Its query is a JSON object with command
 * set to startup, and it can be rebuilt from a Parcel.
 */
package de.lanteto.android.startup;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.search.BaseSearch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * starts a KT startup check via {@link de.lanteto.android.net.SearchQuery}
 * 
 */
public class StartUpSearch extends BaseSearch implements Parcelable {

	public StartUpSearch() {
		super();
	}

	public StartUpSearch(Parcel in) {
		super();
		// Restores state from the parcel right after the base constructor runs.
		readFromParcel(in);
	}

	@Override
	public JSONObject getQueryParameter() {
		JSONObject json = new JSONObject();
		
		try {
			json.put("command", "startup");
		} catch (JSONException e) {
			// Returns null instead of a partial object if the put throws.
			return null;
		}
		
		return json;
	}

	@Override
	public int getSearchType() {
		return 16;
	}
}
