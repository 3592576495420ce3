/*
 * Person search tab with first name, last name and address fields, using the same shared Locator
 * as the business tab. The constructor inflates a phone or tablet layout, registers the address
 * fields with the Locator, chains keyboard actions in a loop and binds the suggestors. A search
 * needs at least one non-empty name. It builds a PeopleSearch, lets SearchPreparer complete it
 * from the Locator, and showResult then starts the result activity. Unlike the business tab, this
 * constructor does not change whether the Locator is active.
 */
package de.lanteto.android.activities.metasearch;

import android.app.ProgressDialog;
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
import de.lanteto.android.net.SearchQuery;
import de.lanteto.android.search.BaseSearch;
import de.lanteto.android.search.PeopleSearch;
import de.lanteto.android.search.SearchPreparer;
import de.lanteto.android.suggest.SuggestApplicationBuilder;
import de.lanteto.android.suggest.Suggestor;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Utils;
import de.lanteto.android.views.CustomButton;

public class SearchMetaPerson implements OnClickListener, CustomTab {

	/**
	 * Set by search() and read by showResult when the prepared callback fires.
	 */
	private PeopleSearch mSearch;

	private SearchQuery mAddressIdSearchQuery = null;

	private ProgressDialog mLoadingDialog = null;

	/**
	 * UI Components
	 */
	private AutoCompleteTextView mFirstnameField;
	private AutoCompleteTextView mLastnameField;

	private Button mSearchButton;
	private CustomButton mLocateButton;
	
	private Locator mLocator;

	/**
	 * The city field.
	 */
	private AutoCompleteTextView mCityField;

	/**
	 * The street field.
	 */
	private EditText mStreetField;

	/**
	 * The street nr field.
	 */
	private EditText mStreetNrField;

	private View mBaseView;
	private SearchMetaFragment mSearchMetaFragment;


	public SearchMetaPerson(SearchMetaFragment searchMetaFragment) {
		mSearchMetaFragment = searchMetaFragment;
		// The fragment must create the Locator before this constructor runs, since the address
		// fields are registered with it below.
		mLocator = mSearchMetaFragment.getLocator();
		LayoutInflater inflater = (LayoutInflater) mSearchMetaFragment.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if(Utils.useTabletLayout(mSearchMetaFragment.getActivity())){
			mBaseView = inflater.inflate(R.layout.search_meta_person_tablet, null);
		} else {
			mBaseView = inflater.inflate(R.layout.search_meta_person, null);
		}

		mSearchButton = (Button) mBaseView
				.findViewById(R.id.searchPhoneSearchButtonPerson);
		mSearchButton.setOnClickListener(this);
		mSearchButton.setText(R.string.searchSearchLabel);
		mFirstnameField = (AutoCompleteTextView) mBaseView
				.findViewById(R.id.firstNamePerson);
		mLastnameField = (AutoCompleteTextView) mBaseView
				.findViewById(R.id.surNamePerson);
		mCityField = (AutoCompleteTextView) mBaseView
				.findViewById(R.id.cityPerson);
		mStreetField = (EditText) mBaseView
				.findViewById(R.id.streetPerson);
		mStreetNrField = (EditText) mBaseView
				.findViewById(R.id.streetNumberPerson);
		mLocateButton = (CustomButton)mBaseView.findViewById(R.id.searchLocateButtonPerson);
		// Without location the locate button is hidden and gets no listener, so onClick never
		// receives it.
		if(LocationHelper.getInstance(mSearchMetaFragment.getActivity()).isLocationEnabled()){
			mLocateButton.setEnabled(true);
			mLocateButton.setOnClickListener(this);
		} else {
			mLocateButton.setEnabled(false);
			mLocateButton.setVisibility(View.GONE);
		}

		// Uses the same keys as the business tab, so the shared Locator receives a second set of
		// city, street and number fields.
		mLocator.addEditText(mCityField, mSearchMetaFragment.getString(R.string.currentLocationHint), "city", true, false, true);
		mLocator.addEditText(mStreetField, mSearchMetaFragment.getString(R.string.currentLocationHint), "street", true, false, true);
		mLocator.addEditText(mStreetNrField, "", "streetNumber", true, false, false);


		// Next moves focus in a loop: first name, last name, city, street, number, then back to
		// first name. Go or Search on any field clicks the search button.
		mFirstnameField
				.setOnEditorActionListener(new IMEAction(mSearchButton,mLastnameField));
		mLastnameField
				.setOnEditorActionListener(new IMEAction(mSearchButton,mCityField));
		mCityField.setOnEditorActionListener(new IMEAction(mSearchButton,mStreetField));
		mStreetField
				.setOnEditorActionListener(new IMEAction(mSearchButton,mStreetNrField));
		mStreetNrField
				.setOnEditorActionListener(new IMEAction(mSearchButton,mFirstnameField));

		// The first and last name suggestors are built from plain numeric arguments. The city
		// suggestor wraps the shared city suggestion instance, as in the business tab.
		Suggestor firstnameSuggestor = new Suggestor(mSearchMetaFragment.getActivity(),3);
		firstnameSuggestor.bindSuggestorToView(mFirstnameField);	//Configure the firstname auto suggest adapter
		
		Suggestor lastnameSuggestor = new Suggestor(mSearchMetaFragment.getActivity(),4);
		lastnameSuggestor.bindSuggestorToView(mLastnameField);
		
		Suggestor citySuggestor = new Suggestor(mSearchMetaFragment.getActivity(),SuggestApplicationBuilder.getCityUserSuggestionSingletonInstance(mSearchMetaFragment.getActivity()).getSuggestor());
		citySuggestor.bindSuggestorToView(mCityField);

	}

	/**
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

	private void search() {
		if(checkInput()) {
			// Both names are passed as typed, so one of them may be empty.
			mSearch = new PeopleSearch(mFirstnameField.getText().toString(), mLastnameField.getText().toString());
			SearchPreparer searchPreparer = new SearchPreparer((BaseActivity)mSearchMetaFragment.getActivity());
			// showResult runs only after SearchPreparer reports the search object as prepared.
			searchPreparer.prepareSearch(mSearch, mLocator, new SearchPreparer.OnSearchObjectPreparedListener(){
				@Override
				public void onSearchObjectPrepared(){
					SearchMetaPerson.this.showResult();
				}
			},null); 
		} else {
			// With no name given, a dialog shows the missing-name message passed under the
			// "message" argument.
			Bundle args = new Bundle();
			args.putString("message", mSearchMetaFragment.getActivity().getString(R.string.SearchMetaNoFirstOrLastnameDialogMessage));
			CustomDialog.showDialog(mSearchMetaFragment.getActivity(),args,null,null);
		} 
	}

	/**
	 * Returns true if either name is non-empty. For example, first "" with last "x" passes, while
	 * both empty fails. Both values are logged first.
	 */
	public final boolean checkInput() {
		String fn = mFirstnameField.getText().toString();
		String sn = mLastnameField.getText().toString();
		LogWrapper.d("SearchMetaPerson", "fn: "+ fn + " sn: " + sn);
		if ((fn != null && fn.length() > 0) || (sn != null && sn.length() > 0)) {
			return true;
		} else {
			return false;
		}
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
		return R.drawable.meta_person_white;
	}

	@Override
	public final int getInactiveThumbResId() {
		return R.drawable.meta_person_grey;
	}

	@Override
	public final String getTabLabel() {
		return "Person";
	}

	@Override
	public void onFocus() {
	}


	/**
	 * mSearch is null until search() has assigned it, so this public method sends a useful search
	 * only after that.
	 */
	public void showResult() {
		Intent intent = new Intent(mSearchMetaFragment.getActivity(), _SearchResultActivity.class);
		intent.putExtra(BaseSearch.class.getSimpleName(), mSearch);
		mSearchMetaFragment.getActivity().startActivity(intent);
	}

}
