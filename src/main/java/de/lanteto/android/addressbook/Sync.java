/*
 * Runs a two-way sync of the favorites with the server. doSync fills a fresh SyncRequest with
 * local favorites, marked either as additions or deletions. It then disables the favorites screen,
 * shows a progress panel and starts a SearchQuery with this object as its listener. On success,
 * onSearchQueryFinished first removes locally marked favorites, then applies the server's delete
 * list and add list, tells the static change listener and shows a success dialog. Server errors
 * and connection errors only restore the screen and show a message. cancelSync stops a running
 * query and restores the screen.
 */
package de.lanteto.android.addressbook;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import de.lanteto.android.R;
import de.lanteto.android.database.DatabaseManager;
import de.lanteto.android.dialogs.CustomDialog;
import de.lanteto.android.net.SearchQuery;
import de.lanteto.android.result.SearchResultDataItem;
import de.lanteto.android.search.BaseSearch;
import de.lanteto.android.user.LantetoUser;
import de.lanteto.android.user.UserListener;
import de.lanteto.android.utils.LogWrapper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sync implements SearchQuery.OnSearchQueryFinishedListener {
	private DatabaseManager mManager;
	private SyncRequest mSyncRequest;
	private Activity mActivity;
	private FavoritesScreen mFavoritesScreen;
	private SearchQuery mSyncQuery;
	private String LOG_TAG = Sync.class.getSimpleName();
	private String mUserId;

	private static final String KEY_ENTRIES_TO_DELETE = "deleteEntries";
	private static final String KEY_ENTRIES_TO_ADD = "addEntries";
	private static final String KEY_ENTRIES_NOT_SYNCED = "notSyncedPortal";
	private static final String KEY_ENTRIES_TO_UPDATE = "updateEntries";
	private static final String KEY_ENTRIES_CHANGE_IDS = "changeIds";
	private static final String KEY_PUSH_ENTRIES = "pushEntries";
	private static final String KEY_HEADER = "dataHeader";

	/**
	 * Static, so one listener set through setAddressBookChangedListener serves every Sync instance
	 * until it is replaced.
	 */
	private static AddressBookChangedListener mAddressBookChangedListener;

	public Sync(Activity activity, FavoritesScreen favoritesScreen) {

		mActivity = activity;
		mFavoritesScreen = favoritesScreen;

		// The cancel button is wired up only when a favorites screen is given; a Sync built
		// without one cannot be cancelled from the UI.
		if (mFavoritesScreen != null) {
			Button cancelButton = (Button) mFavoritesScreen
					.findViewById(R.id.synchCancelButton);
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelSync();
				}
			});
		}
	}

	private void enableSyncDialog(final boolean enable) {
		// Without both an activity and a screen this does nothing.
		if (mActivity == null || mFavoritesScreen == null)
			return;

		// The visibility change is posted to the UI thread so that callers on any thread can use
		// this method.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (enable)
					mFavoritesScreen.findViewById(R.id.synchProgressDialog)
							.setVisibility(View.VISIBLE);
				else
					mFavoritesScreen.findViewById(R.id.synchProgressDialog)
							.setVisibility(View.GONE);
			}
		});
	}

	public static void setAddressBookChangedListener(
			AddressBookChangedListener listener) {
		mAddressBookChangedListener = listener;
	}

	public void cancelSync() {
		// Acts only while a query is held. Clearing the field makes a second cancel do nothing.
		if (mSyncQuery != null) {
			mSyncQuery.cancelQuery();
			mSyncQuery = null;
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mFavoritesScreen != null)
						mFavoritesScreen.enable(true);
					enableSyncDialog(false);
				}
			});
		}
	}

	public void doSync(String userId) {
		mUserId = userId;

		// onSearchQueryFinished uses mManager, so doSync must run before any query callback
		// arrives.
		mManager = DatabaseManager.getInstance(mActivity);

		// A new request for each sync keeps entries from earlier runs out of this one.
		mSyncRequest = new SyncRequest(mUserId);

		if (mFavoritesScreen != null)
			mFavoritesScreen.enable(false);

		enableSyncDialog(true);

		// Favorites returned for false are sent as additions, and those returned for true are sent
		// as deletions.
		List<?> entries = mManager.getEntriesFromFavorites(false);
		for (Object e : entries)
			mSyncRequest.addEntry((AddressBookEntry) e, SyncRequest.ENTRY_ADD);

		entries = mManager.getEntriesFromFavorites(true);
		for (Object e : entries)
			mSyncRequest.addEntry((AddressBookEntry) e, SyncRequest.ENTRY_DELETE);

		mSyncQuery = new SearchQuery(mActivity, mSyncRequest);
		// The listener is registered before start so that no result can arrive before it is in
		// place.
		mSyncQuery.setOnSearchQueryFinishedListener(this);
		mSyncQuery.start();
	}

	@Override
	public void onSearchQueryError(BaseSearch source, int error) {
		enableSyncDialog(false);
		if (mFavoritesScreen != null)
			mFavoritesScreen.enable(true);
		CustomDialog.showShortToast(mActivity, "Verbindungsprobleme");
	}

	@Override
	public void onSearchQueryFinished(BaseSearch source, JSONObject response) {
		LogWrapper.d(LOG_TAG, "Response: " + response.toString());
		String errorCode = null;

		// Error occured, at the moment we react only in one case
		if (response.has("error")) {
			// If the error has no code, errorCode stays null and the generic branch below shows
			// the server text.
			try {
				errorCode = response.getJSONObject("error").getString(
						"code");
			} catch (JSONException e) {
			}

			// For this one code the screen is restored and the user is logged out. Once the dialog
			// with the server text is dismissed, authentication starts again, and its result
			// callbacks do nothing.
			if (errorCode != null && errorCode.equals("40108")) {
				enableSyncDialog(false);
				if (mFavoritesScreen != null)
					mFavoritesScreen.enable(true);

				LantetoUser.getInstance(mActivity).logout();

				Bundle bundle = new Bundle();
				// If the error has no text, the bundle has no message.
				try {
					bundle.putString("message", response.getJSONObject("error")
							.getString("text"));
				} catch (JSONException e) {
				}

				CustomDialog.showDialog(mActivity, bundle, null,
						new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								LantetoUser.getInstance(mActivity)
										.authenticateUser(mActivity,
												new UserListener() {

													@Override
													public void onSuccess(
															String _response) {
													}

													@Override
													public void onError(
															int errorCode,
															String errorText) {
													}
												}, false);
							}
						});
			} else {
				Bundle bundle = new Bundle();
				try {
					bundle.putString("message", response.getJSONObject("error")
							.getString("text"));
				} catch (JSONException e) {
				}

				CustomDialog.showDialog(mActivity, bundle, null, null);
				enableSyncDialog(false);
				if (mFavoritesScreen != null)
					mFavoritesScreen.enable(true);
			}
			// Any error object ends the sync here, so no local favorites are deleted or added.
			return;
		}

		// Locally marked favorites are removed only after the server has answered without an
		// error.
		mManager.deleteMarkedFavorites();

		// Server deletions are applied before additions, so an id found in both lists is deleted
		// first and then added again.
		JSONArray entriesToDelete = response.optJSONArray(KEY_ENTRIES_TO_DELETE);
		if (entriesToDelete != null) {
			for (int i = 0; i < entriesToDelete.length(); i++) {
				String id = entriesToDelete.optString(i);
				if (id != null)
					mManager.deleteFavoriteEntry(id);
			}
		}

		JSONArray entriesToAdd = response.optJSONArray(KEY_ENTRIES_TO_ADD);
		if (entriesToAdd != null) {
			for (int i = 0; i < entriesToAdd.length(); i++) {
				// Elements that are not JSON objects are skipped.
				JSONObject obj = entriesToAdd.optJSONObject(i);
				if (obj != null) {
					SearchResultDataItem entry = SearchResultDataItem.ItemFactory.createDataItemFromJSON(obj);
					mManager.addEntryToFavorites(entry);
				}
			}
		}

		Bundle bundle = new Bundle();
		bundle.putString("message", mActivity.getString(R.string.FavoritesSynchronisationSuccessful));

		// The listener is told about the changes before the success dialog appears and the screen
		// is enabled again.
		if (mAddressBookChangedListener != null)
			mAddressBookChangedListener.onAddressBookChanged(true, true);

		CustomDialog.showDialog(mActivity, bundle, null, null);
		enableSyncDialog(false);
		if (mFavoritesScreen != null)
			mFavoritesScreen.enable(true);
	}
}
