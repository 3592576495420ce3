/*
 * Contract for a rating row that builds or refills its own list view.
 */
package de.lanteto.android.ratings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public interface RatingListEntry {
    public View getView(final LayoutInflater pInflater, final View pConvertView, final Context pContext);
}
