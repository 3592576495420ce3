/*
 * Builds the saveRating request, which stores a user's star rating and text for one entry, and
 * carries that request across Android parcels. The constructor or createFromParcel fills the four
 * fields, and getQueryParameter turns them into nested JSON. writeToParcel and readFromParcel must
 * keep the same field order after the base class data.
 */
package de.lanteto.android.ratings;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.search.BaseSearch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query to send a rating.
 * 
 */
public class SendRatingQuery extends BaseSearch implements Parcelable
{
	@SuppressWarnings("unused")
	private static final String LOG_TAG = SendRatingQuery.class.getSimpleName();

	private String mEntryId;
	private String mUserId;
	private int mNumStars;
	private String mRatingText;

	/**
	 * Error codes, from 44001 to 44005, named for user account states that keep a rating from
	 * being saved.
	 */
	public final static int RATING_VALIDATOR_USER_STATUS_DELETE_ERROR = 44001;
	public final static int RATING_VALIDATOR_USER_STATUS_ACTIVATION_PENDING_ERROR = 44002;
	public final static int RATING_VALIDATOR_USER_STATUS_HOLD_ERROR = 44003;
	public final static int RATING_VALIDATOR_USER_STATUS_PENDING_ERROR = 44004;
	public final static int RATING_VALIDATOR_USER_STATUS_NOT_FOUND_ERROR = 44005;

	public SendRatingQuery(Parcel in)
	{
		readFromParcel(in);
	}

	public SendRatingQuery(String entryId, String userId, int numStars, String ratingText)
	{
		this.mEntryId = entryId;
		this.mUserId = userId;
		this.mNumStars = numStars;
		this.mRatingText = ratingText;
	}

	public static final Parcelable.Creator<SendRatingQuery> CREATOR = new Parcelable.Creator<SendRatingQuery>()
	{
		@Override
		public SendRatingQuery createFromParcel(Parcel in)
		{
			return new SendRatingQuery(in);
		}

		@Override
		public SendRatingQuery[] newArray(int size)
		{
			return new SendRatingQuery[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public JSONObject getQueryParameter()
	{
		JSONObject data = new JSONObject();
		try
		{
			// add the command to the json object
			data.put("command", "saveRating");

			// add the entry id to a new json object and add it with property entry
			JSONObject entryIdData = new JSONObject();
			entryIdData.put("entryId", mEntryId);
			data.put("entry", entryIdData);

			// add the entry id, user id, city id, stars and text to a new json object and add it with
			// property rating
			JSONObject ratingData = new JSONObject();
			// The entry id is sent twice, once in the "entry" object and once inside "rating". A
			// null id stays null in both places.
			ratingData.put("entryId", mEntryId);
			ratingData.put("userId", mUserId);
			// cityId is always sent as an empty string, whatever the entry is.
			ratingData.put("cityId", "");
			ratingData.put("stars", mNumStars);
			ratingData.put("text", mRatingText);
			data.put("rating", ratingData);
		}
		catch (JSONException e)
		{
			// Any JSONException makes the whole query null instead of leaving it partly filled, so
			// callers must handle a null parameter.
			return null;
		}
		return data;
	}

	@Override
	public int getSearchType()
	{
		return 15;
	}

	/**
	 * Reads the fields in the order writeToParcel wrote them: base class data, entry id, user id,
	 * stars, then text. Empty strings turn back into null, so an empty rating text and a missing
	 * one both come back as null.
	 */
	@Override
	protected void readFromParcel(Parcel in)
	{
		super.readFromParcel(in);
		mEntryId = in.readString();
		if (mEntryId.equals(""))
		{
			mEntryId = null;
		}
		mUserId = in.readString();
		if (mUserId.equals(""))
		{
			mUserId = null;
		}
		mNumStars = in.readInt();
		mRatingText = in.readString();
		if (mRatingText.equals(""))
		{
			mRatingText = null;
		}
	}

	/**
	 * Nulls are written as empty strings so that each field always takes one string slot and
	 * reading stays aligned. The base class data is written first.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		if (mEntryId == null)
		{
			dest.writeString("");
		}
		else
		{
			dest.writeString(mEntryId);
		}
		if (mUserId == null)
		{
			dest.writeString("");
		}
		else
		{
			dest.writeString(mUserId);
		}
		dest.writeInt(mNumStars);
		if (mRatingText == null)
		{
			dest.writeString("");
		}
		else
		{
			dest.writeString(mRatingText);
		}
	}

}
