/*
 * Placeholder row shown while a connected request is pending; the connected adapter keeps it
 * non-clickable.
 */
package de.lanteto.android.suggest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import de.lanteto.android.R;

public class SuggestorElementInProgress implements SuggestorElement {

    @Override
    public final View getView(Context context, LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.suggestor_list_refresh_item, null, false);

        return view;
    }

}
