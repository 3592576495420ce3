/*
 * Represents one local offer search result: headline, text, discount and discount kind, distance,
 * deal and redeem values, start and end times as strings and as timestamps, and a location. It is
 * filled either from a JSON object through the setters or from a Parcel. writeToParcel and
 * readFromParcel must list the fields in the same order, with the type tag written first and
 * consumed by SearchResultItem.CREATOR before the Parcel constructor runs. Null strings travel as
 * empty strings and come back as null, and the location is written last as a Serializable.
 */
package de.lanteto.android.result;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.localoffers.LocalOffersLocation;

import org.json.JSONObject;

public class SearchResultLocalOfferItem extends SearchResultItem implements Parcelable {

    public final static String DISCOUNT_OPTION_PERCENT = "percent";
    public final static String DISCOUNT_OPTION_PRICE = "price";

    private int mOfferId;
    private LocalOffersLocation mLocalOffersLocation;
    private String mHeadline;
    private String mOfferText;
    private double mDiscount;
    private String mOptionDiscount;
    private int mDistanceInMeter;
    private int mMakeADeal;
    private int mRedeemRadius;
    private String mStartTime;
    private long mStartTimeAsUnixTimestamp;
    private String mEndTime;
    private long mEndTimeAsUnixTimestamp;

    public SearchResultLocalOfferItem(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Missing keys fall back to the org.json defaults: 0 for optInt and optLong, NaN for
     * optDouble, and an empty string for optString. So string fields built here are never null,
     * and jsonObject itself must not be null.
     */
    public SearchResultLocalOfferItem(JSONObject jsonObject) {
        setOfferId(jsonObject.optInt("offer_id"));
        setHeadline(jsonObject.optString("headline"));
        setOfferText(jsonObject.optString("offer_text"));
        setDiscount(jsonObject.optDouble("discount"));
        setOptionDiscount(jsonObject.optString("option_discount"));
        setDistanceInMeter(jsonObject.optInt("distance"));
        setMakeADeal(jsonObject.optInt("make_a_deal"));
        setRedeemRadius(jsonObject.optInt("redeem_radius"));
        setStartTime(jsonObject.optString("start_time"));
        setStartTimeAsUnixTimestamp(jsonObject.optInt("start_time_ut"));
        setEndTime(jsonObject.optString("end_time"));
        setEndTimeAsUnixTimestamp(jsonObject.optLong("end_time_ut"));

        // optJSONObject gives null when the key is absent or is not an object, and a
        // LocalOffersLocation is built from that value either way.
        JSONObject locationJsonObject = jsonObject.optJSONObject("location");
        setLocalOffersLocation(new LocalOffersLocation(locationJsonObject));
    }

    /**
     * Must mirror writeToParcel after the type tag. Empty strings turn into null, so a JSON-built
     * item whose headline key was absent (optString gives "") comes back from a parcel with a null
     * headline.
     */
    private void readFromParcel(Parcel parcel) {
        mOfferId = parcel.readInt();
        mHeadline = parcel.readString();
        if (mHeadline.length() == 0) {
            mHeadline = null;
        }

        mOfferText = parcel.readString();
        if (mOfferText.length() == 0) {
            mOfferText = null;
        }
        mDiscount = parcel.readDouble();
        mOptionDiscount = parcel.readString();
        if (mOptionDiscount.length() == 0) {
            mOptionDiscount = null;
        }
        mDistanceInMeter = parcel.readInt();
        mMakeADeal = parcel.readInt();

        mRedeemRadius = parcel.readInt();
        mStartTime = parcel.readString();
        if (mStartTime.length() == 0) {
            mStartTime = null;
        }
        mStartTimeAsUnixTimestamp = parcel.readLong();

        mEndTime = parcel.readString();
        if (mEndTime.length() == 0) {
            mEndTime = null;
        }

        mEndTimeAsUnixTimestamp = parcel.readLong();

        // Read last because it is written last; the cast expects the stored object to be a
        // LocalOffersLocation.
        mLocalOffersLocation = (LocalOffersLocation) parcel.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public double getDiscount() {
        return mDiscount;
    }

    public int getDistanceInMeter() {
        return mDistanceInMeter;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public long getEndTimeAsUnixTimestamp() {
        return mEndTimeAsUnixTimestamp;
    }

    public String getHeadline() {
        return mHeadline;
    }

    @Override
    public int getItemType() {
        return SEARCH_RESULT_ITEM_LOCAL_OFFERS;
    }

    public LocalOffersLocation getLocalOffersLocation() {
        return mLocalOffersLocation;
    }

    public int getMakeADeal() {
        return mMakeADeal;
    }

    public int getOfferId() {
        return mOfferId;
    }

    public String getOfferText() {
        return mOfferText;
    }

    public String getOptionDiscount() {
        return mOptionDiscount;
    }

    public int getRedeemRadius() {
        return mRedeemRadius;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public long getStartTimeAsUnixTimestamp() {
        return mStartTimeAsUnixTimestamp;
    }

    public void setDiscount(double discount) {
        mDiscount = discount;
    }

    public void setDistanceInMeter(int distanceInMeter) {
        mDistanceInMeter = distanceInMeter;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    public void setEndTimeAsUnixTimestamp(long endTimeAsUnixTimestamp) {
        mEndTimeAsUnixTimestamp = endTimeAsUnixTimestamp;
    }

    public void setHeadline(String headline) {
        mHeadline = headline;
    }

    public void setLocalOffersLocation(LocalOffersLocation localOffersLocation) {
        mLocalOffersLocation = localOffersLocation;
    }

    public void setMakeADeal(int makeADeal) {
        mMakeADeal = makeADeal;
    }

    public void setOfferId(int offerId) {
        mOfferId = offerId;
    }

    public void setOfferText(String text) {
        mOfferText = text;
    }

    public void setOptionDiscount(String optionDiscount) {
        mOptionDiscount = optionDiscount;
    }

    public void setRedeemRadius(int redeemRadius) {
        mRedeemRadius = redeemRadius;
    }

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    /**
     * The int argument is widened into the long field, so this setter can only store values in the
     * int range.
     */
    public void setStartTimeAsUnixTimestamp(int startTimeAsUnixTimestamp) {
        mStartTimeAsUnixTimestamp = startTimeAsUnixTimestamp;
    }

    /**
     * The tag goes first so CREATOR can pick this class, and each string is sent as "" when null
     * so the reader never gets a null string.
     */
    @Override
    public void writeToParcel(Parcel destination, int flags) {
        destination.writeInt(getItemType());
        destination.writeInt(mOfferId);
        destination.writeString(mHeadline != null ? mHeadline : "");
        destination.writeString(mOfferText != null ? mOfferText : "");
        destination.writeDouble(mDiscount);
        destination.writeString(mOptionDiscount != null ? mOptionDiscount : "");
        destination.writeInt(mDistanceInMeter);
        destination.writeInt(mMakeADeal);
        destination.writeInt(mRedeemRadius);
        destination.writeString(mStartTime != null ? mStartTime : "");
        destination.writeLong(mStartTimeAsUnixTimestamp);
        destination.writeString(mEndTime != null ? mEndTime : "");
        destination.writeLong(mEndTimeAsUnixTimestamp);
        destination.writeSerializable(mLocalOffersLocation);
    }

}
