/*
 * Turns a mixed list of address book entries, letter dividers and item dividers into row views for
 * a ListView. getView hands back any recycled view it is given and otherwise asks createView,
 * which chooses by the item's runtime type: entries get a freshly inflated favorites row with a
 * name header and a description line, while both divider kinds build their own views. isEnabled
 * lets only entry rows be selected. refresh posts notifyDataSetChanged to the UI thread, so the
 * owner can rebuild the shared list and then call refresh from any thread.
 */
package de.lanteto.android.addressbook;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.result.SearchResultDataItem;

import java.util.List;

/**
 * List adapter used to display both favorites and entries in favorites.
 */
public class FavoritesListEntryAdapter extends ArrayAdapter<AddressBookListItem> {

	private Activity mNewLanteto;
	/**
	 * Same list object the caller passed in and that the superclass holds, so the caller changes
	 * rows by mutating that list and then calling refresh.
	 */
	private List<? extends AddressBookListItem> entries;
	private int ratingResourceId, text1ResourceId, text2ResourceId,
			text3ResourceId, icon1ResourceId, icon2ResourceId, icon3ResourceId;

	public FavoritesListEntryAdapter(Activity newLanteto, int resource,
			int ratingResourceId, int text1ResourceId, int text2ResourceId,
			int text3ResourceId, int icon2ResourceId, int icon3ResourceId,
			List<AddressBookListItem> entries) {

		super(newLanteto, resource, text1ResourceId, entries);
		mNewLanteto = newLanteto;
		this.entries = entries;
		this.ratingResourceId = ratingResourceId;
		this.text1ResourceId = text1ResourceId;
		this.text2ResourceId = text2ResourceId;
		this.text3ResourceId = text3ResourceId;
		this.icon2ResourceId = icon2ResourceId;
		this.icon3ResourceId = icon3ResourceId;

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// all the views are different, so we return -1 to prevent the
		// adapter from using convertView
		return -1;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		// A recycled view is returned as it is, without rebinding it to the item at this position.
		if (convertView != null) {
			return convertView;
		}

		if ((position >= 0) && (position <= entries.size())) {
			return createView(position, parent);
		}

		return null;
	}

	private View createView(final int position, final ViewGroup parent) {
		View vi = null;

		if ((position >= 0) && (position <= entries.size())) {
			// The type checks run in order; an item matching none of the three types leaves vi
			// null, and that null is returned.
			if (entries.get(position) instanceof AddressBookEntry) {
				AddressBookEntry addressBookEntry = (AddressBookEntry) entries
						.get(position);
				SearchResultDataItem entry = addressBookEntry.getEntry();
				LayoutInflater mInflater = mNewLanteto.getLayoutInflater();

				vi = mInflater.inflate(
						R.layout.data_list_entry_favorites, parent, false);

				// If the name or its display name is null, the header keeps the text from the
				// layout.
				if (entry.name != null && entry.name.displayName != null) {
					TextView entryName = (TextView) vi.findViewById(
							R.id.data_list_entry_favorites_header);

					entryName.setText(entry.name.displayName);
				}
				
				// The description line combines the trade name and the trimmed city. For example,
				// "Bakery" and " Berlin " give "Bakery in Berlin", a city alone gives "in Berlin",
				// and with neither the layout text is left unchanged. A blank city counts as
				// missing.
				String primaryTradeName = entry.getPrimaryTradeName();
				String cityDisplayName = null;
				if (entry.address != null && entry.address.cityDisplayString != null && entry.address.cityDisplayString.trim().length() > 0) {
					cityDisplayName = entry.address.cityDisplayString.trim();
				}
				
				if ((primaryTradeName != null) && (cityDisplayName != null)) {
					TextView description = (TextView) vi.findViewById(
							R.id.data_list_entry_favorites_text);
					description.setText(primaryTradeName + " in " + cityDisplayName);

				} else if (primaryTradeName != null){
					TextView description = (TextView) vi.findViewById(
							R.id.data_list_entry_favorites_text);
					description.setText(primaryTradeName);

				} else if(cityDisplayName != null){
					TextView description = (TextView) vi.findViewById(
							R.id.data_list_entry_favorites_text);
					description.setText("in " + cityDisplayName);
				}

			} else if (entries.get(position) instanceof AddressBookDivider) {
				return ((AddressBookDivider) entries.get(position)).getView();
			} else if (entries.get(position) instanceof AddressBookItemDivider) {
				return ((AddressBookItemDivider) entries.get(position))
						.getDividerView(mNewLanteto);
			}
		}
		return vi;
	}

	@Override
	public boolean isEnabled(int position) {
		// Divider rows return false here, so they cannot be clicked or selected.
		return (entries.get(position) instanceof AddressBookEntry);
	}

	public void refresh() {
		// The Runnable runs on the UI thread, because list views must be told about data changes
		// there.
		this.mNewLanteto.runOnUiThread(new ListUpdateHandler());
	}

	private class ListUpdateHandler implements Runnable {

		public void run() {
			notifyDataSetChanged();
		}
	}
}
