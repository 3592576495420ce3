/*
 * Supplies the actors line of a movie event to the simple text list that DetailViewSimpleText
 * renders under the movie actors title.
 */
package de.lanteto.android.activities.detail.event;

import de.lanteto.android.R;
import de.lanteto.android.activities.detail.DetailActivityInterface;
import de.lanteto.android.activities.detail.DetailViewSimpleText;
import de.lanteto.android.events.SearchResultEventItemMovie;

import java.util.ArrayList;

/**
 * Displays the actors of a movie.
 */
public class DetailViewEventMovieActors extends DetailViewSimpleText {

	public DetailViewEventMovieActors(DetailActivityInterface detailActivity) {
		super(detailActivity);
		
	}
	
	// ----------------------------------------------------------------------------------
	// overridden methods
	// ----------------------------------------------------------------------------------
	
	@Override
	public ArrayList<Item> getItems() {
		ArrayList<Item> itemList = new ArrayList<Item>();

		// Events that are not movies give an empty list instead of failing the cast. A null actors
		// string is skipped, while an empty one is still added.
		if (getEvent() instanceof SearchResultEventItemMovie) {

			String actors = ((SearchResultEventItemMovie) getEvent()).getActors();

			if (actors != null) {
				itemList.add(new Item(actors, null, -1, true));
			}
		}

		return itemList;
	}

	@Override
	public String getTitle() {
		return getContext().getString(R.string.viewLabelMovieActors);
	}
}
