/*
 * Builds the rows of a favorites list from a shared list holding address book entries and
 * dividers. getView only creates a row when no recycled view is passed, and it leaves the building
 * to createView. For an entry row, createView fills a header and body from the entry's data item.
 * If the entry is not stored, it also shows a save button. A click on that button writes the item
 * to the local favorites database, refreshes the favorites screen, may copy it to the device
 * contacts, and sends a "save" request to the server. refresh lets code on any thread trigger
 * notifyDataSetChanged on the UI thread.
 */
package de.lanteto.android.addressbook;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.database.DatabaseManager;
import de.lanteto.android.dialogs.CustomDialog;
import de.lanteto.android.domain.ROARequest;
import de.lanteto.android.net.SearchQuery;
import de.lanteto.android.result.SearchResultDataItem;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Preferences;

import java.util.List;

public final class LastViewedListEntryAdapter extends ArrayAdapter<AddressBookListItem> {
	private FavoritesScreen mFavoritesScreen;
	/**
	 * The same list is handed to the ArrayAdapter superclass, so positions in this field and in
	 * the superclass match, and changes to one list show in both.
	 */
	private List<? extends AddressBookListItem> entries;
	private Activity mNewLanteto;
	private View[] mEntryViews;
	private int ratingResourceId;
	private int text1ResourceId;
	private int text2ResourceId;
	private int text3ResourceId;
	private int icon1ResourceId;
	private int icon2ResourceId;

	public LastViewedListEntryAdapter(Activity _newLanteto,
			FavoritesScreen _favoritesScreen, int textViewResourceId,
			int _ratingResourceId, int _text1ResourceId,
			int _text2ResourceId, int _text3ResourceId,
			int _icon1ResourceId, int _icon2ResourceId,
			List<AddressBookListItem> _entries) {

		// The text1 id becomes the superclass's text field id; createView inflates its own layout
		// and looks up its own view ids.
		super(_newLanteto, textViewResourceId, _text1ResourceId, _entries);

		mNewLanteto = _newLanteto;
		mFavoritesScreen = _favoritesScreen;
		entries = _entries;
		ratingResourceId = _ratingResourceId;
		text1ResourceId = _text1ResourceId;
		text2ResourceId = _text2ResourceId;
		text3ResourceId = _text3ResourceId;
		icon1ResourceId = _icon1ResourceId;
		icon2ResourceId = _icon2ResourceId;
	}

	/**
	 * Erzeugt ein View mit default-Layout.
	 */
	private View createView(final int position, ViewGroup parent) {
		View convertView = null;

		// Negative positions get no view and return null.
		if (position < 0 || position > entries.size())
			return convertView;

		AddressBookListItem entry = entries.get(position);

		// handle AddressBookEntry
		if (entry instanceof AddressBookEntry) {
			final AddressBookEntry addressEntry = (AddressBookEntry) entry;
			SearchResultDataItem dataItem = addressEntry.getEntry();

			convertView = mNewLanteto.getLayoutInflater().inflate(
					R.layout.data_list_entry_favorites, parent, false);

			TextView headerText = (TextView) convertView
					.findViewById(R.id.data_list_entry_favorites_header);
			TextView bodyText = (TextView) convertView
					.findViewById(R.id.data_list_entry_favorites_text);
			Button favoritesButton = (Button) convertView
					.findViewById(R.id.data_list_entry_favorites_button);

			final String name;
			// Without a display name the header text is left as the layout defines it.
			if (dataItem.name != null && dataItem.name.displayName != null)
				name = dataItem.name.displayName;
			else
				name = null;

			if (name != null)
				headerText.setText(name);

			final String tradesString = dataItem.getPrimaryTradeName();
			final String cityString;
			if (dataItem.address != null
					&& dataItem.address.cityDisplayString != null
					&& dataItem.address.cityDisplayString.trim().length() > 0) {
				// The city is trimmed, so a city made only of spaces counts as missing.
				cityString = dataItem.address.cityDisplayString.trim();
			} else {
				cityString = null;
			}

			// With trade "Baker" and city "Bonn" the body reads "Baker in Bonn". With only the
			// city it reads "in Bonn". With neither, the body text is not touched.
			if (tradesString != null && cityString != null) {
				bodyText.setText(tradesString + " in " + cityString);
			} else if (tradesString != null) {
				bodyText.setText(tradesString);
			} else if (cityString != null) {
				bodyText.setText("in " + cityString);
			}

			final int stored = ((AddressBookEntry) entries.get(position))
					.getStored();

			// The button is set up only when the stored flag is not 1; otherwise its visibility
			// stays as the layout defines it.
			if (stored != 1) {
				// A focusable button inside a list row would take focus away from the row and
				// block the row's item clicks, so focus is turned off here.
				favoritesButton.setFocusable(false);
				favoritesButton.setFocusableInTouchMode(false);
				favoritesButton.setVisibility(View.VISIBLE);
				favoritesButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The entry is looked up again by position when the click happens,
								// so the item saved is whatever sits at that position in the
								// shared list at that time.
								SearchResultDataItem item = ((AddressBookEntry) entries
										.get(position)).getEntry();

								DatabaseManager manager = DatabaseManager.getInstance(mNewLanteto);
								manager.addEntryToFavorites(item);
								// Called after the database insert so the favorites screen reloads
								// with the new entry.
								mFavoritesScreen.notifyListContentChanged(true, true);
								
								// The preference defaults to true when unset. Listener status 0
								// shows the "also saved to contacts" toast; any other status shows
								// the normal one. A device without accounts gets false and no
								// callback, so the normal toast is shown then.
								boolean addAddressBookEntryToContacts = Preferences.getInstance(mNewLanteto).getBoolean("saveEntriesToContacts", true);
								if(addAddressBookEntryToContacts) {
									ContactManager.OnAddToContactsListener listener = new ContactManager.OnAddToContactsListener() {
										@Override
										public void onSaveContactResult(int status) {
											if(status == 0)
												CustomDialog.showShortToast(mNewLanteto, mNewLanteto.getString(R.string.AddressBookEntrySavedAdditionallyToContacts));
											else
												CustomDialog.showShortToast(mNewLanteto, mNewLanteto.getString(R.string.AddressBookEntrySavedNormal));
										}
									};
									if (!new ContactManager(mNewLanteto).addToContacts(mNewLanteto, item, listener))
										CustomDialog.showShortToast(mNewLanteto, mNewLanteto.getString(R.string.AddressBookEntrySavedNormal));
								}
								else {
									CustomDialog.showShortToast(mNewLanteto, mNewLanteto.getString(R.string.AddressBookEntrySavedNormal));
								}

								// The server request is sent after the local save on every branch,
								// whatever the contacts result is.
								SearchQuery query = new SearchQuery(
										mNewLanteto, new ROARequest(item,
												"save"));
								query.start();
							}
						});
			}
		}
		// handle AddressBookItemDivider
		else if (entry instanceof AddressBookItemDivider)
			convertView = ((AddressBookItemDivider) entry)
					.getDividerView(mNewLanteto);

		return convertView;
	}

	/**
	 * Hides the save button in each row whose entry id matches entryId. It casts every list item
	 * to AddressBookEntry, so it expects the list to hold no dividers.
	 */
	private void disableSaveButtons(String entryId) {
		for (int i = 0; i < entries.size(); i++) {
			if (((AddressBookEntry) entries.get(i)).getEntryId().equals(
					entryId)) {
				mEntryViews[i].findViewById(R.id.saveEntryButton).setVisibility(
						View.GONE);
			}
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		// -1 is the framework's ignore-type value, so the list does not keep these rows for reuse
		// by other positions.
		return -1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A passed-in view is returned as it is, without being rebound to this position. New rows
		// come from createView, which can return null.
		if (convertView != null)
			return convertView;
		else if ((position >= 0) && (position <= entries.size())) {
			convertView = createView(position, parent);
		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		LogWrapper.d("LOG_TAG", "notifyDataSetChanged");
		super.notifyDataSetChanged();
	}

	public void refresh() {
		// Posting to the activity's UI thread lets background callers refresh the adapter, because
		// the list may only be changed on that thread.
		this.mNewLanteto.runOnUiThread(new ListUpdateHandler());
	}

	private class ListUpdateHandler implements Runnable {
		public void run() {
			LastViewedListEntryAdapter.this.notifyDataSetChanged();
		}
	}
}
