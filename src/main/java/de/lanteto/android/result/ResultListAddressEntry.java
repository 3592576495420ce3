/*
 * Holds one address row for a result list: an id, street, zip code, city and an index. All of them
 * are set through setters and start as null or 0.
 */
package de.lanteto.android.result;

public class ResultListAddressEntry extends ResultListEntry {

	private String mAddressId;
	private String mStreet;
	private String mZipCode;
	private String mCity;
	private int mDataIndex;
	
	@Override
	public int getItemType() {
		// Returns the address type code, so code that switches on getItemType can tell this row
		// apart from the other entry kinds.
		return RESULT_LIST_ENTRY_TYPE_ADDRESS;
	}
	
	public String getAddressId() {
		return mAddressId;
	}

	public void setAddressId(String addressId) {
		this.mAddressId = addressId;
	}
	
	public String getStreet() {
		return mStreet;
	}

	public void setStreet(String street) {
		this.mStreet = street;
	}

	public String getZipCode() {
		return mZipCode;
	}

	public void setZipCode(String zipCode) {
		this.mZipCode = zipCode;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		this.mCity = city;
	}

	public int getDataIndex() {
		return mDataIndex;
	}

	public void setDataIndex(int dataIndex) {
		this.mDataIndex = dataIndex;
	}
}
