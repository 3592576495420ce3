/*
 * Shows the ratings of the entry passed under "detailEntry" by running a RatingSearch and parsing
 * the reply into a RatingResult whose items back the list adapter. onCreate builds the title bar
 * with a rate button, sets up one query listener and starts the first load; without an entry the
 * screen closes at once. The listener dismisses the progress dialog. It then either shows a
 * message in place of the list, or parses the result and refreshes the adapter. The rate button
 * sends an "entryrate" request and opens RatingActivity for a result, and RESULT_OK reloads the
 * list.
 */
package de.lanteto.android.ratings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.customizer.Customizer;
import de.lanteto.android.dialogs.CustomDialog;
import de.lanteto.android.domain.ROARequest;
import de.lanteto.android.net.SearchQuery;
import de.lanteto.android.result.SearchResultDataItem;
import de.lanteto.android.search.BaseSearch;
import de.lanteto.android.utils.Utils;
import de.lanteto.android.views.CustomTitleBarButton;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingListActivity extends BaseActivity {

    public static final String INTENT_DETAIL_ENTRY_ATTRIBUTE_NAME = "detailEntry";

    private static final String LOG_TAG = RatingListActivity.class.getSimpleName();

    private SearchResultDataItem mSearchResultDataItem;

    // view stuff
    private ListView              mRatingList;
    /**
     * Built over mRatingResult's items; the query listener parses into that same result object and
     * then notifies this adapter.
     */
    private RatingListItemAdapter mRatingItemAdapter;
    private CustomTitleBarButton  mRateButton;
    private SearchQuery.OnSearchQueryFinishedListener mSearchQueryListener;
    private RatingSearch mRatingSearch;
    private RatingResult mRatingResult;
    /**
     * Progress dialog of the latest load; both query callbacks dismiss it.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mSearchResultDataItem = extras.getParcelable(INTENT_DETAIL_ENTRY_ATTRIBUTE_NAME);
        }

        setContentView(R.layout.rating_list_activity);

        initHeader();

        if (mSearchResultDataItem != null) {

            mRatingSearch = new RatingSearch(mSearchResultDataItem.entryId);
            mRatingResult = new RatingResult();
            mRatingItemAdapter = new RatingListItemAdapter(RatingListActivity.this, mRatingResult.getItems());

            mRatingList = (ListView) findViewById(R.id.ratingList);
            mRatingList.setAdapter(mRatingItemAdapter);

            // One listener serves every load started by queryRatings, including reloads after a
            // new rating.
            mSearchQueryListener = new SearchQuery.OnSearchQueryFinishedListener() {
                @Override
                public void onSearchQueryError(BaseSearch pSearch, int pError) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    String errorMessage = "";
                    switch (pError) {
                        case 1:
                        case 2:
                            errorMessage = getResources().getString(R.string.serverConnectionExceptionContent);
                            break;
                        default:
                            errorMessage = getString(R.string.GeneralErrorMessage);
                    }

                    // On error the list is hidden and the message shown in its place; the success
                    // branch reverses this, so a later reload shows the list again.
                    findViewById(R.id.ratingList).setVisibility(View.GONE);
                    findViewById(R.id.message).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.message)).setText(errorMessage);
                }

                @Override
                public void onSearchQueryFinished(BaseSearch pSearch, JSONObject pResult) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    if (pResult.has("error")) {
                        // The general message stays when "error" has no "text", because getString
                        // throws and the exception is ignored.
                        String errorMessage = getString(R.string.GeneralErrorMessage);
                        try {
                            errorMessage = pResult.getJSONObject("error").getString("text");
                        } catch (JSONException e) {}
                        findViewById(R.id.ratingList).setVisibility(View.GONE);
                        findViewById(R.id.message).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.message)).setText(errorMessage);
                    } else {
                        findViewById(R.id.ratingList).setVisibility(View.VISIBLE);
                        findViewById(R.id.message).setVisibility(View.GONE);

                        // Parses into the shared result object; the adapter is then told to redraw
                        // from it.
                        RatingParser.parseResult(pResult, mRatingResult);
                        ((RatingListItemAdapter) mRatingList.getAdapter()).notifyDataSetChanged();
                    }
                }
            };

            queryRatings();
        } else {
            // Without an entry there is nothing to load, so the screen closes.
            finish();
        }
    }

    private void initHeader() {
        // Tablets get the wider button with the long label, and other devices the short label.
        if (Utils.useTabletLayout(RatingListActivity.this)) {
            mRateButton = new CustomTitleBarButton(RatingListActivity.this, 100);
            mRateButton.setText(getString(R.string.detailAddRatingLabel));
        } else {
            mRateButton = new CustomTitleBarButton(RatingListActivity.this);
            mRateButton.setText(getString(R.string.detailAddRatingLabelShort));
        }
        mRateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRatingActivity();
            }
        });

        RelativeLayout customTitleLayout = (RelativeLayout) View.inflate(RatingListActivity.this,
            Customizer.getTitleBarLayout(RatingListActivity.this), null);
        ((TextView) customTitleLayout.findViewById(R.id.TitleText)).setText(R.string.ratingListActivityTitle);
        customTitleLayout.findViewById(R.id.TitleBarFeatureContainer).setVisibility(View.VISIBLE);

        // Converts 10 dp to pixels for the button's side margins; at a density of 2.0 this gives
        // 20 px.
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(dp, 0, dp, 0);

        ((LinearLayout) customTitleLayout.findViewById(R.id.TitleBarFeatureContainer)).addView(mRateButton, params);

        customTitleLayout.findViewById(R.id.TitleLogo).setVisibility(View.GONE);
        setTitleView(customTitleLayout);
    }

    private void queryRatings() {
        // Clears the old rows before loading, so a reload doesn't show stale ratings next to new
        // ones.
        mRatingItemAdapter.clear();
        mProgressDialog = CustomDialog.showProgressDialog(null, null, null, this, false);
        SearchQuery query = new SearchQuery(RatingListActivity.this, mRatingSearch);
        query.setOnSearchQueryFinishedListener(mSearchQueryListener);
        query.start();
    }

    /**
     * called by mRateButton
     */
    public final void startRatingActivity() {
        // Sends an "entryrate" request with no listener before opening the rating screen; its
        // reply is not handled here.
        new SearchQuery(RatingListActivity.this, new ROARequest(mSearchResultDataItem,
            "entryrate")).start();

        Intent intent = new Intent();
        intent.setClass(RatingListActivity.this, RatingActivity.class);
        intent.putExtra(SearchResultDataItem.class.getSimpleName(), mSearchResultDataItem);
        // Request code 12 matches the case in onActivityResult.
        startActivityForResult(intent, 12);
    }

    @Override
    protected final void onActivityResult(final int pRequestCode, final int pResultCode, final Intent pData) {
        switch (pRequestCode) {
            case 12:
                // Only RESULT_OK reloads. RatingActivity sets it after a rating is accepted or
                // after Facebook authorization, so backing out leaves the list as it is.
                if (pResultCode == RESULT_OK) {
                    queryRatings();
                }
                break;
            default:
                break;
        }
    }

}
