/*
 * Plain predefined suggestion with a name and a priority; lower priority values sort first in
 * Suggestor's filter.
 */
package de.lanteto.android.suggest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.lanteto.android.R;

public class SuggestorElementStandard implements SuggestorElement {

    private String mName;

    private int mPriority;

    public SuggestorElementStandard(String name, int priority) {
        mName = name;
        mPriority = priority;
    }

    public final String getName() {
        return mName;
    }

    public final int getPriority() {
        return mPriority;
    }

    @Override
    public final View getView(Context context, LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.simple_dropdown_item, null, false);

        // Second line hidden, so the row shows only the name.
        view.findViewById(R.id.textLine2).setVisibility(View.GONE);

        TextView item = (TextView) view.findViewById(R.id.textLine1);
        item.setText(mName);

        return view;
    }

    /**
     * The name is the completion text, used by default ArrayAdapter rows and by the filter's
     * convertResultToString.
     */
    @Override
    public final String toString() {
        return mName;
    }

}
