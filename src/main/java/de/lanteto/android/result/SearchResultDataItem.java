/*
 * Holds one search result entry as public mutable fields and converts it between three forms:
 * ItemFactory builds it from a JSON address, from a full JSON object or from the current row of a
 * database cursor; dumpToJSON writes it back using the key names createDataItemFromJSON reads;
 * writeToParcel and readFromParcel carry it across Android parcels. Each nested Parcelable type
 * writes its fields in a fixed order that its private readFromParcel repeats. Null text is written
 * as an empty string, optional objects get a presence byte before them, and arrays get an int
 * count before them. Items are created through ItemFactory or the Parcel constructor, because the
 * no-argument constructor is private.
 */
package de.lanteto.android.result;

import android.database.Cursor;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.database.DatabaseUtilsV26;
import de.lanteto.android.domain.DataDetailEntryMediaField;
import de.lanteto.android.location.LocationHelper;
import de.lanteto.android.location.WGSRecord;
import de.lanteto.android.utils.EntryIdConverter;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SearchResultDataItem contains all information that belong to an entry item
 */
public class SearchResultDataItem extends SearchResultItem implements Parcelable {

    /**
     * simply convenience to retrieve the context of the class for debugging
     */
    private static final String LOG_TAG = SearchResultDataItem.class.getSimpleName();

    /**
     * Filled only by createAddressItem from the addressId key and carried through the parcel. The
     * cursor and full JSON factories leave it null, and dumpToJSON does not write it.
     */
    public String addressId = null;
    /**
     * Entry kind as a string. The cursor factory rewrites any value matching P followed by a digit
     * to business, after copying the old value into additional.meType. The JSON factory stores the
     * type key unchanged.
     */
    public String type = null;
    /**
     * From a cursor this is the lastModified column, in seconds, formatted as yyyy-MM-dd. From
     * JSON it is copied as given, so its format depends on which factory built the item.
     */
    public String dateLastChange;
    /**
     * Read only from the JSON lastupdate key and from the parcel; the cursor factory leaves it
     * null.
     */
    public String lastupdate;
    public EntryName name = null;
    public EntryAddress address = null;
    /**
     * The JSON factory reads isAddressVisible with true as fallback, and the cursor factory keeps
     * this default. An item therefore hides its address only when its JSON says so or a parcel
     * carried false.
     */
    public boolean isAddressVisible = true; //default: the address is visible
    public EntryPhoneNumber[] phoneNumbers = null;
    /**
     * A single EntryCard holding both the credit card array and the loyalty card array.
     */
    public EntryCard cards = null;
    public WebData web = null;
    public EntryContent content = null;
    public MediaEntry mediaEntry = null;
    /**
     * In cursor-built items the category trade, when present, sits at index 0 and is the only
     * trade flagged primary. In JSON-built items the array follows the JSON order with DG trades
     * removed.
     */
    public Trade[] trades = null;
    public AdditionalInfo additional = null;
    public RatingStats ratingStats = null;
    public Rating latestToprating = null;
    /**
     * The cursor factory sets this to true whenever the rating column holds a value, even one that
     * fails to parse. The JSON factory reads isRateable with false as fallback.
     */
    public boolean isRateable;
    /**
     * Taken from the coreId column or the JSON entryId key; getLegacyEntryId passes it to
     * EntryIdConverter.
     */
    public String entryId = null;
    /**
     * The cursor factory, and the JSON factory given a non-null object, always create an EntryView
     * here. createAddressItem, a null JSON argument, or a parcel that carried no view leave it
     * null.
     */
    public EntryView view = null;

    /**
     * Utility class to compose a new item from other data sources
     */
    public static class ItemFactory {

        /**
         * Builds a minimal item holding only addressId plus city, street and zipCode in a fresh
         * EntryAddress; every other field keeps the private constructor's defaults. A null
         * argument returns an empty item rather than null, so callers can use the result without a
         * null check.
         */
        public static SearchResultDataItem createAddressItem(JSONObject addressJSON) {
            SearchResultDataItem retDataItem = new SearchResultDataItem();

            if (addressJSON == null) {
                return retDataItem;
            }

            // optString with a null fallback turns absent keys into null, rather than the empty
            // string the single-argument form returns.
            retDataItem.addressId = addressJSON.optString("addressId", null);
            retDataItem.address = new EntryAddress();
            retDataItem.address.city = addressJSON.optString("city", null);
            retDataItem.address.street = addressJSON.optString("street", null);
            retDataItem.address.zipCode = addressJSON.optString("zipCode", null);

            return retDataItem;
        }

        /**
         * Creates a data item from a given cursor with the according projection
         */
        public static SearchResultDataItem createDataItemFromCursor(Cursor cursor) {
            // Reads the row the cursor currently points at and never moves the cursor, so the
            // caller must position it first. Every column is looked up by name with
            // getColumnIndexOrThrow, which throws IllegalArgumentException when the projection
            // lacks it, so the query must select every column named below. Name, address, web data
            // and view objects are created for every row even when all their columns are empty.
            // Trades from the category column and the media entry fields are gathered in a local
            // list and copied into the item near the end.
            SearchResultDataItem retDataItem = new SearchResultDataItem();
            // trades collected from the category column and the media entry fields
            ArrayList<SearchResultDataItem.Trade> trades = new ArrayList<SearchResultDataItem.Trade>();

            // entryType
            String colEntry = cursor.getString(cursor.getColumnIndexOrThrow("entryType"));
            // Each text column passes the same three-part test: not null, not empty, and not the
            // four-letter text null. A value failing it leaves the field at its default, and every
            // text column below repeats this test.
            if (colEntry != null && colEntry.length() > 0 && !colEntry.equals("null")) {
                retDataItem.type = colEntry;
            }

            // coreId
            colEntry = cursor.getString(cursor.getColumnIndexOrThrow("coreId"));
            if (colEntry != null && colEntry.length() > 0 && !colEntry.equals("null")) {
                retDataItem.entryId = colEntry;
            }

            // name section
            retDataItem.name = new SearchResultDataItem.EntryName();

            // first - prename
            colEntry = cursor.getString(cursor.getColumnIndexOrThrow("prename"));
            if (colEntry != null && colEntry.length() > 0 && !colEntry.equals("null")) {
                retDataItem.name.first = colEntry;
            }

            // last - surname
            colEntry = cursor.getString(cursor.getColumnIndexOrThrow("surname"));
            if (colEntry != null && colEntry.length() > 0 && !colEntry.equals("null")) {
                retDataItem.name.last = colEntry;
            }

            // company
            colEntry = cursor.getString(cursor.getColumnIndexOrThrow("company"));
            if (colEntry != null && colEntry.length() > 0 && !colEntry.equals("null")) {
                // The single company column becomes a one-element company array and is reused as
                // displayText, so code reading company[0] and code reading displayText get the
                // same value.
                retDataItem.name.company = new SearchResultDataItem.EntryCompany();
                retDataItem.name.company.company = new String[1];
                retDataItem.name.company.company[0] = colEntry;
                retDataItem.name.company.displayText = colEntry;
            }

            // title
            colEntry = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            if (colEntry != null && colEntry.length() > 0 && !colEntry.equals("null")) {
                retDataItem.name.title = colEntry;
            }

            // addition
            colEntry = cursor.getString(cursor.getColumnIndexOrThrow("addition"));
            if (colEntry != null && colEntry.length() > 0 && !colEntry.equals("null")) {
                retDataItem.name.addition = colEntry;
            }

            // prefix
            colEntry = cursor.getString(cursor.getColumnIndexOrThrow("prefix"));
            if (colEntry != null && colEntry.length() > 0 && !colEntry.equals("null")) {
                retDataItem.name.prefix = colEntry;
            }

            // suffix
            colEntry = cursor.getString(cursor.getColumnIndexOrThrow("suffix"));
            if (colEntry != null && colEntry.length() > 0 && !colEntry.equals("null")) {
                retDataItem.name.suffix = colEntry;
            }

            // displayname
            colEntry = cursor.getString(cursor.getColumnIndexOrThrow("displayName"));
            if (colEntry != null && colEntry.length() > 0 && !colEntry.equals("null")) {
                retDataItem.name.displayName = colEntry;
            }

            // end of name section

            // address section
            retDataItem.address = new SearchResultDataItem.EntryAddress();

            // street
            colEntry = cursor.getString(cursor.getColumnIndexOrThrow("street"));
            if (colEntry != null && colEntry.length() > 0 && !colEntry.equals("null")) {
                retDataItem.address.street = colEntry;
            }

            // streetnumber
            colEntry = cursor.getString(cursor.getColumnIndexOrThrow("streetNumber"));
            if (colEntry != null && colEntry.length() > 0 && !colEntry.equals("null")) {
                try {
                    // A plain number such as 12 parses to 12. A value like 12a throws
                    // NumberFormatException, which is swallowed, so houseNumber keeps the -1 set
                    // by the EntryAddress constructor.
                    retDataItem.address.houseNumber = Integer.parseInt(colEntry);
                } catch (Exception e) {
                    // nothing to do, stays -1
                }
            }

            // zipcode
            colEntry = cursor.getString(cursor.getColumnIndexOrThrow("zipCode"));
            if (colEntry != null && colEntry.length() > 0 && !colEntry.equals("null")) {
                retDataItem.address.zipCode = colEntry;
            }

            // city
            colEntry = cursor.getString(cursor.getColumnIndexOrThrow("city"));
            if (colEntry != null && colEntry.length() > 0 && !colEntry.equals("null")) {
                retDataItem.address.city = colEntry;
            }

            // country
            colEntry = cursor.getString(cursor.getColumnIndexOrThrow("country"));
            if (colEntry != null && colEntry.length() > 0 && !colEntry.equals("null")) {
                // The country column is stored in countryCode exactly as read; no conversion is
                // applied.
                retDataItem.address.countryCode = colEntry;
            }

            // district
            colEntry = cursor.getString(cursor.getColumnIndexOrThrow("district"));
            if (colEntry != null && colEntry.length() > 0 && !colEntry.equals("null")) {
                retDataItem.address.district = colEntry;
            }

            // end of address section

            // phone numbers section

            byte[] phoneNumberBlob = cursor.getBlob(cursor.getColumnIndexOrThrow("phoneNumbers"));
            try {
                // Decoding is delegated to DatabaseUtilsV26. Any exception it throws is caught and
                // logged, leaving phoneNumbers null, so one unreadable blob does not abort the
                // rest of the row.
                retDataItem.phoneNumbers = DatabaseUtilsV26.convertByteArrayToPhoneNumbers(phoneNumberBlob);
            } catch (Exception e) {
                LogWrapper.e(LOG_TAG, "Unable to read phone numbers: " + e);
            }

            // end of phone number section

            // web data section
            retDataItem.web = new SearchResultDataItem.WebData();
            // mail
            colEntry = cursor.getString(cursor.getColumnIndexOrThrow("email"));
            // WebData was created unconditionally just above, so a cursor item has a non-null web
            // even with no email or website. Each of these columns fills a one-element array,
            // which getPrimaryMail and getPrimaryUrl then return.
            if (colEntry != null && colEntry.length() > 0 && !colEntry.equals("null")) {
                retDataItem.web.emails = new String[1];
                retDataItem.web.emails[0] = colEntry;
            }

            // website
            colEntry = cursor.getString(cursor.getColumnIndexOrThrow("website"));
            if (colEntry != null && colEntry.length() > 0 && !colEntry.equals("null")) {
                retDataItem.web.urls = new String[1];
                retDataItem.web.urls[0] = colEntry;
            }

            // mainTrade -- next section forward
            colEntry = cursor.getString(cursor.getColumnIndexOrThrow("category"));
            // The category becomes a WEB3 trade flagged primary. It is added before the media
            // entry fields are read because the type 1 branch below takes trades.get(0) as the
            // primary name and skips duplicates of it. It therefore ends up at index 0 of the
            // final trades array.
            if (colEntry != null && colEntry.length() > 0 && !colEntry.equals("null")) {
                LogWrapper.d(LOG_TAG, "main trade set to: " + colEntry);
                SearchResultDataItem.Trade tmp = new SearchResultDataItem.Trade();
                tmp.name = colEntry;
                tmp.isPrimary = true;
                tmp.type = "WEB3";
                trades.add(tmp);
            }

            // geocoordinates
            retDataItem.address.geo = new PointF();
            // The two integer columns are passed to LocationHelper.convertKT2WGS84 with longitude
            // first. The result is stored with x as longitude and y as latitude, the same x and y
            // layout that createDataItemFromJSON and dumpToJSON use for the wgs center. geo is set
            // for every row, even when both columns hold zero.
            WGSRecord geoPoint = LocationHelper.convertKT2WGS84(cursor.getInt(cursor.getColumnIndexOrThrow("longitudeKt")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("latitudeKt")));
            retDataItem.address.geo.x = (float) geoPoint.mLongitude;
            retDataItem.address.geo.y = (float) geoPoint.mLatitude;

            // slogan
            colEntry = cursor.getString(cursor.getColumnIndexOrThrow("slogan"));
            // content is created here only when the slogan column has a value; otherwise it stays
            // null unless a slogan or text addition media field creates it later.
            if (colEntry != null && colEntry.length() > 0 && !colEntry.equals("null")) {
                retDataItem.content = new SearchResultDataItem.EntryContent();
                retDataItem.content.slogan = colEntry;
            }

            // overall rating
            colEntry = cursor.getString(cursor.getColumnIndexOrThrow("rating"));
            // A rating column of 7 gives roundedScore 3 and 8 gives 4, since integer division
            // drops the remainder. Non-numeric text leaves roundedScore at RatingStats's default
            // of -1, yet the RatingStats object is still attached and isRateable still becomes
            // true. count, avgScore and favoritesCount stay at -1 for every cursor item.
            if (colEntry != null && colEntry.length() > 0 && !colEntry.equals("null")) {
                retDataItem.ratingStats = new SearchResultDataItem.RatingStats();
                try {
                    // the stored rating is halved to get the rounded score
                    retDataItem.ratingStats.roundedScore = Integer.parseInt(colEntry) / 2;
                } catch (Exception e) {
                    // nothing to do, stays -1
                }
                // if there is a rating, we assume the entry is rateable
                retDataItem.isRateable = true;
            }

            // last change
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // lastModified is read as seconds and multiplied by 1000 because java.util.Date counts
            // milliseconds: 86400 becomes 86400000, which formats as 1970-01-02 when the default
            // time zone is UTC. SimpleDateFormat uses the device's default zone, so the same
            // timestamp can produce a different day on another device.
            long dateTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("lastModified"));
            Date lastModDate = new Date(dateTimestamp * 1000);
            String lastModDateString = dateFormat.format(lastModDate);

            retDataItem.dateLastChange = lastModDateString;

            // media entry fields
            int colIndexFields = cursor.getColumnIndexOrThrow("mediaEntryFields");
            // The blob is decoded into DataDetailEntryMediaField objects. Each object's getType
            // code selects one branch below, which fills the slogan, trades, media URLs, cards,
            // opening hours or text addition.
            byte[] mediaFieldBlob = cursor.getBlob(colIndexFields);
            ArrayList<DataDetailEntryMediaField> arrMediaFields = null;
            // A null or empty blob skips the whole media section. A decoding failure is logged and
            // also skips it, because arrMediaFields then stays null.
            if (mediaFieldBlob != null && mediaFieldBlob.length > 0) {
                try {
                    arrMediaFields = DatabaseUtilsV26.convertByteArrayToMediaFields(mediaFieldBlob);
                } catch (Exception e) {
                    LogWrapper.e(LOG_TAG, "Unable to read media entry fields: " + e);
                }

                if (arrMediaFields != null) {
                    for (DataDetailEntryMediaField currField : arrMediaFields) {
                        // Fields whose data list is null or empty are ignored outright. This
                        // guarantees that get(0) in the slogan and text addition branches has an
                        // element to read.
                        if (currField.getData() != null && currField.getData().size() > 0) {
                            // Type codes are compared as strings and the branches are exclusive; a
                            // code other than 0 through 7 is passed over without a log entry.
                            // Fields are processed in blob order, so when two fields write the
                            // same target, the later one wins.
                            if (currField.getType().equals("0")) {
                                // slogan
                                String slogan = currField.getData().get(0);
                                if (slogan != null && slogan.length() > 0 && !slogan.equals("null")) {
                                    // This runs after the slogan column was read, so a usable
                                    // media slogan replaces the column slogan. An EntryContent is
                                    // created here only if the column step did not already create
                                    // one.
                                    if (retDataItem.content == null) {
                                        retDataItem.content = new EntryContent();
                                    }
                                    retDataItem.content.slogan = slogan;
                                }
                            } else if (currField.getType().equals("1")) {
                                // extended trades, obey the primary one from coredata section
                                String primaryTrade = "";
                                // primaryTrade is the category trade's name if one was added,
                                // otherwise the empty string. Media trades equal to it are skipped
                                // so the primary trade is not listed twice.
                                if (trades.size() > 0) {
                                    primaryTrade = trades.get(0).name;
                                }
                                for (String currTrade : currField.getData()) {
                                    // Example: category Bakery plus media values Bakery, Cafe and
                                    // null yields trades Bakery (primary, WEB3) and then Cafe (not
                                    // primary); the duplicate and the null value are dropped. The
                                    // comparison is case-sensitive, so bakery in lower case would
                                    // be kept as a second trade.
                                    if (currTrade != null && currTrade.length() > 0 && !currTrade.equals("null") && !currTrade.equals(primaryTrade)) {
                                        SearchResultDataItem.Trade tmpTrade = new SearchResultDataItem.Trade();
                                        tmpTrade.name = currTrade;

                                        tmpTrade.isPrimary = false;

                                        // A field label equal to suchworte in any letter case
                                        // marks every value of that field as type S; any other
                                        // label gives WEB3. getLabel is dereferenced directly, so
                                        // type 1 fields are expected to carry a label.
                                        if (currField.getLabel().equalsIgnoreCase("suchworte")) {
                                            // key words also have type S
                                            tmpTrade.type = "S";
                                        } else {
                                            // trade names without type get WEB3 by default
                                            tmpTrade.type = "WEB3";
                                        }
                                        trades.add(tmpTrade);
                                    }
                                }
                            } else if (currField.getType().equals("2")) {
                                // media entry urls
                                java.util.ArrayList<MediaEntryUrl> arrUrls = new java.util.ArrayList<MediaEntryUrl>();
                                // Only the url of each MediaEntryUrl is filled here. text stays
                                // null and isMain stays false, unlike the JSON factory, which
                                // reads all three.
                                for (String currUrl : currField.getData()) {
                                    if (currUrl != null && currUrl.length() > 0 && !currUrl.equals("null")) {
                                        MediaEntryUrl tmpUrl = new MediaEntryUrl();
                                        tmpUrl.url = currUrl;
                                        arrUrls.add(tmpUrl);
                                    }
                                }

                                if (arrUrls.size() > 0) {
                                    if (retDataItem.web == null) {
                                        retDataItem.web = new WebData();
                                    }

                                    // A new array replaces any earlier mediaEntryUrls, so when the
                                    // blob holds several type 2 fields only the last one with a
                                    // usable URL survives. urls and emails from the columns are
                                    // untouched.
                                    retDataItem.web.mediaEntryUrls = new MediaEntryUrl[arrUrls.size()];

                                    int i = 0;
                                    for (MediaEntryUrl currUrlObj : arrUrls) {
                                        retDataItem.web.mediaEntryUrls[i] = currUrlObj;
                                        i++;
                                    }
                                }
                            } else if (currField.getType().equals("3")) {
                                // cards
                                java.util.ArrayList<String> arrCards = new java.util.ArrayList<String>();
                                for (String currCard : currField.getData()) {
                                    // This filter requires at least two characters, so
                                    // single-character card names are dropped along with null and
                                    // the text null.
                                    if (currCard != null && currCard.length() > 1 && !currCard.equals("null")) {
                                        arrCards.add(currCard);
                                    }
                                }

                                if (arrCards.size() > 0) {
                                    if (retDataItem.cards == null) {
                                        retDataItem.cards = new EntryCard();
                                    }

                                    // Only a label exactly equal to Kartenakzeptanz, compared
                                    // case-sensitively, fills creditCards. A card field with any
                                    // other label still creates an empty EntryCard, and
                                    // loyaltyCards are not set from the cursor at all.
                                    if (currField.getLabel().equals("Kartenakzeptanz")) {
                                        retDataItem.cards.creditCards = new String[arrCards.size()];

                                        int i = 0;
                                        for (String currCard : arrCards) {
                                            retDataItem.cards.creditCards[i] = currCard;
                                            i++;
                                        }
                                    }
                                }
                            } else if (currField.getType().equals("4")) {
                                // opening hours, flat (7 entries plus optional info)
                                java.util.ArrayList<String> openingValue = new java.util.ArrayList<String>();
                                // The MediaEntry is created before it is known whether any hours
                                // will be stored, so an item can end up with a MediaEntry whose
                                // openingHours is null.
                                if (retDataItem.mediaEntry == null) {
                                    retDataItem.mediaEntry = new MediaEntry();
                                }

                                // Indices 0 through 6 are read by position, so the data list must
                                // hold at least seven values. Dropped entries leave no
                                // placeholder: if index 2 is null, the value from index 3 lands at
                                // position 2 of dataFlat. Empty strings are kept here, unlike most
                                // other filters in this method.
                                for (int i = 0; i < 7; i++) {
                                    String currValue = currField.getData().get(i);
                                    if (currValue != null && !currValue.equals("null")) {
                                        openingValue.add(currValue);
                                    }
                                }

                                // OpeningHours is built when at least one day value survived or an
                                // eighth value exists for info. A later opening hours field of any
                                // of the three formats replaces this object, since each branch
                                // assigns a fresh one.
                                if (openingValue.size() > 0 || currField.getData().size() > 7) {
                                    retDataItem.mediaEntry.openingHours = new OpeningHours();
                                    retDataItem.mediaEntry.openingHours.format = "FLAT";

                                    if (openingValue.size() > 0) {
                                        retDataItem.mediaEntry.openingHours.dataFlat = new String[openingValue.size()];

                                        int i = 0;
                                        for (String currCard : openingValue) {
                                            retDataItem.mediaEntry.openingHours.dataFlat[i] = currCard;
                                            i++;
                                        }
                                    }

                                    if (currField.getData().size() > 7) {
                                        // Index 7 holds the optional free-text info. It is stored
                                        // only if it passes the usual non-empty test, so an
                                        // info-only field can still yield FLAT hours with dataFlat
                                        // null.
                                        String info = currField.getData().get(7);

                                        if (info != null && info.length() > 0 && !info.equals("null")) {
                                            retDataItem.mediaEntry.openingHours.info = info;
                                        }
                                    }
                                }
                            } else if (currField.getType().equals("5")) {
                                // opening hours, columns (7x2 entries plus optional info)
                                java.util.ArrayList<OpeningHoursColumn> openingValue = new java.util.ArrayList<OpeningHoursColumn>();
                                if (retDataItem.mediaEntry == null) {
                                    retDataItem.mediaEntry = new MediaEntry();
                                }

                                // Day i reads its two columns from indices 2i and 2i+1, so day 0
                                // uses 0 and 1 and day 6 uses 12 and 13. The list must therefore
                                // hold at least fourteen values.
                                for (int i = 0; i < 7; i++) {
                                    OpeningHoursColumn currValue = new OpeningHoursColumn();
                                    currValue.col1 = currField.getData().get(i * 2);
                                    currValue.col2 = currField.getData().get(1 + i * 2);

                                    // A row is kept only when both columns are present. As with
                                    // the flat format, skipped rows are not replaced, so
                                    // dataColumn can have fewer than seven entries and later rows
                                    // move up.
                                    if (currValue.col1 != null && !currValue.col1.equals("null") && currValue.col2 != null
                                            && !currValue.col2.equals("null")) {
                                        openingValue.add(currValue);
                                    }
                                }

                                if (openingValue.size() > 0 || currField.getData().size() > 14) {
                                    retDataItem.mediaEntry.openingHours = new OpeningHours();
                                    retDataItem.mediaEntry.openingHours.format = "COLUMN";

                                    if (openingValue.size() > 0) {
                                        retDataItem.mediaEntry.openingHours.dataColumn = new OpeningHoursColumn[openingValue.size()];

                                        int i = 0;
                                        for (OpeningHoursColumn currCard : openingValue) {
                                            retDataItem.mediaEntry.openingHours.dataColumn[i] = currCard;
                                            i++;
                                        }
                                    }

                                    if (currField.getData().size() > 14) {
                                        // Index 14, directly after the seven column pairs, holds
                                        // the optional info text.
                                        String info = currField.getData().get(14);

                                        if (info != null && info.length() > 0 && !info.equals("null")) {
                                            retDataItem.mediaEntry.openingHours.info = info;
                                        }
                                    }
                                }
                            } else if (currField.getType().equals("6")) {
                                // opening hours, structured (5 entries per day plus optional info)
                                java.util.ArrayList<OpeningHoursStructured> openingValue = new java.util.ArrayList<OpeningHoursStructured>();
                                if (retDataItem.mediaEntry == null) {
                                    retDataItem.mediaEntry = new MediaEntry();
                                }

                                // The number of day groups is the list size divided by five,
                                // rounded down. 36 values give seven groups using indices 0 to 34,
                                // and index 35 is left for info; 12 values give two groups and the
                                // last two values are ignored.
                                for (int i = 0; i < currField.getData().size() / 5; i++) {
                                    OpeningHoursStructured currValue = new OpeningHoursStructured();

                                    String dayOfWeek = currField.getData().get(i * 5);
                                    // A group without a usable day name is skipped whole, even if
                                    // its times are set. For groups that are kept, each of the
                                    // four time slots is optional and stays null when empty.
                                    if (dayOfWeek != null && dayOfWeek.length() > 0 && !dayOfWeek.equals("null")) {
                                        // The day value is passed through
                                        // Utils.englishShortToGermanLongWeekday before it is
                                        // stored, so dataStructured holds the converted form
                                        // rather than the blob's value.
                                        dayOfWeek = Utils.englishShortToGermanLongWeekday(dayOfWeek);

                                        currValue.dayOfWeek = dayOfWeek;

                                        String begin1 = currField.getData().get(1 + i * 5);
                                        if (begin1 != null && begin1.length() > 0 && !begin1.equals("null")) {
                                            currValue.begin1 = begin1;
                                        }

                                        String end1 = currField.getData().get(2 + i * 5);
                                        if (end1 != null && end1.length() > 0 && !end1.equals("null")) {
                                            currValue.end1 = end1;
                                        }

                                        String begin2 = currField.getData().get(3 + i * 5);
                                        if (begin2 != null && begin2.length() > 0 && !begin2.equals("null")) {
                                            currValue.begin2 = begin2;
                                        }

                                        String end2 = currField.getData().get(4 + i * 5);
                                        if (end2 != null && end2.length() > 0 && !end2.equals("null")) {
                                            currValue.end2 = end2;
                                        }

                                        openingValue.add(currValue);
                                    }
                                }

                                // Info sits at index 35, right after seven five-value groups. It
                                // is read only when the list has more than 35 values, regardless
                                // of how many groups were actually parsed.
                                if (openingValue.size() > 0 || currField.getData().size() > 35) {
                                    retDataItem.mediaEntry.openingHours = new OpeningHours();
                                    retDataItem.mediaEntry.openingHours.format = "STRUCTURED";

                                    if (openingValue.size() > 0) {
                                        retDataItem.mediaEntry.openingHours.dataStructured = new OpeningHoursStructured[openingValue.size()];

                                        int i = 0;
                                        for (OpeningHoursStructured currCard : openingValue) {
                                            retDataItem.mediaEntry.openingHours.dataStructured[i] = currCard;
                                            i++;
                                        }
                                    }

                                    if (currField.getData().size() > 35) {
                                        String info = currField.getData().get(35);

                                        if (info != null && info.length() > 0 && !info.equals("null")) {
                                            retDataItem.mediaEntry.openingHours.info = info;
                                        }
                                    }
                                }
                            } else if (currField.getType().equals("7")) {
                                // text addition (dataFlat)

                                String textAddition = currField.getData().get(0);
                                // Only the first data value is used, stored as FLAT text. A new
                                // TextAddition replaces any from an earlier type 7 field, and a
                                // missing EntryContent is created here just as in the slogan
                                // branch.
                                if (textAddition != null && textAddition.length() > 0 && !textAddition.equals("null")) {
                                    if (retDataItem.content == null) {
                                        retDataItem.content = new EntryContent();
                                    }
                                    retDataItem.content.textAddition = new TextAddition();
                                    retDataItem.content.textAddition.format = "FLAT";
                                    retDataItem.content.textAddition.dataFlat = textAddition;
                                }
                            }
                        }
                    }
                }
            }

            // view section
            // facebook
            int colIndexFacebook = cursor.getColumnIndexOrThrow("allowsFacebookPublishing");
            // The view is created for every cursor row. logoInMap and googlePlusButton are forced
            // to false, and only facebookLikeButton comes from the database.
            retDataItem.view = new SearchResultDataItem.EntryView();
            // always set all options to false beside facebook
            retDataItem.view.googlePlusButton = false;
            retDataItem.view.logoInMap = false;

            if (colIndexFacebook != -1) {
                // The stored int is converted by DatabaseUtilsV26.convertIntToBoolean; the factory
                // applies no mapping of its own.
                retDataItem.view.facebookLikeButton = DatabaseUtilsV26.convertIntToBoolean(cursor.getInt(colIndexFacebook));
            } else {
                // by default allow facebook sharing and liking
                retDataItem.view.facebookLikeButton = true;
            }

            // Use trade list which was filled from the category column and the media entry fields
            if (trades.size() > 0) {
                // trades stays null when neither the category column nor any media field produced
                // a trade. Otherwise the array keeps insertion order: the category trade first,
                // then media trades in blob order.
                retDataItem.trades = trades.toArray(new SearchResultDataItem.Trade[trades.size()]);
            }

            // media entry types (P followed by a digit) become business, the original type is kept in meType
            if (retDataItem.type != null && retDataItem.type.matches("P[0-9].*")) {
                LogWrapper.d(LOG_TAG, "convert media entry");

                if (retDataItem.additional == null) {
                    retDataItem.additional = new AdditionalInfo();
                }

                // String.matches tests the whole value, so P1 and P12X match while XP1 or a bare P
                // do not. The type value is copied into additional.meType before type is
                // overwritten with business, and additional is created only when it does not exist
                // yet.
                retDataItem.additional.meType = retDataItem.type;
                retDataItem.type = "business";
            }

            return retDataItem;
        }

        /**
         * Creates a data item from JSON
         */
        public static SearchResultDataItem createDataItemFromJSON(JSONObject itemJSON) {
            // Maps a JSON entry onto a new item section by section. Most keys use optString,
            // optInt or optDouble fallbacks, so absent keys give null or -1 rather than
            // exceptions. An absent section leaves its field null, except view, which is always
            // created with defaults. A null argument returns an empty item.
            SearchResultDataItem retDataItem = new SearchResultDataItem();

            if (itemJSON == null) {
                return retDataItem;
            }

            // id
            retDataItem.id = itemJSON.optString("id", null);
            // pid
            retDataItem.pid = itemJSON.optInt("pid", -1);
            // entryId
            retDataItem.entryId = itemJSON.optString("entryId", null);
            // type
            retDataItem.type = itemJSON.optString("type", null);

            // name section
            JSONObject nameJSON = itemJSON.optJSONObject("name");
            if (nameJSON != null) {
                retDataItem.name = new EntryName();
                retDataItem.name.first = nameJSON.optString("first", null);
                retDataItem.name.last = nameJSON.optString("last", null);
                retDataItem.name.addition = nameJSON.optString("addition", null);
                retDataItem.name.salutation = nameJSON.optString("salutation", null);
                retDataItem.name.title = nameJSON.optString("title", null);

                // display name
                retDataItem.name.displayName = nameJSON.optString("displayName");
            }
            // end of name section

            // address section
            JSONObject addressJSON = itemJSON.optJSONObject("address");
            if (addressJSON != null) {
                retDataItem.address = new EntryAddress();

                // geocoordinates
                JSONObject centerJSONObj = null;
                try {
                    // Each getJSONObject in the chain geo, wgs, center throws JSONException when
                    // its key is absent or not an object. The catch leaves centerJSONObj null, so
                    // geo stays null. When center exists but lacks x or y, that coordinate becomes
                    // -1.
                    centerJSONObj = addressJSON.getJSONObject("geo").getJSONObject("wgs").getJSONObject("center");
                } catch (JSONException e) {
                    // no coordinates available
                }

                if (centerJSONObj != null) {
                    retDataItem.address.geo = new PointF((float) centerJSONObj.optDouble("x", -1), (float) centerJSONObj.optDouble("y", -1));
                }

                retDataItem.address.city = addressJSON.optString("city", null);
                retDataItem.address.zipCode = addressJSON.optString("zipCode", null);
                retDataItem.address.street = addressJSON.optString("street", null);
                // An absent houseNumber stays -1. The street display below and dumpToJSON both
                // treat that as no number, because each requires a value above 0.
                retDataItem.address.houseNumber = addressJSON.optInt("houseNumber", -1);
                retDataItem.address.houseNumberAddition = addressJSON.optString("houseNumberAddition", null);

                // automatically build display strings for city and street

                String cityDisplay = "";
                boolean hasCityParts = false;

                cityDisplay = (retDataItem.address.zipCode != null ? retDataItem.address.zipCode : "");
                hasCityParts = cityDisplay.length() > 0;

                // Example: zipCode Z and city C give Z C. Without a zip the result is just C; a
                // zip with no city gives Z followed by one space. With both absent the string is
                // empty and cityDisplayString stays null.
                cityDisplay += (hasCityParts ? " " : "") + (retDataItem.address.city != null ? retDataItem.address.city : "");

                if (cityDisplay.length() > 0) {
                    retDataItem.address.cityDisplayString = cityDisplay;
                }

                String streetDisplay = "";
                boolean hasStreetParts = false;

                streetDisplay = (retDataItem.address.street != null ? retDataItem.address.street : "");
                hasStreetParts = streetDisplay.length() > 0;

                // Example: street S, houseNumber 12 and addition a give S 12a, with no space
                // before the addition. A houseNumber of -1 or 0 drops the number, leaving S
                // followed by a space plus any addition. With no street, the number and addition
                // are joined without a leading space, such as 12a.
                streetDisplay += (hasStreetParts ? " " : "") + (retDataItem.address.houseNumber > 0 ? retDataItem.address.houseNumber : "");
                streetDisplay += (retDataItem.address.houseNumberAddition != null ? retDataItem.address.houseNumberAddition : "");

                if (streetDisplay.length() > 0) {
                    retDataItem.address.streetDisplayString = streetDisplay;
                }
            }
            // end of address section

            // address visibility, visible by default
            retDataItem.isAddressVisible = itemJSON.optBoolean("isAddressVisible", true);

            // phone numbers section
            JSONArray phoneNumbersJSON = itemJSON.optJSONArray("phoneNumbers");
            // Elements that are not JSON objects are skipped, so phoneNumbers can be shorter than
            // the JSON array. An empty or absent array leaves phoneNumbers null rather than empty.
            if (phoneNumbersJSON != null && phoneNumbersJSON.length() > 0) {

                ArrayList<EntryPhoneNumber> numList = new ArrayList<EntryPhoneNumber>();

                for (int i = 0; i < phoneNumbersJSON.length(); i++) {
                    JSONObject phoneNumberJSON = phoneNumbersJSON.optJSONObject(i);
                    if (phoneNumberJSON != null) {
                        EntryPhoneNumber currNumer = new EntryPhoneNumber();

                        currNumer.type = phoneNumberJSON.optString("type", null);
                        currNumer.countryCode = phoneNumberJSON.optString("countryCode", null);
                        currNumer.areaCode = phoneNumberJSON.optString("areaCode", null);
                        currNumer.number = phoneNumberJSON.optString("number", null);
                        currNumer.extension = phoneNumberJSON.optString("extension", null);

                        // displayText is always rebuilt from the four parts by
                        // Utils.buildPhoneNumberDisplayString rather than read from the JSON, so a
                        // displayText key in the input has no effect here.
                        currNumer.displayText = Utils.buildPhoneNumberDisplayString(currNumer.countryCode, currNumer.areaCode, currNumer.number,
                                currNumer.extension);

                        currNumer.info = phoneNumberJSON.optString("info", null);

                        LogWrapper.d(LOG_TAG, currNumer.info + " : " + currNumer.info);

                        numList.add(currNumer);
                    }
                }

                // The array length is fixed from numList before numList is passed to
                // Utils.sortPhoneNumbers. The copy loop then takes the list in whatever order that
                // call leaves it.
                retDataItem.phoneNumbers = new EntryPhoneNumber[numList.size()];
                // order the phone numbers
                Utils.sortPhoneNumbers(numList);
                for (int i = 0; i < retDataItem.phoneNumbers.length; i++) {
                    retDataItem.phoneNumbers[i] = numList.get(i);
                }
            }
            // end of phone number section

            // cards section
            JSONObject cardsJSON = itemJSON.optJSONObject("cards");
            if (cardsJSON != null) {

                JSONArray creditCardsJSON = cardsJSON.optJSONArray("creditCards");
                JSONArray loyaltyCardsJSON = cardsJSON.optJSONArray("loyaltyCards");

                // cards is created only when at least one of the two arrays has elements, so a
                // cards object whose arrays are empty or absent leaves the field null. Credit
                // cards are handled first, and the loyalty branch reuses that EntryCard if it
                // exists.
                if (creditCardsJSON != null && creditCardsJSON.length() > 0) {
                    retDataItem.cards = new EntryCard();
                    retDataItem.cards.creditCards = new String[creditCardsJSON.length()];

                    for (int j = 0; j < creditCardsJSON.length(); j++) {
                        retDataItem.cards.creditCards[j] = creditCardsJSON.optString(j, null);
                    }
                }

                if (loyaltyCardsJSON != null && loyaltyCardsJSON.length() > 0) {
                    if (retDataItem.cards == null) {
                        retDataItem.cards = new EntryCard();
                    }

                    retDataItem.cards.loyaltyCards = new String[loyaltyCardsJSON.length()];
                    for (int j = 0; j < loyaltyCardsJSON.length(); j++) {
                        retDataItem.cards.loyaltyCards[j] = loyaltyCardsJSON.optString(j, null);
                    }
                }
            }
            // end of cards section

            // web data section
            JSONObject webJSON = itemJSON.optJSONObject("web");
            // web is created whenever the key is present, even for an empty object. urls and
            // emails are filled only from non-empty arrays. infoPageUrl and email are separate
            // single strings, and email is independent of the emails array.
            if (webJSON != null) {
                retDataItem.web = new WebData();

                JSONArray urlsJSON = webJSON.optJSONArray("urls");
                if (urlsJSON != null && urlsJSON.length() > 0) {
                    retDataItem.web.urls = new String[urlsJSON.length()];
                    for (int i = 0; i < urlsJSON.length(); i++) {
                        retDataItem.web.urls[i] = urlsJSON.optString(i, null);
                    }
                }

                JSONArray emaillsJSON = webJSON.optJSONArray("emails");
                if (emaillsJSON != null && emaillsJSON.length() > 0) {
                    retDataItem.web.emails = new String[emaillsJSON.length()];
                    for (int i = 0; i < emaillsJSON.length(); i++) {
                        retDataItem.web.emails[i] = emaillsJSON.optString(i, null);
                    }
                }

                JSONArray mediaUrlsJSON = webJSON.optJSONArray("mediaEntryUrls");
                if (mediaUrlsJSON != null && mediaUrlsJSON.length() > 0) {
                    // The array is sized to the JSON length, and a slot stays null when its
                    // element is not an object. isMain defaults to false when absent.
                    retDataItem.web.mediaEntryUrls = new MediaEntryUrl[mediaUrlsJSON.length()];
                    for (int i = 0; i < mediaUrlsJSON.length(); i++) {
                        JSONObject mediaUrlJSON = mediaUrlsJSON.optJSONObject(i);
                        if (mediaUrlJSON != null) {
                            retDataItem.web.mediaEntryUrls[i] = new MediaEntryUrl();
                            retDataItem.web.mediaEntryUrls[i].url = mediaUrlJSON.optString("url", null);
                            retDataItem.web.mediaEntryUrls[i].text = mediaUrlJSON.optString("text", null);
                            retDataItem.web.mediaEntryUrls[i].isMain = mediaUrlJSON.optBoolean("isMain", false);
                        }
                    }
                }

                retDataItem.web.infoPageUrl = webJSON.optString("infoPageUrl", null);
                retDataItem.web.email = webJSON.optString("email", null);

            }
            // end of web data section

            // content section
            JSONObject contentJSON = itemJSON.optJSONObject("content");
            if (contentJSON != null) {
                // content is created whenever the key exists. slogan is read even without a
                // textAddition. photos and videos follow the same rule as media URLs, leaving null
                // slots for elements that are not objects.
                retDataItem.content = new EntryContent();

                //textAddition section
                JSONObject txtAddJSONObj = contentJSON.optJSONObject("textAddition");
                if (txtAddJSONObj != null) {
                    retDataItem.content.textAddition = new TextAddition();
                    retDataItem.content.textAddition.format = txtAddJSONObj.optString("format", null);
                    retDataItem.content.textAddition.dataFlat = txtAddJSONObj.optString("dataFlat", null);

                    JSONArray dataArray = txtAddJSONObj.optJSONArray("dataArray");
                    if (dataArray != null && dataArray.length() > 0) {
                        // dataArray is ragged: each row gets its own length. A row that is absent,
                        // not an array or empty stays null, and both writeToParcel and dumpToJSON
                        // check rows for null.
                        retDataItem.content.textAddition.dataArray = new String[dataArray.length()][];

                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONArray currentArray = dataArray.optJSONArray(i);
                            if (currentArray != null && currentArray.length() > 0) {
                                retDataItem.content.textAddition.dataArray[i] = new String[currentArray.length()];
                                for (int j = 0; j < currentArray.length(); j++) {
                                    retDataItem.content.textAddition.dataArray[i][j] = currentArray.optString(j, null);
                                }
                            }
                        }
                    }
                }
                // end of textAddition section

                // slogan
                retDataItem.content.slogan = contentJSON.optString("slogan", null);

                // logo section
                JSONObject logoJSON = contentJSON.optJSONObject("logo");
                if (logoJSON != null) {
                    retDataItem.content.logo = new EntryMedia();

                    retDataItem.content.logo.id = logoJSON.optString("id", null);
                    retDataItem.content.logo.mimeType = logoJSON.optString("mimeType", null);
                }
                // end of logo section

                // photos section
                JSONArray photosJSON = contentJSON.optJSONArray("photos");
                if (photosJSON != null && photosJSON.length() > 0) {
                    retDataItem.content.photos = new EntryMedia[photosJSON.length()];

                    for (int i = 0; i < photosJSON.length(); i++) {
                        JSONObject photoJSON = photosJSON.optJSONObject(i);
                        if (photoJSON != null) {
                            retDataItem.content.photos[i] = new EntryMedia();
                            retDataItem.content.photos[i].id = photoJSON.optString("id", null);
                            retDataItem.content.photos[i].mimeType = photoJSON.optString("mimeType", null);
                            retDataItem.content.photos[i].position = photoJSON.optInt("position", -1);
                        }
                    }
                }
                // end of photos section

                // videos section
                JSONArray videosJSON = contentJSON.optJSONArray("videos");
                if (videosJSON != null && videosJSON.length() > 0) {
                    retDataItem.content.videos = new EntryVideo[videosJSON.length()];

                    for (int i = 0; i < videosJSON.length(); i++) {
                        JSONObject videoJSON = videosJSON.optJSONObject(i);
                        if (videoJSON != null) {
                            retDataItem.content.videos[i] = new EntryVideo();

                            retDataItem.content.videos[i].id = videoJSON.optString("id", null);

                            // formats section
                            JSONArray formatsJSON = videoJSON.optJSONArray("formats");
                            if (formatsJSON != null && formatsJSON.length() > 0) {
                                // Only mimeType is read for each format, so format ids stay null
                                // and positions stay -1.
                                retDataItem.content.videos[i].formats = new EntryMedia[formatsJSON.length()];
                                for (int j = 0; j < formatsJSON.length(); j++) {
                                    JSONObject formatJSON = formatsJSON.optJSONObject(j);
                                    if (formatJSON != null) {
                                        retDataItem.content.videos[i].formats[j] = new EntryMedia();
                                        retDataItem.content.videos[i].formats[j].mimeType = formatJSON.optString("mimeType", null);
                                    }
                                }
                            }
                            // end of formats section

                            // preview section
                            JSONObject previewJSON = videoJSON.optJSONObject("preview");
                            if (previewJSON != null) {
                                retDataItem.content.videos[i].preview = new EntryMedia();
                                retDataItem.content.videos[i].preview.id = previewJSON.optString("id", null);
                                retDataItem.content.videos[i].preview.mimeType = previewJSON.optString("mimeType", null);
                            }
                            // end of preview section

                            retDataItem.content.videos[i].position = videoJSON.optInt("position", -1);
                        }
                    }
                }
                // end of videos section
            }
            // end of content section

            // mediaEntry section
            JSONObject mediaEntryJSON = itemJSON.optJSONObject("mediaEntry");
            if (mediaEntryJSON != null) {
                // mediaEntry is created whenever the key exists, even without openingHours. format
                // and info are copied as given. dataFlat, dataStructured and dataColumn are each
                // read independently, so more than one can be filled whatever format says.
                retDataItem.mediaEntry = new MediaEntry();

                // openingHours section
                JSONObject openingHoursJSON = mediaEntryJSON.optJSONObject("openingHours");
                if (openingHoursJSON != null) {
                    retDataItem.mediaEntry.openingHours = new OpeningHours();

                    retDataItem.mediaEntry.openingHours.format = openingHoursJSON.optString("format", null);
                    retDataItem.mediaEntry.openingHours.info = openingHoursJSON.optString("info", null);

                    // dataFlat
                    JSONArray dataFlatJSON = openingHoursJSON.optJSONArray("dataFlat");
                    if (dataFlatJSON != null && dataFlatJSON.length() > 0) {
                        retDataItem.mediaEntry.openingHours.dataFlat = new String[dataFlatJSON.length()];
                        for (int i = 0; i < dataFlatJSON.length(); i++) {
                            retDataItem.mediaEntry.openingHours.dataFlat[i] = dataFlatJSON.optString(i, null);
                        }
                    }
                    // end of dataFlat

                    // dataStructured section
                    JSONArray dataStructuredJSON = openingHoursJSON.optJSONArray("dataStructured");
                    if (dataStructuredJSON != null && dataStructuredJSON.length() > 0) {
                        retDataItem.mediaEntry.openingHours.dataStructured = new OpeningHoursStructured[dataStructuredJSON.length()];

                        for (int i = 0; i < dataStructuredJSON.length(); i++) {
                            JSONObject dataStructureJSON = dataStructuredJSON.optJSONObject(i);
                            if (dataStructureJSON != null) {
                                retDataItem.mediaEntry.openingHours.dataStructured[i] = new OpeningHoursStructured();
                                retDataItem.mediaEntry.openingHours.dataStructured[i].dayOfWeek = dataStructureJSON.optString("dayOfWeek", null);
                                retDataItem.mediaEntry.openingHours.dataStructured[i].begin1 = dataStructureJSON.optString("begin1", null);
                                retDataItem.mediaEntry.openingHours.dataStructured[i].end1 = dataStructureJSON.optString("end1", null);
                                retDataItem.mediaEntry.openingHours.dataStructured[i].begin2 = dataStructureJSON.optString("begin2", null);
                                retDataItem.mediaEntry.openingHours.dataStructured[i].end2 = dataStructureJSON.optString("end2", null);
                            }
                        }
                    }
                    // end of dataStructured section

                    // dataColumn section
                    JSONArray dataColumnJSON = openingHoursJSON.optJSONArray("dataColumn");
                    if (dataColumnJSON != null && dataColumnJSON.length() > 0) {
                        retDataItem.mediaEntry.openingHours.dataColumn = new OpeningHoursColumn[dataColumnJSON.length()];

                        for (int i = 0; i < dataColumnJSON.length(); i++) {
                            JSONObject dataColumnTmpJSON = dataColumnJSON.optJSONObject(i);
                            if (dataColumnTmpJSON != null) {
                                retDataItem.mediaEntry.openingHours.dataColumn[i] = new OpeningHoursColumn();
                                retDataItem.mediaEntry.openingHours.dataColumn[i].col1 = dataColumnTmpJSON.optString("col1", null);
                                retDataItem.mediaEntry.openingHours.dataColumn[i].col2 = dataColumnTmpJSON.optString("col2", null);
                            }
                        }
                    }
                    // end of dataColumn section
                }
                // end of openingHours section
            }
            // end of mediaEntry section

            // trades section
            JSONArray tradesJSON = itemJSON.optJSONArray("trades");
            // DG trades are dropped, and isPrimary is honoured only on WEB3 trades. If no WEB3
            // trade claims primary, the first WEB3 trade is promoted; with no WEB3 trade at all,
            // no trade is primary.
            if (tradesJSON != null && tradesJSON.length() > 0) {
                ArrayList<Trade> tmpTrades = new ArrayList<Trade>();
                boolean primaryTradeFound = false;
                int firstWeb3TradeIdx = -1;

                for (int i = 0; i < tradesJSON.length(); i++) {
                    JSONObject tradeJSON = tradesJSON.optJSONObject(i);
                    if (tradeJSON != null) {
                        // a missing type defaults to an empty string here; DG trades are skipped
                        String tradeType = tradeJSON.optString("type", "");
                        // The check ignores case, so web3 counts as WEB3. An absent type is the
                        // empty string for this test but is stored as null below, because the
                        // stored value is read again with a null fallback.
                        boolean web3Trade = tradeType.equalsIgnoreCase("WEB3") ? true : false;
                        if (!tradeType.equalsIgnoreCase("DG")) {
                            if (firstWeb3TradeIdx < 0 && web3Trade) {
                                // The index is taken in tmpTrades, not in the JSON array, so it
                                // still points at the right trade after DG and non-object elements
                                // are left out.
                                firstWeb3TradeIdx = tmpTrades.size();
                            }

                            Trade currTrade = new Trade();
                            currTrade.id = tradeJSON.optInt("id", -1);
                            currTrade.name = tradeJSON.optString("name", null);
                            currTrade.type = tradeJSON.optString("type", null);
                            currTrade.isPrimary = web3Trade ? tradeJSON.optBoolean("isPrimary", false) : false;
                            currTrade.sortOrder = tradeJSON.optInt("sortOrder", -1);

                            tmpTrades.add(currTrade);
                            if (!primaryTradeFound && currTrade.isPrimary) {
                                primaryTradeFound = true;
                            }
                        }
                    }
                }

                retDataItem.trades = new Trade[tmpTrades.size()];
                tmpTrades.toArray(retDataItem.trades);
                // Example: trades typed DG, S with isPrimary true, WEB3, and web3. DG is dropped,
                // the S trade is kept with isPrimary forced to false, no primary is found, and the
                // WEB3 trade at list index 1 is promoted.
                if (!primaryTradeFound && firstWeb3TradeIdx >= 0) {
                    retDataItem.trades[firstWeb3TradeIdx].isPrimary = true;
                }
            }
            // end of trades section

            // additional section
            JSONObject additionalJSON = itemJSON.optJSONObject("additional");
            if (additionalJSON != null) {
                retDataItem.additional = new AdditionalInfo();

                // Absent numbers become -1, which dumpToJSON treats as unset and omits. distance
                // and relevance are narrowed from double to float.
                retDataItem.additional.distance = (float) additionalJSON.optDouble("distance", -1);
                retDataItem.additional.relevance = (float) additionalJSON.optDouble("relevance", -1);
                retDataItem.additional.randomSort = additionalJSON.optLong("randomSort", -1);
                retDataItem.additional.meType = additionalJSON.optString("meType", null);
            }
            // end of additional section

            // ratingStats section
            JSONObject ratingStatsJSON = itemJSON.optJSONObject("ratingStats");
            if (ratingStatsJSON != null) {
                retDataItem.ratingStats = new RatingStats();

                retDataItem.ratingStats.ratingEmail = ratingStatsJSON.optString("ratingEmail", null);
                // Absent statistics default to 0 here. A RatingStats built by the cursor factory
                // keeps -1 for everything except roundedScore.
                retDataItem.ratingStats.count = ratingStatsJSON.optInt("count", 0);
                retDataItem.ratingStats.avgScore = (float) ratingStatsJSON.optDouble("avgScore", 0);
                retDataItem.ratingStats.roundedScore = ratingStatsJSON.optInt("roundedScore", 0);
                retDataItem.ratingStats.favoritesCount = ratingStatsJSON.optInt("favoritesCount", 0);
            }
            // end of ratingStats section

            // latestToprating section
            JSONObject latestToprJSON = itemJSON.optJSONObject("latestToprating");
            if (latestToprJSON != null) {
                retDataItem.latestToprating = new Rating();

                retDataItem.latestToprating.ratingId = latestToprJSON.optString("ratingId", null);

                JSONObject sourceJSON = latestToprJSON.optJSONObject("source");
                if (sourceJSON != null) {
                    retDataItem.latestToprating.source = new RatingSource();
                    retDataItem.latestToprating.source.name = sourceJSON.optString("name", null);
                    retDataItem.latestToprating.source.id = sourceJSON.optInt("id", -1);
                }

                // An absent score becomes -1, which dumpToJSON omits because it writes score only
                // when it is at least 0. An absent source object leaves source null.
                retDataItem.latestToprating.score = (float) latestToprJSON.optDouble("score", -1);
                retDataItem.latestToprating.text = latestToprJSON.optString("text", null);
                retDataItem.latestToprating.publication = latestToprJSON.optString("publication", null);
                retDataItem.latestToprating.lastUserUpdate = latestToprJSON.optString("lastUserUpdate", null);
                retDataItem.latestToprating.image = latestToprJSON.optString("image", null);
                retDataItem.latestToprating.userId = latestToprJSON.optString("userId", null);
                retDataItem.latestToprating.userDisplayName = latestToprJSON.optString("userDisplayName", null);
            }
            // end of latestToprating section

            // view section

            JSONObject viewJSON = itemJSON.optJSONObject("view");

            // view is always created. When the view key is absent, or a single flag within it is
            // absent, facebookLikeButton defaults to true and the other two to false, matching the
            // cursor factory's settings.
            retDataItem.view = new SearchResultDataItem.EntryView();

            if (viewJSON != null) {
                retDataItem.view.logoInMap = viewJSON.optBoolean("logoInMap", false);
                retDataItem.view.facebookLikeButton = viewJSON.optBoolean("facebookLikeButton", true);
                retDataItem.view.googlePlusButton = viewJSON.optBoolean("googlePlusButton", false);
            } else {
                retDataItem.view.logoInMap = false;
                retDataItem.view.facebookLikeButton = true;
                retDataItem.view.googlePlusButton = false;
            }
            // end of view section

            // dateLastChange
            retDataItem.dateLastChange = itemJSON.optString("dateLastChange", null);

            // lastUpdate
            retDataItem.lastupdate = itemJSON.optString("lastupdate", null);

            // isRateable
            retDataItem.isRateable = itemJSON.optBoolean("isRateable", false);

            return retDataItem;
        }
    }

    /**
     * Name parts of an entry plus an optional EntryCompany. The parcel form is eight strings in
     * the fixed order salutation, first, last, addition, title, prefix, suffix, displayName, with
     * null written as an empty string. These are followed by a presence byte and, if set, the
     * company parcelable.
     */
    public static class EntryName implements Parcelable {

        public String salutation = null;
        public String first;
        public String last;
        public String addition;
        public String title;
        public String prefix;
        public String suffix;
        public String displayName;
        public EntryCompany company;

        /**
         * Required by the Parcelable contract. Parcel.readParcelable finds this static CREATOR
         * field by name and calls the private Parcel constructor through it; every nested type
         * below repeats this pattern.
         */
        public static final Parcelable.Creator<EntryName> CREATOR = new Parcelable.Creator<EntryName>() {
            @Override
            public EntryName createFromParcel(Parcel in) {
                return new EntryName(in);
            }

            @Override
            public EntryName[] newArray(int size) {
                return new EntryName[size];
            }
        };

        public EntryName() {
            first = null;
            last = null;
            addition = null;
            title = null;
            prefix = null;
            suffix = null;
            displayName = null;
            company = null;
        }

        /**
         * The fields are reset before reading, so any value the parcel does not supply, such as an
         * absent company, stays null.
         */
        private EntryName(Parcel in) {
            first = null;
            last = null;
            addition = null;
            title = null;
            prefix = null;
            suffix = null;
            displayName = null;
            company = null;
            readFromParcel(in);
        }

        private void readFromParcel(Parcel in) {
            salutation = in.readString();
            // The writer stores null as an empty string, so an empty string read here means null.
            // A genuinely empty value therefore comes back as null after a round trip; every
            // standalone string field in this file follows the same convention.
            if (salutation.length() == 0) {
                salutation = null;
            }

            first = in.readString();
            if (first.length() == 0) {
                first = null;
            }
            last = in.readString();
            if (last.length() == 0) {
                last = null;
            }
            addition = in.readString();
            if (addition.length() == 0) {
                addition = null;
            }
            title = in.readString();
            if (title.length() == 0) {
                title = null;
            }
            prefix = in.readString();
            if (prefix.length() == 0) {
                prefix = null;
            }
            suffix = in.readString();
            if (suffix.length() == 0) {
                suffix = null;
            }
            displayName = in.readString();
            if (displayName.length() == 0) {
                displayName = null;
            }
            byte hasValue = in.readByte();
            // The presence byte tells whether a company parcelable follows. It must be consumed
            // even when it is 0, or every later read would be misaligned.
            if (hasValue > 0) {
                company = in.readParcelable(EntryCompany.class.getClassLoader());
            }
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#describeContents()
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString((salutation != null ? salutation : ""));
            dest.writeString((first != null ? first : ""));
            dest.writeString((last != null ? last : ""));
            dest.writeString((addition != null ? addition : ""));
            dest.writeString((title != null ? title : ""));
            dest.writeString((prefix != null ? prefix : ""));
            dest.writeString((suffix != null ? suffix : ""));
            dest.writeString((displayName != null ? displayName : ""));

            if (company != null) {
                dest.writeByte((byte) 1);
                // writeParcelable also stores the class name, which readParcelable resolves with
                // EntryCompany's class loader on the reading side.
                dest.writeParcelable(company, 0);
            } else {
                dest.writeByte((byte) 0);
            }
        }

    }

    /**
     * Company name lines plus one display text; the cursor factory stores a single line and reuses
     * it as displayText. In the parcel the array is preceded by its own count, so the reader can
     * allocate an array of the right size.
     */
    public static class EntryCompany implements Parcelable {

        public String[] company = null;
        public String displayText = null;

        public static final Parcelable.Creator<EntryCompany> CREATOR = new Parcelable.Creator<EntryCompany>() {
            @Override
            public EntryCompany createFromParcel(Parcel in) {
                return new EntryCompany(in);
            }

            @Override
            public EntryCompany[] newArray(int size) {
                return new EntryCompany[size];
            }
        };

        public EntryCompany() {
            company = null;
            displayText = null;
        }

        private EntryCompany(Parcel in) {
            company = null;
            displayText = null;
            readFromParcel(in);
        }

        private void readFromParcel(Parcel in) {
            // first, build array of company strings
            int arrLen = in.readInt();
            // Parcel.readStringArray fills a pre-sized array whose length must match the one
            // written by writeStringArray, which is why the count is written separately first. A
            // count of 0 leaves company null, so an empty array comes back as null.
            if (arrLen > 0) {
                company = new String[arrLen];
                in.readStringArray(company);
            }

            displayText = in.readString();
            if (displayText.length() == 0) {
                displayText = null;
            }
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#describeContents()
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // write array length first if applicable
            if (company != null && company.length > 0) {
                // The count written here sizes the reader's array; a null or empty company array
                // writes 0 and no array data.
                dest.writeInt(company.length);
                dest.writeStringArray(company);
            } else {
                dest.writeInt(0);
            }

            dest.writeString((displayText != null ? displayText : ""));
        }

    }

    /**
     * Postal address with optional coordinates. houseNumber is -1 when unknown, and the two
     * display strings are set only by the JSON factory. In the parcel, geo is a presence byte plus
     * two doubles, followed by the strings and houseNumber in declaration order.
     */
    public static class EntryAddress implements Parcelable {

        /**
         * x holds longitude and y latitude, as set by both factories and written under the center
         * object in dumpToJSON.
         */
        public PointF geo = null;
        public String city;
        public String zipCode;
        public String street;
        public int houseNumber;
        public String houseNumberAddition;
        public String cityDisplayString;
        public String streetDisplayString;
        public String countryCode;
        public String district;

        public static final Parcelable.Creator<EntryAddress> CREATOR = new Parcelable.Creator<EntryAddress>() {
            @Override
            public EntryAddress createFromParcel(Parcel in) {
                return new EntryAddress(in);
            }

            @Override
            public EntryAddress[] newArray(int size) {
                return new EntryAddress[size];
            }
        };

        public EntryAddress() {
            geo = null;
            city = null;
            zipCode = null;
            street = null;
            houseNumber = -1;
            houseNumberAddition = null;
            cityDisplayString = null;
            streetDisplayString = null;
            countryCode = null;
            district = null;
        }

        private EntryAddress(Parcel in) {
            geo = null;
            city = null;
            zipCode = null;
            street = null;
            houseNumber = -1;
            houseNumberAddition = null;
            cityDisplayString = null;
            streetDisplayString = null;
            countryCode = null;
            district = null;
            readFromParcel(in);
        }

        private void readFromParcel(Parcel in) {
            byte hasValue = in.readByte();
            if (hasValue > 0) {
                this.geo = new PointF();
                // The floats were widened to double when written, so narrowing them back restores
                // the same values.
                this.geo.x = (float) in.readDouble();
                this.geo.y = (float) in.readDouble();
            }
            city = in.readString();
            if (city.length() == 0) {
                city = null;
            }
            zipCode = in.readString();
            if (zipCode.length() == 0) {
                zipCode = null;
            }
            street = in.readString();
            if (street.length() == 0) {
                street = null;
            }
            houseNumber = in.readInt();
            houseNumberAddition = in.readString();
            if (houseNumberAddition.length() == 0) {
                houseNumberAddition = null;
            }
            cityDisplayString = in.readString();
            if (cityDisplayString.length() == 0) {
                cityDisplayString = null;
            }
            streetDisplayString = in.readString();
            if (streetDisplayString.length() == 0) {
                streetDisplayString = null;
            }
            countryCode = in.readString();
            if (countryCode.length() == 0) {
                countryCode = null;
            }
            district = in.readString();
            if (district.length() == 0) {
                district = null;
            }
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#describeContents()
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Builds a one-line or two-line address: street and house number, then zip code and city,
         * separated by a comma and a space, or by a newline when bInfoBox is true. Example: street
         * S, houseNumber 5, zipCode Z and city C give S 5, Z C, or S 5 and Z C on two lines for
         * the info box. Without a city the result is the street part alone; without a street it
         * starts at the zip code; with neither it is empty.
         */
        public String getAddressString(boolean bInfoBox) {
            String strAddr = "";

            // street comes first, like "Streetname HouseNumber"
            boolean streetComplete = street != null && street.length() > 0;

            if (streetComplete) {
                strAddr += street + " ";
                // Unlike the JSON display string and dumpToJSON, which need a number above 0, a
                // houseNumber of 0 is printed here. A houseNumber of -1 leaves the street followed
                // by a single space.
                if (houseNumber >= 0) {
                    strAddr += houseNumber;
                }
            }

            // then "zipcode city", on a second line for the info box
            if (city != null && city.length() > 0) {
                if (streetComplete) {
                    strAddr += (bInfoBox ? "\n" : ", ");
                }
                if (zipCode != null && zipCode.length() > 0) {
                    strAddr += zipCode + " ";
                }
                strAddr += city;
            }

            return strAddr;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The presence byte comes before the coordinates so readFromParcel knows whether two
            // doubles follow.
            if (geo != null) {
                dest.writeByte((byte) 1);
                dest.writeDouble(geo.x);
                dest.writeDouble(geo.y);
            } else {
                dest.writeByte((byte) 0);
            }

            dest.writeString((city != null ? city : ""));
            dest.writeString((zipCode != null ? zipCode : ""));
            dest.writeString((street != null ? street : ""));
            dest.writeInt(houseNumber);
            dest.writeString((houseNumberAddition != null ? houseNumberAddition : ""));

            dest.writeString((cityDisplayString != null ? cityDisplayString : ""));
            dest.writeString((streetDisplayString != null ? streetDisplayString : ""));

            dest.writeString((countryCode != null ? countryCode : ""));
            dest.writeString((district != null ? district : ""));
        }
    }

    /**
     * One phone number split into type, country code, area code, number and extension, with
     * displayText and info for presentation. Seven strings make up the parcel form; index and the
     * cached full number are not written.
     */
    public static class EntryPhoneNumber implements Parcelable {

        public String type = null;
        public String countryCode;
        public String areaCode;
        public String number;
        public String extension;
        public String displayText;
        public String info;
        /**
         * Not part of the parcel, so a number rebuilt from a parcel always has -1 here. The
         * constructors are the only code shown that sets it.
         */
        public int index;

        /**
         * Cache for getFullNumberString. It is filled on the first call and not cleared, so later
         * changes to the number parts are not reflected in that method's result.
         */
        private String mFullNumberString;

        public static final Parcelable.Creator<EntryPhoneNumber> CREATOR = new Parcelable.Creator<EntryPhoneNumber>() {
            @Override
            public EntryPhoneNumber createFromParcel(Parcel in) {
                return new EntryPhoneNumber(in);
            }

            @Override
            public EntryPhoneNumber[] newArray(int size) {
                return new EntryPhoneNumber[size];
            }
        };

        public EntryPhoneNumber() {
            type = null;
            countryCode = null;
            areaCode = null;
            number = null;
            extension = null;
            displayText = null;
            info = null;
            index = -1;
        }

        private EntryPhoneNumber(Parcel in) {
            type = null;
            countryCode = null;
            areaCode = null;
            number = null;
            extension = null;
            displayText = null;
            info = null;
            index = -1;
            readFromParcel(in);
        }

        private void readFromParcel(Parcel in) {
            type = in.readString();
            if (type.length() == 0) {
                type = null;
            }
            countryCode = in.readString();
            if (countryCode.length() == 0) {
                countryCode = null;
            }
            areaCode = in.readString();
            if (areaCode.length() == 0) {
                areaCode = null;
            }
            number = in.readString();
            if (number.length() == 0) {
                number = null;
            }
            extension = in.readString();
            if (extension.length() == 0) {
                extension = null;
            }
            displayText = in.readString();
            if (displayText.length() == 0) {
                displayText = null;
            }
            info = in.readString();
            if (info.length() == 0) {
                info = null;
            }
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#describeContents()
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Example: countryCode 44, areaCode 20, number 1234 and extension 5 give +44 20 1234-5.
         * Without countryCode the same parts give 0 20 1234-5, and without an extension the dash
         * part is left off.
         */
        public String getFullNumberString() {
            if (mFullNumberString == null) {
                StringBuffer sBuf = new StringBuffer();

                // if area code and number are filled the number is built from them,
                // otherwise the display text is used

                if (areaCode == null || number == null) {
                    // When either the area code or the number is absent, the parts are not
                    // combined and displayText is used as is. The country code and extension are
                    // then ignored.
                    sBuf.append(displayText);
                } else {
                    // build number setting starting with country code or zero
                    if (countryCode != null) {
                        sBuf.append("+").append(countryCode);
                    } else {
                        sBuf.append("0");
                    }

                    sBuf.append(" ").append(areaCode).append(" ").append(number);

                    // extension with leading dash
                    if (extension != null && extension.length() > 0) {
                        sBuf.append("-").append(extension);
                    }
                }

                mFullNumberString = sBuf.toString();
            }

            return mFullNumberString;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Seven strings in the order readFromParcel expects. index and mFullNumberString are
            // not written, so both start fresh after unparcelling.
            dest.writeString((type != null ? type : ""));
            dest.writeString((countryCode != null ? countryCode : ""));
            dest.writeString((areaCode != null ? areaCode : ""));
            dest.writeString((number != null ? number : ""));
            dest.writeString((extension != null ? extension : ""));
            dest.writeString((displayText != null ? displayText : ""));
            dest.writeString((info != null ? info : ""));
        }

    }

    /**
     * Credit card and loyalty card names as two optional string arrays. The parcel writes each as
     * a count followed by the array, with 0 for null or empty.
     */
    public static class EntryCard implements Parcelable {

        public String[] creditCards = null;
        public String[] loyaltyCards = null;

        public static final Parcelable.Creator<EntryCard> CREATOR = new Parcelable.Creator<EntryCard>() {
            @Override
            public EntryCard createFromParcel(Parcel in) {
                return new EntryCard(in);
            }

            @Override
            public EntryCard[] newArray(int size) {
                return new EntryCard[size];
            }
        };

        public EntryCard() {
            // empty constructor
        }

        private EntryCard(Parcel in) {
            readFromParcel(in);
        }

        private void readFromParcel(Parcel in) {
            // A count of 0 leaves the array null, so an empty array written by writeToParcel reads
            // back as null. A positive count sizes the array before readStringArray fills it.
            int innerLength = in.readInt();
            if (innerLength > 0) {
                creditCards = new String[innerLength];
                in.readStringArray(creditCards);
            }

            innerLength = in.readInt();
            if (innerLength > 0) {
                loyaltyCards = new String[innerLength];
                in.readStringArray(loyaltyCards);
            }
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#describeContents()
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // creditCards
            if (creditCards != null && creditCards.length > 0) {
                dest.writeInt(creditCards.length);
                dest.writeStringArray(creditCards);
            } else {
                dest.writeInt(0);
            }

            // loyaltyCards
            if (loyaltyCards != null && loyaltyCards.length > 0) {
                dest.writeInt(loyaltyCards.length);
                dest.writeStringArray(loyaltyCards);
            } else {
                dest.writeInt(0);
            }
        }

    }

    /**
     * Web contact data: urls and emails arrays, whose first elements getPrimaryUrl and
     * getPrimaryMail return, plus media entry links, an info page URL and a separate single email
     * string. The parcel holds three counted arrays followed by two strings.
     */
    public static class WebData implements Parcelable {

        public String[] urls = null;
        public String[] emails = null;
        public MediaEntryUrl[] mediaEntryUrls = null;
        public String infoPageUrl = null;
        public String email = null;

        public static final Parcelable.Creator<WebData> CREATOR = new Parcelable.Creator<WebData>() {
            @Override
            public WebData createFromParcel(Parcel in) {
                return new WebData(in);
            }

            @Override
            public WebData[] newArray(int size) {
                return new WebData[size];
            }
        };

        public WebData() {
            // empty constructor
        }

        private WebData(Parcel in) {
            readFromParcel(in);
        }

        private void readFromParcel(Parcel in) {
            // urls
            int innerLen = in.readInt();
            if (innerLen > 0) {
                urls = new String[innerLen];
                in.readStringArray(urls);
            }

            // emails
            innerLen = in.readInt();
            if (innerLen > 0) {
                emails = new String[innerLen];
                in.readStringArray(emails);
            }

            // mediaEntryUrls
            innerLen = in.readInt();
            if (innerLen > 0) {
                mediaEntryUrls = new MediaEntryUrl[innerLen];
                // readTypedArray needs an array of the written length and rebuilds each element
                // through MediaEntryUrl.CREATOR. Null elements written by writeTypedArray come
                // back as null.
                in.readTypedArray(mediaEntryUrls, MediaEntryUrl.CREATOR);
            }

            infoPageUrl = in.readString();
            if (infoPageUrl.length() == 0) {
                infoPageUrl = null;
            }

            email = in.readString();
            if (email.length() == 0) {
                email = null;
            }
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#describeContents()
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // urls
            if (urls != null && urls.length > 0) {
                dest.writeInt(urls.length);
                dest.writeStringArray(urls);
            } else {
                dest.writeInt(0);
            }

            // emails
            if (emails != null && emails.length > 0) {
                dest.writeInt(emails.length);
                dest.writeStringArray(emails);
            } else {
                dest.writeInt(0);
            }

            // mediaEntryUrls
            if (mediaEntryUrls != null && mediaEntryUrls.length > 0) {
                dest.writeInt(mediaEntryUrls.length);
                dest.writeTypedArray(mediaEntryUrls, 0);
            } else {
                dest.writeInt(0);
            }

            // infoPageUrl
            dest.writeString((infoPageUrl != null ? infoPageUrl : ""));

            // email
            dest.writeString((email != null ? email : ""));
        }

    }

    /**
     * One media link with optional caption text and a main flag. In the parcel, url comes before
     * text, the reverse of the field declarations, and isMain is a single byte.
     */
    public static class MediaEntryUrl implements Parcelable {

        public String text = null;
        public String url = null;
        public boolean isMain = false;

        public static final Parcelable.Creator<MediaEntryUrl> CREATOR = new Parcelable.Creator<MediaEntryUrl>() {
            @Override
            public MediaEntryUrl createFromParcel(Parcel in) {
                return new MediaEntryUrl(in);
            }

            @Override
            public MediaEntryUrl[] newArray(int size) {
                return new MediaEntryUrl[size];
            }
        };

        public MediaEntryUrl() {
            // empty constructor
        }

        private MediaEntryUrl(Parcel in) {
            readFromParcel(in);
        }

        private void readFromParcel(Parcel in) {
            url = in.readString();
            if (url.length() == 0) {
                url = null;
            }

            text = in.readString();
            if (text.length() == 0) {
                text = null;
            }

            // Any positive byte reads as true; writeToParcel writes 1 or 0.
            isMain = in.readByte() > 0 ? true : false;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#describeContents()
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString((url != null ? url : ""));
            dest.writeString((text != null ? text : ""));
            dest.writeByte((byte) (isMain ? 1 : 0));
        }

    }

    /**
     * Rich content of an entry: an optional text addition, slogan, logo, photos and videos. The
     * parcel order is the textAddition presence byte, slogan, the logo presence byte, the photo
     * count with photos, then the video count with videos.
     */
    public static class EntryContent implements Parcelable {

        public TextAddition textAddition = null;
        public String slogan = null;
        public EntryMedia logo = null;
        public EntryMedia[] photos = null;
        public EntryVideo[] videos = null;

        public static final Parcelable.Creator<EntryContent> CREATOR = new Parcelable.Creator<EntryContent>() {
            @Override
            public EntryContent createFromParcel(Parcel in) {
                return new EntryContent(in);
            }

            @Override
            public EntryContent[] newArray(int size) {
                return new EntryContent[size];
            }
        };

        public EntryContent() {
            slogan = null;
            logo = null;
            photos = null;
            videos = null;
        }

        private EntryContent(Parcel in) {
            slogan = null;
            logo = null;
            photos = null;
            videos = null;
            readFromParcel(in);
        }

        private void readFromParcel(Parcel in) {
            // textAddition
            byte hasValue = in.readByte();
            if (hasValue > 0) {
                textAddition = in.readParcelable(TextAddition.class.getClassLoader());
            }

            // slogan
            slogan = in.readString();
            if (slogan.length() == 0) {
                slogan = null;
            }

            // logo
            hasValue = in.readByte();
            if (hasValue > 0) {
                logo = in.readParcelable(EntryMedia.class.getClassLoader());
            }

            // photos
            int photosLen = in.readInt();
            // Photos and videos are counted arrays rebuilt through their CREATOR fields; a count
            // of 0 leaves them null.
            if (photosLen > 0) {
                photos = new EntryMedia[photosLen];
                in.readTypedArray(photos, EntryMedia.CREATOR);
            }

            // videos
            int videosLen = in.readInt();
            if (videosLen > 0) {
                videos = new EntryVideo[videosLen];
                in.readTypedArray(videos, EntryVideo.CREATOR);
            }

        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#describeContents()
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // textAddition
            if (textAddition != null) {
                dest.writeByte((byte) 1);
                dest.writeParcelable(textAddition, 0);
            } else {
                dest.writeByte((byte) 0);
            }

            // slogan
            dest.writeString((slogan != null ? slogan : ""));

            // logo
            if (logo != null) {
                dest.writeByte((byte) 1);
                dest.writeParcelable(logo, 0);
            } else {
                dest.writeByte((byte) 0);
            }

            // photos
            if (photos != null && photos.length > 0) {
                dest.writeInt(photos.length);
                dest.writeTypedArray(photos, 0);
            } else {
                dest.writeInt(0);
            }

            // videos
            if (videos != null && videos.length > 0) {
                dest.writeInt(videos.length);
                dest.writeTypedArray(videos, 0);
            } else {
                dest.writeInt(0);
            }

        }

    }

    /**
     * Extra text in one of two shapes, named by format: dataFlat as a single string, or dataArray
     * as rows of strings. The cursor factory produces only FLAT; the JSON factory copies format as
     * given.
     */
    public static class TextAddition implements Parcelable {

        public String format = null;
        public String dataFlat = null;
        public String[][] dataArray = null;

        public static final Parcelable.Creator<TextAddition> CREATOR = new Parcelable.Creator<TextAddition>() {
            @Override
            public TextAddition createFromParcel(Parcel in) {
                return new TextAddition(in);
            }

            @Override
            public TextAddition[] newArray(int size) {
                return new TextAddition[size];
            }
        };

        public TextAddition() {
            // empty constructor
        }

        private TextAddition(Parcel in) {
            readFromParcel(in);
        }

        private void readFromParcel(Parcel in) {
            // format
            format = in.readString();
            if (format.length() == 0) {
                format = null;
            }

            // dataFlat
            dataFlat = in.readString();
            if (dataFlat.length() == 0) {
                dataFlat = null;
            }

            // dataArray
            int outerLen = in.readInt();
            // dataArray is written as a row count, then each row's length and strings. A row
            // length of 0 stands for both a null row and an empty row, and both read back as null.
            if (outerLen > 0) {
                dataArray = new String[outerLen][];

                for (int i = 0; i < outerLen; i++) {
                    int innerLen = in.readInt();
                    if (innerLen > 0) {
                        dataArray[i] = new String[innerLen];
                        in.readStringArray(dataArray[i]);
                    } else {
                        dataArray[i] = null;
                    }
                }
            }
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#describeContents()
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString((format != null ? format : ""));
            dest.writeString((dataFlat != null ? dataFlat : ""));

            if (dataArray != null && dataArray.length > 0) {
                int outerLen = dataArray.length;
                dest.writeInt(outerLen);
                for (int i = 0; i < dataArray.length; i++) {
                    if (dataArray[i] != null && dataArray[i].length > 0) {
                        dest.writeInt(dataArray[i].length);
                        dest.writeStringArray(dataArray[i]);
                    } else {
                        dest.writeInt(0);
                    }
                }
            } else {
                dest.writeInt(0);
            }
        }

    }

    /**
     * Reference to one media item by id and mimeType, used for the logo, photos, video formats and
     * video previews. position is -1 when unknown, and dumpToJSON writes it only when it is 0 or
     * more.
     */
    public static class EntryMedia implements Parcelable {

        public String id = null;
        public String mimeType = null;
        public int position = -1;

        public static final Parcelable.Creator<EntryMedia> CREATOR = new Parcelable.Creator<EntryMedia>() {
            @Override
            public EntryMedia createFromParcel(Parcel in) {
                return new EntryMedia(in);
            }

            @Override
            public EntryMedia[] newArray(int size) {
                return new EntryMedia[size];
            }
        };

        public EntryMedia() {
            // empty constructor
        }

        private EntryMedia(Parcel in) {
            readFromParcel(in);
        }

        private void readFromParcel(Parcel in) {
            // id
            id = in.readString();
            if (id.length() == 0) {
                id = null;
            }

            // mimeType
            mimeType = in.readString();
            if (mimeType.length() == 0) {
                mimeType = null;
            }

            position = in.readInt();
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#describeContents()
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString((id != null ? id : ""));
            dest.writeString((mimeType != null ? mimeType : ""));
            dest.writeInt(position);
        }

    }

    /**
     * A video with its available formats, an optional preview image and a position. The parcel
     * order is id, the formats count and array, the preview presence byte with the preview, then
     * position.
     */
    public static class EntryVideo implements Parcelable {

        public String id = null;
        public EntryMedia[] formats = null;
        public EntryMedia preview = null;
        public int position = -1;

        public static final Parcelable.Creator<EntryVideo> CREATOR = new Parcelable.Creator<EntryVideo>() {
            @Override
            public EntryVideo createFromParcel(Parcel in) {
                return new EntryVideo(in);
            }

            @Override
            public EntryVideo[] newArray(int size) {
                return new EntryVideo[size];
            }
        };

        public EntryVideo() {
            formats = null;
            preview = null;
        }

        private EntryVideo(Parcel in) {
            formats = null;
            preview = null;
            readFromParcel(in);
        }

        private void readFromParcel(Parcel in) {
            // id
            id = in.readString();
            if (id.length() == 0) {
                id = null;
            }

            // formats
            int formatsLen = in.readInt();
            if (formatsLen > 0) {
                formats = new EntryMedia[formatsLen];
                in.readTypedArray(formats, EntryMedia.CREATOR);
            }

            // preview
            byte hasValue = in.readByte();
            if (hasValue > 0) {
                preview = in.readParcelable(EntryMedia.class.getClassLoader());
            }

            position = in.readInt();
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#describeContents()
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString((id != null ? id : ""));

            // formats
            if (formats != null && formats.length > 0) {
                dest.writeInt(formats.length);
                dest.writeTypedArray(formats, 0);
            } else {
                dest.writeInt(0);
            }

            // preview
            if (preview != null) {
                dest.writeByte((byte) 1);
                dest.writeParcelable(preview, 0);
            } else {
                dest.writeByte((byte) 0);
            }

            dest.writeInt(position);
        }

    }

    /**
     * Holder for the opening hours. Its parcel form is a presence byte followed, when set, by the
     * OpeningHours parcelable.
     */
    public static class MediaEntry implements Parcelable {

        public OpeningHours openingHours = null;

        public static final Parcelable.Creator<MediaEntry> CREATOR = new Parcelable.Creator<MediaEntry>() {
            @Override
            public MediaEntry createFromParcel(Parcel in) {
                return new MediaEntry(in);
            }

            @Override
            public MediaEntry[] newArray(int size) {
                return new MediaEntry[size];
            }
        };

        public MediaEntry() {
            // empty constructor
        }

        private MediaEntry(Parcel in) {
            readFromParcel(in);
        }

        private void readFromParcel(Parcel in) {
            byte hasValue = in.readByte();
            if (hasValue > 0) {
                // The presence byte decides whether an OpeningHours parcelable follows; a 0 leaves
                // openingHours null.
                openingHours = in.readParcelable(OpeningHours.class.getClassLoader());
            }
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#describeContents()
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            if (openingHours != null) {
                dest.writeByte((byte) 1);
                dest.writeParcelable(openingHours, 0);
            } else {
                dest.writeByte((byte) 0);
            }
        }

    }

    /**
     * Opening hours in one of three shapes named by format: FLAT uses dataFlat, COLUMN uses
     * dataColumn and STRUCTURED uses dataStructured, with optional info text. The cursor factory
     * fills only the array matching its format; the JSON factory copies every array present.
     */
    public static class OpeningHours implements Parcelable {

        public String format = null;
        public String info = null;
        public String[] dataFlat = null;
        public OpeningHoursStructured[] dataStructured = null;
        public OpeningHoursColumn[] dataColumn = null;

        public static final Parcelable.Creator<OpeningHours> CREATOR = new Parcelable.Creator<OpeningHours>() {
            @Override
            public OpeningHours createFromParcel(Parcel in) {
                return new OpeningHours(in);
            }

            @Override
            public OpeningHours[] newArray(int size) {
                return new OpeningHours[size];
            }
        };

        public OpeningHours() {
            dataFlat = null;
            dataStructured = null;
            dataColumn = null;
        }

        private OpeningHours(Parcel in) {
            dataFlat = null;
            dataStructured = null;
            dataColumn = null;
            readFromParcel(in);
        }

        private void readFromParcel(Parcel in) {
            // format
            format = in.readString();
            if (format.length() == 0) {
                format = null;
            }

            // info
            info = in.readString();
            if (info.length() == 0) {
                info = null;
            }

            // dataFlat
            int dataFlatLen = in.readInt();
            if (dataFlatLen > 0) {
                dataFlat = new String[dataFlatLen];
                // Each of the three arrays has its own count. readStringArray and readTypedArray
                // need the array pre-sized to that count, and a count of 0 leaves the field null.
                in.readStringArray(dataFlat);
            }

            // dataStructured
            int dataStructuredLen = in.readInt();
            if (dataStructuredLen > 0) {
                dataStructured = new OpeningHoursStructured[dataStructuredLen];
                in.readTypedArray(dataStructured, OpeningHoursStructured.CREATOR);
            }

            // dataColumn
            int dataColumnLen = in.readInt();
            if (dataColumnLen > 0) {
                dataColumn = new OpeningHoursColumn[dataColumnLen];
                in.readTypedArray(dataColumn, OpeningHoursColumn.CREATOR);
            }
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#describeContents()
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString((format != null ? format : ""));
            dest.writeString((info != null ? info : ""));

            // dataFlat
            if (dataFlat != null && dataFlat.length > 0) {
                dest.writeInt(dataFlat.length);
                dest.writeStringArray(dataFlat);
            } else {
                dest.writeInt(0);
            }

            // dataStructured
            if (dataStructured != null && dataStructured.length > 0) {
                dest.writeInt(dataStructured.length);
                dest.writeTypedArray(dataStructured, 0);
            } else {
                dest.writeInt(0);
            }

            // dataColumn
            if (dataColumn != null && dataColumn.length > 0) {
                dest.writeInt(dataColumn.length);
                dest.writeTypedArray(dataColumn, 0);
            } else {
                dest.writeInt(0);
            }
        }

    }

    /**
     * One day with up to two opening ranges, begin1 to end1 and begin2 to end2, all as text. Each
     * value is one parcel string, in the order dayOfWeek, begin1, end1, begin2, end2.
     */
    public static class OpeningHoursStructured implements Parcelable {

        public String dayOfWeek = null;
        public String begin1 = null;
        public String end1 = null;
        public String begin2 = null;
        public String end2 = null;

        public static final Parcelable.Creator<OpeningHoursStructured> CREATOR = new Parcelable.Creator<OpeningHoursStructured>() {
            @Override
            public OpeningHoursStructured createFromParcel(Parcel in) {
                return new OpeningHoursStructured(in);
            }

            @Override
            public OpeningHoursStructured[] newArray(int size) {
                return new OpeningHoursStructured[size];
            }
        };

        public OpeningHoursStructured() {
            begin1 = null;
            end1 = null;
            begin2 = null;
            end2 = null;
        }

        private OpeningHoursStructured(Parcel in) {
            begin1 = null;
            end1 = null;
            begin2 = null;
            end2 = null;
            readFromParcel(in);
        }

        private void readFromParcel(Parcel in) {
            // day of week
            dayOfWeek = in.readString();
            if (dayOfWeek.length() == 0) {
                dayOfWeek = null;
            }

            // start
            begin1 = in.readString();
            if (begin1.length() == 0) {
                begin1 = null;
            }

            // end
            end1 = in.readString();
            if (end1.length() == 0) {
                end1 = null;
            }

            // begin2
            begin2 = in.readString();
            if (begin2.length() == 0) {
                begin2 = null;
            }

            // end2
            end2 = in.readString();
            if (end2.length() == 0) {
                end2 = null;
            }
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#describeContents()
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString((dayOfWeek != null ? dayOfWeek : ""));
            dest.writeString((begin1 != null ? begin1 : ""));
            dest.writeString((end1 != null ? end1 : ""));
            dest.writeString((begin2 != null ? begin2 : ""));
            dest.writeString((end2 != null ? end2 : ""));
        }

    }

    /**
     * One row of column-format hours as two text cells; the cursor factory keeps a row only when
     * both cells are present.
     */
    public static class OpeningHoursColumn implements Parcelable {

        public String col1 = null;
        public String col2 = null;

        public static final Parcelable.Creator<OpeningHoursColumn> CREATOR = new Parcelable.Creator<OpeningHoursColumn>() {
            @Override
            public OpeningHoursColumn createFromParcel(Parcel in) {
                return new OpeningHoursColumn(in);
            }

            @Override
            public OpeningHoursColumn[] newArray(int size) {
                return new OpeningHoursColumn[size];
            }
        };

        public OpeningHoursColumn() {
            // empty constructor
        }

        private OpeningHoursColumn(Parcel in) {
            readFromParcel(in);
        }

        private void readFromParcel(Parcel in) {
            // col 1
            col1 = in.readString();
            if (col1.length() == 0) {
                col1 = null;
            }

            // col2
            col2 = in.readString();
            if (col2.length() == 0) {
                col2 = null;
            }
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#describeContents()
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString((col1 != null ? col1 : ""));
            dest.writeString((col2 != null ? col2 : ""));
        }
    }

    /**
     * Aggregate rating numbers. Every numeric field defaults to -1 here and travels through the
     * parcel unchanged, while the JSON factory defaults them to 0 and dumpToJSON writes them even
     * when negative.
     */
    public static class RatingStats implements Parcelable {

        public String ratingEmail = null;
        public int count = -1;
        public float avgScore = -1;
        public int roundedScore = -1;
        public int favoritesCount = -1;

        public static final Parcelable.Creator<RatingStats> CREATOR = new Parcelable.Creator<RatingStats>() {
            @Override
            public RatingStats createFromParcel(Parcel in) {
                return new RatingStats(in);
            }

            @Override
            public RatingStats[] newArray(int size) {
                return new RatingStats[size];
            }
        };

        public RatingStats() {
            // empty constructor
        }

        private RatingStats(Parcel in) {
            readFromParcel(in);
        }

        private void readFromParcel(Parcel in) {
            // ratingEmail
            ratingEmail = in.readString();
            if (ratingEmail.length() == 0) {
                ratingEmail = null;
            }

            // These numbers have no presence flag, so -1 defaults survive a round trip unchanged.
            count = in.readInt();
            avgScore = in.readFloat();
            roundedScore = in.readInt();
            favoritesCount = in.readInt();
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#describeContents()
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // ratingEmail
            dest.writeString((ratingEmail != null ? ratingEmail : ""));

            dest.writeInt(count);
            dest.writeFloat(avgScore);
            dest.writeInt(roundedScore);
            dest.writeInt(favoritesCount);
        }

    }

    /**
     * A single rating with author, source, score and text; score is -1 when unknown, and
     * dumpToJSON omits it then. In the parcel, a presence byte for source follows ratingId. The
     * remaining fields are strings except the float score, in the order readFromParcel reads them.
     */
    public static class Rating implements Parcelable {

        public String ratingId = null;
        public SearchResultDataItem.RatingSource source = null;
        public String userId = null;
        public String publication = null;
        public String lastUserUpdate = null;
        public float score = -1;
        public String text = null;
        public String image = null;
        public String userDisplayName = null;

        public static final Parcelable.Creator<SearchResultDataItem.Rating> CREATOR = new Parcelable.Creator<SearchResultDataItem.Rating>() {
            @Override
            public SearchResultDataItem.Rating createFromParcel(Parcel in) {
                return new SearchResultDataItem.Rating(in);
            }

            @Override
            public SearchResultDataItem.Rating[] newArray(int size) {
                return new SearchResultDataItem.Rating[size];
            }
        };

        public Rating() {
            // empty constructor
        }

        private Rating(Parcel in) {
            readFromParcel(in);
        }

        private void readFromParcel(Parcel in) {
            // ratingId
            ratingId = in.readString();
            if (ratingId.length() == 0) {
                ratingId = null;
            }

            // noempty is the presence byte for source. It must be read even when no source
            // follows, so that the userId string lines up.
            byte noempty = in.readByte();
            if (noempty > 0) {
                source = in.readParcelable(SearchResultDataItem.RatingSource.class.getClassLoader());
            }

            // userId
            userId = in.readString();
            if (userId.length() == 0) {
                userId = null;
            }

            // publication
            publication = in.readString();
            if (publication.length() == 0) {
                publication = null;
            }

            // lastUserUpdate
            lastUserUpdate = in.readString();
            if (lastUserUpdate.length() == 0) {
                lastUserUpdate = null;
            }

            score = in.readFloat();

            // text
            text = in.readString();
            if (text.length() == 0) {
                text = null;
            }

            // image
            image = in.readString();
            if (image.length() == 0) {
                image = null;
            }

            // userDisplayName
            userDisplayName = in.readString();
            if (userDisplayName.length() == 0) {
                userDisplayName = null;
            }
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#describeContents()
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString((ratingId != null ? ratingId : ""));
            if (source != null) {
                dest.writeByte((byte) 1);
                dest.writeParcelable(source, 0);
            } else {
                dest.writeByte((byte) 0);
            }

            dest.writeString((userId != null ? userId : ""));
            dest.writeString((publication != null ? publication : ""));
            dest.writeString((lastUserUpdate != null ? lastUserUpdate : ""));
            dest.writeFloat(score);
            dest.writeString((text != null ? text : ""));
            dest.writeString((image != null ? image : ""));
            dest.writeString((userDisplayName != null ? userDisplayName : ""));
        }

    }

    /**
     * Name and numeric id of a rating source. id -1 means unknown, and dumpToJSON omits it then.
     */
    public static class RatingSource implements Parcelable {

        public String name = null;
        public int id = -1;

        public static final Parcelable.Creator<RatingSource> CREATOR = new Parcelable.Creator<RatingSource>() {
            @Override
            public RatingSource createFromParcel(Parcel in) {
                return new RatingSource(in);
            }

            @Override
            public RatingSource[] newArray(int size) {
                return new RatingSource[size];
            }
        };

        public RatingSource() {
            // empty constructor
        }

        private RatingSource(Parcel in) {
            readFromParcel(in);
        }

        private void readFromParcel(Parcel in) {
            // name
            name = in.readString();
            if (name.length() == 0) {
                name = null;
            }

            id = in.readInt();
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#describeContents()
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writing the name
            dest.writeString((name != null ? name : ""));

            dest.writeInt(id);
        }

    }

    /**
     * Display flags for an entry. All three default to false in this class, while both factories
     * default facebookLikeButton to true. Each flag is one parcel byte, 1 for true, in declaration
     * order.
     */
    public static class EntryView implements Parcelable {

        public boolean logoInMap = false;
        public boolean facebookLikeButton = false;
        public boolean googlePlusButton = false;

        public static final Parcelable.Creator<EntryView> CREATOR = new Parcelable.Creator<EntryView>() {
            @Override
            public EntryView createFromParcel(Parcel in) {
                return new EntryView(in);
            }

            @Override
            public EntryView[] newArray(int size) {
                return new EntryView[size];
            }
        };

        public EntryView() {
            // empty constructor
        }

        private EntryView(Parcel in) {
            readFromParcel(in);
        }

        private void readFromParcel(Parcel in) {
            // logoInMap
            logoInMap = in.readByte() > 0 ? true : false;

            // facebookLikeButton
            facebookLikeButton = in.readByte() > 0 ? true : false;

            // googlePlusButton
            googlePlusButton = in.readByte() > 0 ? true : false;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#describeContents()
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {

            // Three bytes in declaration order; readFromParcel reads them back in the same order,
            // and any positive byte counts as true.
            dest.writeByte((byte) (logoInMap ? 1 : 0));
            dest.writeByte((byte) (facebookLikeButton ? 1 : 0));
            dest.writeByte((byte) (googlePlusButton ? 1 : 0));
        }

    }

    /**
     * Search metadata: distance, relevance and a random sort key, each -1 when unknown. meType is
     * set by the cursor factory to the entry's type value when it renames that type to business.
     * distance and relevance are float fields but travel as doubles in the parcel.
     */
    public static class AdditionalInfo implements Parcelable {

        public float distance = -1;
        public float relevance = -1;
        public long randomSort = -1;
        public String meType = null;

        public static final Parcelable.Creator<AdditionalInfo> CREATOR = new Parcelable.Creator<AdditionalInfo>() {
            @Override
            public AdditionalInfo createFromParcel(Parcel in) {
                return new AdditionalInfo(in);
            }

            @Override
            public AdditionalInfo[] newArray(int size) {
                return new AdditionalInfo[size];
            }
        };

        public AdditionalInfo() {
            // empty constructor
        }

        private AdditionalInfo(Parcel in) {
            readFromParcel(in);
        }

        private void readFromParcel(Parcel in) {
            // The values were widened from float on write, so the cast restores them exactly. The
            // read order distance, relevance, randomSort, meType must match writeToParcel.
            distance = (float) in.readDouble();
            relevance = (float) in.readDouble();
            randomSort = in.readLong();

            meType = in.readString();
            if (meType.equals("")) {
                meType = null;
            }
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#describeContents()
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {

            dest.writeDouble(distance);
            dest.writeDouble(relevance);
            dest.writeLong(randomSort);

            // A null meType is written as an empty string, and the reader turns an empty string
            // back into null.
            if (meType == null) {
                dest.writeString("");
            } else {
                dest.writeString(meType);
            }
        }

    }

    /**
     * A trade or keyword of an entry. id and sortOrder stay -1 for trades built from the cursor,
     * which sets only name, type and isPrimary. The parcel order is id, name, type, a primary
     * byte, then sortOrder.
     */
    public static class Trade implements Parcelable {

        public int id = -1;
        public String name = null;
        public String type = null;
        public boolean isPrimary = false;
        public int sortOrder = -1;

        public static final Parcelable.Creator<Trade> CREATOR = new Parcelable.Creator<Trade>() {
            @Override
            public Trade createFromParcel(Parcel in) {
                return new Trade(in);
            }

            @Override
            public Trade[] newArray(int size) {
                return new Trade[size];
            }
        };

        public Trade() {
            // empty constructor
        }

        private Trade(Parcel in) {
            readFromParcel(in);
        }

        private void readFromParcel(Parcel in) {
            // id
            id = in.readInt();

            // name
            name = in.readString();
            if (name.length() == 0) {
                name = null;
            }

            // type
            type = in.readString();
            if (type.length() == 0) {
                type = null;
            }

            // Any positive byte reads as true; writeToParcel writes 1 or 0.
            isPrimary = in.readByte() > 0 ? true : false;

            sortOrder = in.readInt();
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#describeContents()
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {

            dest.writeInt(id);
            dest.writeString((name != null ? name : ""));
            dest.writeString((type != null ? type : ""));
            dest.writeByte((byte) (isPrimary ? 1 : 0));
            dest.writeInt(sortOrder);
        }

    }

    /**
     * Creates a new EntryIdConverter on each call and passes it entryId, even when that is null;
     * the result is whatever convertEntryIdIntoLegacyId returns.
     */
    public String getLegacyEntryId() {
        EntryIdConverter eidConv = new EntryIdConverter();
        return eidConv.convertEntryIdIntoLegacyId(this.entryId);
    }

    /**
     * Returns the first element of web.urls, or null when web or the array is absent or empty. For
     * cursor items this is the website column.
     */
    public String getPrimaryUrl() {
        if (this.web != null && this.web.urls != null && this.web.urls.length > 0) {
            return this.web.urls[0];
        } else {
            return null;
        }
    }

    /**
     * Same pattern as getPrimaryUrl, for the first element of web.emails; the separate web.email
     * string is not consulted.
     */
    public String getPrimaryMail() {
        if (this.web != null && this.web.emails != null && this.web.emails.length > 0) {
            return this.web.emails[0];
        } else {
            return null;
        }
    }

    /**
     * Prefers the first number typed phone, then the first typed mobile, and ignores every other
     * type. Example: fax, mobile A, mobile B, phone gives the phone; fax, mobile A, mobile B gives
     * mobile A; fax alone gives null even though a number exists.
     */
    public EntryPhoneNumber getPrimaryPhoneNumber() {
        if (this.phoneNumbers != null && this.phoneNumbers.length > 0) {
            int mobileIdx = -1;
            int phoneIdx = -1;

            for (int i = 0; i < this.phoneNumbers.length; i++) {
                // The loop stops at the first phone, since nothing outranks it. mobileIdx records
                // only the first mobile seen before that point. Both type comparisons are
                // case-sensitive.
                if ("phone".equals(this.phoneNumbers[i].type)) {
                    phoneIdx = i;
                    break;
                } else if ("mobile".equals(this.phoneNumbers[i].type) && mobileIdx < 0) {
                    mobileIdx = i;
                }
            }

            if (phoneIdx >= 0) {
                return this.phoneNumbers[phoneIdx];
            } else if (mobileIdx >= 0) {
                return this.phoneNumbers[mobileIdx];
            } else {
                // neither a phone nor a mobile number is available, return null
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Return the id of the trade flagged as primary in the trades array, or -1 if there is none.
     */
    public int getPrimaryTradeId() {
        // Returns the id of the first trade flagged primary. Trades built from the cursor are
        // never given an id, so for them this returns -1 even when a primary trade exists;
        // getPrimaryTradeName still finds its name.
        if (this.trades != null) {
            for (Trade currTrade : this.trades) {
                if (currTrade.isPrimary) {
                    return currTrade.id;
                }
            }
        }

        // no primary found, return invalid id
        return -1;
    }

    /**
     * Return the name of the trade flagged as primary in the trades array, or null if there is none.
     */
    public String getPrimaryTradeName() {
        // Same search as getPrimaryTradeId, returning the name. For cursor items this is the
        // category column when one was set; otherwise no trade is primary and the result is null.
        if (this.trades != null) {
            for (Trade currTrade : this.trades) {
                if (currTrade.isPrimary) {
                    return currTrade.name;
                }
            }
        }

        // no primary found, return null
        return null;
    }

    /**
     * Use this to convert a data item back to its JSON representation.
     */
    public JSONObject dumpToJSON() {
        // Writes the item back using the key names and nesting that createDataItemFromJSON reads,
        // so its output can be passed to that factory. Optional objects and strings are written
        // only when non-null. Most numeric sentinels are left out, so the parser's fallbacks
        // restore them.
        JSONObject jRetObj = new JSONObject();

        // All puts share one try block. The first JSONException stops the filling, the partly
        // built object is still returned, and the error is only logged at debug level. org.json
        // removes a key when put receives null, so the unconditional id, entryId and type puts
        // leave those keys out when the fields are null.
        try {
            // id
            jRetObj.put("id", this.id);

            // pid
            jRetObj.put("pid", this.pid);

            // entryId
            jRetObj.put("entryId", this.entryId);

            // type
            jRetObj.put("type", this.type);

            // name
            if (this.name != null) {
                JSONObject jNameObj = new JSONObject();
                if (this.name.first != null) {
                    jNameObj.put("first", this.name.first);
                }

                if (this.name.last != null) {
                    jNameObj.put("last", this.name.last);
                }

                if (this.name.addition != null) {
                    jNameObj.put("addition", this.name.addition);
                }

                if (this.name.salutation != null) {
                    jNameObj.put("salutation", this.name.salutation);
                }

                if (this.name.title != null) {
                    jNameObj.put("title", this.name.title);
                }

                if (this.name.displayName != null) {
                    jNameObj.put("displayName", this.name.displayName);
                }

                jRetObj.put("name", jNameObj);
            }

            // address
            if (this.address != null) {
                JSONObject jAddressObj = new JSONObject();

                // Coordinates are nested as geo, wgs, center with x and y, the same path
                // createDataItemFromJSON follows.
                if (this.address.geo != null) {
                    JSONObject jGeoObj = new JSONObject();
                    JSONObject jWGSObj = new JSONObject();
                    JSONObject jCenterObj = new JSONObject();
                    jCenterObj.put("x", this.address.geo.x);
                    jCenterObj.put("y", this.address.geo.y);
                    jWGSObj.put("center", jCenterObj);
                    jGeoObj.put("wgs", jWGSObj);

                    jAddressObj.put("geo", jGeoObj);
                }

                if (this.address.city != null) {
                    jAddressObj.put("city", this.address.city);
                }
                if (this.address.zipCode != null) {
                    jAddressObj.put("zipCode", this.address.zipCode);
                }
                if (this.address.street != null) {
                    jAddressObj.put("street", this.address.street);
                }
                // houseNumber is written only when above 0, so both -1 and 0 are left out and the
                // parser's -1 fallback applies on reading.
                if (this.address.houseNumber > 0) {
                    jAddressObj.put("houseNumber", this.address.houseNumber);
                }
                if (this.address.houseNumberAddition != null) {
                    jAddressObj.put("houseNumberAddition", this.address.houseNumberAddition);
                }

                jRetObj.put("address", jAddressObj);
            }

            // isAddressVisible
            jRetObj.put("isAddressVisible", this.isAddressVisible);

            // phone numbers
            if (this.phoneNumbers != null) {
                JSONArray jPhoneNumbersArr = new JSONArray();
                // Each number becomes an object holding only its non-null parts, displayText
                // included; the info field is not written.
                for (EntryPhoneNumber currPhoneNumberObj : this.phoneNumbers) {
                    JSONObject jPhoneNumberObj = new JSONObject();
                    if (currPhoneNumberObj.type != null) {
                        jPhoneNumberObj.put("type", currPhoneNumberObj.type);
                    }

                    if (currPhoneNumberObj.countryCode != null) {
                        jPhoneNumberObj.put("countryCode", currPhoneNumberObj.countryCode);
                    }

                    if (currPhoneNumberObj.areaCode != null) {
                        jPhoneNumberObj.put("areaCode", currPhoneNumberObj.areaCode);
                    }

                    if (currPhoneNumberObj.number != null) {
                        jPhoneNumberObj.put("number", currPhoneNumberObj.number);
                    }

                    if (currPhoneNumberObj.extension != null) {
                        jPhoneNumberObj.put("extension", currPhoneNumberObj.extension);
                    }

                    if (currPhoneNumberObj.displayText != null) {
                        jPhoneNumberObj.put("displayText", currPhoneNumberObj.displayText);
                    }

                    jPhoneNumbersArr.put(jPhoneNumberObj);

                }
                jRetObj.put("phoneNumbers", jPhoneNumbersArr);
            }

            // cards
            if (this.cards != null) {
                JSONObject jCardsObj = new JSONObject();

                // credit cards
                if (this.cards.creditCards != null) {
                    JSONArray jCreditCardsArr = new JSONArray();
                    for (String card : this.cards.creditCards) {
                        jCreditCardsArr.put(card);
                    }
                    jCardsObj.put("creditCards", jCreditCardsArr);
                }

                // loyalty cards
                if (this.cards.loyaltyCards != null) {
                    JSONArray jLoyaltyCardsArr = new JSONArray();
                    for (String card : this.cards.loyaltyCards) {
                        jLoyaltyCardsArr.put(card);
                    }
                    jCardsObj.put("loyaltyCards", jLoyaltyCardsArr);
                }

                jRetObj.put("cards", jCardsObj);
            }

            // web
            if (this.web != null) {
                JSONObject jWebObj = new JSONObject();

                // urls
                if (this.web.urls != null) {
                    JSONArray jUrls = new JSONArray();
                    for (String url : this.web.urls) {
                        jUrls.put(url);
                    }
                    jWebObj.put("urls", jUrls);
                }

                // emails
                if (this.web.emails != null) {
                    JSONArray jEmails = new JSONArray();
                    for (String email : this.web.emails) {
                        jEmails.put(email);
                    }
                    jWebObj.put("emails", jEmails);
                }

                // mediaEntryUrls
                if (this.web.mediaEntryUrls != null) {
                    JSONArray jMediaEntryUrlsArr = new JSONArray();
                    for (MediaEntryUrl currUrlObj : this.web.mediaEntryUrls) {
                        JSONObject jCurrUrlObj = new JSONObject();
                        // url and text are put unconditionally. Under org.json's handling of null,
                        // a null url or text simply yields no key for that link.
                        jCurrUrlObj.put("url", currUrlObj.url);
                        jCurrUrlObj.put("text", currUrlObj.text);
                        jCurrUrlObj.put("isMain", currUrlObj.isMain);

                        jMediaEntryUrlsArr.put(jCurrUrlObj);
                    }

                    jWebObj.put("mediaEntryUrls", jMediaEntryUrlsArr);
                }

                // infoPageUrl
                if (this.web.infoPageUrl != null) {
                    jWebObj.put("infoPageUrl", this.web.infoPageUrl);
                }

                // email
                if (this.web.email != null) {
                    jWebObj.put("email", this.web.email);
                }

                jRetObj.put("web", jWebObj);
            }

            // content
            if (this.content != null) {
                JSONObject jContentObj = new JSONObject();

                // textAddition
                if (this.content.textAddition != null) {
                    JSONObject jTxtAddObj = new JSONObject();

                    if (this.content.textAddition.format != null) {
                        jTxtAddObj.put("format", this.content.textAddition.format);
                    }

                    if (this.content.textAddition.dataFlat != null) {
                        jTxtAddObj.put("dataFlat", this.content.textAddition.dataFlat);
                    }

                    if (this.content.textAddition.dataArray != null) {
                        JSONArray jDataArr = new JSONArray();
                        // Null rows are skipped and null strings inside a row are dropped. The
                        // JSON rows can therefore be shorter than, and sit at different positions
                        // from, the Java arrays they came from.
                        for (int i = 0; i < this.content.textAddition.dataArray.length; i++) {
                            if (this.content.textAddition.dataArray[i] != null) {
                                JSONArray jTmpObj = new JSONArray();
                                for (int j = 0; j < this.content.textAddition.dataArray[i].length; j++) {
                                    if (this.content.textAddition.dataArray[i][j] != null) {
                                        jTmpObj.put(this.content.textAddition.dataArray[i][j]);
                                    }
                                }

                                jDataArr.put(jTmpObj);
                            }
                        }

                        jTxtAddObj.put("dataArray", jDataArr);
                    }

                    jContentObj.put("textAddition", jTxtAddObj);
                }

                // slogan
                if (this.content.slogan != null) {
                    jContentObj.put("slogan", this.content.slogan);
                }

                // logo
                if (this.content.logo != null) {
                    JSONObject jLogoObj = new JSONObject();
                    if (this.content.logo.id != null) {
                        jLogoObj.put("id", this.content.logo.id);
                    }

                    if (this.content.logo.mimeType != null) {
                        jLogoObj.put("mimeType", this.content.logo.mimeType);
                    }

                    jContentObj.put("logo", jLogoObj);
                }

                // photos
                if (this.content.photos != null) {
                    JSONArray jPhotosArr = new JSONArray();

                    for (EntryMedia currMediaObj : this.content.photos) {
                        JSONObject jCurrMediaObj = new JSONObject();

                        if (currMediaObj.id != null) {
                            jCurrMediaObj.put("id", currMediaObj.id);
                        }

                        if (currMediaObj.mimeType != null) {
                            jCurrMediaObj.put("mimeType", currMediaObj.mimeType);
                        }

                        // position is written only when 0 or above, leaving -1 to the parser's
                        // fallback.
                        if (currMediaObj.position >= 0) {
                            jCurrMediaObj.put("position", currMediaObj.position);
                        }

                        jPhotosArr.put(jCurrMediaObj);
                    }

                    jContentObj.put("photos", jPhotosArr);
                }

                // videos
                if (this.content.videos != null) {
                    JSONArray jVideosArr = new JSONArray();

                    for (EntryVideo currVideoObj : this.content.videos) {
                        JSONObject jCurrVideoObj = new JSONObject();

                        if (currVideoObj.id != null) {
                            jCurrVideoObj.put("id", currVideoObj.id);
                        }

                        // formats
                        if (currVideoObj.formats != null) {
                            JSONArray jCurrFormatsArr = new JSONArray();
                            for (EntryMedia currMediaObj : currVideoObj.formats) {
                                JSONObject jCurrMediaObj = new JSONObject();

                                if (currMediaObj.mimeType != null) {
                                    jCurrMediaObj.put("mimeType", currMediaObj.mimeType);
                                }

                                jCurrFormatsArr.put(jCurrMediaObj);
                            }

                            jCurrVideoObj.put("formats", jCurrFormatsArr);
                        }

                        // preview
                        if (currVideoObj.preview != null) {
                            JSONObject jPreviewObj = new JSONObject();
                            if (currVideoObj.preview.id != null) {
                                jPreviewObj.put("id", currVideoObj.preview.id);
                            }

                            if (currVideoObj.preview.mimeType != null) {
                                jPreviewObj.put("mimeType", currVideoObj.preview.mimeType);
                            }

                            jCurrVideoObj.put("preview", jPreviewObj);
                        }

                        if (currVideoObj.position >= 0) {
                            jCurrVideoObj.put("position", currVideoObj.position);
                        }

                        jVideosArr.put(jCurrVideoObj);
                    }

                    jContentObj.put("videos", jVideosArr);
                }

                jRetObj.put("content", jContentObj);
            }

            // mediaEntry
            if (this.mediaEntry != null) {
                JSONObject jMediaEntryObj = new JSONObject();

                // openingHours
                if (this.mediaEntry.openingHours != null) {
                    JSONObject jOpeningHoursObj = new JSONObject();

                    if (this.mediaEntry.openingHours.format != null) {
                        jOpeningHoursObj.put("format", this.mediaEntry.openingHours.format);
                    }

                    if (this.mediaEntry.openingHours.info != null) {
                        jOpeningHoursObj.put("info", this.mediaEntry.openingHours.info);
                    }

                    // dataFlat
                    if (this.mediaEntry.openingHours.dataFlat != null) {
                        JSONArray jDataFlatArr = new JSONArray();
                        for (String dataFlatEntry : this.mediaEntry.openingHours.dataFlat) {
                            jDataFlatArr.put(dataFlatEntry);
                        }
                        jOpeningHoursObj.put("dataFlat", jDataFlatArr);
                    }

                    // dataStructured
                    if (this.mediaEntry.openingHours.dataStructured != null) {
                        JSONArray jDataStructuredArr = new JSONArray();
                        for (OpeningHoursStructured currStructEntryObj : this.mediaEntry.openingHours.dataStructured) {

                            JSONObject jCurrStructEntryObj = new JSONObject();
                            if (currStructEntryObj.dayOfWeek != null) {
                                jCurrStructEntryObj.put("dayOfWeek", currStructEntryObj.dayOfWeek);
                            }
                            if (currStructEntryObj.begin1 != null) {
                                jCurrStructEntryObj.put("begin1", currStructEntryObj.begin1);
                            }
                            if (currStructEntryObj.begin2 != null) {
                                jCurrStructEntryObj.put("begin2", currStructEntryObj.begin2);
                            }
                            if (currStructEntryObj.end1 != null) {
                                jCurrStructEntryObj.put("end1", currStructEntryObj.end1);
                            }
                            if (currStructEntryObj.end2 != null) {
                                jCurrStructEntryObj.put("end2", currStructEntryObj.end2);
                            }

                            jDataStructuredArr.put(jCurrStructEntryObj);
                        }

                        jOpeningHoursObj.put("dataStructured", jDataStructuredArr);
                    }

                    // dataColumn
                    if (this.mediaEntry.openingHours.dataColumn != null) {
                        JSONArray jDataColumnArr = new JSONArray();
                        for (OpeningHoursColumn currColEntryObj : this.mediaEntry.openingHours.dataColumn) {
                            JSONObject jCurrColEntryObj = new JSONObject();

                            if (currColEntryObj.col1 != null) {
                                jCurrColEntryObj.put("col1", currColEntryObj.col1);
                            }

                            if (currColEntryObj.col2 != null) {
                                jCurrColEntryObj.put("col2", currColEntryObj.col2);
                            }

                            jDataColumnArr.put(jCurrColEntryObj);
                        }

                        jOpeningHoursObj.put("dataColumn", jDataColumnArr);
                    }

                    jMediaEntryObj.put("openingHours", jOpeningHoursObj);
                }

                jRetObj.put("mediaEntry", jMediaEntryObj);
            }

            // trades
            if (this.trades != null) {
                JSONArray jTradesArr = new JSONArray();

                for (Trade currTrade : this.trades) {
                    JSONObject jCurrTradeObj = new JSONObject();

                    if (currTrade.id >= 0) {
                        jCurrTradeObj.put("id", currTrade.id);
                    }

                    if (currTrade.name != null) {
                        jCurrTradeObj.put("name", currTrade.name);
                    }

                    if (currTrade.type != null) {
                        jCurrTradeObj.put("type", currTrade.type);
                    }

                    // isPrimary is always written, while id and sortOrder are left out at -1.
                    jCurrTradeObj.put("isPrimary", currTrade.isPrimary);

                    if (currTrade.sortOrder >= 0) {
                        jCurrTradeObj.put("sortOrder", currTrade.sortOrder);
                    }

                    jTradesArr.put(jCurrTradeObj);
                }

                jRetObj.put("trades", jTradesArr);
            }

            // additional
            if (this.additional != null) {
                JSONObject jAdditionalObj = new JSONObject();

                // Each value is included only when 0 or above, so the -1 fallback of
                // createDataItemFromJSON reproduces unknown values.
                if (this.additional.distance >= 0) {
                    jAdditionalObj.put("distance", this.additional.distance);
                }

                if (this.additional.relevance >= 0) {
                    jAdditionalObj.put("relevance", this.additional.relevance);
                }

                if (this.additional.randomSort >= 0) {
                    jAdditionalObj.put("randomSort", this.additional.randomSort);
                }

                if (this.additional.meType != null) {
                    jAdditionalObj.put("meType", this.additional.meType);
                }

                jRetObj.put("additional", jAdditionalObj);
            }

            // ratingStats
            if (this.ratingStats != null) {
                JSONObject jRatingStatsObj = new JSONObject();

                if (this.ratingStats.ratingEmail != null) {
                    jRatingStatsObj.put("ratingEmail", this.ratingStats.ratingEmail);
                }

                // These four are written without a sentinel check. The -1 values of a cursor-built
                // item appear in the output and are read back as -1 rather than the parser's 0
                // fallback.
                jRatingStatsObj.put("count", this.ratingStats.count);
                jRatingStatsObj.put("avgScore", this.ratingStats.avgScore);
                jRatingStatsObj.put("roundedScore", this.ratingStats.roundedScore);
                jRatingStatsObj.put("favoritesCount", this.ratingStats.favoritesCount);

                jRetObj.put("ratingStats", jRatingStatsObj);
            }

            // latestToprating
            if (this.latestToprating != null) {
                JSONObject jLatestToprObj = new JSONObject();

                if (this.latestToprating.ratingId != null) {
                    jLatestToprObj.put("ratingId", this.latestToprating.ratingId);
                }

                if (this.latestToprating.source != null) {
                    JSONObject jSourceObj = new JSONObject();

                    if (this.latestToprating.source.name != null) {
                        jSourceObj.put("name", this.latestToprating.source.name);
                    }

                    if (this.latestToprating.source.id >= 0) {
                        jSourceObj.put("id", this.latestToprating.source.id);
                    }

                    jLatestToprObj.put("source", jSourceObj);
                }

                // A negative score, including the -1 default, is left out.
                if (this.latestToprating.score >= 0) {
                    jLatestToprObj.put("score", this.latestToprating.score);
                }

                if (this.latestToprating.text != null) {
                    jLatestToprObj.put("text", this.latestToprating.text);
                }

                if (this.latestToprating.publication != null) {
                    jLatestToprObj.put("publication", this.latestToprating.publication);
                }

                if (this.latestToprating.lastUserUpdate != null) {
                    jLatestToprObj.put("lastUserUpdate", this.latestToprating.lastUserUpdate);
                }

                if (this.latestToprating.image != null) {
                    jLatestToprObj.put("image", this.latestToprating.image);
                }

                if (this.latestToprating.userId != null) {
                    jLatestToprObj.put("userId", this.latestToprating.userId);
                }

                if (this.latestToprating.userDisplayName != null) {
                    jLatestToprObj.put("userDisplayName", this.latestToprating.userDisplayName);
                }

                jRetObj.put("latestToprating", jLatestToprObj);
            }

            // view
            if (this.view != null) {
                JSONObject jViewObj = new JSONObject();

                jViewObj.put("logoInMap", this.view.logoInMap);
                jViewObj.put("facebookLikeButton", this.view.facebookLikeButton);
                jViewObj.put("googlePlusButton", this.view.googlePlusButton);

                jRetObj.put("view", jViewObj);
            }

            if (this.dateLastChange != null) {
                jRetObj.put("dateLastChange", this.dateLastChange);
            }

            if (this.lastupdate != null) {
                jRetObj.put("lastupdate", this.lastupdate);
            }

            // isRateable is always written, so the parser's false fallback applies only to JSON
            // that never came from this method.
            jRetObj.put("isRateable", this.isRateable);

        } catch (JSONException e) {
            LogWrapper.d(LOG_TAG, "error in dumptojson: " + e);
        }

        return jRetObj;
    }

    /*
    (non-Javadoc)
     * @see de.lanteto.android.result.SearchResultItem#getItemType()
     */

    @Override
    public int getItemType() {
        // Returns the type code that writeToParcel puts before all other data; this class uses 0.
        return 0;
    }

    /**
     * Private, so items are created only through ItemFactory or the Parcel constructor. Every
     * reference field starts null and isAddressVisible starts true.
     */
    private SearchResultDataItem() {
        addressId = null;
        type = null;
        name = null;
        address = null;
        isAddressVisible = true;
        phoneNumbers = null;
        cards = null;
        web = null;
        content = null;
        mediaEntry = null;
        trades = null;
        additional = null;
        ratingStats = null;
        latestToprating = null;
        dateLastChange = null;
        lastupdate = null;
        view = null;
    }

    /**
     * In this constructor the parcel is read back into the object.
     *
     * @param in The in
     */
    public SearchResultDataItem(Parcel in) {
        // parcelling part
        addressId = null;
        // The fields are reset to the same defaults as the private constructor before reading, so
        // any object whose presence byte is 0 stays null.
        type = null;
        name = null;
        address = null;
        isAddressVisible = true;
        phoneNumbers = null;
        cards = null;
        web = null;
        content = null;
        mediaEntry = null;
        trades = null;
        additional = null;
        ratingStats = null;
        latestToprating = null;
        dateLastChange = null;
        lastupdate = null;
        view = null;

        // readFromParcel starts with the id string, so the parcel must already be positioned past
        // the item-type int that writeToParcel writes first.
        readFromParcel(in);
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type,to identify the object in the parcel that it was when putting
        // it in
        dest.writeInt(this.getItemType());

        // the object
        dest.writeString((id != null ? id : ""));
        // After the item-type int and the id string, the scalar fields go out in the order pid,
        // entryId, addressId, type. readFromParcel reads them in exactly this order, so a field
        // added here must be added at the same position there.
        dest.writeInt(pid);
        dest.writeString((entryId != null ? entryId : ""));
        dest.writeString((addressId != null ? addressId : ""));
        dest.writeString((type != null ? type : ""));

        // Each optional object is a presence byte, 1 or 0, followed by the object only when it is
        // present. readFromParcel reads the same byte to decide whether to call readParcelable.
        if (name != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(name, 0);
        } else {
            dest.writeByte((byte) 0);
        }

        if (address != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(address, 0);
        } else {
            dest.writeByte((byte) 0);
        }

        dest.writeByte((byte) (isAddressVisible ? 1 : 0));

        // Arrays are written as a count plus writeTypedArray, with 0 for null or empty, so an
        // empty phone array comes back as null.
        if (this.phoneNumbers != null && this.phoneNumbers.length > 0) {
            dest.writeInt(this.phoneNumbers.length);
            dest.writeTypedArray(this.phoneNumbers, 0);
        } else {
            dest.writeInt(0);
        }

        if (this.cards != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(cards, 0);
        } else {
            dest.writeByte((byte) 0);
        }

        if (this.web != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(web, 0);
        } else {
            dest.writeByte((byte) 0);
        }

        if (this.content != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(content, 0);
        } else {
            dest.writeByte((byte) 0);
        }

        if (this.mediaEntry != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(mediaEntry, 0);
        } else {
            dest.writeByte((byte) 0);
        }

        if (this.trades != null && this.trades.length > 0) {
            dest.writeInt(this.trades.length);
            dest.writeTypedArray(this.trades, 0);
        } else {
            dest.writeInt(0);
        }

        if (this.additional != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(this.additional, 0);
        } else {
            dest.writeByte((byte) 0);
        }

        if (this.ratingStats != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(this.ratingStats, 0);
        } else {
            dest.writeByte((byte) 0);
        }

        if (this.latestToprating != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(this.latestToprating, 0);
        } else {
            dest.writeByte((byte) 0);
        }

        // The tail order is dateLastChange, isRateable, lastupdate, then view. readFromParcel
        // follows this interleaving exactly, and reordering one side alone would misread every
        // later value.
        dest.writeString((dateLastChange != null ? dateLastChange : ""));
        dest.writeByte((byte) (this.isRateable ? 1 : 0));
        dest.writeString((lastupdate != null ? lastupdate : ""));

        if (this.view != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(this.view, 0);
        } else {
            dest.writeByte((byte) 0);
        }
    }

    /**
     * @param in Parcel
     */
    private void readFromParcel(Parcel in) {
        // be aware of what you read in first
        // the object
        // order matters here!!!
        // id
        id = in.readString();
        // Reads in the exact order writeToParcel writes after the leading type int; one misplaced
        // read shifts every following value.
        if (id.length() == 0) {
            id = null;
        }

        // pid
        pid = in.readInt();

        // entryId
        entryId = in.readString();
        if (entryId.length() == 0) {
            entryId = null;
        }

        // addressId
        addressId = in.readString();
        if (addressId.length() == 0) {
            addressId = null;
        }

        // type
        type = in.readString();
        if (type.length() == 0) {
            type = null;
        }

        // One byte variable is reused for every presence flag and boolean below; each readByte
        // advances the parcel by one value.
        byte hasValue;

        // name
        hasValue = in.readByte();
        if (hasValue > 0) {
            this.name = in.readParcelable(EntryName.class.getClassLoader());
        }

        // address
        hasValue = in.readByte();
        if (hasValue > 0) {
            this.address = in.readParcelable(EntryAddress.class.getClassLoader());
        }

        // isAddressVisible
        hasValue = in.readByte();
        // isAddressVisible is stored as a plain 0 or 1 byte, not a presence flag, and any positive
        // byte reads as true.
        isAddressVisible = hasValue > 0 ? true : false;

        // phoneNumbers
        int phoneNumbersLength = in.readInt();
        if (phoneNumbersLength > 0) {

            // The array is sized from the written count so readTypedArray can fill it; a count of
            // 0 leaves phoneNumbers null.
            phoneNumbers = new EntryPhoneNumber[phoneNumbersLength];
            in.readTypedArray(phoneNumbers, EntryPhoneNumber.CREATOR);
        }

        // cards
        hasValue = in.readByte();
        if (hasValue > 0) {
            this.cards = in.readParcelable(EntryCard.class.getClassLoader());
        }

        // web
        hasValue = in.readByte();
        if (hasValue > 0) {
            this.web = in.readParcelable(WebData.class.getClassLoader());
        }

        // content
        hasValue = in.readByte();
        if (hasValue > 0) {
            this.content = in.readParcelable(EntryContent.class.getClassLoader());
        }

        // mediaEntry
        hasValue = in.readByte();
        if (hasValue > 0) {
            this.mediaEntry = in.readParcelable(MediaEntry.class.getClassLoader());
        }

        // trades
        int tradesLength = in.readInt();
        if (tradesLength > 0) {
            trades = new Trade[tradesLength];
            in.readTypedArray(trades, Trade.CREATOR);
        }

        // additional
        hasValue = in.readByte();
        if (hasValue > 0) {
            this.additional = in.readParcelable(AdditionalInfo.class.getClassLoader());
        }

        // ratingStats
        hasValue = in.readByte();
        if (hasValue > 0) {
            this.ratingStats = in.readParcelable(RatingStats.class.getClassLoader());
        }

        // latestToprating
        hasValue = in.readByte();
        if (hasValue > 0) {
            this.latestToprating = in.readParcelable(Rating.class.getClassLoader());
        }

        // dateLastChange
        dateLastChange = in.readString();
        if (dateLastChange.length() == 0) {
            dateLastChange = null;
        }

        // isRateable
        hasValue = in.readByte();
        // isRateable sits between the two date strings, matching the order in writeToParcel.
        isRateable = hasValue > 0 ? true : false;

        // lastupdate
        lastupdate = in.readString();
        if (lastupdate.length() == 0) {
            lastupdate = null;
        }

        // view
        hasValue = in.readByte();
        // The view is the last value in the parcel. If its presence byte is 0, the field keeps the
        // null set by the constructor.
        if (hasValue > 0) {
            this.view = in.readParcelable(EntryView.class.getClassLoader());
        }
    }
}
