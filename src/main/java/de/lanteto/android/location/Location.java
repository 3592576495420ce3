/*
 * Holds one postal address (id, city, zip code, street, street number) in public fields, and lets
 * Android pass it between components by writing it to and reading it from a Parcel.
 */
package de.lanteto.android.location;

import android.os.Parcel;
import android.os.Parcelable;

public class Location implements Parcelable {

	public String mAddressId = "";
	public String mCity;
	public String mStreet;
	public String mStreetNumber;
	public String mZipCode = null;


	public Location() {

	}


	public Location(String aCity, String aZipCode) {
		super();
		mCity = aCity;
		mZipCode = aZipCode;
	}

	public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
		@Override
		public Location createFromParcel(Parcel parcel) {
			return new Location(parcel);
		}


		@Override
		public Location[] newArray(int size) {
			return new Location[size];
		}
	};


	private Location(Parcel parcel) {
		readFromParcel(parcel);
	}


	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * Read fields from the parcel
	 */
	private void readFromParcel(Parcel parcel) {

		// The read order must match writeToParcel exactly: id, city, zip code, street, street
		// number. If one order changes without the other, every later field gets the wrong value.
		mAddressId = parcel.readString();
		mCity = parcel.readString();
		mZipCode = parcel.readString();
		mStreet = parcel.readString();
		mStreetNumber = parcel.readString();
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Null fields are written as empty strings. So after a round trip, a null city or zip code
		// comes back as "" rather than null.
		dest.writeString((mAddressId != null) ? mAddressId : "");
		dest.writeString((mCity != null) ? mCity : "");
		dest.writeString((mZipCode != null) ? mZipCode : "");
		dest.writeString((mStreet != null) ? mStreet : "");
		dest.writeString((mStreetNumber != null) ? mStreetNumber : "");
	}
}
