/*
 * Turns a user's new, changed, deleted or add-on business entry into a "saveResponse" request for
 * the search backend. Callers fill the fields through the setters and the location through
 * BaseSearch, then getQueryParameter reads them all to build the JSON body. The action decides
 * whether address and business details go out or only the entry id. The object can pass between
 * Android components as a Parcel: writeToParcel and readFromParcel handle the same fields in the
 * same order after the base class's own fields, and a null string travels as an empty one.
 */
package de.lanteto.android.search;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.location.Location;
import de.lanteto.android.utils.LogWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseRequest extends BaseSearch implements Parcelable {

	////////////////////////////////////////////////////////////////////////
	// static final
	////////////////////////////////////////////////////////////////////////

	private final static String LOG_TAG = ResponseRequest.class.getSimpleName();

	/**
	 * These values are sent as "action". Only ACTION_DELETE changes which fields getQueryParameter
	 * writes; the other actions all take the full-details branch.
	 */
	public final static String ACTION_ADD = "NEW";
	public final static String ACTION_UPDATE = "UPDATE";
	public final static String ACTION_DELETE = "DELETE";
	public final static String ACTION_ADDON = "ADDON";

	////////////////////////////////////////////////////////////////////////
	// members
	////////////////////////////////////////////////////////////////////////

	private String mAction = null;
	private String mCompany = null;
	private String mTrade = null;
	/**
	 * -1 marks no known trade id. getQueryParameter sends "tradeId" only for values of zero or
	 * more.
	 */
	private int mTradeId = -1;
	private String mPhoneNumber = null;
	private String mEmail = null;
	private String mWebsite = null;
	private String mContactPerson = null;
	private String mContactPhone = null;
	/**
	 * For ACTION_DELETE this is the only entry detail sent; for every other action it is sent only
	 * when non-empty.
	 */
	private String mEntryId = null;
	private String mUserEmail = null;
	private String mUserId = null;
	/**
	 * Picks between two branches. The OWNER branch sends contact details and requestContact; the
	 * USER branch sends the submitting user's email.
	 */
	private boolean mIsOwner = false;

	////////////////////////////////////////////////////////////////////////
	// Construction
	////////////////////////////////////////////////////////////////////////

	public ResponseRequest() {
		super();
	}
	
	/**
	 * Restores an instance sent through a Parcel. readFromParcel reads the base class's fields
	 * first, so the parcel must have been written by this class's writeToParcel.
	 */
	public ResponseRequest(Parcel in) {
		super();
		readFromParcel(in);
	}

	////////////////////////////////////////////////////////////////////////
	// public methods
	////////////////////////////////////////////////////////////////////////

	/* (non-Javadoc)
	 * @see de.lanteto.android.search.BaseSearch#getConnectionProtocol()
	 */
	@Override
	public int getConnectionProtocol() {
		// Fixed value this request reports to BaseSearch for every action.
		return 1;
	}

	/* (non-Javadoc)
	 * @see de.lanteto.android.search.BaseSearch#getQueryParameter()
	 */
	@Override
	public JSONObject getQueryParameter() {
		// The result has the shape {"command":"saveResponse","response":{...}}. setAction must
		// have been called first, because the action is compared with equals before anything else
		// goes into the inner object.
		JSONObject params = new JSONObject();
		
		try {
			params.put("command", "saveResponse");

			JSONObject responseJson = new JSONObject();

			responseJson.put("action", mAction);

			if (mAction.equals(ACTION_DELETE)) {
				responseJson.put("entryId", mEntryId);
			} else {
				// Address and business details are read only on this branch; a delete sends none
				// of them.
				Location loc = getLocation();
				
				responseJson.put("city", loc.mCity);
				responseJson.put("zipCode", loc.mZipCode);

				// With Android's JSONObject, putting a null value removes the key instead of
				// storing it. A missing trade name or company therefore does not appear in the
				// request.
				responseJson.put("tradeName", mTrade);
				if (mTradeId >= 0) {
					responseJson.put("tradeId", mTradeId);
				}
				responseJson.put("company", mCompany);
				// Street and number are joined with one space, e.g. "Main Street" and "12" give
				// "Main Street 12". Without a number only the street is sent; without a street the
				// key is left out even if a number is set.
				if (loc.mStreet != null && loc.mStreet.length() > 0) {
					if (loc.mStreetNumber != null && loc.mStreetNumber.length() > 0) {
						responseJson.put("street", loc.mStreet + " " + loc.mStreetNumber);
					} else {
						responseJson.put("street", loc.mStreet);
					}
				}
				// Optional contact fields are sent only when non-null and non-empty, so an empty
				// string is treated like an unset value.
				if (mPhoneNumber != null && mPhoneNumber.length() > 0) {
					responseJson.put("phoneNumber", mPhoneNumber);
				}
				if (mEmail != null && mEmail.length() > 0) {
					responseJson.put("email", mEmail);
				}
				if (mWebsite != null && mWebsite.length() > 0) {
					responseJson.put("url", mWebsite);
				}

				if (mEntryId != null && mEntryId.length() > 0) {
					responseJson.put("entryId", mEntryId);
				}
			}
			
			// This applies to every action, delete included. Owners send OWNER, requestContact 1
			// and any contact person and phone; other users send USER and their email if given.
			if (mIsOwner) {
				responseJson.put("insertUserType", "OWNER");

				if (mContactPerson != null && mContactPerson.length() > 0) {
					responseJson.put("contactPerson", mContactPerson);
				}
				if (mContactPhone != null && mContactPhone.length() > 0) {
					responseJson.put("contactPhone", mContactPhone);
				}
				responseJson.put("requestContact", 1);
			} else {
				responseJson.put("insertUserType", "USER");
				if (mUserEmail != null && mUserEmail.length() > 0) {
					responseJson.put("insertUserEmail", mUserEmail);
				}
			}

			// Sent for every action whenever a non-empty user id is set, independent of the owner
			// flag.
			if (mUserId != null && mUserId.length() > 0) {
				responseJson.put("insertUserId", mUserId);
			}

			params.put("response", responseJson);

		} catch (JSONException e) {
			// On a JSONException the remaining puts are skipped and the partly filled params is
			// still returned, possibly holding only "command" without "response".
			LogWrapper.d(LOG_TAG, "bad query parameters for the ResponseRequest. Exception: " + e);
		}
		
		return params;
	}

	/* (non-Javadoc)
	 * @see de.lanteto.android.search.BaseSearch#getSearchType()
	 */
	@Override
	public int getSearchType() {
		// Type number of this request, distinct from the 7 that TrafficSearch returns.
		return 8;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	////////////////////////////////////////////////////////////////////////
	// Getter
	////////////////////////////////////////////////////////////////////////

	/**
	 * @return the company
	 */
	public String getCompany() {
		return mCompany;
	}

	/**
	 * @return the trade
	 */
	public String getTrade() {
		return mTrade;
	}

	/**
	 * @return the tradeId
	 */
	public int getTradeId() {
		return mTradeId;
	}

	/**
	 * @return the phoneNumber
	 */
	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return mEmail;
	}

	/**
	 * @return the website
	 */
	public String getWebsite() {
		return mWebsite;
	}

	/**
	 * @return the entryId
	 */
	public String getEntryId() {
		return mEntryId;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return mUserId;
	}

	/**
	 * 
	 * @return Returns an action
	 */
	public String getAction() {
		return mAction;
	}

	/**
	 * @return the contactPerson
	 */
	public String getContactPerson() {
		return mContactPerson;
	}

	/**
	 * @return the contactPhone
	 */
	public String getContactPhone() {
		return mContactPhone;
	}

	/**
	 * @return the userEmail
	 */
	public String getUserEmail() {
		return mUserEmail;
	}

	/**
	 * @return the isOwner
	 */
	public boolean isOwner() {
		return mIsOwner;
	}

	////////////////////////////////////////////////////////////////////////
	// Setter
	////////////////////////////////////////////////////////////////////////

	/**
	 * @param company the company to set
	 */
	public void setCompany(String company) {
		this.mCompany = company;
	}

	/**
	 * @param trade the trade to set
	 */
	public void setTrade(String trade) {
		this.mTrade = trade;
	}
	
	/**
	 * @param tradeId the tradeId to set
	 */
	public void setTradeId(int tradeId) {
		this.mTradeId = tradeId;
	}

	/**
	 * @param phoneNumber the phoneNumber to set
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.mPhoneNumber = phoneNumber;
	}

	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.mEmail = email;
	}

	/**
	 * @param website the website to set
	 */
	public void setWebsite(String website) {
		this.mWebsite = website;
	}

	/**
	 * @param entryId the entryId to set
	 */
	public void setEntryId(String entryId) {
		this.mEntryId = entryId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.mUserId = userId;
	}

	/**
	 * @param action the action to set, one of the ACTION_ constants
	 */
	public void setAction(String action) {
		this.mAction = action;
	}

	/**
	 * @param contactPerson the contactPerson to set
	 */
	public void setContactPerson(String contactPerson) {
		this.mContactPerson = contactPerson;
	}

	/**
	 * @param contactPhone the contactPhone to set
	 */
	public void setContactPhone(String contactPhone) {
		this.mContactPhone = contactPhone;
	}

	/**
	 * @param userEmail the userEmail to set
	 */
	public void setUserEmail(String userEmail) {
		this.mUserEmail = userEmail;
	}

	/**
	 * @param isOwner the isOwner to set
	 */
	public void setIsOwner(boolean isOwner) {
		this.mIsOwner = isOwner;
	}

	////////////////////////////////////////////////////////////////////////
	// Parcelable implementation
	////////////////////////////////////////////////////////////////////////

	@Override
	protected void readFromParcel(Parcel in) {
		// Reads in exactly the order writeToParcel writes, after the base class fields. A change
		// to one method must be mirrored in the other, or every later field is misread.
		super.readFromParcel(in);
		mAction = in.readString();
		// Empty strings were written in place of nulls, so they are turned back into null here. A
		// value that really was "" also comes back as null.
		if (mAction.equals("")) mAction = null;
		mCompany = in.readString();
		if (mCompany.equals("")) mCompany = null;
		mTrade = in.readString();
		if (mTrade.equals("")) mTrade = null;
		// Read as a plain int, so the -1 "no trade id" marker survives the round trip.
		mTradeId = in.readInt();
		mPhoneNumber = in.readString();
		if (mPhoneNumber.equals("")) mPhoneNumber = null;
		mEmail = in.readString();
		if (mEmail.equals("")) mEmail = null;
		mWebsite = in.readString();
		if (mWebsite.equals("")) mWebsite = null;
		mContactPerson = in.readString();
		if (mContactPerson.equals("")) mContactPerson = null;
		mContactPhone = in.readString();
		if (mContactPhone.equals("")) mContactPhone = null;
		mEntryId = in.readString();
		if (mEntryId.equals("")) mEntryId = null;
		mUserEmail = in.readString();
		if (mUserEmail.equals("")) mUserEmail = null;
		mUserId = in.readString();
		if (mUserId.equals("")) mUserId = null;
		// One byte, nonzero for an owner, as written at the end of writeToParcel.
		mIsOwner = (in.readByte() != 0);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Null strings are written as "" so every field keeps its position for readFromParcel,
		// which maps "" back to null.
		if (mAction != null) {
			dest.writeString(mAction);
		} else {
			dest.writeString("");
		}
		if (mCompany != null) {
			dest.writeString(mCompany);
		} else {
			dest.writeString("");
		}
		if (mTrade != null) {
			dest.writeString(mTrade);
		} else {
			dest.writeString("");
		}
		dest.writeInt(mTradeId);
		if (mPhoneNumber != null) {
			dest.writeString(mPhoneNumber);
		} else {
			dest.writeString("");
		}
		if (mEmail != null) {
			dest.writeString(mEmail);
		} else {
			dest.writeString("");
		}
		if (mWebsite != null) {
			dest.writeString(mWebsite);
		} else {
			dest.writeString("");
		}
		if (mContactPerson != null) {
			dest.writeString(mContactPerson);
		} else {
			dest.writeString("");
		}
		if (mContactPhone != null) {
			dest.writeString(mContactPhone);
		} else {
			dest.writeString("");
		}
		if (mEntryId != null) {
			dest.writeString(mEntryId);
		} else {
			dest.writeString("");
		}
		if (mUserEmail != null) {
			dest.writeString(mUserEmail);
		} else {
			dest.writeString("");
		}
		if (mUserId != null) {
			dest.writeString(mUserId);
		} else {
			dest.writeString("");
		}
		// The owner flag goes last as one byte, 1 or 0, matching the final readByte in
		// readFromParcel.
		dest.writeByte((byte) (mIsOwner ? 1 : 0));
	}
}
