/*
 * Lists either the entry's primary phone number or all of its other numbers, depending on the type
 * passed to the constructor. Each number becomes an item whose label may carry a fax or mobile
 * marker and a star footnote. The footnote text is appended to the phoneCost list passed in, which
 * this class shares with its caller. Clicking a non-fax number starts a SearchQuery with an
 * ROARequest tagged "call" and opens the dialer.
 */
package de.lanteto.android.activities.detail;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import de.lanteto.android.R;
import de.lanteto.android.domain.ROARequest;
import de.lanteto.android.net.SearchQuery;
import de.lanteto.android.result.SearchResultDataItem;
import de.lanteto.android.utils.Utils;

import java.util.ArrayList;

public final class DetailViewPhoneContact extends DetailViewSimpleText {

    public static final int TYPE_PRIMARY = 0;
    public static final int TYPE_SECONDARY = 1;

    private ArrayList<Item> mTextElements = new ArrayList<Item>();
    private SearchResultDataItem.EntryPhoneNumber[]        mPhoneNumbers;
    private int             mType;
    private ArrayList<String> mPhoneCost;

    public DetailViewPhoneContact(final DetailActivityInterface activity, final int type, final ArrayList<String> phoneCost) {
        super(activity);
        mType = type;
        mPhoneCost = phoneCost;
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in rather than placing the call; a null
     * number does nothing.
     */
    private void actionCall(String number) {
        if (number != null) {
            new SearchQuery(getActivity(), new ROARequest(getEntry(), "call")).start();

            Intent intentCall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            getContext().startActivity(intentCall);
        }

    }
    private void addPhoneNumber(final SearchResultDataItem.EntryPhoneNumber phoneNumber) {
        StringBuffer label = new StringBuffer();
        label.append(phoneNumber.getFullNumberString());

        if (phoneNumber.type.equals("fax")) {
            label.append(" (Fax)");
        } else if (phoneNumber.type.equals("mobile")) {
            label.append(" (Mobil)");
        }
        // A number with non-blank info gets a footnote whose star count is one more than the notes
        // already in mPhoneCost. The first such number gets "*" and the second "**", and the note
        // "* info" or "** info" is appended to the shared list.
        if (phoneNumber.info != null && phoneNumber.info.trim().length() > 0) {
            label.append(" ");
            StringBuffer stars = new StringBuffer();
            for (int x=0;x < 1 + mPhoneCost.size(); x++) {
                stars.append("*");
            }
            label.append(stars);
            mPhoneCost.add(stars + " " + phoneNumber.info);
        }

        OnClickListener l = null;
        // Fax numbers get no click listener, so they are listed but cannot be dialled from here.
        if (!phoneNumber.type.equals("fax")) {
            l = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionCall(phoneNumber.getFullNumberString());
                }
            };
        }
        if (Utils.useTabletLayout(getContext())) {
            mTextElements.add(new Item(
                    label.toString(), l, R.style.detailViewContentStandardTextAppearanceTablet, true));
        } else {
            mTextElements.add(new Item(label.toString(), l, -1, true));
        }
    }

    @Override
    public ArrayList<Item> getItems() {
        mTextElements.clear();

        SearchResultDataItem.EntryPhoneNumber primaryPhoneNumber = getEntry().getPrimaryPhoneNumber();
        mPhoneNumbers = getEntry().phoneNumbers;

        if (mType == TYPE_PRIMARY && primaryPhoneNumber != null) {
            addPhoneNumber(primaryPhoneNumber);
        } else if (mType == TYPE_SECONDARY && mPhoneNumbers != null) {
            for (SearchResultDataItem.EntryPhoneNumber phoneNumber : mPhoneNumbers) {
                // The primary number is compared by reference, so only that exact object is left
                // out of the secondary list.
                if (phoneNumber != null && phoneNumber != primaryPhoneNumber) {
                    addPhoneNumber(phoneNumber);
                }
            }
        }

        return mTextElements;
    }

    @Override
    public String getTitle() {
        // Only the secondary list has a title; the primary view returns null.
        if (mType == TYPE_SECONDARY) {
            return getResources().getString(R.string.detailEntryViewContactTitle);
        }
        return null;
    }
}
