/*
 * Supplies the search part of the main screen. The constructor adds the quick search fragment and,
 * in the tablet layout, the meta search fragment, or picks both up again after a restore. It also
 * links a meta search location change to a refresh of the quick search event tiles. The main
 * screen then asks for title bar and feature bar views: tablets put the meta search tabs into the
 * title bar, while phones get a search field that opens the SearchMeta activity. That activity's
 * result arrives through the registered OnActivityResultListener and is written into the field as
 * address text.
 */
package de.lanteto.android.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.lanteto.android.Lanteto;
import de.lanteto.android.R;
import de.lanteto.android.activities.base.OnActivityResultListener;
import de.lanteto.android.activities.metasearch.SearchMeta;
import de.lanteto.android.activities.metasearch.SearchMetaFragment;
import de.lanteto.android.customizer.Customizer;
import de.lanteto.android.location.OnLocationChangedListener;
import de.lanteto.android.mainscreen.MainScreenContentChangedListener;
import de.lanteto.android.mainscreen.MainScreenFeatureFragment;
import de.lanteto.android.quicksearch.QuickSearchFragment;
import de.lanteto.android.result.SearchResultDataItem;
import de.lanteto.android.utils.Utils;

public class SearchScreen implements MainScreenContentChangedListener, OnActivityResultListener {
    
    private static final String LOG_TAG = "SearchScreen";

    private Lanteto mActivity;
    
    private RelativeLayout mTitleLayout;
    
    private LinearLayout mFeatureLayout; 
    
    private QuickSearchFragment mQuickSearchFragment;
    
    private SearchMetaFragment mSearchMetaFragment;

    private EditText mSearchField;
    
    public SearchScreen(Lanteto activity, Bundle savedInstanceState) {
        this.mActivity = activity;
        // Registered first so that results from a SearchMeta activity started later reach
        // onActivityResultReceived.
        this.mActivity.addOnActivityResultListener(this);
        
        // With saved state, the fragment manager restores the fragments itself. Adding them again
        // would duplicate them. The restored fragments are looked up in that case.
        if (savedInstanceState == null) {
            // Create the fragments for the first time
            mQuickSearchFragment = new QuickSearchFragment();
            mActivity.getSupportFragmentManager().beginTransaction().add(R.id.mainscreenQuickSearchFragmentContainer, mQuickSearchFragment).commit();
            
            // The meta fragment container is shown only in the tablet layout. On phones
            // mSearchMetaFragment stays null.
            if (Utils.useTabletLayout(mActivity)) {
                mActivity.findViewById(R.id.mainscreenSearchMetaFragmentContainer).setVisibility(View.VISIBLE);
                mSearchMetaFragment = new SearchMetaFragment();
                mActivity.getSupportFragmentManager().beginTransaction().add(R.id.mainscreenSearchMetaFragmentContainer, mSearchMetaFragment).commit();
            }
        } else {
            mQuickSearchFragment = (QuickSearchFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.mainscreenQuickSearchFragmentContainer);
            
            if (Utils.useTabletLayout(mActivity)) {
                mActivity.findViewById(R.id.mainscreenSearchMetaFragmentContainer).setVisibility(View.VISIBLE);
                mSearchMetaFragment = (SearchMetaFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.mainscreenSearchMetaFragmentContainer);
            }
        }
        // A new or a restored meta search updates the event tiles when its location changes.
        if (mSearchMetaFragment != null) {
            mSearchMetaFragment.setOnLocationChangedListener(new OnLocationChangedListener() {
                @Override
                public void onLocationChanged(boolean hasValidLocation, boolean updateData) {
                    mQuickSearchFragment.updateEventTiles();
                }
            });
        }
    }
    
    @Override
    public final View getTitleBarContent(Context context) {
        // Built once and then reused, so later calls return the same view and add no further
        // feature fragment.
        if (mTitleLayout != null) {
            return mTitleLayout;
        }
        
        mTitleLayout = (RelativeLayout) View.inflate(context, Customizer.getTitleBarLayout(context), null);
        
        // On a tablet the title bar is built only when the meta fragment puts its tabs there.
        // Otherwise the cache is cleared and null returned, so the next call tries again.
        if (Utils.useTabletLayout(mActivity)) {
            if (mSearchMetaFragment != null && mSearchMetaFragment.putTabsInTitleBar(context)) {
                // Logo and title text are hidden so the tabs get the content container to
                // themselves.
                mTitleLayout.findViewById(R.id.TitleLogo).setVisibility(View.GONE);
                mTitleLayout.findViewById(R.id.TitleText).setVisibility(View.GONE);
                ((ViewGroup) mTitleLayout.findViewById(R.id.TitleBarContentContainer)).addView(mSearchMetaFragment.getTabs(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mTitleLayout.findViewById(R.id.TitleBarContentContainer).setVisibility(View.VISIBLE);
            } else {
                mTitleLayout = null;
                return null;
            }
        }
        
        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        // replace rather than add, so the container never ends up holding two feature fragments.
        transaction.replace(R.id.TitleBarFeatureContainer, new MainScreenFeatureFragment());
        transaction.commit();
        mTitleLayout.findViewById(R.id.TitleBarFeatureContainer).setVisibility(View.VISIBLE);
        
        return mTitleLayout;
    }
    
    @Override
    public final View getFeatureBarContent(Context context) {
        
        // Tablets have no feature bar content. Phones inflate the field once and reuse it on later
        // calls.
        if (Utils.useTabletLayout(mActivity)) {
            return null;
        }
        
        if (mFeatureLayout == null) {
            mFeatureLayout = (LinearLayout) View.inflate(mActivity, R.layout.mainscreen_search_whatfield, null);
            mSearchField = (EditText) mFeatureLayout.findViewById(R.id.whatMain);
            // Returning true consumes every touch event, so the field's own touch handling, such
            // as taking focus and opening the keyboard, never runs. ACTION_DOWN alone starts the
            // meta search. The click listener below covers clicks that do not come from touch.
            mSearchField.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startMetaSearchActivity();
                        break;
                    }
                    return true;
                }
            });
            mSearchField.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startMetaSearchActivity();
                }
            });
        }
        return mFeatureLayout;
    }
    

    private void startMetaSearchActivity() {
        Intent intent = new Intent();
        intent.setClass(mActivity, SearchMeta.class);
        
        // Request code 15 is the value onActivityResultReceived checks for.
        mActivity.startActivityForResult(intent, 15);
    }
    
    @Override
    public boolean onActivityResultReceived(int requestCode, int resultCode, Intent data) {
        if (requestCode == 15) {
            // Only result code 1 is handled, and it is expected to carry a SearchResultDataItem
            // under "result". Other codes leave the field unchanged.
            if (resultCode == 1) {
                SearchResultDataItem result = data.getParcelableExtra("result");
                
                // Builds "city, street number". City "Berlin", street "Hauptstraße" and house
                // number 5 give "Berlin, Hauptstraße 5"; with no city the text is "Hauptstraße 5".
                // A house number of 0 or less is left out, and without a street only the city
                // remains.
                String address = "";
                address += result.address.city != null ? result.address.city : "";
                address += (result.address.street != null ? ((address.length() > 0 ? ", " : "") + result.address.street + (result.address.houseNumber > 0 ? (" " + result.address.houseNumber) : "")) : "");
                
                mSearchField.setText(address);
            }
        }
        
        // Always false, even after a result was handled.
        return false;
    }

    @Override
    public final void onMainScreenContentChanged(int contentContainer, int activeItem) {
    }

    @Override
    public boolean showContentDivider() {
        // The content divider is shown only in the phone layout.
        if (Utils.useTabletLayout(mActivity)) {
            return false;
        } else {
            return true;
        }
    }

    public void updateTabs() {
        // Does nothing on phones, where no meta fragment exists.
        if (mSearchMetaFragment != null) {
            mSearchMetaFragment.replaceScreens();
        }
    }
}
