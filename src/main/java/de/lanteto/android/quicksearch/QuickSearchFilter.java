/*
 * Maps an activated IconItem to the next screen from the hosting BaseActivity. One fixed label
 * opens favourites. An item without a search term opens QuickSearchActivity. Other items build a
 * TrafficSearch for one fixed term, or a QuickSearch for any other term. A search runs through
 * SearchPreparer when a locator has usable data. Otherwise it falls back to LocationActivity when
 * hosted by QuickSearchActivity. Prepared searches end in showResult.
 */
package de.lanteto.android.quicksearch;

import android.content.Intent;

import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.activities.searchresult._SearchResultActivity;
import de.lanteto.android.addressbook.FavoritesActivity;
import de.lanteto.android.location.LocationActivity;
import de.lanteto.android.location.Locator;
import de.lanteto.android.search.BaseSearch;
import de.lanteto.android.search.QuickSearch;
import de.lanteto.android.search.SearchPreparer;
import de.lanteto.android.search.TrafficSearch;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Utils;

public class QuickSearchFilter {

	private BaseActivity mBaseActivity;

	public QuickSearchFilter(BaseActivity baseActivity) {
		mBaseActivity = baseActivity;
	}

	/**
	 * Returns null unless finishOnCancel is set, so that cancelling preparation leaves the host
	 * activity open.
	 */
	private SearchPreparer.OnChancelListener getSearchPreparerOnCancelListener(
			final boolean finishOnCancel) {
		SearchPreparer.OnChancelListener cancelListener = null;

		if (finishOnCancel) {
			cancelListener = new SearchPreparer.OnChancelListener() {

				@Override
				public void onCancel() {
					LogWrapper.d("QuickSearchFilter", "on Cancel");
					mBaseActivity.finish();
				}
			};
		}
		return cancelListener;
	}

	@SuppressWarnings("deprecation")
	public final void activateIconItem(final IconItem item, Locator locator,
			boolean loadGpsOnStart, boolean finishOnCancel) {
		final QuickSearch quickSearch;
		final TrafficSearch trafficSearch;

		// The favourites shortcut is matched by its exact icon label, before any search term is
		// checked.
		if (item.getIconLabel().equals("Favoriten")) {
			// its our shortcut to Favoriten
			Intent intent = new Intent();
			intent.setClass(mBaseActivity, FavoritesActivity.class);
			mBaseActivity.startActivity(intent);
		} else {
			// its a normal Quicksearch

			if ((item.getSearchTerm() == null)
					|| (item.getSearchTerm().equals(""))) {
				Intent intent = new Intent();
				intent.setClass(mBaseActivity, QuickSearchActivity.class);
				intent.putExtra("intentFlagIconItemSerialized",
						item);
				mBaseActivity.startActivityForResult(intent,
						14);

			} else {

				if (item.getSearchTerm().equals("Staus")) {

					// special traffic search
					LogWrapper.d("QuickSearchFilter", "starting traffic search");
					trafficSearch = new TrafficSearch();

					// Location is usable when the locator is active or has a non-empty city or
					// street.
					if (locator.isActive() || ((locator.getCity() != null) && (locator.getCity().length() != 0))
							|| ((locator.getStreet() != null) && (locator.getStreet().length() != 0))) {
						new SearchPreparer(mBaseActivity).prepareSearch(
								trafficSearch, locator,
								new SearchPreparer.OnSearchObjectPreparedListener() {

									@Override
									public void onSearchObjectPrepared() {
										showResult(trafficSearch);
									}
								}, getSearchPreparerOnCancelListener(finishOnCancel));
					} else {
						// Without a location, only QuickSearchActivity asks for one through
						// LocationActivity; any other host does nothing.
						if (mBaseActivity instanceof QuickSearchActivity) {
							Intent intent = new Intent();
							intent.putExtra(
									BaseSearch.class.getSimpleName(),
									trafficSearch);
							intent.setClass(mBaseActivity,
									LocationActivity.class);
							mBaseActivity
									.startActivityForResult(
											intent,
											1);
						}
					}
				} else {

					// not a special traffic search
					quickSearch = new QuickSearch(item.getSearchTerm(),
							item.getIconLabel(), item.getParentIconLabel());
					quickSearch.setHasAlternativeSorting(item.hasAlternativeSorting());

					// Service-number searches skip location preparation and show results at once.
					if (quickSearch.isServiceNumberSearch()
							|| locator.isActive()
							|| ((locator.getCity() != null) && (locator
									.getCity().length() != 0))
							|| ((locator.getStreet() != null) && (locator
									.getStreet().length() != 0))) {
						if (quickSearch.isServiceNumberSearch()) {
							showResult(quickSearch);
						} else {
							new SearchPreparer(mBaseActivity).prepareSearch(
									quickSearch, locator,
									new SearchPreparer.OnSearchObjectPreparedListener() {

										@Override
										public void onSearchObjectPrepared() {
											showResult(quickSearch);
										}
									}, getSearchPreparerOnCancelListener(finishOnCancel));
						}
					} else {
						if (mBaseActivity instanceof QuickSearchActivity) {

							// Phones ask for a location first, while the tablet layout shows the
							// result without one.
							if (!Utils.useTabletLayout(mBaseActivity)) {
								Intent intent = new Intent();
								intent.putExtra(
										BaseSearch.class.getSimpleName(),
										quickSearch);
								intent.setClass(mBaseActivity,
										LocationActivity.class);
								mBaseActivity
										.startActivityForResult(
												intent,
												1);
							} else {
								showResult(quickSearch);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Passes the search to the result screen as an extra keyed by BaseSearch's simple class name.
	 */
	public void showResult(BaseSearch search) {
		Intent i = new Intent(mBaseActivity, _SearchResultActivity.class);
		i.putExtra(BaseSearch.class.getSimpleName(), search);
		mBaseActivity.startActivity(i);
	}

}
