/*
 * Represents a venue from a search result together with the events held there. initFromJSON reads
 * the search id fields and the venue's id, name, address, WGS84 coordinates, contact data and
 * opening hours. It then calls parseEvents, which builds one movie or general event item per entry
 * depending on the location's event type and stamps each item with this location's id.
 * getAddressString formats city, street and house number for display. The Parcelable methods carry
 * only the location's own fields; the event list is not parceled, so an item restored from a
 * parcel has no events.
 */
package de.lanteto.android.events;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.result.SearchResultItem;
import de.lanteto.android.utils.LogWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class which represents an event location
 */
public class SearchResultEventLocationItem extends SearchResultItem implements Parcelable {
	private int mLocationId;
	private double mLongitude;
	private double mLatitude;
	private String mStreet;
	private int mStreetNumber;
	private String mStreetNumberAddition;
	private String mCity;
	private String mZip;
	private String mName;
	private String mPhone;
	private String mFax;
	private String mWebsite;
	private String mRegularOpeningHours;
	private String mEventType;
	/**
	 * Filled by parseEvents. It stays null until events are parsed, and it is also null after the
	 * item is restored from a parcel.
	 */
	private ArrayList<SearchResultEventItemAbstract> mEvents;
	
	
	/**
	 * readFromParcel starts with the event type, so the item-type int that writeToParcel puts
	 * first must already have been read from the parcel before this constructor runs.
	 */
	public SearchResultEventLocationItem(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * The event type given here decides which event class parseEvents creates, and it must not be
	 * null if parseEvents is called.
	 */
	public SearchResultEventLocationItem(String eventType) {
		mEventType = eventType;
	}
	
	@Override
	public int getItemType() {
		// Type code 4 identifies a location; movie items use 2 and general event items 3.
		return 4;
	}

	public int getId() {
		return mLocationId;
	}
	
	public void setId(int locationId) {
		mLocationId = locationId;
	}

	public double getLongitudeWGS84() {
		return mLongitude;
	}

	public void setLongitudeWGS84(double longitude) {
		mLongitude = longitude;
	}

	public double getLatitudeWGS84() {
		return mLatitude;
	}
	
	public void setLatitudeWGS84(double latitude) {
		mLatitude = latitude;
	}
	
	public String getStreet() {
		return mStreet;
	}
	
	public void setStreet(String street) {
		mStreet = street;
	}
	
	public int getStreetNumber() {
		return mStreetNumber;
	}
	
	public void setStreetNumber(int streetNumber) {
		mStreetNumber = streetNumber;
	}
	
	public String getStreetNumberAddition() {
		return mStreetNumberAddition;
	}

	public void setStreetNumberAddition(String streetAddition) {
		mStreetNumberAddition = streetAddition;
	}
	
	
	public String getCity() {
		return mCity;
	}
	
	public void setCity(String city) {
		mCity = city;
	}
	
	public String getZip() {
		return mZip;
	}
	
	public void setZip(String zip) {
		mZip = zip;
	}
	
	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String phone) {
		mPhone = phone;
	}

	public String getFax() {
		return mFax;
	}

	public void setFax(String fax) {
		mFax = fax;
	}

	public String getWebsite() {
		return mWebsite;
	}

	public void setWebsite(String website) {
		mWebsite = website;
	}

	public String getRegularOpeningHours() {
		return mRegularOpeningHours;
	}
	
	public void setRegularOpeningHours(String regularOpeningHours) {
		// Logs each opening-hours value at debug level before storing it.
		LogWrapper.d("fasel", "openingHours: " + regularOpeningHours);
		mRegularOpeningHours = regularOpeningHours;
	}
	
	public ArrayList<SearchResultEventItemAbstract> getEvents() {
		return mEvents;
	}
	
	/**
	 * Builds the city, then the street with house number and addition, skipping empty parts. City
	 * "Berlin", street "Hauptstr.", number 12 and addition "a" give "Berlin, Hauptstr. 12a". A
	 * number of 0 or less drops both the number and the addition, and with neither city nor street
	 * the result is empty.
	 */
	public String getAddressString() {
		String addressString = "";
		
		if(mCity != null && mCity.length() > 0) {
			addressString += mCity;
		}
		if(mStreet != null && mStreet.length() > 0) {
			if(addressString.length() > 0) {
				addressString += ", ";
			}
			addressString += mStreet;
			if(mStreetNumber > 0) {
				addressString += " " + mStreetNumber;
				if ((mStreetNumberAddition != null) && (mStreetNumberAddition.length() > 0)) {
					addressString += mStreetNumberAddition;
				}
			}
		}
		return addressString;
	}
	
	
	/**
	 * Parses the events of this location from a Json array and associates them
	 * with this location.
	 * @param locationEvents the events data as a Json Array
	 * @return the resulting event items
	 */
	public ArrayList<SearchResultEventItemAbstract> parseEvents(JSONArray locationEvents) {

		// A null array returns null without touching the existing event list. initFromJSON assigns
		// this result to mEvents, so in that path the list becomes null.
		if(locationEvents == null) {
			return null;
		}
		
		//Parse the events data of the location and add the events to the location
		mEvents = new ArrayList<SearchResultEventItemAbstract>();
		for (int i = 0; i < locationEvents.length(); i++) {
			JSONObject singleEvent = locationEvents.optJSONObject(i);

			//Build up the correct derivation of SearchResultEventItemAbstract, depending on the type
			SearchResultEventItemAbstract eventItem = null;
			// Case is ignored, so "kino" or "KINO" also produce movie items. Every other type
			// gives a general event item that carries the same type string.
			if(mEventType.equalsIgnoreCase("Kino")) {
				eventItem = new SearchResultEventItemMovie();
			}
			else {
				eventItem = new SearchResultEventItemEvent(mEventType);
			}

			//Create the event item from the json event object
			eventItem.initFromJSONObject(singleEvent);
			
			// Uses the current location id, so setId must run before this method; initFromJSON
			// calls it first.
			eventItem.setLocationId(this.getId());
            
			mEvents.add(eventItem);
		}
		return mEvents;
	}
	



	/* Parcelable implementation */

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the item type first, then the location fields in the exact order readFromParcel reads
	 * them after that leading int. Nulls become empty strings, which readFromParcel turns back
	 * into null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		//ItemType
		dest.writeInt(getItemType());
		
		//EventType
		String eventType = "";
		if (mEventType != null) {
			eventType = mEventType;
		}
		dest.writeString(eventType);
		
		//LocationId
		dest.writeInt(mLocationId);

		//Longitude
		dest.writeDouble(mLongitude);

		//Latitude
		dest.writeDouble(mLatitude);

		//City
		String city = "";
		if (mCity != null) {
			city = mCity;
		}
		dest.writeString(city);

		//Zip
		String zip = "";
		if (mZip != null) {
			zip = mZip;
		}
		dest.writeString(zip);
		
		//Street
		String street = "";
		if (mStreet != null) {
			street = mStreet;
		}
		dest.writeString(street);
		
		//RegularOpeningHours
		String regularOpeningHours = "";
		if (mRegularOpeningHours != null) {
			regularOpeningHours = mRegularOpeningHours;
		}
		dest.writeString(regularOpeningHours);

		//StreetNumber
		dest.writeInt(mStreetNumber);

		//StreetNumberAddition
		String streetNumberAddition = "";
		if (mStreetNumberAddition != null) {
			streetNumberAddition = mStreetNumberAddition;
		}
		dest.writeString(streetNumberAddition);

		//Name
		String name = "";
		if (mName != null) {
			name = mName;
		}
		dest.writeString(name);

		//Phone
		String phone = "";
		if (mPhone != null) {
			phone = mPhone;
		}
		dest.writeString(phone);

		//Fax
		String fax = "";
		if (mFax != null) {
			fax = mFax;
		}
		dest.writeString(fax);

		//Website
		String website = "";
		if (mWebsite != null) {
			website = mWebsite;
		}
		dest.writeString(website);

		//The events are not written to the parcel
	}

	/**
	 * Reads the fields in writeToParcel's order, minus the leading item type. Changing either
	 * method alone shifts every later field.
	 */
	public void readFromParcel(Parcel in) {
		mEventType = in.readString();
		if(mEventType.length() == 0) {
			mEventType = null;
		}
		mLocationId = in.readInt();
		mLongitude = in.readDouble();
		mLatitude = in.readDouble();
		
		//City
		mCity = in.readString();
		if (mCity.length() == 0)
			mCity = null;
		
		//Zip
		mZip = in.readString();
		if (mZip.length() == 0)
			mZip = null;

		//Street
		mStreet = in.readString();
		if (mStreet.length() == 0)
			mStreet = null;
		
		//RegularOpeningHours
		mRegularOpeningHours = in.readString();
		if (mRegularOpeningHours.length() == 0)
			mRegularOpeningHours = null;

		//StreetNumber
		mStreetNumber = in.readInt();

		//StreetNumberAddition
		mStreetNumberAddition = in.readString();
		if (mStreetNumberAddition.length() == 0)
			mStreetNumberAddition = null;

		//Name
		mName = in.readString();
		if (mName.length() == 0)
			mName = null;

		//Phone
		mPhone = in.readString();
		if (mPhone.length() == 0)
			mPhone = null;

		//Fax
		mFax = in.readString();
		if (mFax.length() == 0)
			mFax = null;

		//Website
		mWebsite = in.readString();
		if (mWebsite.length() == 0)
			mWebsite = null;
	}
	/*Json parsing*/
	public void initFromJSON(JSONObject eventLocationJSONObject) {
		 
        // id and pid are inherited fields; a missing pid becomes -1.
        this.id = eventLocationJSONObject.optString("id", null);
        
        this.pid = eventLocationJSONObject.optInt("pid", -1);
        
        JSONObject jLocation = eventLocationJSONObject.optJSONObject("location");
        if(jLocation != null) {
        	
        	// No default is given, so a missing id yields 0.
        	int locationId = jLocation.optInt("id");
        	setId(locationId);
        	
        	String locationName = jLocation.optString("name", null);
        	setName(locationName);
            
        	JSONObject jAddress = jLocation.optJSONObject("address");
        	if(jAddress != null) {
	        	setStreet(jAddress.optString("street", null));
	        	setStreetNumber(jAddress.optInt("houseNumber"));
	        	// optString without a default returns an empty string for a missing key, which
	        	// getAddressString treats the same as no addition.
	        	setStreetNumberAddition(jAddress.optString("houseNumberAddition"));
	        	setCity(jAddress.optString("city", null));
	        	setZip(jAddress.optString("zipCode", null));
	        	
	        	JSONObject jGeo = jAddress.optJSONObject("geo");
	        	if(jGeo != null) {
		        	JSONObject jWGS = jGeo.optJSONObject("wgs");
		        	// Coordinates are set only when wgs.center exists, and each missing axis
		        	// defaults to -1. Otherwise they keep their previous values, 0.0 on a fresh
		        	// item.
		        	JSONObject jCenter = (jWGS != null) ? jWGS.optJSONObject("center") : null;
		        	if(jCenter != null) {
		        		double longitude = jCenter.optDouble("x", -1);
		        		setLongitudeWGS84(longitude);
		        		double latitude = jCenter.optDouble("y", -1);
		        		setLatitudeWGS84(latitude);
		        	}
	        	}
        	}
        	
        	// Later entries of the same type overwrite earlier ones; unknown types are ignored.
        	JSONArray jCommunications = jLocation.optJSONArray("communications");
        	if(jCommunications != null) {
        		for (int j = 0; j < jCommunications.length(); j++) {
                    JSONObject singleCommunication = jCommunications.optJSONObject(j);
                    String type = singleCommunication.optString("type", "");
                    if(type.equals("phone")) {
                    	setPhone(singleCommunication.optString("displayText", null));
                    }
                    else if(type.equals("fax")) {
                    	 setFax(singleCommunication.optString("displayText", null));
                    }
                    else if(type.equals("url")) {
                    	setWebsite(singleCommunication.optString("displayText", null));
                    }
        		}
        		
        	}
        	
        	setRegularOpeningHours(jLocation.optString("regularOpeningHours", null));
        	
        	// Runs last so that the location id set above is available for stamping each event. A
        	// missing events array sets mEvents to null.
        	mEvents = parseEvents(jLocation.optJSONArray("events"));
        }
	}





}
