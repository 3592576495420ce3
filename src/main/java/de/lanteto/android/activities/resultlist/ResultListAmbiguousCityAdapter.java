/*
 * Adapter for plain string rows, each shown in the textLine1 view of the simple_dropdown_item
 * layout; it starts with no items.
 */
package de.lanteto.android.activities.resultlist;

import android.content.Context;
import android.widget.ArrayAdapter;

import de.lanteto.android.R;

public class ResultListAmbiguousCityAdapter extends ArrayAdapter<String> {

    public ResultListAmbiguousCityAdapter(final Context context) {
        super(context, R.layout.simple_dropdown_item, R.id.textLine1);
    }

}
