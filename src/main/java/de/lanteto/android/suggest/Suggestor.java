/*
 * Connects a list of predefined suggestions to an input view through an ArrayAdapter, and the
 * inner SuggestorFilter rebuilds that adapter's contents. Each filter run matches name prefixes
 * against mSuggestList, sorts by priority and caps the count at mNumResults. publishResults then
 * refills the adapter and appends rows from the ConnectedSuggestor when one is bound. Connected
 * rows arrive asynchronously: the first pass shows a progress row and sends a request, and the
 * finished-query callback reruns the filter so the cached result appears. A bind method must run
 * before any filtering, since mArrayAdapter is only created there.
 */
package de.lanteto.android.suggest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.customizer.Customizer;
import de.lanteto.android.domain.ROARequest;
import de.lanteto.android.location.Locator;
import de.lanteto.android.net.SearchQuery;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Suggestor {

    private Activity mActivity;

    private LayoutInflater mInflater;

    private ArrayAdapter<SuggestorElement> mArrayAdapter;

    /**
     * Source for every filter run. Adapters start with a copy, but SuggestorFilter always reads
     * this field, so setSuggestor changes what later filtering returns.
     */
    private List<SuggestorElementStandard> mSuggestList;

    /**
     * Maximum number of predefined matches for a non-empty query; values below 1 turn the cap off.
     */
    private int mNumResults = 3;

    private static final String LOG_TAG = "Suggestor";

    private String mLastSearch = "";

    private int mWordsLast;

    /**
     * Set only by bindConnectedSuggestorToView; while it is null, no connected rows are added.
     */
    private ConnectedSuggestor mConnectedSuggestor;

    private Locator mLocator;

    /**
     * Builds the predefined list for type via SuggestListBuilder and binds to the text view at
     * once; the other two constructors leave binding to the caller.
     */
    public Suggestor(Activity context, int type, AutoCompleteTextView textview)
    {
        mActivity = context;
        mSuggestList = SuggestListBuilder.getInstance(context).getSuggestList(type);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        bindSuggestorToView(textview);
    }

    /**
     * Uses the given list as is; the filter reads it on every run, so later changes to it show up
     * in later filtering.
     */
    public Suggestor(Activity context, List<SuggestorElementStandard> suggestList)
    {
        mActivity = context;
        mSuggestList = suggestList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public Suggestor(Activity context, int type)
    {
        mActivity = context;
        mSuggestList = SuggestListBuilder.getInstance(context).getSuggestList(type);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends connected rows for s when the preference flag (default true) allows it and the
     * locator is active. A cached valid result adds entries and an invalid one adds an error row.
     * With no result yet, a progress row is added and a request is started. cntPredefinedEntries
     * is only used to log how many rows this call added.
     */
    private void addEntriesFromConnectedSuggestor(CharSequence s, ArrayAdapter<SuggestorElement> adapter, Activity activity, int cntPredefinedEntries)
    {
        if (Preferences.getInstance(mActivity).getBoolean("conntectedSuggestorEnabled", true))
        {
            // mLocator is read only after the null check; it and mConnectedSuggestor are both set
            // in bindConnectedSuggestorToView, the locator first.
            if (mConnectedSuggestor != null && mLocator.isActive())
            {
                String query = null;
                if (s != null)
                {
                    // Lowercased so the lookup key agrees with the case-insensitive comparison in
                    // onQueryFinished.
                    query = s.toString().toLowerCase();
                }
                boolean hasResult = mConnectedSuggestor.hasResult(activity, query);

                if (hasResult)
                {
                    boolean validResult = mConnectedSuggestor.hasValidResult(query);
                    if (validResult)
                    {
                        mConnectedSuggestor.addEntries(query, adapter, mActivity);
                        LogWrapper.d(LOG_TAG, "COUNT: " + (adapter.getCount() - cntPredefinedEntries));
                    }
                    else
                    {
                        mConnectedSuggestor.addErrorItem(adapter);
                    }
                }
                else
                {
                    // The progress row stays until a later filter run, triggered by
                    // onQueryFinished, rebuilds the adapter.
                    mConnectedSuggestor.addProgressItem(adapter);
                    // no result yet, request it
                    mConnectedSuggestor.request(query, false, mActivity);
                }
            }
        }
    }

    /**
     * Binds with connected results. Each row is drawn by its own element, and non-result rows are
     * disabled. Clicking an entry opens the detail screen, and the view is refiltered when a
     * connected query finishes for the current text.
     */
    public final void bindConnectedSuggestorToView(final ConnectedSuggestorAutoCompleteTextView autoCompleteTextView, Locator locator)
    {

        mLocator = locator;
        mArrayAdapter = new ArrayAdapter<SuggestorElement>(mActivity, R.layout.simple_dropdown_item,
                R.id.textLine1, new ArrayList<SuggestorElement>(mSuggestList))
        {
            // Each call returns a new SuggestorFilter; true means an empty field lists the whole
            // predefined list.
            public Filter getFilter()
            {
                return new SuggestorFilter(this, true);
            }

            @Override
            public boolean isEnabled(int position)
            {
                // disable spacer elements
                if (!(getItem(position) instanceof SuggestorElementStandard)
                        && !(getItem(position) instanceof SuggestorElementEntry))
                {
                    return false;
                }
                return true;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                return ((SuggestorElement) super.getItem(position)).getView(mActivity, mInflater);

            }

        };

        autoCompleteTextView.setAdapter(mArrayAdapter);
        // Threshold 1 starts filtering after the first typed character.
        autoCompleteTextView.setThreshold(1);

        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                // clicked on entry
                if (parent != null
                        && parent.getAdapter().getItem(position) != null
                        && parent.getAdapter().getItem(position) instanceof SuggestorElementEntry)
                {
                    SuggestorElementEntry item = (SuggestorElementEntry) parent.getAdapter().getItem(
                            position);
                    String coreId = item.getCoreId();
                    if (coreId != null)
                    {
                        if (mActivity instanceof BaseActivity)
                        {
                            ((BaseActivity) mActivity)
                                    .hideKeyboard(autoCompleteTextView.getApplicationWindowToken());
                        }
                        (new SearchQuery(mActivity, new ROARequest(coreId, "trefferDetailSuggest")))
                                .start();
                        Intent intent = new Intent();
                        intent.setClassName(mActivity, Customizer.getDetailActivityClassName());
                        intent.putExtra("coreId", coreId);
                        intent.putExtra("displayName", item.getName());
                        mActivity.startActivity(intent);
                    }
                }
            }
        });

        autoCompleteTextView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Reruns the filter on a click while the field already has focus, passing the view
                // as FilterListener so the dropdown is shown again for the current text.
                if (view.hasFocus())
                {
                    mArrayAdapter.getFilter().filter(
                            autoCompleteTextView.getText().toString(),
                            autoCompleteTextView);
                }
            }
        });

        mConnectedSuggestor = new ConnectedSuggestor();
        mConnectedSuggestor.warmUp(mActivity);
        mConnectedSuggestor
                .setSuggestDataAvailableListener(new ConnectedSuggestor.SuggestDataAvailableListener()
                {
                    @Override
                    public void onQueryFinished(CharSequence query)
                    {
                        if (query != null)
                        {
                            // Results for a query that no longer matches the field text, ignoring
                            // case, are dropped. A matching one triggers a refilter, posted to the
                            // UI thread where the adapter is changed.
                            String str = query.toString();
                            if (str.equalsIgnoreCase(autoCompleteTextView.getText().toString()))
                            {
                                mActivity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        mArrayAdapter.getFilter().filter(
                                                autoCompleteTextView.getText().toString(),
                                                autoCompleteTextView);
                                    }
                                });

                            }
                        }
                    }
                });
    }

    /**
     * Binds to a ListView that is refiltered after every edit of textview. The filter gets false,
     * so an empty field clears the list instead of listing everything; the initial filter(null)
     * starts in that state.
     */
    public final void bindSuggestorToList(ListView listview, EditText textview)
    {
        mArrayAdapter = new ArrayAdapter<SuggestorElement>(mActivity, R.layout.simple_dropdown_item,
                R.id.textLine1, new ArrayList<SuggestorElement>(mSuggestList))
        {
            public Filter getFilter()
            {
                return new SuggestorFilter(this, false);
            }

        };

        listview.setAdapter(mArrayAdapter);
        mArrayAdapter.getFilter().filter(null);

        textview.addTextChangedListener(new TextWatcher()
        {
            public final void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            public final void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void afterTextChanged(Editable s)
            {
                mArrayAdapter.getFilter().filter(s);
            }
        });
    }

    /**
     * Plain binding without connected results: default ArrayAdapter rows show each element's
     * toString, and an empty field lists all predefined suggestions.
     */
    public final void bindSuggestorToView(final AutoCompleteTextView autoCompleteTextView)
    {
        mArrayAdapter = new ArrayAdapter<SuggestorElement>(mActivity, R.layout.simple_dropdown_item,
                R.id.textLine1, new ArrayList<SuggestorElement>(mSuggestList))
        {

            public Filter getFilter()
            {
                return new SuggestorFilter(this, true);
            }

        };
        autoCompleteTextView.setAdapter(mArrayAdapter);
        autoCompleteTextView.setThreshold(1);
        autoCompleteTextView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (view.hasFocus())
                {
                    mArrayAdapter.getFilter().filter(autoCompleteTextView.getText().toString(),
                            autoCompleteTextView);
                }
            }
        });
    }

    /**
     * Takes effect on the next filter run.
     */
    public void setNumResults(int p_number)
    {
        mNumResults = p_number;
    }

    public final void setSuggestor(List<SuggestorElementStandard> p_list)
    {
        mSuggestList = p_list;
    }

    /**
     * Filter used by all three bindings; performFiltering reads mSuggestList and publishResults
     * writes into the adapter this filter was built for.
     */
    class SuggestorFilter extends Filter
    {

        private ArrayAdapter<SuggestorElement> mAdapter;

        private boolean mProvideResultsOnEmptyConstraint;

        public SuggestorFilter(ArrayAdapter<SuggestorElement> p_arrayadapter,
                boolean provideResultsOnEmptyConstraint)
        {
            mAdapter = p_arrayadapter;
            mProvideResultsOnEmptyConstraint = provideResultsOnEmptyConstraint;
        }

        /**
         * Replaces every ae, oe, ue and ss with ä, ö, ü and ß, in that order, rescanning from the
         * start after each replacement. For example, muenchen becomes münchen and strasse becomes
         * straße, while quelle becomes qülle, which is why the raw text is matched too.
         */
        private String convertUmlauts(String query)
        {
            String result = query;
            int nextIndex = result.indexOf("ae");
            while (nextIndex != -1)
            {
                // The conditional tail is empty when the pair ends the string.
                result = result.substring(0, nextIndex) + "ä"
                        + ((result.length() > (nextIndex + 2)) ? result.substring(nextIndex + 2, result.length()) : "");
                nextIndex = result.indexOf("ae");
            }
            nextIndex = result.indexOf("oe");
            while (nextIndex != -1)
            {
                result = result.substring(0, nextIndex) + "ö"
                        + ((result.length() > (nextIndex + 2)) ? result.substring(nextIndex + 2, result.length()) : "");
                nextIndex = result.indexOf("oe");
            }
            nextIndex = result.indexOf("ue");
            while (nextIndex != -1)
            {
                result = result.substring(0, nextIndex) + "ü"
                        + ((result.length() > (nextIndex + 2)) ? result.substring(nextIndex + 2, result.length()) : "");
                nextIndex = result.indexOf("ue");
            }
            nextIndex = result.indexOf("ss");
            while (nextIndex != -1)
            {
                result = result.substring(0, nextIndex) + "ß"
                        + ((result.length() > (nextIndex + 2)) ? result.substring(nextIndex + 2, result.length()) : "");
                nextIndex = result.indexOf("ss");
            }
            return result;
        }

        @Override
        public CharSequence convertResultToString(Object resultValue)
        {
            // A null result completes to an empty string; otherwise toString is used, which for
            // standard elements is the name.
            String str = "";
            if (resultValue != null)
            {
                str = resultValue.toString();
            }
            return str;
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults result = new FilterResults();

            // An empty constraint skips matching, sorting and the cap: either the whole list is
            // returned or nothing.
            if (constraint == null || constraint.length() == 0)
            {
                if (mProvideResultsOnEmptyConstraint)
                {
                    result.count = mSuggestList.size();
                    result.values = mSuggestList;
                }
                else
                {
                    result.count = 0;
                    result.values = null;
                }
                return result;
            }

            String searchFor = convertUmlauts(constraint.toString().toLowerCase());
            String searchForRaw = constraint.toString().toLowerCase();

            ArrayList<SuggestorElementStandard> results = new ArrayList<SuggestorElementStandard>();
            for (final SuggestorElementStandard suggest : mSuggestList)
            {
                String suggestName = suggest.getName().toLowerCase();

                // A name matches if it starts with either the converted or the raw lowercased
                // input, so strasse finds names beginning with straße as well as with strasse.
                if (suggestName.startsWith(searchFor) || suggestName.startsWith(searchForRaw))
                {
                    results.add(suggest);
                }
            }

            // Ascending priority, so lower values come first; Collections.sort is stable, so ties
            // keep list order.
            Collections.sort(results, new Comparator<SuggestorElementStandard>()
            {
                @Override
                public int compare(SuggestorElementStandard o1, SuggestorElementStandard o2)
                {
                    if (o1.getPriority() < o2.getPriority())
                    {
                        return -1;
                    }
                    else if (o1.getPriority() > o2.getPriority())
                    {
                        return 1;
                    }
                    return 0;
                }

            });

            if (mNumResults >= 1)
            {
                // Removing at index mNumResults until the size fits keeps the first entries: with
                // 5 matches and a cap of 3, indexes 3 and 4 go and the three lowest priorities
                // stay.
                while (results.size() > mNumResults)
                {
                    results.remove(mNumResults);
                }
            }
            if (results.size() > 0)
            {
                result.count = results.size();
                result.values = results;
            }
            else
            {
                // No match still reports a count of 1 with null values; publishResults treats null
                // as no predefined rows, so only connected rows can fill the list.
                result.count = 1;
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            ArrayList<SuggestorElement> listResults = (ArrayList<SuggestorElement>) results.values;
            // Notifications are held back while clearing and adding, so the view is notified once,
            // after the connected rows are appended.
            mAdapter.setNotifyOnChange(false);
            mAdapter.clear();
            int cntPredefinedEntries = 0;
            if (listResults != null)
            {
                for (int i = 0; i < listResults.size(); i++)
                {
                    mAdapter.add(listResults.get(i));
                    cntPredefinedEntries++;
                }
            }

            // Connected rows always follow the predefined matches, also for an empty or unmatched
            // constraint.
            addEntriesFromConnectedSuggestor(constraint, mAdapter, mActivity,
                    cntPredefinedEntries);

            mAdapter.notifyDataSetChanged();
        }
    }

}
