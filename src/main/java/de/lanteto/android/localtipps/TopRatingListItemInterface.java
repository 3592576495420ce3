/*
 * Lets an item supply its own view for a top-rating list.
 */
package de.lanteto.android.localtipps;

import android.content.Context;
import android.view.View;

public interface TopRatingListItemInterface {
	public View getTopRatingListView(Context context);
}
