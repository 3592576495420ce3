/*
 * Holds one address search result (id, city, street, zip code) and builds it either from a JSON
 * object or from a Parcel. writeToParcel writes the type tag and then the four strings, with null
 * sent as an empty string. SearchResultItem.CREATOR reads the tag and hands the rest to the Parcel
 * constructor, which reads the strings back in the same order and turns empty strings into null.
 */
package de.lanteto.android.result;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SearchResultAddressItem extends SearchResultItem implements Parcelable {

    public String addressId;
    public String city;
    public String street;
    public String zipCode;

    public SearchResultAddressItem() {
    }

    public SearchResultAddressItem(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them after the type tag. An empty string,
     * whether it came from a null or a real value, becomes null here.
     */
    private void readFromParcel(Parcel parcel) {
        addressId = parcel.readString();
        if (addressId.length() == 0) {
            addressId = null;
        }
        city = parcel.readString();
        if (city.length() == 0) {
            city = null;
        }
        street = parcel.readString();
        if (street.length() == 0) {
            street = null;
        }
        zipCode = parcel.readString();
        if (zipCode.length() == 0) {
            zipCode = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getItemType() {
        return SEARCH_RESULT_ITEM_ADDRESS;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getItemType());
        dest.writeString(addressId != null ? addressId : "");
        dest.writeString(city != null ? city : "");
        dest.writeString(street != null ? street : "");
        dest.writeString(zipCode != null ? zipCode : "");
    }

    public static class ItemFactory {
        /**
         * optString with a null fallback leaves a field null when its key is absent. A null json
         * gives an item with all four fields null.
         */
        public static SearchResultAddressItem createAddressItemFromJSON(JSONObject json) {
            SearchResultAddressItem item = new SearchResultAddressItem();
            if (json == null) {
                return item;
            }
            item.addressId = json.optString("addressId", null);
            item.city = json.optString("city", null);
            item.street = json.optString("street", null);
            item.zipCode = json.optString("zipCode", null);
            return item;
        }
    }
}
