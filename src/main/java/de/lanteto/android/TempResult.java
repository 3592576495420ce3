/*
 * Runs one search passed in through the intent and shows the raw result in a single text view. The
 * BaseSearch is read from an extra keyed by its class's simple name and handed to a SearchQuery.
 * The query's finished callback prints the whole JSON response, and its error callback prints the
 * error code.
 */
package de.lanteto.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.lanteto.android.net.SearchQuery;
import de.lanteto.android.search.BaseSearch;

import org.json.JSONObject;

public class TempResult extends Activity {

	TextView textview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extra key is the simple class name, so the starting intent must use that same key.
		final BaseSearch search = (BaseSearch) getIntent().getParcelableExtra(BaseSearch.class.getSimpleName());

		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		textview = new TextView(this);
		textview.setTextColor(0xffffffff);
		layout.addView(textview);
		setContentView(layout);

		SearchQuery search_query = new SearchQuery(this, search);
		// The listener is set before start so neither callback is missed.
		search_query.setOnSearchQueryFinishedListener(new SearchQuery.OnSearchQueryFinishedListener() {

			@Override
			public void onSearchQueryFinished(BaseSearch iSearch, JSONObject iJsonObject) {
				// The whole response is shown as one unformatted JSON string.
				textview.setText(iJsonObject.toString());
				textview.invalidate();
			}

			@Override
			public void onSearchQueryError(BaseSearch iSearchObject, int iError) {
				textview.setText("Error: " + iError);
				textview.invalidate();

			}
		});
		search_query.start();
	}

}
