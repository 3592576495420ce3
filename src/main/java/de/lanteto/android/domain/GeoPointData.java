/*
 * Holds one coordinate pair as doubles and carries it across Android Parcels through CREATOR and
 * writeToParcel. The integer getters scale to millionths of a degree.
 */
package de.lanteto.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable geo point holding latitude and longitude as doubles.
 * 
 */
public class GeoPointData implements Parcelable {

    /**
     * mY holds latitude and mX holds longitude, as set by the public constructor.
     */
    private double mY, mX;

    public GeoPointData(double latitude, double longitude) {
        mY = latitude;
        mX = longitude;
    }
    
    private GeoPointData(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        mX = in.readDouble();
        mY = in.readDouble();
    }

    /**
     * Truncates toward zero after scaling. For example, 52.5 gives 52500000, and -13.4000009 gives
     * -13400000.
     */
    public int getIntLatitude() {
        return (int) (1e6 * mY);
    }
    
    public int getIntLongitude() {
        return (int) (1e6 * mX);
    }
    
    public double getDoubleLatitude() {
        return mY;
    }
    
    public double getDoubleLongitude() {
        return mX;
    }
    
    public static final Parcelable.Creator<GeoPointData> CREATOR = new Parcelable.Creator<GeoPointData>() {

        @Override
        public GeoPointData createFromParcel(Parcel in) {
            
            GeoPointData obj = new GeoPointData(in);
            return obj;
        }

        @Override
        public GeoPointData[] newArray(int size) {
            return new GeoPointData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {
        // Longitude is written first, then latitude, which matches the order readFromParcel reads
        // them back.
        out.writeDouble(mX);
        out.writeDouble(mY);
    }

}
