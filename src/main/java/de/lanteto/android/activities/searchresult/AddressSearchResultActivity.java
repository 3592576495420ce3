/*
 * Shows a list of address search results handed in through the launching intent and reports the
 * user's choice by broadcast. onCreate sets the layout, then initList reads the SearchResult
 * parcelable and binds it to a SearchResultItemAdapter with a click handler. A click maps the row
 * back to its item in the result, keeps it in mSearchResultItem and finishes the activity.
 * onDestroy then sends the ADDRESS_SELECTED broadcast, carrying the item only if one was picked.
 */
package de.lanteto.android.activities.searchresult;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.result.ResultListAddressEntry;
import de.lanteto.android.result.SearchResult;
import de.lanteto.android.result.SearchResultAddressItem;
import de.lanteto.android.result.SearchResultItemAdapter;
import de.lanteto.android.utils.LogWrapper;

public class AddressSearchResultActivity extends BaseActivity {

    private static final String LOG_TAG = AddressSearchResultActivity.class
            .getSimpleName();

    public static final int RESULT_ERROR = 1;

    public static final int RESULT_SUCCESS = 2;

    /**
     * Keeps the current {@link SearchResult} instance.
     */
    private SearchResult mResult;

    /**
     * Keeps the item which is selected on result list.
     */
    private SearchResultAddressItem mSearchResultItem;

    /**
     * Must run after setContentView in onCreate, because it looks up the list view in that layout.
     */
    private void initList() {
        mResult = null;

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            mResult = (SearchResult) bundle
                    .getParcelable(SearchResult.class.getSimpleName());
        }

        if (mResult == null) {
            LogWrapper.d(LOG_TAG, "No result stored in bundle, closing activity.");
            finish();
        }

        ListView list = (ListView) findViewById(R.id.address_search_result_list);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // A row's position in the adapter need not equal the item's index in the
                // SearchResult, so the entry's getDataIndex is used to fetch the real item from
                // mResult.
                ResultListAddressEntry item = (ResultListAddressEntry) ((SearchResultItemAdapter) a.getAdapter())
                        .getItem(position);
                mSearchResultItem = (SearchResultAddressItem) mResult
                        .getItem(item.getDataIndex());
                // Closing here leads to onDestroy, which carries the chosen item out in the
                // broadcast.
                finish();
            }
        });

        SearchResultItemAdapter adapter = new SearchResultItemAdapter(this, mResult, null, null);
        // The adapter is told there is no further data beyond the items already in mResult.
        adapter.setMoreDataAvailabel(false);
        list.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_search_result_list_activity_content);
        setTitle(getString(R.string.addressSeacrchResultActivityTitle));
        enableContentDivider(false);
        initList();    
    }

    @Override
    public void onDestroy() {
        // The broadcast goes out on every destroy, whether or not an address was picked; receivers
        // tell the cases apart by whether the SearchResultAddressItem extra, keyed by that class's
        // simple name, is present.
        Intent broadcast = new Intent();
        broadcast.setAction("de.lanteto.android.ADDRESS_SELECTED");

        if (mSearchResultItem != null) {
            broadcast.putExtra(SearchResultAddressItem.class.getSimpleName(), 
                    mSearchResultItem);
        }

        sendBroadcast(broadcast);
        super.onDestroy();
    }
}
