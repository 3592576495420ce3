package de.lanteto.android.localoffers;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * File: LocalOffersLocation.java
 * 
 * This class is for displaying a structured Object of a LocalOffersLocation.
 * 
 */
public class LocalOffersLocation implements Serializable {

	/**
	 * The serial version uid.
	 */
	private static final long serialVersionUID = -1548758693413610710L;
	
	/**
	 * The backlink to the offering company.
	 */
	private String mBackLink;
	
	/**
	 * The city name.
	 */
	private String mCity;
	
	/**
	 * The country name.
	 */
	private String mCountry;
	
	/**
	 * The county name.
	 */
	private String mCounty;
	
	/**
	 * The name of the location, displayed as the name of the company.
	 */
	private String mDisplayName;
	
	/**
	 * The phone number of the company.
	 */
	private String mDisplayPhone;
	
	/**
	 * The district name.
	 */
	private String mDistrict;
	
	/**
	 * The email of the company.
	 */
	private String mEmail;
	
	/**
	 * The defined entryId of the location.
	 */
	private String mEntryId;
	
	/**
	 * The latitude.
	 */
	private double mLatitude;
	
	/**
	 * The longitude.
	 */
	private double mLongitude;
	
	/**
	 * The media flag.
	 */
	private int mMediaFlag;
	
	/**
	 * The state name
	 */
	private String mState;
	
	/**
	 * The street name
	 */
	private String mStreet;
	
	/**
	 * The housenumber
	 */
	private String mStreetNumber;
	
	/**
	 * The url of the offering company
	 */
	private String mWebsiteUrl;
	
	/**
	 * The zipcode
	 */
	private String mZipCode;
	
	/**
	 * This method extracts the JSONObject and insert its values to the class values.
	 * 
	 * @param pJsonObject
	 * 					 The JSONObject with the data to extract to this objects values.
	 */
	public LocalOffersLocation(JSONObject pJsonObject) {		
		// Missing keys give "" for strings, 0 for mediaflag and NaN for the coordinates, and those
		// values are stored as they are.
		setEntryId(pJsonObject.optString("entry_id"));
		setMediaFlag(pJsonObject.optInt("mediaflag"));
		setBackLink(pJsonObject.optString("backlink"));
		setWebsiteUrl(pJsonObject.optString("url"));
		setDisplayName(pJsonObject.optString("displayname"));
		setStreetNumber(pJsonObject.optString("streetnumber"));
		setStreet(pJsonObject.optString("street"));
		setZipCode(pJsonObject.optString("zipcode"));
		setDistrict(pJsonObject.optString("district"));
		setCity(pJsonObject.optString("city"));
		setCounty(pJsonObject.optString("county"));
		setState(pJsonObject.optString("state"));
		setCountry(pJsonObject.optString("country"));
		setLongitude(pJsonObject.optDouble("longitude"));
		setLatitude(pJsonObject.optDouble("latitude"));
		setEmail(pJsonObject.optString("email"));
		setDisplayPhone(pJsonObject.optString("displayphone"));
	}

	/**
	 * This method returns the complete address as string.
	 * 
	 * @param pSeparateLines
	 * 						Flag separate lines
	 * 
	 * @return the address string
	 */
	public String getAddressString(boolean pSeparateLines) 
	{
		String result = "";
		
		// Without a street the house number is dropped as well.
		boolean lHasStreet = (mStreet == null || mStreet.length() <= 0) ? false : true;
		
		if(lHasStreet)
		{
			result += mStreet;
			
			if(mStreetNumber != null && mStreetNumber.length() > 0)
			{
				result += " " + mStreetNumber;
			}
		}
		
		// Without a city the zip code and the district are dropped too. With neither street nor
		// city the result is "".
		if(mCity != null && mCity.length() > 0) 
		{ 
			// The separator is added only when both a street part and a city part exist. Street
			// "A", number "1", zip "12345", city "B", district "C" gives "A 1, 12345 B-C", or "A
			// 1\n12345 B-C" with separate lines.
			if(lHasStreet)
			{
				if(pSeparateLines)
					result += "\n";
				else
					result += ", "; 
					
			}
			
			if(mZipCode != null && mZipCode.length() > 0)
			{
				result += mZipCode + " ";
			}
			
			result += mCity;
			
			if(mDistrict != null && mDistrict.length() > 0) 
			{
				result += "-" + mDistrict;
			}
		}
			
		return result;
	}
	
	/**
	 * Gets the Backlink.
	 * 
	 * @return the mBackLink
	 */
	public String getBackLink() {
		return mBackLink;
	}

	/**
	 * Gets the City.
	 * 
	 * @return the mCity
	 */
	public String getCity() {
		return mCity;
	}



	/**
	 * Gets the Country.
	 * 
	 * @return the mCountry
	 */
	public String getCountry() {
		return mCountry;
	}



	/**
	 * Gets the County.
	 * 
	 * @return the mCounty
	 */
	public String getCounty() {
		return mCounty;
	}



	/**
	 * Gets the displayName.
	 * 
	 * @return the mDisplayName
	 */
	public String getDisplayName() {
		return mDisplayName;
	}



	/**
	 * Gets the DisplayPhone.
	 * 
	 * @return the mDisplayPhone
	 */
	public String getDisplayPhone() {
		return mDisplayPhone;
	}



	/**
	 * Gets the District.
	 * 
	 * @return the mDistrict
	 */
	public String getDistrict() {
		return mDistrict;
	}



	/**
	 * Gets the Email.
	 * 
	 * @return the mEmail
	 */
	public String getEmail() {
		return mEmail;
	}



	/**
	 * Gets the EntryId.
	 * 
	 * @return the mEntryId
	 */
	public String getEntryId() {
		return mEntryId;
	}



	/**
	 * Gets the Latitude.
	 * 
	 * @return the mLatitude
	 */
	public double getLatitude() {
		return mLatitude;
	}



	/**
	 * Gets the Longitude.
	 * 
	 * @return the mLongitude
	 */
	public double getLongitude() {
		return mLongitude;
	}



	/**
	 * Gets the MediaFlag.
	 * 
	 * @return the mMediaFlag
	 */
	public int getMediaFlag() {
		return mMediaFlag;
	}



	/**
	 * Gets the State.
	 * 
	 * @return the mState
	 */
	public String getState() {
		return mState;
	}



	/**
	 * Gets the Street.
	 * 
	 * @return the mStreet
	 */
	public String getStreet() {
		return mStreet;
	}



	/**
	 * Gets the StreetNumber.
	 * 
	 * @return the mStreetNumber
	 */
	public String getStreetNumber() {
		return mStreetNumber;
	}



	/**
	 * Gets the WebsiteUrl.
	 * 
	 * @return the mWebsiteUrl
	 */
	public String getWebsiteUrl() {
		return mWebsiteUrl;
	}



	/**
	 * Gets the ZipCode.
	 * 
	 * @return the mZipCode
	 */
	public String getZipCode() {
		return mZipCode;
	}



	/**
	 * Sets the BackLink.
	 * 
	 * @param pBackLink the mBackLink to set
	 */
	public void setBackLink(String pBackLink) {
		mBackLink = pBackLink;
	}



	/**
	 * Sets the City.
	 * 
	 * @param pCity the mCity to set
	 */
	public void setCity(String pCity) {
		mCity = pCity;
	}



	/**
	 * Sets the Country.
	 * 
	 * @param pCountry the mCountry to set
	 */
	public void setCountry(String pCountry) {
		mCountry = pCountry;
	}



	/**
	 * Sets the County.
	 * 
	 * @param pCounty the mCounty to set
	 */
	public void setCounty(String pCounty) {
		mCounty = pCounty;
	}



	/**
	 * Sets the DisplayName.
	 * 
	 * @param pDisplayName the mDisplayName to set
	 */
	public void setDisplayName(String pDisplayName) {
		mDisplayName = pDisplayName;
	}



	/**
	 * Sets the DisplayPhone.
	 * 
	 * @param pDisplayPhone the mDisplayPhone to set
	 */
	public void setDisplayPhone(String pDisplayPhone) {
		mDisplayPhone = pDisplayPhone;
	}



	/**
	 * Sets the District.
	 * 
	 * @param pDistrict the mDistrict to set
	 */
	public void setDistrict(String pDistrict) {
		mDistrict = pDistrict;
	}



	/**
	 * Sets the Email.
	 * 
	 * @param pEmail the mEmail to set
	 */
	public void setEmail(String pEmail) {
		mEmail = pEmail;
	}



	/**
	 * Sets the EntryId.
	 * 
	 * @param pEntryId the mEntryId to set
	 */
	public void setEntryId(String pEntryId) {
		mEntryId = pEntryId;
	}



	/**
	 * Sets the Latitude.
	 * 
	 * @param pLatitude the mLatitude to set
	 */
	public void setLatitude(double pLatitude) {
		mLatitude = pLatitude;
	}



	/**
	 * Sets the Longitude.
	 * 
	 * @param pLongitude the mLongitude to set
	 */
	public void setLongitude(double pLongitude) {
		mLongitude = pLongitude;
	}



	/**
	 * Sets the MediaFlag.
	 * 
	 * @param pMediaFlag the mMediaFlag to set
	 */
	public void setMediaFlag(int pMediaFlag) {
		mMediaFlag = pMediaFlag;
	}



	/**
	 * Sets the State.
	 * 
	 * @param pState the mState to set
	 */
	public void setState(String pState) {
		mState = pState;
	}



	/**
	 * Sets the Street.
	 * 
	 * @param pStreet the mStreet to set
	 */
	public void setStreet(String pStreet) {
		mStreet = pStreet;
	}



	/**
	 * Sets the StreetNumber.
	 * 
	 * @param pStreetNumber the mStreetNumber to set
	 */
	public void setStreetNumber(String pStreetNumber) {
		mStreetNumber = pStreetNumber;
	}



	/**
	 * Sets the WebsiteUrl.
	 * 
	 * @param pWebsiteUrl the mWebsiteUrl to set
	 */
	public void setWebsiteUrl(String pWebsiteUrl) {
		mWebsiteUrl = pWebsiteUrl;
	}



	/**
	 * Sets the ZipCode.
	 * 
	 * @param pZipCode the mZipCode to set
	 */
	public void setZipCode(String pZipCode) {
		mZipCode = pZipCode;
	}

}
