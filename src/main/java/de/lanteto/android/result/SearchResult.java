/*
 * Holds one page of search results as two lists: the source items in mItems and the rows shown to
 * the user in mResultList. Each added item is turned by a type-specific factory into one row that
 * keeps the item's position in mItems as its data index, and subheader, divider and ad rows are
 * placed between them. Local offers sit at the front of both lists; addLocalOffer swaps them out
 * and shifts the data indexes of the rows behind them. Parcelling carries the items and flags but
 * not the rows, which are rebuilt on read. When list loading finishes, up to two ad rows are
 * inserted on the UI thread and the attached adapter is notified.
 */
package de.lanteto.android.result;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.R;
import de.lanteto.android.customizer.MediaEntryHighlightColorLanteto;
import de.lanteto.android.events.EventFallbackSearch;
import de.lanteto.android.events.EventSearch;
import de.lanteto.android.events.ResultListEventEntry;
import de.lanteto.android.events.ResultListEventLocationEntry;
import de.lanteto.android.events.SearchResultEventItemAbstract;
import de.lanteto.android.events.SearchResultEventLocationItem;
import de.lanteto.android.googlead.OnResultListContentLoadingFinishedListener;
import de.lanteto.android.googlead.ResultListGoogleAdEntry;
import de.lanteto.android.search.BaseSearch;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Utils;

import java.util.ArrayList;

public class SearchResult implements Parcelable, OnResultListContentLoadingFinishedListener {

    private static final String TAG = "SearchResult";
    /**
     * Position in mResultList where the first ad row is inserted; 0 puts it above every other row.
     */
    private static final int MAX_GOOGLE_ADD_LIST_BANNER_1_ITEM_INDEX = 0;
    /**
     * Parcelable factory; it hands the parcel to the private constructor, which must read fields
     * in the order writeToParcel writes them.
     */
    public static final Parcelable.Creator<SearchResult> CREATOR = new Parcelable.Creator<SearchResult>() {
        public SearchResult createFromParcel(Parcel in) {
            return new SearchResult(in);
        }

        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };
    private String mPaginationId;
    /**
     * Stays -1 until setPaginationPid or a parcel gives it a value.
     */
    private int mPaginationPid = -1;
    private boolean mNextPageAvailable;
    private boolean mIsFuzzy;
    /**
     * Compared against "entry.distance", which adds distance text to data rows, and
     * "entry.rolling", which turns on subheaders. Rows read it when they are built, so set it
     * before adding items.
     */
    private String mSorting;
    private int mResultsAvailable;
    /**
     * Raised by addItem for countable items and reset only by clear; clearNonLocalOfferItems and
     * addLocalOffer leave it as it is.
     */
    private int mCountableIcons;
    private int mResultsPerPage;
    private ArrayList<SearchResultItem> mItems = new ArrayList<SearchResultItem>();
    private long mRandomSeed;
    /**
     * Chooses tip rows over data rows for data items. Rows are built when items are added, so this
     * must be set first.
     */
    private boolean mIsLocalTipsResult = false;
    /**
     * Null after restoring from a parcel, and createSubheader then makes no subheaders.
     */
    private Context mContext;
    /**
     * Set by addLocalOffer to the index of the last inserted offer, one less than the number
     * inserted; e.g. 3 offers with no limit give 2, and an empty list gives -1.
     */
    private int mLocalOfferCount = 0;
    /**
     * Not one-to-one with mItems: it also holds subheader, divider and ad rows, and ad rows are
     * inserted on the UI thread.
     */
    private ArrayList<ResultListEntry> mResultList = new ArrayList<ResultListEntry>();
    private SearchResultItemAdapter mSearchResultItemAdapter;
    /**
     * Keep each ad banner from being inserted more than once; both are written to the parcel.
     */
    private boolean mGoogleAdListBanner1Set = false;
    private boolean mGoogleAdListBanner2Set = false;

    /**
     * The context provides subheader labels and colours.
     */
    public SearchResult(Context context) {
        mContext = context;
    }

    /**
     * Used only by CREATOR; mContext stays null on this path.
     */
    private SearchResult(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Builds at most one row for the item at the given mItems index; item types with no matching
     * branch add nothing. Appending puts a subheader, or else a divider, before the new row.
     * Inserting at the front gives the order subheader, row, divider, old rows.
     */
    private void addResultListEntry(SearchResultItem item, int index, boolean atFront) {
        ResultListEntry entry = null;
        ResultListSubheaderEntry subheader = null;
        if (item.getItemType() == SearchResultItem.SEARCH_RESULT_ITEM_ENTRY) {
            // In tips mode, data items become tip rows and never get a subheader.
            if (mIsLocalTipsResult) {
                ResultListTipEntry tipEntry = createTipEntry((SearchResultDataItem) item, index);
                entry = tipEntry;
            } else {
                ResultListDataEntry dataEntry = createDataEntry((SearchResultDataItem) item, index);
                entry = dataEntry;
                // May be null, which is the usual case outside "entry.rolling" sorting.
                subheader = createSubheader((SearchResultDataItem) item, index);
            }
        } else if (item.getItemType() == SearchResultItem.SEARCH_RESULT_ITEM_TRAFFIC) {
            ResultListTrafficEntry trafficEntry = createTrafficEntry((SearchResultTrafficItem) item, index);
            entry = trafficEntry;
        } else if (item.getItemType() == SearchResultItem.SEARCH_RESULT_ITEM_LOCAL_OFFERS) {
            ResultListLocalOfferEntry localOfferEntry = createLocalOfferEntry((SearchResultLocalOfferItem) item, index);
            entry = localOfferEntry;
        } else if (item.getItemType() == SearchResultItem.SEARCH_RESULT_ITEM_EVENT_MOVIE
                || item.getItemType() == SearchResultItem.SEARCH_RESULT_ITEM_EVENT_EVENT) {
            ResultListEventEntry eventEntry = createResultListEventEntry((SearchResultEventItemAbstract) item, index);
            entry = eventEntry;
        } else if (item.getItemType() == SearchResultItem.SEARCH_RESULT_ITEM_EVENT_LOCATION) {
            ResultListEventLocationEntry eventLocation = createResultListEventLocationEntry(
                    (SearchResultEventLocationItem) item, index);
            entry = eventLocation;
        } else if (item.getItemType() == SearchResultItem.SEARCH_RESULT_ITEM_ADDRESS) {
            ResultListAddressEntry addressEntry = createResultListAddressEntry(
                    (SearchResultAddressItem) item, index);
            entry = addressEntry;
        } else if (item.getItemType() == SearchResultItem.SEARCH_RESULT_ITEM_MESSAGE) {
            ResultListMessageEntry messageEntry = createResultListMessageEntry(
                    (SearchResultMessageItem) item, index);
            entry = messageEntry;
        }
        if (entry != null) {
            if (atFront == false) {
                // A subheader separates rows by itself, so no divider is added. A divider is also
                // skipped when the list is empty or the last row is a message.
                if (subheader != null) {
                    mResultList.add(subheader);
                } else if (mResultList.size() > 0
                        && mResultList.get(mResultList.size() - 1).getItemType() != ResultListEntry.RESULT_LIST_ENTRY_TYPE_SUBHEADER
                        && mResultList.get(mResultList.size() - 1).getItemType() != ResultListEntry.RESULT_LIST_ENTRY_TYPE_MESSAGE) {
                    mResultList.add(new ResultListDividerEntry());
                }
                mResultList.add(entry);
            } else {
                // Example: rows [A, B] and a front insert of X with no subheader give [divider, A,
                // B], then [X, divider, A, B]. No divider is added if A is already a subheader or
                // divider.
                if (mResultList.size() > 0
                        && mResultList.get(0).getItemType() != ResultListEntry.RESULT_LIST_ENTRY_TYPE_SUBHEADER
                        && mResultList.get(0).getItemType() != ResultListEntry.RESULT_LIST_ENTRY_TYPE_DIVIDER) {
                    mResultList.add(0, new ResultListDividerEntry());
                }
                mResultList.add(0, entry);
                if (subheader != null) {
                    mResultList.add(0, subheader);
                }
            }
        }
    }

    /**
     * Fills a row from a data item by item.type. A null type gives an address-only row,
     * "residential" gives name and address with no web, mail or media flags, and any other type
     * also checks web links, e-mail and media entry. Rateable items get their rounded score, or 0
     * stars if there are no rating stats.
     */
    private ResultListDataEntry createDataEntry(SearchResultDataItem item, int index) {
        ResultListDataEntry entry = new ResultListDataEntry();
        entry.setDataIndex(index);
        String string = null;
        if (item.isRateable) {
            entry.setHasRating(true);
            if (item.ratingStats != null) {
                entry.setRatingStarCount(item.ratingStats.roundedScore);
            } else {
                entry.setRatingStarCount(0.0f);
            }
        } else {
            entry.setHasRating(false);
        }
        // A null type gives a row with no name, so the street and zip/city lines fill the header
        // and the first line.
        if (item.type == null) {
            entry.setIsMediaEntry(false);
            entry.setHasMail(false);
            entry.setHasWeb(false);

            // Example: zip "12345" and city "Town" give "12345 Town"; a null or empty zip gives
            // just the city; a null city leaves only the zip and a trailing space.
            String subheaderText = item.address.zipCode;
            if (subheaderText == null) {
                subheaderText = "";
            } else if (subheaderText.length() > 0) {
                subheaderText += " ";
            }
            if (item.address.city != null) {
                subheaderText += item.address.city;
            }
            string = item.address.street;
            // With no street, the zip/city text moves up to the header and the first line is not
            // set.
            if (string != null && string.length() > 0) {
                entry.setHeaderText(string);
                entry.setFirstLine(subheaderText);
            } else {
                entry.setHeaderText(subheaderText);
            }
        } else if (item.type.equals("residential")) {
            entry.setIsMediaEntry(false);
            entry.setHasMail(false);
            entry.setHasWeb(false);

            if (item.name.displayName != null) {
                string = item.name.displayName;
            } else {
                string = "";
            }
            entry.setHeaderText(string);
            // Hidden addresses give empty strings, not nulls, for both lines.
            if (item.isAddressVisible) {
                if (item.address.streetDisplayString != null) {
                    string = item.address.streetDisplayString;
                } else {
                    string = "";
                }
                entry.setFirstLine(string);
                if (item.address.cityDisplayString != null) {
                    string = item.address.cityDisplayString;
                } else {
                    string = "";
                }
                entry.setSecondLine(string);
            } else {
                entry.setFirstLine("");
                entry.setSecondLine("");
            }
            // Distance is shown only under distance sorting. Below 1 km it is cast to whole
            // metres, so 0.5 gives "500 m" and 0.9999 gives "999 m". From 1 km up it has one
            // decimal in the default locale, so 2.4 gives "2.4 km".
            if ("entry.distance".equals(mSorting)) {
                float distance = item.additional.distance;
                if (distance < 1.0f) {
                    distance *= 1000;
                    string = String.format("%d m", (int) distance);
                } else {
                    string = String.format("%.1f km", distance);
                }
                entry.setDistance(string);
            } else {
                entry.setDistance(null);
            }
        } else {
            if (item.web != null) {
                // A link or e-mail counts only when the first array slot is non-null; later slots
                // are not looked at.
                if (item.web.urls != null && item.web.urls.length > 0 && item.web.urls[0] != null) {
                    entry.setHasWeb(true);
                } else {
                    entry.setHasWeb(false);
                }

                if (item.web.emails != null && item.web.emails.length > 0 && item.web.emails[0] != null) {
                    entry.setHasMail(true);
                } else {
                    entry.setHasMail(false);
                }
            } else {
                entry.setHasMail(false);
                entry.setHasWeb(false);
            }

            // The media type shown comes from additional.meType; createSubheader uses the same
            // field to pick the colour.
            if (item.mediaEntry != null) {
                entry.setIsMediaEntry(true);
                entry.setMediaEntryType(item.additional.meType);
            } else {
                entry.setIsMediaEntry(false);
            }

            if (item.name.displayName != null) {
                string = item.name.displayName;
            } else {
                string = "";
            }
            entry.setHeaderText(string);
            if (item.isAddressVisible) {
                if (item.address.streetDisplayString != null) {
                    string = item.address.streetDisplayString;
                } else {
                    string = "";
                }
                entry.setFirstLine(string);
                if (item.address.cityDisplayString != null) {
                    string = item.address.cityDisplayString;
                } else {
                    string = "";
                }
                entry.setSecondLine(string);
            } else {
                entry.setFirstLine("");
                entry.setSecondLine("");
            }
            if ("entry.distance".equals(mSorting)) {
                float distance = item.additional.distance;
                if (distance < 1.0f) {
                    distance *= 1000;
                    string = String.format("%d m", (int) distance);
                } else {
                    string = String.format("%.1f km", distance);
                }
                entry.setDistance(string);
            } else {
                entry.setDistance(null);
            }
        }
        return entry;
    }

    /**
     * Local offer rows carry only the index that points back to their item.
     */
    private ResultListLocalOfferEntry createLocalOfferEntry(SearchResultLocalOfferItem item, int index) {
        ResultListLocalOfferEntry entry = new ResultListLocalOfferEntry();
        entry.setDataIndex(index);
        return entry;
    }

    private ResultListAddressEntry createResultListAddressEntry(SearchResultAddressItem item, int index) {
        ResultListAddressEntry entry = new ResultListAddressEntry();
        entry.setDataIndex(index);
        entry.setStreet(item.street);
        entry.setCity(item.city);
        entry.setZipCode(item.zipCode);
        entry.setAddressId(item.addressId);
        return entry;
    }

    private ResultListEventEntry createResultListEventEntry(SearchResultEventItemAbstract item, int index) {
        return new ResultListEventEntry(index, item);
    }

    private ResultListEventLocationEntry createResultListEventLocationEntry(SearchResultEventLocationItem item, int index) {
        return new ResultListEventLocationEntry(index, item);
    }

    private ResultListMessageEntry createResultListMessageEntry(SearchResultMessageItem item, int index) {
        ResultListMessageEntry entry = new ResultListMessageEntry();
        entry.setDataIndex(index);
        entry.setMessage(item.message);
        return entry;
    }

    /**
     * Only under "entry.rolling" sorting with a context does this make a label, and only when the
     * item starts a new group. A group starts at the first item, after a non-data item, when the
     * media type differs between two media items, or when the row switches between media and
     * non-media.
     */
    private ResultListSubheaderEntry createSubheader(SearchResultDataItem item, int index) {
        ResultListSubheaderEntry entry = null;
        String subheaderText = null;

        if (mContext != null && "entry.rolling".equals(mSorting)) {
            if (index == 0) {
                subheaderText = mContext.getString(Utils.getMediaEntryLabelResourceId(item));
            }
            else if (getItem(index - 1).getItemType() == SearchResultItem.SEARCH_RESULT_ITEM_ENTRY) {
                SearchResultDataItem prevItem = (SearchResultDataItem) getItem(index - 1);

                if (item.mediaEntry != null && item.additional != null && item.additional.meType != null) {
                    if (prevItem.mediaEntry == null) {
                        subheaderText = mContext.getString(Utils.getMediaEntryLabelResourceId(item));
                    }
                    else {
                        if (prevItem.additional != null && prevItem.additional.meType != null) {
                            // Two media items with the same meType stay in one group, so no label
                            // is made.
                            if (item.additional.meType.equals(prevItem.additional.meType) == false) {
                                subheaderText = mContext.getString(Utils.getMediaEntryLabelResourceId(item));
                            }
                        }
                        else {
                            subheaderText = mContext.getString(Utils.getMediaEntryLabelResourceId(item));
                        }
                    }
                }
                else if (prevItem.mediaEntry != null) {
                    subheaderText = mContext.getString(
                            Utils.getMediaEntryLabelResourceId(item));
                }
            }
            else {
                // The previous item is not a data item (for example a traffic or local offer
                // item), so a new group starts here.
                subheaderText = mContext.getString(Utils.getMediaEntryLabelResourceId(item));
            }
        }

        if (subheaderText != null) {
            LogWrapper.d(TAG, "Adding subheader, label: " + subheaderText);
            entry = new ResultListSubheaderEntry();
            entry.setLabel(subheaderText);
            // Media subheaders take the colour for their meType, other subheaders take the basic
            // entry colour, and all labels are drawn in white.
            if (item.mediaEntry != null) {
                MediaEntryHighlightColorLanteto colorLanteto = new MediaEntryHighlightColorLanteto();
                entry.setBackgroundColor(colorLanteto.getColor(mContext, item.additional.meType));
            } else {
                entry.setBackgroundColor(mContext.getResources().getColor(R.color.COLOR_BASIC_ENTRY));
            }
            entry.setTextColor(Color.WHITE);
        }

        return entry;
    }

    /**
     * Fields are filled only when a latest top rating exists; if not, an empty tip row with its
     * default data index is returned.
     */
    private ResultListTipEntry createTipEntry(SearchResultDataItem item, int index) {
        ResultListTipEntry entry = new ResultListTipEntry();
        if (item.latestToprating != null) {
            entry.setDataIndex(index);
            if (item.latestToprating.publication != null) {
                entry.setDate(Utils.getLocalTipsDateString(item.latestToprating.publication));
            }
            if (item.name != null && item.name.displayName != null) {
                entry.setHeaderText(item.name.displayName);
            }
            entry.setIconUrl(item.latestToprating.image);
            entry.setRatingStarCount(item.latestToprating.score);
            entry.setSource(item.latestToprating.userDisplayName);
            entry.setText(item.latestToprating.text);
        }
        return entry;
    }

    /**
     * Builds a traffic row from the street, segment name, length and trend.
     */
    private ResultListTrafficEntry createTrafficEntry(SearchResultTrafficItem item, int index) {
        ResultListTrafficEntry entry = new ResultListTrafficEntry();
        entry.setDataIndex(index);
        entry.setStreet(item.street);
        // A zero-length jam has no length text and uses icon 3, whatever its trend.
        if (item.length == 0) {
            entry.setLength(null);
            entry.setIconId(3);
        } else {
            // Length is printed as whole kilometres; a trend other than the two named values keeps
            // icon 1.
            entry.setLength(String.format("%d km", item.length));
            // Icon by trend: 0 increasing, 1 unchanged, 2 decreasing
            int iconId = 1;
            if (item.trend.equals("increasing")) {
                iconId = 0;
            } else if (item.trend.equals("decreasing")) {
                iconId = 2;
            }
            entry.setIconId(iconId);
        }
        entry.setText(item.segmentName);
        return entry;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; any change to one must be made
     * in the other.
     */
    private void readFromParcel(Parcel in) {
        mResultsAvailable = in.readInt();
        mResultsPerPage = in.readInt();
        mNextPageAvailable = in.readByte() != 0;
        mSorting = in.readString();
        if (mSorting.length() == 0) {
            mSorting = null;
        }
        // writeToParcel writes only a 1 or 0 flag, not a count, so only whether it is zero
        // matters.
        int dataItemCount = in.readInt();
        if (dataItemCount > 0) {
            mItems = new ArrayList<SearchResultItem>();
            in.readTypedList(mItems, SearchResultItem.CREATOR);
        } else {
            mItems = new ArrayList<SearchResultItem>();
        }
        mRandomSeed = in.readLong();
        mIsLocalTipsResult = in.readByte() > 0 ? true : false;
        // The display list is not parcelled, so it is rebuilt here from the items once the tips
        // flag is known.
        for (int i = 0; i < mItems.size(); i++) {
            // Sorting was read above, but mContext is null here, so the rebuilt rows have no
            // subheaders and no ad rows; mCountableIcons is read below, not counted again.
            addResultListEntry(mItems.get(i), i, false);
        }
        mIsFuzzy = in.readByte() > 0 ? true : false;
        mCountableIcons = in.readInt();
        mPaginationId = in.readString();
        if (mPaginationId.length() == 0) {
            mPaginationId = null;
        }
        mPaginationPid = in.readInt();
        mGoogleAdListBanner1Set = in.readByte() > 0 ? true : false;
        mGoogleAdListBanner2Set = in.readByte() > 0 ? true : false;
        mLocalOfferCount = in.readInt();
    }

    /**
     * Appends the item and builds its row with the item's new position as the data index.
     */
    public void addItem(SearchResultItem item) {
        if (item.isCountableItem()) {
            mCountableIcons++;
        }
        mItems.add(item);
        addResultListEntry(item, mItems.size() - 1, false);
    }

    /**
     * Replaces the local offers at the front of mItems and mResultList with up to localOfferLimit
     * new ones; a negative limit means no limit. Example: 2 old offers, 3 new ones and no limit
     * give a diff of 1. The 2 old items and their rows go, the 3 new ones are added, and later
     * rows are shifted by 1.
     */
    public void addLocalOffer(ArrayList<SearchResultLocalOfferItem> localOffers, int localOfferLimit) {
        int maxLocalOfferEntriesToShow = (localOfferLimit < 0) ? Integer.MAX_VALUE : localOfferLimit;
        int currentLocalOfferCount = 0;

        // Remove old local offers from list
        while (mItems.size() > 0 && mItems.get(0).getItemType() == SearchResultItem.SEARCH_RESULT_ITEM_LOCAL_OFFERS) {
            // Counts the old offers while removing them; this count decides how many old rows are
            // removed below.
            mItems.remove(0);
            currentLocalOfferCount++;
        }

        // Difference between new and old local offer count, used to shift the data indexes
        int localOfferItemsDiff = Math.min(maxLocalOfferEntriesToShow, localOffers.size()) - currentLocalOfferCount;

        // Remove all local offer items from list
        while (currentLocalOfferCount > 0
                && mResultList.size() > 0
                && mResultList.get(0).getItemType() == ResultListEntry.RESULT_LIST_ENTRY_TYPE_LOCAL_OFFERS) {
            currentLocalOfferCount--;
            // Remove item
            mResultList.remove(0);
            if (mResultList.size() > 0) {
                // Remove the entry following it
                mResultList.remove(0);
            }
        }

        // Add new local offers
        mLocalOfferCount = 0;
        if (localOffers != null) {
            // Example: limit 2 and 5 offers give 1, so offers[1] and then offers[0] are inserted
            // at 0, keeping their order at the front of mItems.
            mLocalOfferCount = Math.min(maxLocalOfferEntriesToShow - 1, localOffers.size() - 1);
            for (int i = mLocalOfferCount; i >= 0; i--) {
                SearchResultLocalOfferItem localOfferItem = localOffers.get(i);
                mItems.add(0, localOfferItem);
            }

            // Same bound as above; rows are inserted at the front from the last to the first, so
            // their order matches mItems.
            int count = Math.min(maxLocalOfferEntriesToShow - 1, localOffers.size() - 1);
            for (int i = count; i >= 0; i--) {
                SearchResultItem item = mItems.get(i);
                addResultListEntry(item, i, true);
            }

            // Shift the data indexes of the data and tip entries by the change in local offer count
            for (ResultListEntry entry : mResultList) {
                // Example: a data row that pointed at item 4 points at item 5 after a diff of 1.
                if (entry.getItemType() == ResultListEntry.RESULT_LIST_ENTRY_TYPE_DATA) {
                    ((ResultListDataEntry)entry).setDataIndex(
                            localOfferItemsDiff + ((ResultListDataEntry)entry).getDataIndex());
                } else if (entry instanceof ResultListTipEntry) {
                    ((ResultListTipEntry)entry).setDataIndex(
                            localOfferItemsDiff + ((ResultListTipEntry)entry).getDataIndex());
                }
            }
        }
    }

    /**
     * Empties both lists and the countable counter; flags, pagination values and mLocalOfferCount
     * are kept.
     */
    public void clear() {
        mCountableIcons = 0;
        mItems.clear();
        mResultList.clear();
    }

    /**
     * Removes every item except local offers, then rebuilds all rows by appending, so any ad rows
     * that were there are gone.
     */
    public void clearNonLocalOfferItems() {
        // Walks backwards so that each removal does not shift the indexes still to be visited.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            SearchResultItem item = mItems.get(i);
            if (item.getItemType() != SearchResultItem.SEARCH_RESULT_ITEM_LOCAL_OFFERS) {
                mItems.remove(i);
            }
        }

        // Clear the list
        mResultList.clear();

        // Add all list entries
        for (int i = 0; i < mItems.size(); i++) {
            addResultListEntry(mItems.get(i), i, false);
        }
    }

    /**
     * No file descriptors are parcelled.
     */
    public int describeContents() {
        return 0;
    }

    public int getCountableIcons() {
        return mCountableIcons;
    }

    /**
     * Returns null for positions at or past the end; a negative position is passed straight to
     * ArrayList.get.
     */
    public SearchResultItem getItem(int pos) {
        if (mItems == null || pos >= mItems.size()) {
            return null;
        } else {
            return mItems.get(pos);
        }
    }

    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Returns the internal list itself; changes made through it do not rebuild the rows.
     */
    public ArrayList<SearchResultItem> getItems() {
        return mItems;
    }

    public int getLocalOfferCount() {
        return mLocalOfferCount;
    }

    public String getPaginationId() {
        return mPaginationId;
    }

    public int getPaginationPid() {
        return mPaginationPid;
    }

    public long getRandomSeed() {
        return mRandomSeed;
    }

    /**
     * Returns the live row list that the adapter shows; ad rows are added to it later on the UI
     * thread.
     */
    public ArrayList<ResultListEntry> getResultList() {
        return mResultList;
    }

    public int getResultsAvailable() {
        return mResultsAvailable;
    }

    public int getResultsPerPage() {
        return mResultsPerPage;
    }

    public String getSorting() {
        return mSorting;
    }

    public boolean hasMoreResults() {
        return mNextPageAvailable;
    }

    public boolean isFuzzy() {
        return mIsFuzzy;
    }

    public boolean isGoogleAdListBanner1Set() {
        return mGoogleAdListBanner1Set;
    }

    public boolean isGoogleAdListBanner2Set() {
        return mGoogleAdListBanner2Set;
    }

    public boolean isLocalTipsResult() {
        return mIsLocalTipsResult;
    }

    /**
     * Inserts ad rows once list content has loaded; event searches get none. Banner 1 needs a
     * successful load, a non-fallback search and a non-empty list, while banner 2 needs only a
     * valid index. Flags are set on the calling thread before posting, so a repeated callback
     * cannot queue the same banner twice.
     */
    @Override
    public void onResultListContentLoadingFinished(boolean failed, BaseSearch search, final int listBanner2ItemIndex, Activity activity) {
        if(!(search instanceof EventSearch)) {
            LogWrapper.d(TAG, "adding googleadd, index2: " + listBanner2ItemIndex);
            if (!failed && !(search instanceof EventFallbackSearch) && mResultList.size() > 0 && !mGoogleAdListBanner1Set) {
                mGoogleAdListBanner1Set = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mResultList.add(MAX_GOOGLE_ADD_LIST_BANNER_1_ITEM_INDEX, new ResultListGoogleAdEntry(1));
                        if (mSearchResultItemAdapter != null) {
                            mSearchResultItemAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            // -1 means no second banner. The size check runs before the posted insert; if banner 1
            // was posted first, it lands at 0 and banner 2's index counts that row.
            if (listBanner2ItemIndex != -1 && mResultList.size() > listBanner2ItemIndex && !mGoogleAdListBanner2Set) {
                mGoogleAdListBanner2Set = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mResultList.add(listBanner2ItemIndex, new ResultListGoogleAdEntry(2));
                        if (mSearchResultItemAdapter != null) {
                            mSearchResultItemAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    public void setHasMoreResults(boolean hasMoreResults) {
        mNextPageAvailable = hasMoreResults;
    }

    public void setIsFuzzy(boolean isFuzzy) {
        mIsFuzzy = isFuzzy;
    }

    /**
     * Must be set before adding items, because rows are built as each item is added.
     */
    public void setLocalTipsResult(boolean isLocalTipsResult) {
        mIsLocalTipsResult = isLocalTipsResult;
    }

    public void setPaginationId(String paginationId) {
        mPaginationId = paginationId;
    }

    public void setPaginationPid(int paginationPid) {
        mPaginationPid = paginationPid;
    }

    public void setRandomSeed(long seed) {
        mRandomSeed = seed;
    }

    public void setResultsAvailable(int resultsAvailable) {
        mResultsAvailable = resultsAvailable;
    }

    public void setResultsPerPage(int resultsPerPage) {
        mResultsPerPage = resultsPerPage;
    }

    /**
     * The adapter is notified after each ad row is inserted; with none set, the insert happens
     * silently.
     */
    public void setSearchResultItemAdapter(SearchResultItemAdapter adapter) {
        mSearchResultItemAdapter = adapter;
    }

    public void setSorting(String sorting) {
        mSorting = sorting;
    }

    /**
     * Null strings are written as "", and the item list is preceded by a 1 or 0 flag. The rows,
     * adapter and context are not written and are rebuilt or stay null on read.
     */
    public void writeToParcel(Parcel out, int flag) {
        out.writeInt(mResultsAvailable);
        out.writeInt(mResultsPerPage);
        out.writeByte((byte) (mNextPageAvailable ? 1 : 0));
        if (mSorting != null) {
            out.writeString(mSorting);
        } else {
            out.writeString("");
        }
        // The 1 flag lets the reader skip readTypedList when there are no items.
        if (mItems != null && mItems.size() > 0) {
            out.writeInt(1);
            out.writeTypedList(mItems);
        } else {
            out.writeInt(0);
        }
        out.writeLong(mRandomSeed);
        out.writeByte((byte) (mIsLocalTipsResult ? 1 : 0));
        out.writeByte((byte) (mIsFuzzy ? 1 : 0));
        out.writeInt(mCountableIcons);
        if (mPaginationId != null) {
            out.writeString(mPaginationId);
        } else {
            out.writeString("");
        }
        out.writeInt(mPaginationPid);
        out.writeByte((byte) (mGoogleAdListBanner1Set ? 1 : 0));
        out.writeByte((byte) (mGoogleAdListBanner2Set ? 1 : 0));
        out.writeInt(mLocalOfferCount);
    }
}
