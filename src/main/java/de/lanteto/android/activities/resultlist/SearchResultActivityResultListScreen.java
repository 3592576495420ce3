package de.lanteto.android.activities.resultlist;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.activities._ResponseActivity;
import de.lanteto.android.activities.resultlist.events.ResultListEventFilter;
import de.lanteto.android.activities.searchresult._SearchResultActivity;
import de.lanteto.android.customizer.Customizer;
import de.lanteto.android.events.EventFallbackSearch;
import de.lanteto.android.events.EventSearch;
import de.lanteto.android.events.ResultListEventEntry;
import de.lanteto.android.events.SearchResultEventItemAbstract;
import de.lanteto.android.events.SearchResultEventItemEvent;
import de.lanteto.android.events.SearchResultEventItemMovie;
import de.lanteto.android.events.SearchResultEventLocationItem;
import de.lanteto.android.googlead.GoogleAdHandler;
import de.lanteto.android.localoffers.LocalOffersLocationManager;
import de.lanteto.android.localoffers.LocalOffersManager;
import de.lanteto.android.localoffers.LocalOffersManager.OnLocalOffersResultReceivedListener;
import de.lanteto.android.localoffers.LocalOffersSearchResult;
import de.lanteto.android.net.SearchQuery;
import de.lanteto.android.net.SearchQuery.OnSearchQueryFinishedListener;
import de.lanteto.android.result.ResultListDataEntry;
import de.lanteto.android.result.ResultListEntry;
import de.lanteto.android.result.ResultListLocalOfferEntry;
import de.lanteto.android.result.ResultListTrafficEntry;
import de.lanteto.android.result.SearchResult;
import de.lanteto.android.result.SearchResultDataItem;
import de.lanteto.android.result.SearchResultItem;
import de.lanteto.android.result.SearchResultItemAdapter;
import de.lanteto.android.result.SearchResultLocalOfferItem;
import de.lanteto.android.result.SearchResultMessageItem;
import de.lanteto.android.result.SearchResultParser;
import de.lanteto.android.result.SearchResultTrafficItem;
import de.lanteto.android.search.BaseSearch;
import de.lanteto.android.search.BusinessSearch;
import de.lanteto.android.search.QuickSearch;
import de.lanteto.android.suggest.SuggestApplicationBuilder;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.views.CustomTitleBarTab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates all ResultList screen related implementation
 *
 */
public class SearchResultActivityResultListScreen {

	private static final String LOG_TAG = SearchResultActivityResultListScreen.class.getSimpleName();
	/**
	 * indexes for standard and wkb result lists
	 */
	public static int RESULT_LIST_STANDARD = 0;
	/**
	 * Code below also compares mCurrentListStatus to the literal 0 for the standard list.
	 */
	public static final int RESULT_LIST_ALTERNATIVE = 1;

	/**
	 * reference to activity this screen is embedded in
	 */
	private _SearchResultActivity mActivity;

	/**
	 * the current query object when searching
	 */
	private SearchQuery mQuery;

	/**
	 * the result objects to store the search result
	 */
	private SearchResult mSearchResultStandard, mSearchResultAlternative;

	/**
	 * the current status of the current list which is displayed
	 */
	private int mCurrentListStatus = 0;

	/**
	 * the interface adapters for the list interfaces
	 */
	private SearchResultItemAdapter mAdapterAlternative, mAdapterStandard;

	/**
	 * Maintains the ads in the result list
	 */
	private GoogleAdHandler mGoogleAdHandler;

	/**
	 * the result count which is given by the search server. 
	 */
	private int mResultCount = -1;
	
	/**
	 * the layouts which rendering the list interfaces
	 */
	private ListView mResultListAlternative, mResultListStandard;
	private RelativeLayout mResultListContainer, mSortOrderTextViewContainer;

	/**
	 * listener for query result and its callback
	 */
	private SearchQuery.OnSearchQueryFinishedListener mSearchQueryListener;

	/**
	 * the information which alternative sort to use
	 */
	private String mAlternativeSortType = "entry.rating";

	
	/**
	 * Number of local offer items inserted into each list; 0 until offers arrive.
	 */
	private int mLocalOfferCount = 0;
	private LocalOffersLocationManager mLocationManager;
	private LocalOffersManager mLocalOffersManager;

	/**
	 * the root layout object
	 */
	private View mScreenRoot;

	/**
	 * the error layout which is rendered if: not internet available, the result is empty or search error occured
	 */
	private TextView mSortOrderTextView, mErrorText;
	private RelativeLayout mErrorItemContainer;

	/**
	 * Null until a query for that list has finished.
	 */
	private MapDataResultList mMapDataStandard, mMapDataAlternative;

	/**
	 * the text watcher currently registered on the event filter input, null until set
	 */
	private TextWatcher mEventFilterTextWatcher;

	/**
	 * Constructor for class. It creates the different result lists and the 
	 * interface adapter.
	 * 
	 * @param aActivity
	 *            the activity this screen is attached to.
	 */
	public SearchResultActivityResultListScreen(_SearchResultActivity aActivity) {
		mActivity = aActivity;
		// The ad handler must exist before initList, which registers both results with it.
		mGoogleAdHandler=new GoogleAdHandler(mActivity.getSearch(),mActivity);
		mScreenRoot = mActivity.getListScreenRoot();

		// Both init calls read views from mScreenRoot, so it must be set first.
		initErrorContainer();
		initList();

		mLocationManager = LocalOffersLocationManager.getInstance(mActivity);
		mLocalOffersManager = new LocalOffersManager(mActivity);
		// The local offers request is started only after initList, because its callback
		// dereferences both results and both adapters.
		mLocalOffersManager.requestLocalOffers(mActivity.getSearch(), new OnLocalOffersResultReceivedListener() {
			@Override
			public void onLocalOffersresultReceived(LocalOffersSearchResult result) {
				addLocalOffer(result);
			}
		});
	}

	/**
	 * Adds a local offer to the result list.
	 * 
	 * @param aLocalOffersSearchResult
	 *            the local offers result and its items.
	 */
	private void addLocalOffer(final LocalOffersSearchResult aLocalOffersSearchResult){
		// The ad handler receives the local offers result even when it is null or empty; the list
		// is only changed when there is at least one item.
		mGoogleAdHandler.setLocalOffersResult(aLocalOffersSearchResult);
		
		if (aLocalOffersSearchResult != null && aLocalOffersSearchResult.getLocalOffersDataItems() != null && aLocalOffersSearchResult.getLocalOffersDataItems().size() > 0) {
			LogWrapper.d(LOG_TAG, "adding local offer");
			// updateResult uses this count to tell whether anything besides local offers is in the
			// list.
			mLocalOfferCount = aLocalOffersSearchResult.getLocalOffersDataItems().size();
			
			// Adapter data and notifications are changed on the UI thread, as Android list views
			// require.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Offers are inserted at index 1 in both lists so either list shows them after
					// a switch.
					mSearchResultStandard.addLocalOffer(aLocalOffersSearchResult.getLocalOffersDataItems(), 1);
					mSearchResultAlternative.addLocalOffer(aLocalOffersSearchResult.getLocalOffersDataItems(), 1);
					
					mAdapterStandard.notifyDataSetChanged();
					mAdapterAlternative.notifyDataSetChanged();

					// Location updates are stopped again in onPause.
					mLocationManager.startUpdates();
				}
			});
		}
	}

	/**
	 * Creates an onClick listener which will be assigned to the different result list 
	 * views.
	 * 
	 * @return OnItemClickListener for the list items
	 */
	private OnItemClickListener createOnClickListener() {

		return new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> aParentView, View aClickedView, int aPosition, long aRowId) {
				// get the visible result list
				SearchResult result;
				// One listener serves both lists, so the visible list is resolved on every click.
				if (mCurrentListStatus == 0)
					result = mSearchResultStandard;
				else 
					result = mSearchResultAlternative;

				LogWrapper.d(LOG_TAG,"Item clicked: " + aPosition + " size: " +result.getResultList().size() );

				// position points to more-data-queryMoreData item
				if (mQuery == null && aPosition >= result.getResultList().size()) {
					// A position past the result items while no query is running opens the
					// response screen; while a query runs such clicks are ignored.
					Intent i = new Intent(mActivity, _ResponseActivity.class);
					i.putExtra(BaseSearch.class.getSimpleName(), mActivity.getSearch());
					mActivity.startActivity(i);
				} else if (aPosition < result.getResultList().size()) {

					//create a detail activity for the determined type of search result (ListView starts at 0)
					final ResultListEntry entry = (ResultListEntry)((Adapter)aParentView.getAdapter()).getItem(aPosition);


					if (entry.getItemType() == ResultListEntry.RESULT_LIST_ENTRY_TYPE_DATA) {
						mActivity.setDetailEntryWasOpenendDuringSession();

						// The entry's data index, not the list position, selects the item, because
						// the adapter's rows and the result items do not line up one to one.
						SearchResultDataItem selectedResult = (SearchResultDataItem) result.getItem(((ResultListDataEntry) entry).getDataIndex());
						Intent details = new Intent();
						details.setClassName(mActivity, Customizer.getDetailActivityClassName());
						details.putExtra(SearchResultDataItem.class.getSimpleName(), selectedResult);
						details.putExtra(BaseSearch.class.getSimpleName(), mActivity.getSearch());
						details.putExtra("showpos", mActivity.getSearch().isLocationBasedSearch());
						mActivity.startActivity(details);

					} else if (entry.getItemType() == ResultListEntry.RESULT_LIST_ENTRY_TYPE_TRAFFIC) {
						mActivity.setDetailEntryWasOpenendDuringSession();

						SearchResultTrafficItem selectedResult = (SearchResultTrafficItem) result.getItem(((ResultListTrafficEntry) entry).getDataIndex());
						Intent details = new Intent();
						details.setClassName(mActivity, Customizer.getDetailActivityClassName());

						details.putExtra(SearchResultTrafficItem.class.getSimpleName(), selectedResult);
						details.putExtra("showpos", mActivity.getSearch().isLocationBasedSearch());

						mActivity.startActivity(details);

					} else if (entry.getItemType() == ResultListEntry.RESULT_LIST_ENTRY_TYPE_EVENT) {
						Intent details = new Intent();
						details.setClassName(mActivity, Customizer.getDetailActivityClassName());
						int dataIndex = ((ResultListEventEntry) entry).getDataIndex();
						SearchResultEventItemAbstract selectedResult = (SearchResultEventItemAbstract) result.getItem(dataIndex);

						// An event item that is neither movie nor event puts no item extra into
						// the intent.
						if (selectedResult instanceof SearchResultEventItemMovie) {
							details.putExtra(SearchResultEventItemMovie.class.getSimpleName(), (SearchResultEventItemMovie) selectedResult);
						} else if (selectedResult instanceof SearchResultEventItemEvent) {
							details.putExtra(SearchResultEventItemEvent.class.getSimpleName(), (SearchResultEventItemEvent) selectedResult);
						}

						LogWrapper.d(LOG_TAG, "Looking for location id: " + selectedResult.getLocationId());

						//iterate over the data to find the related location item to retrieve its address
						for (int i = dataIndex; i >= 0; i--) {
							LogWrapper.d(LOG_TAG, "item: " + result.getItem(i));
							if (result.getItem(i) instanceof SearchResultEventLocationItem) {
								LogWrapper.d(LOG_TAG, "found location item with id " + ((SearchResultEventLocationItem) result.getItem(i)).getId());
								if (selectedResult.getLocationId() == ((SearchResultEventLocationItem) result.getItem(i)).getId()) {
									LogWrapper.d(LOG_TAG, "Added to intent");
									details.putExtra(SearchResultEventLocationItem.class.getSimpleName(), (SearchResultEventLocationItem) result.getItem(i));
									break;
								}
							}
						}

						details.putExtra("showpos", mActivity.getSearch().isLocationBasedSearch());
						mActivity.startActivity(details);

					} else if (entry.getItemType() == ResultListEntry.RESULT_LIST_ENTRY_TYPE_LOCAL_OFFERS) {
						mActivity.setDetailEntryWasOpenendDuringSession();

						SearchResultLocalOfferItem selectedResult = (SearchResultLocalOfferItem) result.getItem(((ResultListLocalOfferEntry) entry).getDataIndex());
						Intent details = new Intent();
						details.setClassName(mActivity, Customizer.getDetailActivityClassName());
						details.putExtra(SearchResultLocalOfferItem.class.getSimpleName(), selectedResult);
						// Local offers always show the position, unlike the other types, which
						// follow isLocationBasedSearch.
						details.putExtra("showpos", true);
						mActivity.startActivity(details);
					}
				}
			}
		};
	}

	/**
	 * the query listener which assigns listener logic to the current search query object
	 * 
	 * @return the created Listener
	 */
	private OnSearchQueryFinishedListener createSearchQueryListener() {
		return new OnSearchQueryFinishedListener() {

			@Override
			public void onSearchQueryError(BaseSearch aSearch, int aErrorCode) {
				String message = "";
				// connection errors get their own message
				switch (aErrorCode) {
				// Codes 1 and 2 both map to the connection message; everything else gets the
				// general message.
				case 1:
				case 2: {
					message = mActivity.getResources().getString(R.string.serverConnectionExceptionContent);
					break;
				}
				default:
				{
					message = mActivity.getString(R.string.GeneralErrorMessage);
				}
				}
				
				// Clearing the query lets updateResult start a new one on retry or scroll.
				mQuery = null;
				mErrorText.setText(message);

				//show error list item instead of result list
				mResultListContainer.setVisibility(View.GONE);
				mErrorItemContainer.setVisibility(View.VISIBLE);
				mActivity.enableTabs(false);
			}

			@Override
			public void onSearchQueryFinished(BaseSearch aSearch, JSONObject json) {
				/*
				 * logic for detecting search server response
				 */
				if (json.has("error")) {
					// errorCode stays -1 if the error object has no readable code; a missing text
					// falls back to the general message.
					int errorCode = -1;
					String errorMessage = null;
					try {
						errorCode = json.getJSONObject("error").getInt("code");
						errorMessage = json.getJSONObject("error").getString("text");
					} catch (Exception ex) {
						errorMessage = null;
					}

					if (errorMessage != null)
						mErrorText.setText(errorMessage);
					else
						mErrorText.setText(R.string.GeneralErrorMessage);

					LogWrapper.d(LOG_TAG, "found error code in response: " + errorCode + " Message: " + errorMessage);

					//allow a retry by clicking the error item only for these error codes
					if (errorCode == 0 || errorCode == -100) {
						mErrorItemContainer.setClickable(true);
					}
					else {
						mErrorItemContainer.setClickable(false);
					}


					//show error list item instead of result list
					mResultListContainer.setVisibility(View.GONE);
					mErrorItemContainer.setVisibility(View.VISIBLE);
					mActivity.enableTabs(false);
					// Ads are detached from any result while the error item is shown.
					mGoogleAdHandler.setSearchResult(null);

					// The query is finished, so a tap on the error item can start a new one.
					mQuery = null;
					return;
				}

				//retrieve statistics information for result
				try {
					JSONObject stats = json.getJSONObject("statistics");
					// A missing "totalCount" yields -1; a missing "statistics" object leaves the
					// previous count in place.
					mResultCount = stats.optInt("totalCount", -1);
					LogWrapper.d(LOG_TAG, "Number of results for current search: " + mResultCount);
				} catch (JSONException e) {
					// not important, we ignore this
				}

				/*
				 * logic for result list with results
				 */
				boolean addSuggestions = false;

				SearchResultItemAdapter adapter = null;
				SearchResult result = null;
				// Results go into the list that is current when the response arrives, not the one
				// that started the query.
				if(mCurrentListStatus == RESULT_LIST_ALTERNATIVE){
					adapter = mAdapterAlternative;
					result = mSearchResultAlternative;
				}
				else {
					adapter = mAdapterStandard;
					result = mSearchResultStandard;
					//add the suggestions only for one result (not for wbs)
					if(mSearchResultStandard.getCountableIcons() == 0){ 
						// init suggestions only for the first search -> the result should not contain items yet
						addSuggestions = true;
					}
				}

				// The fallback notice is added before parsing so it precedes the items of this
				// response.
				if (mActivity.getSearch() instanceof EventFallbackSearch) {
					result.addItem(new SearchResultMessageItem(mActivity.getString(R.string.EventFallbackResultListMessage)));
				}


				int itemsAdded = SearchResultParser.parseResult(json, result);
				// Items must be finalized before notifyDataSetChanged below.
				adapter.finalizeItems();

				if (addSuggestions) {
					//init suggestions for typed in address 
					if (((aSearch.getSearchType() == 1))
							|| (aSearch.getSearchType() == 0)
							|| (aSearch.getSearchType() == 3)) {
						if (!aSearch.isLocationBasedSearch() && aSearch.getLocation() != null) {
							// City suggestions are stored only for typed-in locations, never for
							// location-based searches.
							SuggestApplicationBuilder.getCityUserSuggestionSingletonInstance(mActivity).update(aSearch.getLocation().mCity);
						}

						//trade name suggestions only for business searches
						if (aSearch.getSearchType() == 1) {
							// fuzzy results brauchen nicht in die Tradeliste
							if (!result.isFuzzy()) {
								// The cast holds because search type 1 is only handled here as a
								// business search; fuzzy results are kept out of the trade
								// suggestions.
								SuggestApplicationBuilder.getTradeUserSuggestionSingletonInstance(mActivity).update(((BusinessSearch) aSearch).getTrade());
							}
						}
					}
				}

				// The sort button is always initialised from the standard list's sorting, even
				// when the alternative list was updated.
				mActivity.initSortButton(getDefaultSorting());
				adapter.notifyDataSetChanged();

				//init input and listener if in event result list
				initEventFilter(result, adapter);

				LogWrapper.d(LOG_TAG, "Added " + itemsAdded + " new items to result list");

				if(mCurrentListStatus == RESULT_LIST_ALTERNATIVE){
					//initialize the object which holds the result for usage for map/name search
					mMapDataAlternative = new MapDataResultList(result.getItems());
					mActivity.enableTabs(mMapDataAlternative.getNumEntries() > 0);
				}
				else {
					//initialize the object which holds the result for usage for map/name search
					mMapDataStandard = new MapDataResultList(result.getItems());
					mActivity.enableTabs(mMapDataStandard.getNumEntries() > 0);
				}

				//enable visibility of list container (it is disabled by new search)
				mResultListContainer.setVisibility(View.VISIBLE);

				//update the information label according to sorting
				updateSortOrderLabel(result);

				//enable the response button by setting the value if search type
				if (mActivity.getSearch() instanceof BusinessSearch || mActivity.getSearch() instanceof QuickSearch || mActivity.getSearch() instanceof EventFallbackSearch) {
					mActivity.enableResponseButton(true);
				} else {
					mActivity.enableResponseButton(false);
				}

				// the query is finished, so there is nothing left to cancel
				mQuery = null;

				// no more data if the item limit is reached or all results are loaded
				boolean moreExpensiveSearchAvailable = true;
				// A total of -1 (unknown) is always <= the countable items, so with no
				// "totalCount" the "more data" item is never offered; 300 items is a hard cap
				// regardless of the total.
				if (result.getItemCount() >= 300)
					moreExpensiveSearchAvailable = false;
				if (mResultCount <= result.getCountableIcons())
					moreExpensiveSearchAvailable = false;

				adapter.setMoreDataAvailabel(moreExpensiveSearchAvailable);

				//set search result to the current adschain adapter
				mGoogleAdHandler.setSearchResult(result);
			}
		};
	}

	/**
	 * returns the string which is displayed as sort-order info label.
	 * 
	 * @param aSortType
	 *            the sort type as string.
	 * @return a string which is displayed to the user.
	 */
	private String getSortOrderString(String aSortType) {
		if (aSortType.equals("entry.rolling")) {
			return mActivity.getString(R.string.SearchResultSortOrderAlphabetically);
		} else if (aSortType.equals("entry.rating")) {
			return mActivity.getString(R.string.SearchResultSortOrderRatings);
		} else if (aSortType.equals("entry.distance")) {
			return mActivity.getString(R.string.SearchResultSortOrderDistance);
		}

		return "";
	}

	/**
	 * sets up error container layout objects and listener.
	 */
	private void initErrorContainer() {
		/*
		 * init error container
		 */
		mErrorItemContainer = (RelativeLayout) mScreenRoot.findViewById(R.id.resultListErrorItem);
		// Retrying shows the list again; updateResult returns at once if a query is still running.
		mErrorItemContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mResultListContainer.setVisibility(View.VISIBLE);
				mErrorItemContainer.setVisibility(View.GONE);
				updateResult();
			}
		});
		mErrorText = (TextView) mScreenRoot.findViewById(R.id.errorMessage);
	}

	/**
	 * sets up additional filter if the current search result is from the event section.
	 * 
	 * @param aSearchResult
	 *            the search result itself
	 * @param aSearchResultItemAdapter
	 *            the interface adapter instance
	 */
	private void initEventFilter(SearchResult aSearchResult, final SearchResultItemAdapter aSearchResultItemAdapter) {
		final ViewGroup eventFilter = (ViewGroup) mActivity.findViewById(R.id.eventFilter);
		final EditText edit = (EditText) mActivity.findViewById(R.id.eventFilterEditText);
		final ViewGroup eventFilterToggleButtons = (ViewGroup) mActivity.findViewById(R.id.eventFilterToggleButtons);
		final ViewGroup eventListFilterDivider = (ViewGroup) mActivity.findViewById(R.id.eventListFilterDivider);

		// show filter only if screen is used for event search results we only provide the event filter for the
		// result list
		if (!(mActivity.getSearch() instanceof EventSearch) || aSearchResult == null) {
			eventFilter.setVisibility(View.GONE);
			eventListFilterDivider.setVisibility(View.GONE);
			return;
		}

		// A new filter is created and set on the adapter every time this runs, i.e. after every
		// finished query of an event search.
		final ResultListEventFilter resultListEventFilter = new ResultListEventFilter(aSearchResultItemAdapter);
		aSearchResultItemAdapter.setFilter(resultListEventFilter);

		eventFilter.setVisibility(View.VISIBLE);
		eventListFilterDivider.setVisibility(View.VISIBLE);

		// set listener for EditText
		if (mEventFilterTextWatcher != null) {
			edit.removeTextChangedListener(mEventFilterTextWatcher);
		}
		mEventFilterTextWatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable aEditable) {
				aSearchResultItemAdapter.getFilter().filter(aEditable);
			}

			@Override
			public void beforeTextChanged(CharSequence aS, int aStart, int aCount, int aAfter) {
			}

			@Override
			public void onTextChanged(CharSequence aS, int aStart, int aBefore, int aCount) {
			}
		};
		edit.addTextChangedListener(mEventFilterTextWatcher);

		// set listener for EditText to show/hide toggle buttons on focus change
		edit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					eventFilterToggleButtons.setVisibility(View.VISIBLE);
				else
					eventFilterToggleButtons.setVisibility(View.GONE);
			}
		});

		// set custom labels for event types
		final CustomTitleBarTab locationTab = (CustomTitleBarTab) mActivity.findViewById(R.id.tabLocation);
		final CustomTitleBarTab eventTab = (CustomTitleBarTab) mActivity.findViewById(R.id.tabEvent);

		// "Kino" is matched case-insensitively and switches the tab labels to cinema and movie
		// title.
		if (((EventSearch) mActivity.getSearch()).getEventType().equalsIgnoreCase("Kino")) {
			locationTab.setText(mActivity.getString(R.string.eventFilterCinemaRadioButtonLabel));
			eventTab.setText(mActivity.getString(R.string.eventFilterMovieTitleRadioButtonLabel));
		} else {
			locationTab.setText(mActivity.getString(R.string.eventFilterLocationRadioButtonLabel));
			eventTab.setText(mActivity.getString(R.string.eventFilterTitleRadioButtonLabel));
		}

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View clickedView) {

				if (clickedView == eventTab) {
					eventTab.setActive(true);
					locationTab.setActive(false);
					// Mode 0 filters by event title, mode 1 by location; the list is re-filtered
					// with the current text after each mode change.
					resultListEventFilter.setFilterMode(0);
				} else if (clickedView == locationTab) {
					locationTab.setActive(true);
					eventTab.setActive(false);
					resultListEventFilter.setFilterMode(1);
				}

				aSearchResultItemAdapter.getFilter().filter(edit.getText());

			}
		};
		// set listener for tabs
		locationTab.setOnClickListener(listener);
		eventTab.setOnClickListener(listener);

		// set details about newly added toggle buttons
		resultListEventFilter.setFilterMode(0);
		locationTab.setActive(false);
		eventTab.setActive(true);
	}

	/**
	 * initializes the list objects, the adapters, the list listener and the layout elements for StandardList and WBSlist.
	 */
	private void initList() {
		mResultListContainer = (RelativeLayout) mScreenRoot.findViewById(R.id.resultlistContainer);
		mResultListStandard = (ListView) mScreenRoot.findViewById(R.id.standardResultList);
		mResultListStandard.setOnItemClickListener(createOnClickListener());

		mResultListAlternative = (ListView) mScreenRoot.findViewById(R.id.wkbResultList);
		mResultListAlternative.setOnItemClickListener(createOnClickListener());

		// the views for the sortinfo text label
		mSortOrderTextViewContainer = (RelativeLayout) mScreenRoot.findViewById(R.id.searchResultSortOrderTextViewContainer);
		mSortOrderTextView = (TextView) mScreenRoot.findViewById(R.id.searchResultSortOrderTextView);


		mSearchResultStandard = new SearchResult(mActivity);

		//prepare ad entries
		mGoogleAdHandler.addOnResultListContentLoadingFinishedListener(mSearchResultStandard);

		// This listener is shared by both adapters and reads the current list status when called.
		SearchResultItemAdapter.OnSearchResultNeedsDataListener onEndOfDataListener = new SearchResultItemAdapter.OnSearchResultNeedsDataListener() {

			@Override
			public void onEndOfDataReached() {
				int count = 0;
				if (mCurrentListStatus == 0)
					count = mSearchResultStandard.getCountableIcons();
				else {
					count = mSearchResultAlternative.getCountableIcons();
				}

				// Loads more only while the server total is unknown or zero (mResultCount <= 0) or
				// larger than the countable items loaded, e.g. a total of 120 with 40 loaded
				// fetches again, with 120 loaded it stops.
				if (mResultCount <= 0 || mResultCount > count) {
					updateResult();
				}
			}
		};

		mAdapterStandard = new SearchResultItemAdapter(mActivity, mSearchResultStandard,mGoogleAdHandler, onEndOfDataListener);
		mResultListStandard.setAdapter(mAdapterStandard);



		mSearchResultAlternative = new SearchResult(mActivity);

		//prepare ad entries
		mGoogleAdHandler.addOnResultListContentLoadingFinishedListener(mSearchResultAlternative);

		mAdapterAlternative = new SearchResultItemAdapter(mActivity, mSearchResultAlternative,mGoogleAdHandler, onEndOfDataListener);
		mResultListAlternative.setAdapter(mAdapterAlternative);

		// show the missing-entry item for these search types
		if (mActivity.getSearch() instanceof BusinessSearch || mActivity.getSearch() instanceof QuickSearch || mActivity.getSearch() instanceof EventFallbackSearch) {
			mAdapterStandard.setShowMissingItem(true);
			mAdapterAlternative.setShowMissingItem(true);
		}

		mSearchQueryListener = createSearchQueryListener();
	}

	/**
	 * update the (infinite scroll) result list if no other query is in progress. This method is usually called by the adapter it self.
	 */
	private void updateResult() {
		// Only one query runs at a time; a call while one is running is dropped.
		if (mQuery != null) {
			return;
		}

		SearchResult currentResult = null;
		if (mCurrentListStatus == 0) {
			currentResult = mSearchResultStandard;
		} else {
			currentResult = mSearchResultAlternative;
		}

		// Pagination is only continued when the list holds more than the inserted local offers; a
		// list of nothing but local offers (or empty) clears pagination, so the query fetches the
		// first page.
		if (currentResult.getItemCount() > mLocalOfferCount) {
			String paginationId = currentResult.getPaginationId();
			int paginationPid = currentResult.getPaginationPid();

			BaseSearch.Pagination pagination = new BaseSearch.Pagination();
			pagination.id = paginationId;
			pagination.pid = paginationPid;
			pagination.random = currentResult.getRandomSeed();
			mActivity.getSearch().setPagination(pagination);

		} else {
			LogWrapper.d("bla", "mActivity.getSearch(): " + mActivity.getSearch());
			mActivity.getSearch().setPagination(null);
		}
		mQuery = new SearchQuery(mActivity, mActivity.getSearch());
		// Only the alternative list sends a sorting, by default "entry.rating"; the standard list
		// uses the server's default.
		if (mCurrentListStatus == RESULT_LIST_ALTERNATIVE) {
			mQuery.setSorting(mAlternativeSortType);
		}
		mQuery.setOnSearchQueryFinishedListener(mSearchQueryListener);
		mQuery.start();
	}

	/**
	 * updates the sort label if the given sort status of the results list object relevant. 
	 * 
	 * @param aSearchResult
	 *            the result list with current sort status.
	 */
	private void updateSortOrderLabel(SearchResult aSearchResult) {
		// A null result hides the sort label.
		if (aSearchResult == null) {
			// hide container and do nothing
			mSortOrderTextViewContainer.setVisibility(View.GONE);

			return;
		}

		String sortType = aSearchResult.getSorting();

		// the sort-type label is only of interest in result list if more than one entry
		// is visible AND sort type is one of alphabetical, distance or rating
		if (aSearchResult.getResultsAvailable() <= 1 || !(sortType.equals("entry.rolling") || sortType.equals("entry.rating") || sortType
				.equals("entry.distance"))) {

			mSortOrderTextViewContainer.setVisibility(View.GONE);

			return;
		}

		mSortOrderTextViewContainer.setVisibility(View.VISIBLE);
		mSortOrderTextView.setText(getSortOrderString(sortType));
	}

	/**
	 * @return the map data of the currently visible list
	 */
	public MapDataResultList getCurrentContentMapData() {
		// Returns null until a query has finished for the current list.
		if (mCurrentListStatus == 0) {
			return mMapDataStandard;
		} else if (mCurrentListStatus == RESULT_LIST_ALTERNATIVE) {
			return mMapDataAlternative;
		}

		return null;
	}

	/**
	 * @return the default sort string configured by the search result 
	 */
	public String getDefaultSorting() {
		// Always reads the standard list, whichever list is visible.
		return mSearchResultStandard.getSorting();
	}

	/**
	 * is called when the current content switched from list mode to error or map mode
	 * 
	 * @param aNextStatus
	 *            the next state
	 */
	public void onContentChanged(int aNextStatus) {
		// Status 0 is list mode and shows only the active list; any other status hides both.
		if (aNextStatus == 0) {
			// show the one which is currently active
			if (mCurrentListStatus == 0) {
				mResultListStandard.setVisibility(View.VISIBLE);
			} else {
				mResultListAlternative.setVisibility(View.VISIBLE);
			}
		} else {
			mResultListStandard.setVisibility(View.GONE);
			mResultListAlternative.setVisibility(View.GONE);
		}
	}

	/**
	 * called when activity dies
	 */
	public void onDestroy() {
		// Clears the location trackers and cancels pending GPS requests for local offers.
		mLocationManager.clearTrackerList();
		mLocalOffersManager.cancelGPSRequests();
	}

	/**
	 * called when the activity enters onPause state
	 */
	public void onPause() {
		mLocationManager.stopUpdates();
	}

	/**
	 * called when the activity is is resumed
	 */
	public void onResume() {
		// Location updates and a refresh are resumed only when either list starts with an item of
		// type 6.
		if( (mSearchResultStandard.getItemCount()>0 && mSearchResultStandard.getItem(0).getItemType() == SearchResultItem.SEARCH_RESULT_ITEM_LOCAL_OFFERS )
				|| (mSearchResultAlternative.getItemCount()>0 && mSearchResultAlternative.getItem(0).getItemType() == SearchResultItem.SEARCH_RESULT_ITEM_LOCAL_OFFERS )) {
			mAdapterStandard.notifyDataSetChanged();
			mAdapterAlternative.notifyDataSetChanged();
			mLocationManager.startUpdates();
		}
	}

	/**
	 * Sets the visible list of standard / alternative 
	 */
	public void toggleList() {
		// A running query is cancelled before switching, since its listener writes into whichever
		// list is current when it finishes; clearing mQuery also lets the new list start loading.
		if (mQuery != null) {
			mQuery.cancelQuery();
			mQuery = null;
		}

		SearchResult usedResult;
		if (mCurrentListStatus == 0) {
			mCurrentListStatus = RESULT_LIST_ALTERNATIVE;
			// mResultCount is shared by both lists, so it is replaced with the target list's own
			// count on every switch; the "load more" checks would otherwise compare against the
			// other list's total.
			mResultCount = mSearchResultAlternative.getResultsAvailable();

			mResultListAlternative.setVisibility(View.VISIBLE);
			mResultListStandard.setVisibility(View.GONE);
			mAdapterAlternative.notifyDataSetChanged();

			usedResult = mSearchResultAlternative;
		} else {
			mCurrentListStatus = 0;
			mResultCount = mSearchResultStandard.getResultsAvailable();

			mResultListAlternative.setVisibility(View.GONE);
			mResultListStandard.setVisibility(View.VISIBLE);
			mAdapterStandard.notifyDataSetChanged();

			usedResult = mSearchResultStandard;
		}

		updateSortOrderLabel(usedResult);
	}

}
