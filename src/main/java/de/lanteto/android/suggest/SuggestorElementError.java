/*
 * One-line dropdown row showing a fixed bad-connection message in the timeout style. Suggestor
 * adds it when the connected suggestor holds a result that is not valid, and the connected adapter
 * keeps the row disabled.
 */
package de.lanteto.android.suggest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.lanteto.android.R;

public class SuggestorElementError implements SuggestorElement {

    @Override
    public final View getView(Context context, LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.simple_dropdown_item, null, false);

        TextView description = (TextView) view.findViewById(R.id.textLine2);
        description.setVisibility(View.GONE);

        TextView name = (TextView) view.findViewById(R.id.textLine1);
        name.setText(R.string.ConnectedSuggestBadConnectionMessage);
        name.setTextAppearance(context, R.style.TextAppearance_SuggestList_Timeout);

        return view;
    }

}
