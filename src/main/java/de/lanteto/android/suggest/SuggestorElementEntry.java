/*
 * Two-line suggestion row for a concrete result, holding name, priority, core id, branch and city.
 * When this row is clicked, Suggestor opens the detail screen for its core id.
 */
package de.lanteto.android.suggest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.lanteto.android.R;

public class SuggestorElementEntry implements SuggestorElement {

    private String mName;

    private int mPriority;

    private String mCoreId;

    private String mBranch;

    private String mCity;

    public SuggestorElementEntry(String name, int priority, String coreId, String branch,
            String city) {

        mName = name;
        mPriority = priority;
        mCoreId = coreId;
        mBranch = branch;
        mCity = city;
    }

    public final String getBranch() {
        return mBranch;
    }

    public final String getCity() {
        return mCity;
    }

    public final String getCoreId() {
        return mCoreId;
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

        // A gray background sets these rows apart from standard suggestions in the same dropdown.
        view.setBackgroundColor(context.getResources().getColor(R.color.ltGray));

        TextView branch = (TextView) view.findViewById(R.id.textLine2);
        // A missing branch and the literal string "null" are both shown as the placeholder text.
        if (mBranch != null && !mBranch.equals("null")) {
            branch.setText(mBranch);
        } else {
            branch.setText(context.getString(R.string.SuggestElementEntryCategoryPlaceholder));
        }
        // Set visible explicitly because other element types hide textLine2 in this same layout.
        branch.setVisibility(View.VISIBLE);

        TextView name = (TextView) view.findViewById(R.id.textLine1);
        name.setText(mName);

        return view;
    }

}
