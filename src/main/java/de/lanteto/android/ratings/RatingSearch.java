package de.lanteto.android.ratings;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.search.BaseSearch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search for ratings
 * 
 */
public class RatingSearch extends BaseSearch implements Parcelable
{
	@SuppressWarnings("unused")
	private static final String LOG_TAG = RatingSearch.class.getSimpleName();

	private String mEntryId;

	public RatingSearch(String entryId)
	{
		mEntryId = entryId;
	}

	public RatingSearch(Parcel in)
	{
		readFromParcel(in);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Builds command "ratings", entry.entryId and pagination.limit; the limit goes out as the
	 * string "40". Returns null if a put fails.
	 */
	@Override
	public JSONObject getQueryParameter()
	{
		JSONObject data = new JSONObject();
		try
		{
			// add the command to the json object
			data.put("command", "ratings");

			// add the entry id to a new json object and add it with property entry
			// back to the basic json object
			JSONObject entryId = new JSONObject();
			entryId.put("entryId", mEntryId);
			data.put("entry", entryId);
			
			// rating pagination
			JSONObject pagination = new JSONObject();
			pagination.put("limit", "40");

			data.put("pagination", pagination);
		}
		catch (JSONException e)
		{
			return null;
		}
		return data;
	}

	@Override
	public int getSearchType()
	{
		// Differs from the 15 returned by SendRatingQuery.
		return 5;
	}

	@Override
	protected void readFromParcel(Parcel in)
	{
		super.readFromParcel(in);
		// Read after the base class's fields, in the order writeToParcel writes them. An empty
		// string means null, so an empty id comes back as null.
		mEntryId = in.readString();
		if (mEntryId.equals(""))
		{
			mEntryId = null;
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		// Null is written as an empty string because readFromParcel calls equals on the string it
		// reads.
		if (mEntryId == null)
		{
			dest.writeString("");
		}
		else
		{
			dest.writeString(mEntryId);
		}
	}
}
