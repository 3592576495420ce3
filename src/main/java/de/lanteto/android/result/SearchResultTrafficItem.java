/*
 * Holds one traffic entry of a search result and moves it between three forms: ItemFactory fills
 * it from a JSON object, writeToParcel flattens it, and the Parcel constructor rebuilds it through
 * readFromParcel. Both parcel methods must keep the same field order, with the nested
 * TrafficLocation written as a parcelable behind a presence byte. Null strings travel as "" and
 * come back as null. Int fields fall back to -1 when the JSON lacks them.
 */
package de.lanteto.android.result;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the traffic data item of the search result list view.
 *
 */
public class SearchResultTrafficItem extends SearchResultItem implements Parcelable {
	/**
	 * Traffic location
	 *
	 */
	public static final class TrafficLocation implements Parcelable {
		/**
		 * Used to re-create TrafficLocation objects
		 * from a Parcel.
		 */
		public static final Parcelable.Creator<TrafficLocation> CREATOR
        	= new Parcelable.Creator<TrafficLocation>() {
        		// Hands off to the private Parcel constructor, so the fields are read in the exact
        		// order that writeToParcel wrote them.
        		public TrafficLocation createFromParcel(Parcel in) {
        			return new TrafficLocation(in);
        		}
        		
        		public TrafficLocation[] newArray(int size) {
        			return new TrafficLocation[size];
        		}
        	};
        	
    	/*
    	 * Public members
    	 */
        public String code = null;		// Location code
        /**
         * Filled from geo.wgs.center x and y in the JSON, narrowed from double to float, and null
         * when any part of that path is missing.
         */
        public PointF geo = null;		// Geo coordinates (WGS84)
        
        /**
		 * Public constructor
		 */
		public TrafficLocation() {
			super();
		}

		/**
		 * Private constructor
		 */
		private TrafficLocation(Parcel in) {
			readFromParcel(in);
		}
		
		/**
		 * Recreate from Parcel
		 * 
		 * @param in Parcel
		 */
		private void readFromParcel(Parcel in) {
			code = in.readString();
			
			// writeToParcel turns a null code into "", so "" is turned back into null here; a code
			// that really was empty also comes back as null.
			if (code.length() == 0)
				code = null;
			
			// A flag byte of 1 is followed by x then y as floats; 0 means there are no coordinates
			// and nothing more is read.
			if (in.readByte() != 0) {
				geo = new PointF();
				geo.x = in.readFloat();
				geo.y = in.readFloat();
			}
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.Parcelable#describeContents()
		 */
		public int describeContents() {
			return 0;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
		 */
		public void writeToParcel(Parcel dest, int flags) {
			// The write order here (code, flag, x, y) must match readFromParcel step for step.
			dest.writeString(code != null ? code : "");
			
			if (geo != null) {
				dest.writeByte((byte)1);
				dest.writeFloat(geo.x);
				dest.writeFloat(geo.y);
			}
			else
				dest.writeByte((byte)0);
		}
	}
	
	/*
	 * Public members
	 */
    public String trafficId = null;
    /**
     * Null when the JSON has no such object; the presence byte keeps it null across a parcel round
     * trip.
     */
    public TrafficLocation location1 = null;
    public TrafficLocation location2 = null;
    /**
     * The int fields use -1 for "not given", which is the fallback that ItemFactory passes to
     * optInt.
     */
    public int direction = -1;
    public String street = null;
    public int segmentCode = -1;
    public String segmentName = null;
    public String message = null;
    public String source = null;
    public int length = -1;
    public String trend = null;
    public String incomingDateTime = null;
    public String confirmedDateTime = null;
    public int icon1 = -1;
    public int icon2 = -1;
    /**
     * Null when the JSON has no array or an empty one; after a parcel round trip it is never an
     * empty array.
     */
    public int[] eventCodes = null;
    public String lastUpdate = null;

	/**
	 * Private constructor, because public access
	 * is done via inner class ItemFactory.
	 */
	private SearchResultTrafficItem() {
		super();
	}
	
	/**
	 * Constructor
	 */
	public SearchResultTrafficItem(Parcel in) {
	    // Reading starts at trafficId, so the caller must already have read the leading item-type
	    // int that writeToParcel writes.
	    readFromParcel(in);
	}

	/**
	 * Recreate from Parcel
	 * 
	 * @param in Parcel
	 */
	private void readFromParcel(Parcel in) {
		trafficId = in.readString();
		
		if (trafficId.length() == 0)
			trafficId = null;
		
		// Each location comes as a flag byte and then, only if the flag is non-zero, the nested
		// TrafficLocation read through its CREATOR.
		if (in.readByte() != 0)
			location1 = (TrafficLocation)in.readParcelable(TrafficLocation.class.getClassLoader());
		
		if (in.readByte() != 0)
			location2 = (TrafficLocation)in.readParcelable(TrafficLocation.class.getClassLoader());
		
		direction = in.readInt();
		street = in.readString();
		
		if (street.length() == 0)
			street = null;
		
		segmentCode = in.readInt();
		segmentName = in.readString();
		
		if (segmentName.length() == 0)
			segmentName = null;
		
		message = in.readString();
		
		if (message.length() == 0)
			message = null;
			
		source = in.readString();
		
		if (source.length() == 0)
			source = null;
		
		length = in.readInt();
		trend = in.readString();
		
		if (trend.length() == 0)
			trend = null;
		
		incomingDateTime = in.readString();
		
		if (incomingDateTime.length() == 0)
			incomingDateTime = null;
		
		confirmedDateTime = in.readString();
		
		if (confirmedDateTime.length() == 0)
			confirmedDateTime = null;
		
		icon1 = in.readInt();
		icon2 = in.readInt();
		
		// The count written ahead of the array lets the array be sized before readIntArray fills
		// it; a count of 0 leaves eventCodes null.
		int eventCodeCount = in.readInt();
		
		if (eventCodeCount > 0) {
			eventCodes = new int[eventCodeCount];			
			in.readIntArray(eventCodes);
		}
		
		lastUpdate = in.readString();
		
		if (lastUpdate.length() == 0)
			lastUpdate = null;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	public int describeContents() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// Written ahead of every field but not read back by readFromParcel, which is why the
		// Parcel constructor needs it already consumed.
		dest.writeInt(getItemType());
		dest.writeString(trafficId != null ? trafficId : "");
		
		if (location1 != null) {
			dest.writeByte((byte)1);
			dest.writeParcelable(location1, 0);
		}
		else
			dest.writeByte((byte)0);
		
		if (location2 != null) {
			dest.writeByte((byte)1);
			dest.writeParcelable(location2, 0);
		}
		else
			dest.writeByte((byte)0);
		
		dest.writeInt(direction);
		dest.writeString(street != null ? street : "");
		dest.writeInt(segmentCode);
		dest.writeString(segmentName != null ? segmentName : "");
		dest.writeString(message != null ? message : "");
		dest.writeString(source != null ? source : "");
		dest.writeInt(length);
		dest.writeString(trend != null ? trend : "");
		dest.writeString(incomingDateTime != null ? incomingDateTime : "");
		dest.writeString(confirmedDateTime != null ? confirmedDateTime : "");
		dest.writeInt(icon1);
		dest.writeInt(icon2);
		
		// An empty array is written as count 0 with no array after it, so {} reads back as null.
		if (eventCodes != null && eventCodes.length > 0) {
			dest.writeInt(eventCodes.length);
			dest.writeIntArray(eventCodes);
		}
		else
			dest.writeInt(0);
		
		dest.writeString(lastUpdate != null ? lastUpdate : "");
	}

	/*
	 * (non-Javadoc)
	 * @see de.lanteto.android.result.SearchResultItem#getItemType()
	 */
	@Override
	public int getItemType() {
		// This value is the first int that writeToParcel puts into the parcel.
		return 5;
	}
	
	/**
	 * Inner Factory to be able to access private constructor
	 * the SearchResultTrafficItem from a code outside.
	 *
	 */
	public static class ItemFactory {
		/**
		 * Create SearchResultTrafficItem from JSONObject.
		 * 
		 * @param jsonObject JSONObject with traffic entry data.
		 */
		public static SearchResultTrafficItem createDataItemFromJSON(JSONObject jsonObject) {		
			// The private no-argument constructor is reachable from here, so this method is the
			// only way to build an item from scratch.
			SearchResultTrafficItem resultItem = new SearchResultTrafficItem();
			resultItem.id = jsonObject.optString("id", null);
			resultItem.pid = jsonObject.optInt("pid", -1);
			resultItem.trafficId = jsonObject.optString("trafficId", null);
			
			JSONObject jsonLocationObject = jsonObject.optJSONObject("location1");
			
			if (jsonLocationObject != null) {
				resultItem.location1 = new TrafficLocation();
				resultItem.location1.code = jsonLocationObject.optString("code", null);
				// The point is created before parsing and set back to null in the catch, so a
				// location is never left with half-parsed coordinates.
				resultItem.location1.geo = new PointF();
				
				try {
					// Any missing level of geo, wgs, center, or x/y makes getJSONObject or
					// getDouble throw; if x is set and y then fails, the whole point is still
					// thrown away.
					resultItem.location1.geo.x = (float)jsonLocationObject.getJSONObject("geo")
							.getJSONObject("wgs")
							.getJSONObject("center")
							.getDouble("x");
					
					resultItem.location1.geo.y = (float)jsonLocationObject.getJSONObject("geo")
							.getJSONObject("wgs")
							.getJSONObject("center")
							.getDouble("y");
				} catch (JSONException e) {
					// No geo coordinates available
					resultItem.location1.geo = null;
				}
			}
			
			// Handled exactly like location1, with the same JSON path and the same fallback to
			// null geo.
			jsonLocationObject = jsonObject.optJSONObject("location2");
			
			if (jsonLocationObject != null) {
				resultItem.location2 = new TrafficLocation();
				resultItem.location2.code = jsonLocationObject.optString("code", null);
				resultItem.location2.geo = new PointF();
				
				try {
					resultItem.location2.geo.x = (float)jsonLocationObject.getJSONObject("geo")
							.getJSONObject("wgs")
							.getJSONObject("center")
							.getDouble("x");
					
					resultItem.location2.geo.y = (float)jsonLocationObject.getJSONObject("geo")
							.getJSONObject("wgs")
							.getJSONObject("center")
							.getDouble("y");
				} catch (JSONException e) {
					// No geo coordinates available
					resultItem.location2.geo = null;
				}
			}
			
			resultItem.direction = jsonObject.optInt("direction", -1);
			resultItem.street = jsonObject.optString("street", null);
			resultItem.segmentCode = jsonObject.optInt("segmentCode", -1);
			resultItem.segmentName = jsonObject.optString("segmentName", null);
			resultItem.message = jsonObject.optString("message", null);
			resultItem.source = jsonObject.optString("source", null);
			resultItem.length = jsonObject.optInt("length", -1);
			resultItem.trend = jsonObject.optString("trend", null);
			resultItem.incomingDateTime = jsonObject.optString("incomingDateTime", null);
			resultItem.confirmedDateTime = jsonObject.optString("confirmedDateTime", null);
			resultItem.icon1 = jsonObject.optInt("icon1", -1);
			resultItem.icon2 = jsonObject.optInt("icon2", -1);
			
			JSONArray jsonArray = jsonObject.optJSONArray("eventCodes");
			
			// An entry that getInt cannot read keeps the array default of 0 and the length is
			// kept, so [12, "a", 7] becomes {12, 0, 7}.
			if (jsonArray != null && jsonArray.length() > 0) {
				resultItem.eventCodes = new int[jsonArray.length()];
				
				for (int n = 0; n < jsonArray.length(); n++) {
					try {
						resultItem.eventCodes[n] = jsonArray.getInt(n);
					} catch (JSONException e) {
						// Nothing to do
					}
				}
			}
			
			resultItem.lastUpdate = jsonObject.optString("lastUpdate", null);

			return resultItem;
		}
	}
}
