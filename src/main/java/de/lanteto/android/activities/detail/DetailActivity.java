package de.lanteto.android.activities.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import de.lanteto.android.R;
import de.lanteto.android.activities._ResponseActivity;
import de.lanteto.android.activities.base.BaseMapActivity;
import de.lanteto.android.activities.detail.event.DetailActivityInfoScreenEvent;
import de.lanteto.android.activities.detail.localoffers.DetailActivityLocalOffersScreen;
import de.lanteto.android.addressbook.AddressBookEntry;
import de.lanteto.android.database.DatabaseManager;
import de.lanteto.android.dialogs.CustomDialog;
import de.lanteto.android.domain.ROARequest;
import de.lanteto.android.domain.SearchResultDynamicMapInfo;
import de.lanteto.android.events.SearchResultEventItemAbstract;
import de.lanteto.android.events.SearchResultEventItemEvent;
import de.lanteto.android.events.SearchResultEventItemMovie;
import de.lanteto.android.events.SearchResultEventLocationItem;
import de.lanteto.android.facebook.FacebookApplicationBuilder;
import de.lanteto.android.localoffers.LocalOffersManager;
import de.lanteto.android.net.SearchQuery;
import de.lanteto.android.result.SearchResult;
import de.lanteto.android.result.SearchResultDataItem;
import de.lanteto.android.result.SearchResultItem;
import de.lanteto.android.result.SearchResultLocalOfferItem;
import de.lanteto.android.result.SearchResultParser;
import de.lanteto.android.result.SearchResultTrafficItem;
import de.lanteto.android.search.BaseSearch;
import de.lanteto.android.search.DetailEntryQuery;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Utils;
import de.lanteto.android.views.CustomTitleBarButton;
import de.lanteto.android.views.CustomTitleBarTab;
import de.lanteto.android.views.MyViewFlipper;

import org.json.JSONObject;

/**
 * DetailActivity of detail data with tabbar. Functional with a
 * {@link SearchResultDataItem} or a {@link AddressBookEntry} and with or
 * without tabbar
 */
public final class DetailActivity extends BaseMapActivity implements DetailActivityInterface {

	/**
	 * TAG for optimized Log usage
	 */
	private static final String LOG_TAG = DetailActivity.class.getSimpleName();
	
	/**
	 * Address book entry
	 */
	private AddressBookEntry mAddressBookEntry;

	/**
	 * Current content displayed
	 */
	private int mCurrentContent = CONTENT_INFO;

	/**
	 * Constant for layout content info
	 */
	public static final int CONTENT_INFO = 0;

	/**
	 * Constant for layout content map
	 */
	public static final int CONTENT_MAP = 1;

	/**
	 * INFO tab
	 */
	private CustomTitleBarTab mTabInfo;

	/**
	 * MAP tab
	 */
	private CustomTitleBarTab mTabMap;

	/**
	 * tab layout
	 */
	private RelativeLayout mTabLayout;

	/**
	 * the button to get the map to the origin
	 */
	private CustomTitleBarButton mMapOriginButton;

	/**
	 * The button to edit an entry
	 */
	private CustomTitleBarButton mEditEntryButton;

	/**
	 * Whether or not the edit button is showing
	 */
	private boolean mEditAllowed = false;

	/**
	 * the constant to perform a key with name 'coreId' into our intent
	 */
	public static final String INTENT_EXTRA_CORE_ID = "coreId";

	/**
	 * Bundle argument to start in map mode
	 */
	public static final String BUNDLE_ARG_SHOW_LOCATION = "showpos";

	/**
	 * the data item we want to display
	 */
	private SearchResultDataItem mEntry;

	/**
	 * Entry type for traffic jams.
	 */
	public static final String ENTRY_TYPE_TRAFIC_JAM = "T";

	/**
	 * persistent info detail screen objects
	 */
	private DetailActivityInfoScreen mDetailActivityInfoScreen;

	/**
	 * Persistent traffic screen object
	 */
	private DetailActivityTrafficScreen mDetailActivityTrafficScreen;

	/**
	 * persistent info detail screen objects
	 */
	private DetailActivityLocalOffersScreen mDetailActivityLocalOffersScreen;

	/**
	 * the screen holding our map
	 */
	private DetailActivityMapScreen mDetailActivityMapScreen;

	/**
	 * the showflipper
	 */
	private MyViewFlipper mFlipper;

	/**
	 * Set only for traffic items; takes precedence over local offers in updateScreens.
	 */
	private SearchResultTrafficItem mTrafficEntry;

	/**
	 * Set only for local offer items.
	 */
	private SearchResultLocalOfferItem mLocalOfferItem;

	/**
	 * Location of the current event; its coordinates decide whether tabs and a map appear.
	 */
	private SearchResultEventLocationItem mEventLocationItem;
	
	private SearchResultEventItemAbstract mAbstractEvent;
	
	/**
	 * Created by loadEntryFromServer and dismissed by its query listener.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * search (if any) this was associated with
	 */
	private BaseSearch mSearch;

	/**
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 9 is forwarded to the Facebook handler's authorizeCallback; every
		// other result is ignored.
		switch(requestCode) {
			case 9:
				FacebookApplicationBuilder.getFacebookHandlerSingleton(this, FacebookApplicationBuilder.getFacebookSingleton(this),  FacebookApplicationBuilder.getAsnycFacebookRunnerSingelton(FacebookApplicationBuilder.getFacebookSingleton(this))).authorizeCallback(requestCode, resultCode, data);
				break;
			default:
				break;
		}
	}

	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Listener for loading by core id; on success it runs the same setup as an entry passed in the
	 * extras.
	 */
	private SearchQuery.OnSearchQueryFinishedListener createSearchQueryListener() {
		return new SearchQuery.OnSearchQueryFinishedListener() {
			
			@Override
			public void onSearchQueryFinished(BaseSearch search, JSONObject result) {
				// The progress dialog from loadEntryFromServer is dismissed first on every
				// outcome, so it never outlives the query.
				mProgressDialog.dismiss();
				// A response carrying an "error" key shows a dialog whose dismissal finishes this
				// activity.
				if(result.has("error")) {
					showErrorMessageDialog(getString(R.string.DetailNotExistAnyMoreDialogMessage));
				} else {
					SearchResult searchResult = new SearchResult(DetailActivity.this);
					// Only the first parsed item is used, and only when it is an entry; any other
					// result leaves the activity with no screen filled in.
					if(SearchResultParser.parseResult(result, searchResult) > 0) {
						SearchResultItem item = searchResult.getItem(0);
						if(item.getItemType() == SearchResultItem.SEARCH_RESULT_ITEM_ENTRY) {
							SearchResultDataItem entry = (SearchResultDataItem)item;
							LogWrapper.d(LOG_TAG, "found entry");
							// Same steps as the entry branch of onCreate: the info screen must
							// exist before setEntry, because updateScreens writes the entry into
							// it.
							mDetailActivityInfoScreen = new DetailActivityInfoScreen(DetailActivity.this, entry);
							setEntry(entry);
							DatabaseManager.getInstance(DetailActivity.this).addEntryToHistory(entry);
							new SearchQuery(getActivity(), new ROARequest(entry, "trefferDetail")).start();
						}
					}
				}
			}
			
			@Override
			public void onSearchQueryError(BaseSearch search, int errorcode) {
				// Errors only close the progress dialog; the activity stays open.
				mProgressDialog.dismiss();
			}
		};
	}
	
	/**
	 * show a error dialog if is not possible to build an activity
	 * 
	 * @param errorMessage
	 */
	private void showErrorMessageDialog(String errorMessage) {

		Bundle bundle = new Bundle();
		bundle.putString("message", errorMessage);
		// Any dismissal of this dialog finishes the activity.
		CustomDialog.showDialog(DetailActivity.this, bundle, null, new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				DetailActivity.this.finish();
			}
		});
	}
	
	/**
	 * Loads an entry from server and layouts activity.
	 * 
	 * @param coreId
	 *            id of entry to load
	 */
	private void loadEntryFromServer(String coreId) {
		
		// Shown before the query starts so both listener callbacks have a dialog to dismiss.
		mProgressDialog = CustomDialog.showProgressDialog(null, null, null, DetailActivity.this, false);
		SearchQuery search = new SearchQuery(DetailActivity.this, new DetailEntryQuery(coreId));
		search.setOnSearchQueryFinishedListener(createSearchQueryListener());
		search.start();
	}

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_activity);
		
		if(Utils.useTabletLayout(this))
		{
			setBackgroundDrawable(this.getResources().getDrawable(R.drawable.background_gray_texture));
		}

		// get the current bundle
		Bundle bundle = getIntent().getExtras();
		// Without extras there is nothing to show, so the activity closes before any screen is
		// built.
		if(bundle == null) {
			LogWrapper.d(LOG_TAG, "no extras, leaving.");
			finish();
			return;
		}

		// Each instance keeps its own flipper, which changeContent drives.
		mFlipper = (MyViewFlipper)findViewById(R.id.flipper);

		setTitle(R.string.detailInfoLabel);

		/* init the map detail screen */
		mDetailActivityMapScreen = new DetailActivityMapScreen(this, bundle.getBoolean(BUNDLE_ARG_SHOW_LOCATION, false));

		// see if we have an incoming entry into our activity
		SearchResultDataItem entryItem = (SearchResultDataItem)bundle.getParcelable(SearchResultDataItem.class.getSimpleName());
		AddressBookEntry addressBookEntry = (AddressBookEntry)bundle.getParcelable(AddressBookEntry.class.getSimpleName());
		SearchResultEventItemAbstract event = (SearchResultEventItemAbstract) bundle.getParcelable(SearchResultEventItemEvent.class.getSimpleName());
		// Events are looked up under the event class key first and then under the movie class key.
		if(event == null) {
			event = (SearchResultEventItemAbstract) bundle.getParcelable(SearchResultEventItemMovie.class.getSimpleName());
		}
		SearchResultTrafficItem trafficEntry = (SearchResultTrafficItem)bundle.getParcelable(SearchResultTrafficItem.class.getSimpleName());
		SearchResultLocalOfferItem localOfferItem = (SearchResultLocalOfferItem)bundle.getParcelable(SearchResultLocalOfferItem.class.getSimpleName());
		mSearch = (BaseSearch)bundle.getParcelable(BaseSearch.class.getSimpleName());

		// Only the first extra found in this order is shown: data item, address book entry, event,
		// traffic item, local offer, then a core id to fetch. The map screen created above must
		// already exist, since these branches reach initMap.
		if(entryItem != null) {
			LogWrapper.d(LOG_TAG, "found entry");
			mDetailActivityInfoScreen = new DetailActivityInfoScreen(this, entryItem);
			setEntry(entryItem);
			// add it to the history database...
			DatabaseManager.getInstance(this).addEntryToHistory(entryItem);

			// Request sent without a listener; its result is not used here.
			new SearchQuery(getActivity(), new ROARequest(entryItem, "trefferDetail")).start();
		} else if(addressBookEntry != null) {
			LogWrapper.d(LOG_TAG, "found addressbookentry");

			// The info screen is built before setAddressBookEntry because updateScreens writes the
			// entry into it.
			mDetailActivityInfoScreen = new DetailActivityInfoScreen(this, addressBookEntry.getEntry());
			setAddressBookEntry(addressBookEntry);

			new SearchQuery(getActivity(), new ROARequest(addressBookEntry.getEntry(), "trefferDetail")).start();
		} else if(event != null) {
			LogWrapper.d(LOG_TAG, "found event");
			setEvent(event);
			// The event location is read only here; tabs and map appear only if it has non-zero
			// coordinates.
			setEventLocation((SearchResultEventLocationItem) bundle.getParcelable(SearchResultEventLocationItem.class.getSimpleName()));
			new DetailActivityInfoScreenEvent(this, getEvent(), getEventLocation());
		} else if(trafficEntry != null) {
			// Created before setTrafficEntry, which passes the item to this screen through
			// updateScreens.
			mDetailActivityTrafficScreen = new DetailActivityTrafficScreen(this);
			setTrafficEntry(trafficEntry);
		} else if(localOfferItem != null) {
			// Created before setLocalOfferItem, which passes the item to this screen through
			// updateScreens.
			mDetailActivityLocalOffersScreen = new DetailActivityLocalOffersScreen(this);
			setLocalOfferItem(localOfferItem);

			LocalOffersManager mLocalOffersManager = new LocalOffersManager(this);
			// The offer id is turned into a string by concatenation; the detail request is sent
			// from here, not from the screen.
			mLocalOffersManager.sendDetailRequest(this, "" + localOfferItem.getOfferId());
		} else {
			// A core id is the last resort; without one the activity finishes.
			String coreId = bundle.getString(INTENT_EXTRA_CORE_ID);
			if(coreId == null) {
				LogWrapper.d(LOG_TAG, "nothing to do, leaving.");
				finish();
				return;
			}
			loadEntryFromServer(coreId);
		}
	}

	/**
	 * Sets the current local offer item and updates the screens if the param is not null.
	 * 
	 * @param localOfferHoliday
	 *            the local offer item which should be displayed
	 */
	private void setLocalOfferItem(SearchResultLocalOfferItem localOfferHoliday) {

		mLocalOfferItem = localOfferHoliday;

		// Null leaves the screens untouched; otherwise tabs are always built, with no coordinate
		// check.
		if(mLocalOfferItem != null) {
			updateScreens();
			initTabs();
		}
	}

	private void setEvent(SearchResultEventItemAbstract event) {
		mAbstractEvent = event;
	}

	private void setEventLocation(SearchResultEventLocationItem eventLocation) {
		mEventLocationItem = eventLocation;
		// Either coordinate being exactly 0.0 hides tabs and map, unlike setEntry, which only
		// skips when both are 0.
		if(mEventLocationItem.getLatitudeWGS84() != 0.0 && mEventLocationItem.getLongitudeWGS84() != 0.0) {
			initTabs();
			initMap(mEventLocationItem);
		}
	}

	/**
	 * init the map and center it on the item.
	 * 
	 * @param item
	 */
	private void initMap(SearchResultItem item) {

		MapDataDetailEntry detailEntry = null;
		// Data items are placed only when they have an address with geo data and the address is
		// visible. The "7" and the two -1 values are passed unchanged for every type.
		if(item.getItemType() == SearchResultItem.SEARCH_RESULT_ITEM_ENTRY && ((SearchResultDataItem)item).address != null && ((SearchResultDataItem)item).address.geo != null && ((SearchResultDataItem)item).isAddressVisible) {
			detailEntry = new MapDataDetailEntry(item, new SearchResultDynamicMapInfo("7",
					((SearchResultDataItem)item).address.geo.x, ((SearchResultDataItem)item).address.geo.y, -1, -1));
		} else if(item.getItemType() == SearchResultItem.SEARCH_RESULT_ITEM_TRAFFIC) {

			detailEntry = new MapDataDetailEntry(item, new SearchResultDynamicMapInfo("7",
					((SearchResultTrafficItem)item).location1.geo.x, ((SearchResultTrafficItem)item).location1.geo.y, -1, -1));
		} else if(item.getItemType() == SearchResultItem.SEARCH_RESULT_ITEM_LOCAL_OFFERS) {

			detailEntry = new MapDataDetailEntry(item, new SearchResultDynamicMapInfo("7",
					((SearchResultLocalOfferItem)item).getLocalOffersLocation().getLongitude(), ((SearchResultLocalOfferItem)item)
							.getLocalOffersLocation().getLatitude(), -1, -1));
		} else if(item.getItemType() == SearchResultItem.SEARCH_RESULT_ITEM_EVENT_LOCATION) {

			detailEntry = new MapDataDetailEntry(item, new SearchResultDynamicMapInfo("7",
					((SearchResultEventLocationItem)item).getLongitudeWGS84(), ((SearchResultEventLocationItem)item).getLatitudeWGS84(), -1, -1));
		}		

		// Items that match no branch leave the map screen's current entry unchanged.
		if(detailEntry != null) {
			// set it to the detail screen
			mDetailActivityMapScreen.setMapDataDetailEntry(detailEntry);
		} else {
			// undefined type??
			return;
		}
	}

	/**
	 * Generated the tabs
	 */
	private void initTabs() {
		
		LogWrapper.d(LOG_TAG, "initTabs()");

		// Entries with a hidden address get no tab bar, so changeContent later finds no tabs and
		// skips them.
		if(getEntry() != null && !getEntry().isAddressVisible) {
			return;
		}

		// initialize the layout
		if(Utils.useTabletLayout(this))
		{
			// Each call inflates a new tab bar and replaces the title view; listeners are attached
			// to the new views only.
			mTabLayout = (RelativeLayout)View.inflate(this, R.layout.detail_activity_tabbar_tablet, null);
		}
		else
		{
			mTabLayout = (RelativeLayout)View.inflate(this, R.layout.detail_activity_tabbar, null);
		}

		// get the tabs
		mTabInfo = (CustomTitleBarTab)mTabLayout.findViewById(R.id.tabInfo);
		mTabMap = (CustomTitleBarTab)mTabLayout.findViewById(R.id.tabMap);

		mTabInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				changeContent(CONTENT_INFO);
			}
		});
		mTabMap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				changeContent(CONTENT_MAP);
			}
		});

		/* the button to bring the map back to origin */
		mMapOriginButton = (CustomTitleBarButton)mTabLayout.findViewById(R.id.mapBackToOriginButton);
		mMapOriginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				mDetailActivityMapScreen.setMapCenterAndAutoZoom();
			}
		});

		/* the button to edit an entry */
		mEditEntryButton = (CustomTitleBarButton)mTabLayout.findViewById(R.id.detailEditButton);

		// Editing is offered for business entries without a mediaEntry, and otherwise for any
		// address book entry. mEditAllowed is never reset to false.
		if(mEntry != null && mEntry.type.equals("business") && mEntry.mediaEntry == null) {
			mEditAllowed = true;
			mEditEntryButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					final Intent optionsIntent = new Intent(DetailActivity.this, _ResponseActivity.class);
					optionsIntent.putExtra(SearchResultDataItem.class.getSimpleName(), mEntry);
					// The associated search is passed on only when one came in with the intent.
					if(mSearch != null) {
						optionsIntent.putExtra(BaseSearch.class.getSimpleName(), mSearch);
					}
					startActivity(optionsIntent);
				}
			});
		} else if(mAddressBookEntry != null) {
			mEditAllowed = true;
			mEditEntryButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					final Intent optionsIntent = new Intent(DetailActivity.this, _ResponseActivity.class);
					optionsIntent.putExtra(SearchResultDataItem.class.getSimpleName(), mAddressBookEntry.getEntry());
					startActivity(optionsIntent);
				}
			});
		}

		setTitleView(mTabLayout);

		// Building the tabs always resets the display to the info content.
		changeContent(CONTENT_INFO);
	}

	/**
	 * Update the screens from the current data item
	 */
	private void updateScreens() {

		// Order matters: an address book entry wins over traffic and local offer items, and the
		// final branch assumes the info screen was created.
		if(getAddressBookEntry() != null) {
			mDetailActivityInfoScreen.setAddressBookEntry(getAddressBookEntry());
		} else if(mTrafficEntry != null) {
			mDetailActivityTrafficScreen.setTrafficEntry(mTrafficEntry);
		} else if(mLocalOfferItem != null) {
			mDetailActivityLocalOffersScreen.setLoalOffersDataItem(mLocalOfferItem);
		} else {
			mDetailActivityInfoScreen.setEntry(getEntry());
		}
	}

	/**
	 * Change the current content
	 * 
	 * @param content
	 */
	@Override
	public void changeContent(int content) {

		mCurrentContent = content;
		// Tab and button fields stay null until initTabs runs, hence the checks.
		if(mCurrentContent == CONTENT_INFO) {
			if(this.mTabInfo != null) {
				this.mTabInfo.setActive(true);
			}
			if(this.mTabMap != null) {
				this.mTabMap.setActive(false);
			}
			if(this.mMapOriginButton != null) {
				this.mMapOriginButton.setVisibility(View.INVISIBLE);
			}
			if(mEditAllowed && mEditEntryButton != null) {
				mEditEntryButton.setVisibility(View.VISIBLE);
			}
		} else if(mCurrentContent == CONTENT_MAP) {
			if(this.mTabInfo != null) {
				this.mTabInfo.setActive(false);
			}
			if(this.mTabMap != null) {
				this.mTabMap.setActive(true);
			}
			if(this.mMapOriginButton != null) {
				this.mMapOriginButton.setVisibility(View.VISIBLE);
			}
			if(this.mEditEntryButton != null) {
				this.mEditEntryButton.setVisibility(View.INVISIBLE);
			}
			// Each switch to the map re-centers it on the item and sends a "showinmap" request
			// again; events are not re-centered here.
			if(mAddressBookEntry != null) {
				initMap(mAddressBookEntry.getEntry());
				new SearchQuery(getActivity(), new ROARequest(mAddressBookEntry.getEntry(), "showinmap")).start();
			} else if(mEntry != null) {
				initMap(mEntry);
				new SearchQuery(getActivity(), new ROARequest(getEntry(), "showinmap")).start();
			} else if(mLocalOfferItem != null) {
				initMap(mLocalOfferItem);
			}
		}

		if(mFlipper != null) {
			// The child index is the content constant, so CONTENT_INFO and CONTENT_MAP must match
			// the order of the flipper's children.
			mFlipper.setDisplayedChild(mCurrentContent);
		}
	}

	/**
	 * @see de.lanteto.android.activities.detail.DetailActivityInterface#getActivity()
	 */
	@Override
	public Activity getActivity() {

		return this;
	}

	/**
	 * Sets the current {@link AddressBookEntry}.
	 * 
	 * @param addressBookEntry
	 *            The current {@link AddressBookEntry} to set
	 */
	private void setAddressBookEntry(AddressBookEntry addressBookEntry) {

		mAddressBookEntry = addressBookEntry;
		if(mAddressBookEntry != null) {
			updateScreens();
			SearchResultDataItem entry = mAddressBookEntry.getEntry();
			// Tabs and map require geo data that is not exactly (0, 0) and a visible address;
			// otherwise the entry is shown without a map tab.
			if(entry.address.geo != null && !(entry.address.geo.x == 0 && entry.address.geo.y == 0) && entry.isAddressVisible) {
				initTabs();
				initMap(entry);
			}

		}
	}

	/**
	 * Returns the current {@link AddressBookEntry}.
	 * 
	 * @return The current {@link AddressBookEntry}
	 */
	private AddressBookEntry getAddressBookEntry() {

		return mAddressBookEntry;
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {

		// Local offer updates and location tracking stop before super.onPause and restart in
		// onResume, so they only run while the activity is in the foreground.
		if(mDetailActivityLocalOffersScreen != null) {
			mDetailActivityLocalOffersScreen.stopUpdates();
		}
		mDetailActivityMapScreen.enableMyLocation(false);
		super.onPause();
	}

	/**
	 * Sets the current entry and updates the screens if the param is not null.
	 * 
	 * @param entry
	 *            the current entry which should be displayed
	 */
	private void setEntry(SearchResultDataItem entry) {
		mEntry = entry;
		if(mEntry != null) {
			LogWrapper.d(LOG_TAG, "setEntry() - geo is " + mEntry.address.geo);
			updateScreens();
			if(mEntry.address.geo != null && !(mEntry.address.geo.x == 0 && mEntry.address.geo.y == 0) && mEntry.isAddressVisible) {
				initTabs();
				initMap(mEntry);
			}

		}
	}

	/**
	 * Returns the current entry (if present).
	 * 
	 * @return the current entry (if present) or <code>null</code>
	 */
	private SearchResultDataItem getEntry() {
		return mEntry;
	}

	/**
	 * Returns the current event (if present).
	 * 
	 * @return the current event (if present) or <code>null</code>
	 */
	private SearchResultEventItemAbstract getEvent() {
		return mAbstractEvent;
	}

	private SearchResultEventLocationItem getEventLocation() {
		return mEventLocationItem;
	}

	/**
	 * Saves the current traffic entry in a local variable and updates the
	 * screens, tabs and map if it is not null.
	 */
	private void setTrafficEntry(SearchResultTrafficItem entry) {

		mTrafficEntry = entry;
		if(mTrafficEntry != null) {
			updateScreens();
			initTabs();
			initMap(mTrafficEntry);
		}
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		mDetailActivityMapScreen.enableMyLocation(true);
		if(mDetailActivityLocalOffersScreen != null) {
			mDetailActivityLocalOffersScreen.startUpdates();
		}
		super.onResume();
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {

		// The null check covers activities that finished before the map screen was created.
		if(mDetailActivityMapScreen != null) {
			mDetailActivityMapScreen.stopGPSThread();
		}
		super.onDestroy();
	}

	private SearchResultLocalOfferItem getLocalOfferItem() {
		return mLocalOfferItem;
	}

}
