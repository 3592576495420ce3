/*
 * Drives the local tips screen inside the Lanteto activity, binding its list, labels and title bar
 * at construction and keeping tips and local offers together in one SearchResult that the list
 * adapter reads from. When the main screen switches to content 3, changeContent runs createList,
 * which checks location, prepares a LocalTipsSearch through SearchPreparer and then runs a
 * SearchQuery whose callbacks parse results into that SearchResult or show an empty or
 * connection-error label. Local offers pushed through addLocalOffer are merged on the UI thread,
 * and mLocalOfferCount records them so notifyTradesChanged can keep offers while clearing other
 * items. Leaving content 3 stops location updates.
 */
package de.lanteto.android.localtipps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lanteto.android.Lanteto;
import de.lanteto.android.R;
import de.lanteto.android.customizer.Customizer;
import de.lanteto.android.domain.WebtrendsRequest;
import de.lanteto.android.localoffers.LocalOffersLocationManager;
import de.lanteto.android.localoffers.LocalOffersSearchResult;
import de.lanteto.android.location.LocationHelper;
import de.lanteto.android.location.Locator;
import de.lanteto.android.mainscreen.MainScreenContentChangedListener;
import de.lanteto.android.net.SearchQuery;
import de.lanteto.android.result.ResultListEntry;
import de.lanteto.android.result.ResultListLocalOfferEntry;
import de.lanteto.android.result.ResultListTipEntry;
import de.lanteto.android.result.SearchResult;
import de.lanteto.android.result.SearchResultDataItem;
import de.lanteto.android.result.SearchResultItemAdapter;
import de.lanteto.android.result.SearchResultLocalOfferItem;
import de.lanteto.android.result.SearchResultParser;
import de.lanteto.android.search.BaseSearch;
import de.lanteto.android.search.LocalTipsSearch;
import de.lanteto.android.search.SearchPreparer;
import de.lanteto.android.utils.LogWrapper;

import org.json.JSONObject;

public class LocalTipsScreen implements MainScreenContentChangedListener {

    private static final String LOG_TAG = LocalTipsScreen.class.getSimpleName();
  
    /**
     * Shared by the adapter, the parser and addLocalOffer, so tips and local offers appear in one
     * list.
     */
    private SearchResult mSearchResult;
    private SearchResultItemAdapter mListAdapter;
    private Lanteto mLanteto;
    private ListView mResultList;
    private LinearLayout mListHeader;
    private View mGPSView;
    private RelativeLayout mTabLayout;
    private LocalOffersLocationManager mLocationManager;
    private boolean mIsActive = false;
    /**
     * Starts true and turns false only when content 3 is entered while local offers exist; until
     * then onResume does nothing.
     */
    private boolean mIsStartup = true;
    /**
     * Holds the size of the latest non-empty offer list passed to addLocalOffer, replaced rather
     * than summed; it sets the threshold in changeContent and picks the clearing mode in
     * notifyTradesChanged.
     */
    private int mLocalOfferCount = 0;
    private SearchQuery mSearchQuery;
    private LocalTipsSearch mSearch;
    private TextView mGpsListEmptyLabel;
    private TextView mGpsListNoGpsLabel;
    private TextView mConnectionExceptionLabel;
    /**
     * Held by addLocalOffer while it sets the offer count and posts the list update.
     */
    private Object mSyncLock = new Object();
    
	/**
	 * All views are looked up through mLanteto.findViewById, so the activity's layout must already
	 * be set when this is constructed.
	 */
	public LocalTipsScreen(Lanteto lanteto) {
		mLanteto = lanteto;
		initList();
		 this.initTabLayout();
	}



    /**
     * starts the local tips search and fills the list with its result.
     */
    private void createList(final Activity activity) {
        // With location disabled, the no-GPS label replaces the list and no search starts at all.
        LocationHelper locationHelper = LocationHelper.getInstance(activity);
        if (locationHelper.isLocationEnabled()) {
            mGpsListNoGpsLabel.setVisibility(View.GONE);
            // make sure we are displyaing the correct fields, set to default
            mConnectionExceptionLabel.setVisibility(View.GONE);
            mGpsListEmptyLabel.setVisibility(View.GONE);
            mResultList.setVisibility(View.VISIBLE);
        } else {
            mGpsListNoGpsLabel.setVisibility(View.VISIBLE);
            mResultList.setVisibility(View.GONE);
            return;
        }
        
        
        // The callback below fires once the search object is prepared; only then is the query
        // built and started.
        final Locator locator = new Locator(mLanteto);
       
        new SearchPreparer(mLanteto).prepareSearch(mSearch,locator,new SearchPreparer.OnSearchObjectPreparedListener() {

            @Override
            public void onSearchObjectPrepared() {
                LogWrapper.d(LOG_TAG, "Search prepared, starting request");
                // The adapter is flagged as expecting more data until one of the query callbacks
                // clears the flag.
                mListAdapter.setMoreDataAvailabel(true);
                mListAdapter.notifyDataSetChanged();
                // A new query is created on every createList call, replacing the earlier
                // reference.
                mSearchQuery = new SearchQuery(mLanteto, mSearch);
                mSearchQuery.setOnSearchQueryFinishedListener(new SearchQuery.OnSearchQueryFinishedListener() {

                    @Override
                    public void onSearchQueryError(BaseSearch search, int errorCode) {
                        // detect if an error occurs, either the list will be empty or not
                        if (mSearchResult.getLocalOfferCount() <= 0) {
                            // Without local offers the list is hidden in favour of the connection
                            // label; with offers the list stays and only the more-data flag is
                            // cleared, so offers remain visible.
                            mResultList.setVisibility(View.GONE);
                            mConnectionExceptionLabel.setVisibility(View.VISIBLE);
                        } else {
                            mListAdapter.setMoreDataAvailabel(false);
                            mListAdapter.notifyDataSetChanged();
                        }
                    }
                    
                    @Override
                    public void onSearchQueryFinished(BaseSearch search, JSONObject result) {
                        
                        // Success is decided only by the presence of a "success" key, whatever its
                        // value.
                        if (result.has("success") == true) {
                            
                            // request has been successful, fill list view
                            LogWrapper.d(LOG_TAG, "request finished successful");
                            
                             // Results are parsed into the shared SearchResult, and the adapter
                             // notification is posted with runOnUiThread so the list changes on
                             // the UI thread.
                             SearchResultParser.parseResult(result, mSearchResult);
                             mListAdapter.setMoreDataAvailabel(false);
                             mLanteto.runOnUiThread(new Runnable()
                             {
                                 public void run()
                                 { 
                                    mListAdapter.notifyDataSetChanged();
                                 }
                             });
                             
                            
                        } else {
                            
                            // only display the empty message when no local offers are available
                            if (mSearchResult.getLocalOfferCount() <= 0) {
                                // A response without "success" shows the empty label only when no
                                // local offers exist.
                                mResultList.setVisibility(View.GONE);
                                mGpsListEmptyLabel.setVisibility(View.VISIBLE);
                            } else {
                                mListAdapter.setMoreDataAvailabel(false);
                            }
                        }
                    }
                    
                });
                mSearchQuery.start();
            }
        }, null);
    }
    
	/**
	 * Builds the result list: views are fetched, the adapter is bound to mSearchResult with the
	 * missing-item row hidden and no more-data row, and clicks open the detail activity.
	 */
	private void initList() {
		mGPSView = mLanteto.findViewById(R.id.localHintGpsListView);
	     mResultList = (ListView)mLanteto.findViewById(R.id.localHintGpsList);
	     mListHeader = new LinearLayout(mLanteto);
	     mListHeader.setOrientation(LinearLayout.VERTICAL);
	     mListHeader.setGravity(Gravity.RIGHT);
	     mGpsListEmptyLabel = (TextView) mLanteto.findViewById(R.id.labelLocalHintsGpsNoEntry);
	        mGpsListNoGpsLabel = (TextView) mLanteto.findViewById(R.id.labelLocalHintsNoGps);
	        mConnectionExceptionLabel =
	               (TextView) mLanteto.findViewById(R.id.labelLocalHintsConnectionException);
	    
       mLocationManager =
            LocalOffersLocationManager.getInstance(mLanteto);
       mSearch = new LocalTipsSearch();
	     mSearchResult = new SearchResult(mLanteto);
	        mListAdapter = new SearchResultItemAdapter(mLanteto, mSearchResult, null, null);
	        mListAdapter.setShowMissingItem(false);
	        mListAdapter.setMoreDataAvailabel(false);
	        mResultList.setAdapter(mListAdapter);

        
	    mResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Tip entries and local offer entries both resolve to their data through
                // getDataIndex and open the activity named by Customizer, with the item as an
                // extra keyed by its class's simple name.
                ResultListEntry entry = (ResultListEntry) mListAdapter.getItem(index);
                if (entry != null) {
                    SearchResultDataItem item;
                    LogWrapper.d(LOG_TAG, "type of the selected entry at position (startindex 1) " + (index + 1)
                            + "/" + mListAdapter.getCount() + ": " + entry.getItemType());

                    if (entry instanceof ResultListTipEntry) {
                        item =
                                (SearchResultDataItem) mSearchResult
                                        .getItem(((ResultListTipEntry) entry).getDataIndex());
                        Intent intent = new Intent();
                        intent.setClassName(mLanteto, Customizer.getDetailActivityClassName());
                        intent.putExtra(SearchResultDataItem.class.getSimpleName(), item);
                        mLanteto.startActivity(intent);
                    } else if (entry.getItemType() == ResultListEntry.RESULT_LIST_ENTRY_TYPE_LOCAL_OFFERS) {
                        // local offer entry
                        SearchResultLocalOfferItem localOfferItem =
                                (SearchResultLocalOfferItem) mSearchResult
                                        .getItem(((ResultListLocalOfferEntry) entry).getDataIndex());
                        // create the intent and start the activity
                        Intent intent = new Intent();
                        intent.setClassName(mLanteto, Customizer.getDetailActivityClassName());
                        intent.putExtra(SearchResultLocalOfferItem.class.getSimpleName(), localOfferItem);
                        // Only local offers set "showpos" to true.
                        intent.putExtra("showpos", true);
                        mLanteto.startActivity(intent);
                    }
                }

            }
        });
	}
	
	/**
     * creates a layout for the tab area at the top of a view.
     */
    private void initTabLayout() {
        // Inflated without a parent from Customizer's title bar layout; its text is fixed and its
        // logo hidden, and getTitleBarContent returns it.
        mTabLayout = (RelativeLayout) View.inflate(mLanteto, Customizer.getTitleBarLayout(mLanteto), null);
        ((TextView) mTabLayout.findViewById(R.id.TitleText)).setText("Lokale Tipps");
        mTabLayout.findViewById(R.id.TitleLogo).setVisibility(View.GONE);
 
    }
	
	public void addLocalOffer(final LocalOffersSearchResult result)
	{
	    // Null or empty offer lists are ignored, so the count only changes on a non-empty list;
	    // for example, 5 offers set it to 5.
	    if (result != null && result.getLocalOffersDataItems() != null && result.getLocalOffersDataItems().size() > 0) {
	        synchronized (mSyncLock) {

                LogWrapper.d(LOG_TAG, "adding local offer");
	            mLocalOfferCount = result.getLocalOffersDataItems().size();
    
                mLanteto.runOnUiThread(new Runnable()
                {
                  
                public void run()
                {
                    // The list is shown and the empty label hidden before merging, since an
                    // earlier empty search may have hidden them.
                    if (mResultList.getVisibility() != View.VISIBLE) {
                        mResultList.setVisibility(View.VISIBLE);
                        mGpsListEmptyLabel.setVisibility(View.GONE);
                    }
                    mSearchResult.addLocalOffer(result.getLocalOffersDataItems(), -1);
                    mListAdapter.notifyDataSetChanged();
                    // Position updates start whenever offers are merged.
                    mLocationManager.startUpdates();
                }
                });
	        }
	    }
	}

	public final void changeContent(boolean animate) {
		mGPSView.setVisibility(View.VISIBLE);

		// Searches only when the result holds no more items than the offer count: 3 items with 3
		// offers runs createList, while 10 items with 3 offers does not.
		if(mSearchResult.getItemCount() <= mLocalOfferCount)
		{
			createList(mLanteto);
		}
	}

	@Override
	public View getFeatureBarContent(Context context) {
		// This screen has no feature bar content.
		return null;
	}

	@Override
	public View getTitleBarContent(Context context) {
		return mTabLayout;
	}

	/**
	 * Without offers everything is cleared; with offers only non-offer items go, so offers survive
	 * a change of trades.
	 */
	public final void notifyTradesChanged() {
        if (mLocalOfferCount <= 0) {
            mSearchResult.clear();
        } else {
            mSearchResult.clearNonLocalOfferItems();
        }
        // The adapter is flagged for more data and notified after clearing, and the header's views
        // are removed.
        mListAdapter.setMoreDataAvailabel(true);
        mListAdapter.notifyDataSetChanged();
        mListHeader.removeAllViewsInLayout();
	}

	@Override
	public void onMainScreenContentChanged(int oldContent, int newContent) {
		// 3 is the local hint mode
		if (newContent == 3 && oldContent != newContent) {

            // Entering content 3 from another content refreshes existing offers and restarts
            // position updates before deciding whether to search.
            mIsActive = true;
            if(mLocalOfferCount > 0)
            {
                mListAdapter.notifyDataSetChanged();
                mLocationManager.startUpdates();
                mIsStartup = false;
            }

            changeContent(true);            
            // A tracking request named "Suche Lokaltipps" is sent on each entry to the screen.
            SearchQuery s = new SearchQuery(mLanteto, new WebtrendsRequest("Suche Lokaltipps"));
            s.start();
        } else {
            // Any other change, including content 3 being reported again while already shown,
            // marks the screen inactive and stops position updates.
            mIsActive = false;
            // stop users pos updates
            mLocationManager.stopUpdates();
        }
		
	}

    @Override
    public boolean showContentDivider() {
        // A content divider is always shown for this screen.
        return true;
    }

	/**
	 * Restarts position updates only after an entry to content 3 with offers has cleared
	 * mIsStartup.
	 */
	public void onResume() {
		if(mIsStartup == false && mLocalOfferCount > 0)
		{
			mListAdapter.notifyDataSetChanged();
			mLocationManager.startUpdates();
		}
		
	}

	/**
	 * Only position updates are stopped; a running SearchQuery is left alone.
	 */
	public void stopAllQueries() {
		mLocationManager.stopUpdates();
		
	}
}
