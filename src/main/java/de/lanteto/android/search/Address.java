package de.lanteto.android.search;

import android.os.Parcel;
import android.os.Parcelable;

public class Address implements Parcelable {
	/*
	 * Public members
	 */
	public String mStreetNumber;
	public String mStreet;
	public String mCity;
	public String mAddressId;

	/**
	 * Constructor
	 * 
	 * @param addressId
	 * @param city
	 * @param street
	 * @param streetNumber
	 */
	public Address(String addressId, String city, String street,
			int streetNumber) {
		super();
		mAddressId = addressId;
		mCity = city;
		mStreet = street;

		if (streetNumber > 0)
			mStreetNumber = "" + streetNumber;
	}

	/**
	 * Constructor
	 * 
	 * @param in
	 */
	private Address(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Recreate from Parcel
	 * 
	 * @param in
	 */
	private void readFromParcel(Parcel in) {
		mAddressId = in.readString();
		mCity = in.readString();
		mStreet = in.readString();
		mStreetNumber = in.readString();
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
		dest.writeString(mAddressId);
		dest.writeString(mCity);
		dest.writeString(mStreet);
		dest.writeString(mStreetNumber);
	}

	/**
	 * Used to re-create Address objects from a Parcel.
	 */
	public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
		public Address createFromParcel(Parcel in) {
			return new Address(in);
		}

		public Address[] newArray(int size) {
			return new Address[size];
		}
	};
}
