package de.lanteto.android.search;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.lanteto.android.R;
import de.lanteto.android.activities.searchresult.AddressSearchResultActivity;
import de.lanteto.android.dialogs.CustomDialog;
import de.lanteto.android.location.Locator;
import de.lanteto.android.net.SearchQuery;
import de.lanteto.android.result.ResultListAddressEntry;
import de.lanteto.android.result.SearchResult;
import de.lanteto.android.result.SearchResultAddressItem;
import de.lanteto.android.result.SearchResultItemAdapter;
import de.lanteto.android.result.SearchResultParser;
import de.lanteto.android.utils.LogWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resolves an address from a location and it's text views (connected textviews)
 * and writes the result subsequently to the connected text view objects
 * 
 */
public class AddressResolver {
	/*
	 * Public constants
	 */
	public static final String ACTION_ADDRESS_SELECTED = "de.lanteto.android.ADDRESS_SELECTED";

	public static final int ADDRESS_SELECTION_TYPE_DIALOG = 1;
	public static int ADDRESS_SELECTION_TYPE_SCREEN = 0;

	/*
	 * Private members
	 */
	// GUI members
	private Activity mActivity;
	private ProgressDialog mProgressDialog;

	// Controller members
	private Locator mLocator;
	private SearchQuery mAddressIdSearchQuery;
	private BroadcastReceiver mAddressSelectedBroadcastReceicer;
	private SearchResultAddressItem mSearchResultDataItem;

	// Listener
	private OnAddressResolvedListener mOnAddressResolvedListener;

	/**
	 * Constructor
	 * 
	 * @param activity
	 * @param onAddressResolvedListener
	 */
	public AddressResolver(Activity activity,
			OnAddressResolvedListener onAddressResolvedListener) {
		mActivity = activity;
		mOnAddressResolvedListener = onAddressResolvedListener;
	}

	/**
	 * Dismiss progress dialog
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	/**
	 * Search was finished without and error, that means, the search result data
	 * items contain at least on item, the one selected by the user (or the only
	 * one of the list).
	 * 
	 * @param searchResultDataItem
	 */
	private void onSearchResultDataItemReceived(
			SearchResultAddressItem searchResultDataItem) {
		// Did we receive a search result data item?
		if (searchResultDataItem != null) {
			// Write data of the search result data item into the locator,
			// update all text views connected to the locator and call the
			// callback method
			mLocator.setAddressId(searchResultDataItem.addressId);
			mLocator.setCity(searchResultDataItem.city);
			mLocator.setStreet(searchResultDataItem.street);
			mLocator.updateConnectedTextViewItems(null);

			if (mOnAddressResolvedListener != null)
				mOnAddressResolvedListener.onAddressResolved(true, null);
		} else {
			// Call the address resolved listener without success
			if (mOnAddressResolvedListener != null)
				mOnAddressResolvedListener.onAddressResolved(false, null);
		}
	}

	/**
	 * Show address select activity
	 * 
	 * @param searchResult
	 */
	private void showAddressSelectActivity(final SearchResult searchResult) {
		mAddressSelectedBroadcastReceicer = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				SearchResultAddressItem searchResultDataItem = intent
						.<SearchResultAddressItem> getParcelableExtra(SearchResultAddressItem.class
								.getSimpleName());

				onSearchResultDataItemReceived(searchResultDataItem);
				mActivity.unregisterReceiver(mAddressSelectedBroadcastReceicer);
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_ADDRESS_SELECTED);
		mActivity.registerReceiver(mAddressSelectedBroadcastReceicer,
				intentFilter);

		Intent addressSearchResultIntent = new Intent(mActivity,
				AddressSearchResultActivity.class);

		addressSearchResultIntent.putExtra(SearchResult.class.getSimpleName(),
				searchResult);
		mActivity.startActivity(addressSearchResultIntent);
	}

	/**
	 * Show address select dialog
	 * 
	 * @param searchResult
	 */
	private void showAddressSelectDialog(final SearchResult searchResult) {
		mSearchResultDataItem = null;
		final Dialog dialog = new Dialog(mActivity);
		dialog.setTitle(mActivity
				.getString(R.string.ResultListAmbigousCityMessage));
		dialog.setContentView(R.layout.address_selection_dialog);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				onSearchResultDataItemReceived(mSearchResultDataItem);
			}
		});

		ListView searchResultListView = (ListView) dialog
				.findViewById(R.id.address_search_result_list);

		searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ResultListAddressEntry listEntry = (ResultListAddressEntry) ((SearchResultItemAdapter) parent
						.getAdapter()).getItem(position);

				mSearchResultDataItem = (SearchResultAddressItem) searchResult
						.getItem(listEntry.getDataIndex());
				dialog.dismiss();
			}
		});

		SearchResultItemAdapter adapter = new SearchResultItemAdapter(
				mActivity, searchResult, null, null);

		adapter.setMoreDataAvailabel(false);
		searchResultListView.setAdapter(adapter);
		dialog.show();
	}

	/**
	 * Show progress dialog
	 * 
	 * @param location
	 */
	private void startProgressDialog(String location) {
		// Show progress dialog
		mProgressDialog = CustomDialog.showProgressDialog(
				null,
				location,
				null,
				mActivity, false);
	}

	/**
	 * Cancel resolving address
	 */
	public void cancelResolvingAddress() {
		if (mAddressIdSearchQuery != null)
			mAddressIdSearchQuery.cancelQuery();

		dismissProgressDialog();
	}

	/**
	 * Resolve address
	 * 
	 * @param locator
	 */
	public void resolveAddress(Locator locator, final int addressSelectionType) {
		if (mAddressIdSearchQuery != null && mAddressIdSearchQuery.isAlive())
			mAddressIdSearchQuery.cancelQuery();

		LogWrapper.d("Locator", "AddressResolver:resolveAddress()");
		// Search for address that results the given address information
		mLocator = locator;
		BaseSearch addressSearch = new AddressSearch(mLocator);
		mAddressIdSearchQuery = new SearchQuery(mActivity, addressSearch);
		mAddressIdSearchQuery
				.setOnSearchQueryFinishedListener(new SearchQuery.OnSearchQueryFinishedListener() {

					@Override
					public void onSearchQueryFinished(
							BaseSearch searchObject, JSONObject jsonResult) {
						// Try to close progress dialog
						dismissProgressDialog();

						// Result is an error, that is given to the address resolved listener
						if (jsonResult.has("error")) {
							String errorMessage = "## Unbekannter Fehler"; // TODO:
																			// Localize

							try {
								errorMessage = jsonResult.getJSONObject(
										"error")
										.getString(
												"text");
							} catch (JSONException e) {
							}

							if (mOnAddressResolvedListener != null)
								mOnAddressResolvedListener.onAddressResolved(false,
										errorMessage);
						} else {
							// Create search result
							SearchResult searchResult = new SearchResult(
									mActivity);
							int searchResultParseStatus = SearchResultParser
									.parseResult(jsonResult, searchResult);

							// If nothing could be taken from the result, call the
							// address resolved
							// listener and send an appropriate error message
							if (searchResultParseStatus == 0) {
								if (mOnAddressResolvedListener != null)
									mOnAddressResolvedListener.onAddressResolved(false,
											"## Unbekannter Fehler"); // TODO:
																				// Localize

								return;
							}
							
							// We use the address data of the first data item!
							// No need to show an address selection dialog
							if (searchResultParseStatus == 1) {
								SearchResultAddressItem searchResultDataItem = (SearchResultAddressItem) searchResult
										.getItem(0);

								onSearchResultDataItemReceived(searchResultDataItem);

								return;
							}

							// More than one result found, show activity /
							// dialog address select activity
							if (addressSelectionType == 0)
								showAddressSelectActivity(searchResult);
							else
								showAddressSelectDialog(searchResult);
						}
					}

					@Override
					public void onSearchQueryError(BaseSearch searchObject, int error) {
						// Inform the listener the address couldn't be loaded
						if (mOnAddressResolvedListener != null)
							mOnAddressResolvedListener
									.onAddressResolved(
											false,
											mActivity
													.getString(R.string.serverConnectionExceptionContent));

						// Dismiss progress dialog
						dismissProgressDialog();
					}
				});

		startProgressDialog(null);
		mAddressIdSearchQuery.start();
	}

	/*
	 * Listener interfaces
	 */

	/**
	 * Interface definition for a callback to be invoked when the address of a
	 * location has been resolved
	 */
	public interface OnAddressResolvedListener {
		/**
		 * Called when the address has been resolved
		 * 
		 * @param success
		 * @param errorMessage
		 */
		public void onAddressResolved(boolean success, String errorMessage);
	}
}
