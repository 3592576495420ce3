/*
 * Builds the business (trade) search tab shown by SearchMetaFragment. The constructor inflates a
 * phone or tablet layout, registers the city, street and street number fields with the fragment's
 * shared Locator, and chains keyboard actions between the fields. A click on the search button
 * runs search(), which needs a non-empty trade text and handles two keywords that switch on
 * logging or debug mode. Otherwise it builds a BusinessSearch, lets SearchPreparer complete it
 * from the Locator, and then starts the result activity. The locate button toggles the same
 * Locator.
 */
package de.lanteto.android.activities.metasearch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import de.lanteto.android.R;
import de.lanteto.android.activities.CustomTab;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.activities.metasearch.SearchMetaFragment.IMEAction;
import de.lanteto.android.activities.searchresult._SearchResultActivity;
import de.lanteto.android.dialogs.CustomDialog;
import de.lanteto.android.location.LocationHelper;
import de.lanteto.android.location.Locator;
import de.lanteto.android.search.BaseSearch;
import de.lanteto.android.search.BusinessSearch;
import de.lanteto.android.search.SearchPreparer;
import de.lanteto.android.suggest.ConnectedSuggestorAutoCompleteTextView;
import de.lanteto.android.suggest.SuggestApplicationBuilder;
import de.lanteto.android.suggest.Suggestor;
import de.lanteto.android.utils.LantetoLog;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.ReleaseInfo;
import de.lanteto.android.utils.Utils;
import de.lanteto.android.views.CustomButton;

public class SearchMetaBusiness implements OnClickListener, CustomTab {
	// LOGGING
	private static final String LOG_TAG = SearchMetaBusiness.class
			.getSimpleName();

	/**
	 * Set by each search() call and read by the prepared callback when it fires, not captured, so
	 * the callback sends whatever search this field holds at that moment.
	 */
	private BusinessSearch mSearch;

	private ConnectedSuggestorAutoCompleteTextView mTradeField;

	/** The city field. */
	private AutoCompleteTextView mCityField;

	/** The street field. */
	private EditText mStreetField;

	/** The street nr field. */
	private EditText mStreetNrField;

	private Button mSearchButton;
	private CustomButton mLocateButton;
	private View mBaseView;
	private SearchMetaFragment mSearchMetaFragment;
	/**
	 * Owned by the fragment and shared with the person tab, so settings made here also reach that
	 * tab.
	 */
	private Locator mLocator;

	public SearchMetaBusiness(SearchMetaFragment searchMetaFragment) {
		mSearchMetaFragment = searchMetaFragment;
		mLocator = mSearchMetaFragment.getLocator();
		// The fragment activates the Locator before building its screens; on phone layouts this
		// screen switches it off again.
		if(!Utils.useTabletLayout(mSearchMetaFragment.getActivity())){
			mLocator.setActive(false);
		} 
		LayoutInflater inflater = (LayoutInflater) mSearchMetaFragment.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if(Utils.useTabletLayout(mSearchMetaFragment.getActivity())){
			mBaseView = inflater.inflate(R.layout.search_meta_business_tablet, null);
		} else {
			mBaseView = inflater.inflate(R.layout.search_meta_business, null);
		}
		mSearchButton = (Button) mBaseView
				.findViewById(R.id.searchPhoneSearchButtonBusiness);
		mSearchButton.setOnClickListener(this);
		mSearchButton.setText(R.string.searchSearchLabel);

		mTradeField = (ConnectedSuggestorAutoCompleteTextView) mBaseView
				.findViewById(R.id.whatSearchMetaBusiness);
		// Initial focus goes to the trade field on phone layouts only.
		if(!Utils.useTabletLayout(mSearchMetaFragment.getActivity())){
			mTradeField.requestFocus();
		} 
		mCityField = (AutoCompleteTextView) mBaseView
				.findViewById(R.id.cityBusiness);
		mStreetField = (EditText) mBaseView
				.findViewById(R.id.streetBusiness);
		mStreetNrField = (EditText) mBaseView
				.findViewById(R.id.streetNumberBusiness);
		mLocateButton = (CustomButton)mBaseView.findViewById(R.id.searchLocateButtonBusiness);
		// Without location the button is hidden and gets no listener, so onClick never receives
		// it.
		if(LocationHelper.getInstance(mSearchMetaFragment.getActivity()).isLocationEnabled()){
			mLocateButton.setEnabled(true);
			mLocateButton.setOnClickListener(this);
		} else {
			mLocateButton.setEnabled(false);
			mLocateButton.setVisibility(View.GONE);
		}

		// Registers each address field with the Locator under the keys "city", "street" and
		// "streetNumber"; the street number field gets an empty hint instead of the
		// current-location hint.
		mLocator.addEditText(mCityField, mSearchMetaFragment.getString(R.string.currentLocationHint), "city", true, false, true);
		mLocator.addEditText(mStreetField, mSearchMetaFragment.getString(R.string.currentLocationHint), "street", true, false, true);
		mLocator.addEditText(mStreetNrField, "", "streetNumber", true, false, false);


		// Next moves focus in a loop: trade, city, street, number, then back to trade. Go or
		// Search on any field clicks the search button.
		mTradeField.setOnEditorActionListener(new IMEAction(mSearchButton,mCityField));
		mCityField.setOnEditorActionListener(new IMEAction(mSearchButton,mStreetField));
		mStreetField
				.setOnEditorActionListener(new IMEAction(mSearchButton,mStreetNrField));
		mStreetNrField
				.setOnEditorActionListener(new IMEAction(mSearchButton,mTradeField));

		// The trade suggestor wraps the shared trade suggestion instance and is bound together
		// with the Locator; the city suggestor is bound to its field alone.
		Suggestor tradeSuggestor = new Suggestor(mSearchMetaFragment.getActivity(),SuggestApplicationBuilder.getTradeUserSuggestionSingletonInstance(mSearchMetaFragment.getActivity()).getSuggestor());
		tradeSuggestor.bindConnectedSuggestorToView(mTradeField, mLocator);	//Configure the trade auto suggest adapter

		Suggestor citySuggestor = new Suggestor(mSearchMetaFragment.getActivity(),SuggestApplicationBuilder.getCityUserSuggestionSingletonInstance(mSearchMetaFragment.getActivity()).getSuggestor());
		citySuggestor.bindSuggestorToView(mCityField);

	}

	private void search() {
		if(checkInput()) {
			String tradeFieldName = mTradeField.getText().toString();
			// The keywords match case-insensitively, so "#DEBUG#" also counts. Both return early
			// without starting a search.
			if(tradeFieldName != null && tradeFieldName.equalsIgnoreCase("#enablelog#")){
				//Enables logging
				LantetoLog.getInstance().enableLog();
				return;
			}
			if(tradeFieldName != null && tradeFieldName.equalsIgnoreCase("#debug#")){
				//Enables debug mode
				ReleaseInfo.getInstance(mSearchMetaFragment.getActivity()).setDebuggable(true);
				return;
			}

			mSearch = new BusinessSearch(tradeFieldName);
			SearchPreparer searchPreparer = new SearchPreparer((BaseActivity)mSearchMetaFragment.getActivity());
			// The result activity is started only from the listener, once SearchPreparer reports
			// the search object as prepared; null is passed as the last argument.
			searchPreparer.prepareSearch(mSearch, mLocator, new SearchPreparer.OnSearchObjectPreparedListener(){
				@Override
				public void onSearchObjectPrepared(){
					Intent intent = new Intent(mSearchMetaFragment.getActivity(),_SearchResultActivity.class);
					// Stored under the key "BaseSearch", the simple class name, so the receiver
					// can read any search subtype under one key.
					intent.putExtra(BaseSearch.class.getSimpleName(), mSearch);
					mSearchMetaFragment.getActivity().startActivity(intent);
				}
			},null); 

		} else {		
			// Empty trade text shows a dialog whose text is passed under the "message" argument.
			Bundle args = new Bundle();
			args.putString("message", mSearchMetaFragment.getActivity().getString(R.string.SearchMetaNoWhatDialogMessage));
			CustomDialog.showDialog(mSearchMetaFragment.getActivity(),args,null,null);
		}
	}

	/**
	 * Returns true for any non-empty trade text. Whitespace counts as input, so " " passes the
	 * check.
	 */
	public final boolean checkInput() {
		String tn = mTradeField.getText().toString();
		LogWrapper.d(LOG_TAG, "tn: " + tn);
		if ((tn != null && tn.length() > 0) ) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v) {
		// The locate button and the search button share this listener, so clicks are told apart by
		// the view that was clicked.
		if (v.equals(this.mLocateButton)) {
			mLocator.toggle();
		} else if (v.equals(mSearchButton)) {
			search();
		}
	}

	/**
	 * Sets a touch listener on the background view.
	 *
	 * @param listener the listener
	 */
	public void setBackgroundOnTouchListener( OnTouchListener listener) {
		mBaseView.setOnTouchListener(listener);
		
	}

	/* (non-Javadoc)
	 * @see de.lanteto.android.activities.CustomTab#getBaseLayout()
	 */
	@Override
	public final View getBaseLayout() {
		return mBaseView;
	}

	@Override
	public final int getActiveThumbResId() {
		return R.drawable.meta_business_white;
	}

	@Override
	public final int getInactiveThumbResId() {
		return R.drawable.meta_business_grey;
	}

	@Override
	public final String getTabLabel() {
		// A fixed label string, not a resource.
		return "Branche";
	}

	@Override
	public void onFocus() {
	}

	/**
	 * Only non-empty values overwrite a field; null or "" leaves it as it is. For example,
	 * ("Berlin", null, "") changes only the city.
	 */
	public void updateAddressFields(String city, String street, String streetNr) {
		if(city!=null && city.length()>0)
			mCityField.setText(city);
		if(street!=null && street.length()>0)
			mStreetField.setText(street);
		if(streetNr!=null && streetNr.length()>0)
			mStreetNrField.setText(streetNr);

	}

}
