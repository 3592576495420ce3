/*
 * Holds a phone number as region, line, price and a type code, with conversion between the string
 * and int type names. getNumber builds a display form from the region and line.
 */
package de.lanteto.android.domain;

import java.io.Serializable;

public class PhoneNumber implements Serializable {

    public static final String TYPE_PHONE_STRING = "phone";
    public static final String TYPE_FAX_STRING = "fax";
    public static final String TYPE_MOBILE_STRING = "mobile";
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_FAX = 2;
    public static final int TYPE_MOBILE = 3;

    private static final long serialVersionUID = -5648755693413610711L;

    private int mType;
    private String mPhoneRegion;
    private String mPhoneLine;
    private String mPhonePrice;

    /**
     * Standard constructor
     */
    public PhoneNumber(final int number_type, final String region, final String line, final String price) {
        mType = number_type;
        mPhoneRegion = region;
        mPhoneLine = line;
        mPhonePrice = price;
    }
    
    /**
     * Standard constructor
     */
    public PhoneNumber(final String number_type, final String region, final String line, final String price) {
        // The type name must be non-null. An unrecognised name leaves mType at 0, and
        // getTypeAsString then returns "".
        if (number_type.equals(TYPE_PHONE_STRING)) {
            mType = TYPE_PHONE;
        } else if (number_type.equals(TYPE_FAX_STRING)) {
            mType = TYPE_FAX;
        } else if (number_type.equals(TYPE_MOBILE_STRING)) {
            mType = TYPE_MOBILE;
        }
        
        mPhoneRegion = region;
        mPhoneLine = line;
        mPhonePrice = price;
    }

    /**
     * Returns the phone numbers area
     */
    public String getArea() {
        return mPhoneRegion;
    }

    /**
     * Returns the phone numbers line
     */
    public String getLine() {
        return mPhoneLine;
    }

    /**
     * Returns the phone number
     */
    public String getNumber() {
        // A region "030" with line "1234" gives "+49 30 1234". A region "30" gives "(30) 1234". A
        // null or empty region returns the line alone.
        String number = mPhoneLine;
        if (mPhoneRegion != null && mPhoneRegion.length() > 0) {
            if (mPhoneRegion.startsWith("0")) {
                number = "+49" + " " + mPhoneRegion.substring(1, mPhoneRegion.length()) + " " + mPhoneLine;
            } else {
                number = "(" + mPhoneRegion + ")" + " " + mPhoneLine;
            }
        }
        return number;
    }

    /**
     * Returns the price of the number
     */
    public String getPrice() {
        return mPhonePrice;
    }

    /**
     * Returns the numbers type
     */
    public int getType() {
        return mType;
    }
    
    /**
     * @return the phone number type as string
     */
    public String getTypeAsString() {
        
        // Reverses the string constructor's mapping, so "fax" in gives "fax" out. Any other code
        // gives "".
        if (mType == TYPE_PHONE) {
            return TYPE_PHONE_STRING;
        } else if (mType == TYPE_FAX) {
            return TYPE_FAX_STRING;
        } else if (mType == TYPE_MOBILE) {
            return TYPE_MOBILE_STRING;
        }
        return "";
    }
}
