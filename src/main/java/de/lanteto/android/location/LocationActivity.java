/*
 * Screen where the user enters a city, street and street number, either typed by hand or filled in
 * by a Locator. A search passed in the intent extras changes what the main button does. With a
 * search, the button prepares that search with the locator and opens the search result screen.
 * Without one, the button resolves the entered address through AddressResolver and closes the
 * screen on success, or closes at once if the locator is active. City suggestions are built on a
 * background thread and bound to the city field on the main thread. Every close through finish()
 * reports RESULT_OK to the caller.
 */
package de.lanteto.android.location;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.activities.searchresult._SearchResultActivity;
import de.lanteto.android.dialogs.CustomDialog;
import de.lanteto.android.search.AddressResolver;
import de.lanteto.android.search.BaseSearch;
import de.lanteto.android.search.SearchPreparer;
import de.lanteto.android.suggest.SuggestApplicationBuilder;
import de.lanteto.android.suggest.Suggestor;
import de.lanteto.android.views.CustomButton;

public class LocationActivity extends BaseActivity implements OnClickListener {


	/**
	 * Maps soft-keyboard action keys. Search and Go click the search button, and Next moves focus
	 * to the given view. It returns false when the target is null or the action is anything else,
	 * so the default handling still runs.
	 */
	public static class IMEAction implements OnEditorActionListener {

		private Button mSearch;
		private View mNext;


		public IMEAction(Button search, View next) {
			super();
			mSearch = search;
			mNext = next;
		}


		@Override
		public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
				case EditorInfo.IME_ACTION_GO: {
					if (mSearch != null) {
						mSearch.performClick();
						return true;
					}
					break;
				}
				case EditorInfo.IME_ACTION_NEXT: {
					if (mNext != null) {
						mNext.requestFocus();
						return true;
					}
					break;
				}
			}
			return false;
		}
	}

	// Attributes
	private Locator mLocator;
	private BaseSearch mBaseSearch;

	private CustomButton mLocateButton;
	private Button mSearchButton;

	private AutoCompleteTextView mCityField;
	private EditText mStreetField;
	private EditText mStreetNumberField;
	private Thread mBackgroundThread;
	/**
	 * Created during field initialisation, on the thread that builds the activity. Runnables
	 * posted to it from the background thread therefore run on that thread, where views may be
	 * touched.
	 */
	private Handler mBackgroundHandler = new Handler();

	private void createSuggestors() {
		mCitySuggestor = new Suggestor(this, SuggestApplicationBuilder.getCityUserSuggestionSingletonInstance(this).getSuggestor());
	}

	private Suggestor mCitySuggestor;

	/**
	 * Posted only after createSuggestors has assigned mCitySuggestor, so the suggestor is never
	 * null when bound to the city field.
	 */
	private Runnable addSuggestorViews = new Runnable() {

		@Override
		public void run() {
			mCitySuggestor.bindSuggestorToView(mCityField);
		}
	};


	@Override
	public void finish() {

		// If the locator is inactive and has no non-blank address id, toggle is called on it
		// before the screen closes.
		if (!mLocator.isActive() && (mLocator.getAddressId() == null || mLocator.getAddressId().trim().length() == 0)) {
			mLocator.toggle();
		}

		// Every close through finish() returns RESULT_OK with actionUpdateLocator set to true,
		// whichever path led here.
		Intent result = new Intent();
		result.putExtra("actionUpdateLocator", true);
		setResult(RESULT_OK, result);
		super.finish();
	}


	@Override
	public final void onClick(View v) {

		if (v == mSearchButton) {
			if (mBaseSearch != null) {
				// Prepare the search object with the search query

				SearchPreparer preparer = new SearchPreparer(this);

				// The result screen starts only from the prepared callback, not right after this
				// call. The search is attached only if it is Parcelable, under its simple class
				// name, which is the same key onCreate reads.
				preparer.prepareSearch(mBaseSearch, mLocator, new SearchPreparer.OnSearchObjectPreparedListener() {

					@Override
					public void onSearchObjectPrepared() {

						Intent intent = new Intent(LocationActivity.this, _SearchResultActivity.class);
						if (mBaseSearch instanceof Parcelable) {
							intent.putExtra(BaseSearch.class.getSimpleName(), mBaseSearch);
						}
						startActivity(intent);
					}
				}, null);
			} else {
				// With no search and an inactive locator, the typed address is resolved first.
				// Success hides the keyboard and closes the screen. Failure with a non-empty
				// message shows it in a dialog. Failure with no message does nothing.
				if (!mLocator.isActive()) {
					AddressResolver resolver = new AddressResolver(this, new AddressResolver.OnAddressResolvedListener() {

						@Override
						public void onAddressResolved(boolean addressReolved, String aMessage) {
							if (addressReolved) {
								hideKeyboard(mSearchButton.getWindowToken());
								LocationActivity.this.finish();
							} else if (aMessage != null && aMessage.length() > 0) {
								Bundle bundle = new Bundle();
								bundle.putString("message", aMessage);
								CustomDialog.showDialog(LocationActivity.this, bundle, null, null);
							}
						}
					});
					resolver.resolveAddress(mLocator, 0);
				} else {
					finish();
				}
			}
			// Runs straight after any of the branches above has started, without waiting for the
			// asynchronous result.
			hideKeyboard(mSearchButton.getWindowToken());
		} else if (v == mLocateButton) {
			mLocator.toggle();
		}
	}


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.quicksearch_where);
		setTitle(getString(R.string.quicksearchWhereTitle));

		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mBaseSearch = (BaseSearch) extras.getParcelable(BaseSearch.class.getSimpleName());
		}

		/* Initialize the GUI */
		mLocateButton = (CustomButton) findViewById(R.id.searchBranchLocateButton);

		/* Enable or disable the locate button */
		if (LocationHelper.getInstance(this).isLocationEnabled()) {
			mLocateButton.setOnClickListener(this);
		} else {
			mLocateButton.setEnabled(false);
			mLocateButton.setVisibility(View.GONE);
		}

		mSearchButton = (Button) findViewById(R.id.searchPhoneSearchButton);
		mSearchButton.setOnClickListener(this);


		/* Configure the current locator which automatically populates the address fields */
		mLocator = new Locator(this);

		mCityField = (AutoCompleteTextView) findViewById(R.id.city);
		// Each field is registered with the locator under its own key. The street number field
		// gets an empty hint, and its last flag is false, unlike city and street.
		mLocator.addEditText(mCityField, getString(R.string.currentLocationHint), "city", true, false, true);

		mStreetField = (EditText) findViewById(R.id.street);
		mLocator.addEditText(mStreetField, getString(R.string.currentLocationHint), "street", true, false, true);


		mStreetNumberField = (EditText) findViewById(R.id.streetNumber);
		mLocator.addEditText(mStreetNumberField, "", "streetNumber", true, false, false);

		// Next moves focus from city to street, from street to street number, and from street
		// number back to street. Search or Go on any field clicks the search button.
		mCityField.setOnEditorActionListener(new IMEAction(mSearchButton, mStreetField));
		mStreetField.setOnEditorActionListener(new IMEAction(mSearchButton, mStreetNumberField));
		mStreetNumberField.setOnEditorActionListener(new IMEAction(mSearchButton, mStreetField));

		// A new thread is started on every onCreate. It builds the suggestor off the main thread
		// and hands the binding back through mBackgroundHandler.
		mBackgroundThread = new Thread() {

			@Override
			public void run() {
				createSuggestors();
				mBackgroundHandler.post(addSuggestorViews);
			}
		};
		mBackgroundThread.start();
	}


	@Override
	public final void onStart() {
		super.onStart();

		// The button label shows whether this screen runs a search or only continues with an
		// address.
		if (mBaseSearch != null) {
			mSearchButton.setText(getString(R.string.searchButtonSearch));
		} else {
			mSearchButton.setText(getString(R.string.searchButtonContinue));
		}

		/* Set the default value for the "locate user" option to off */
		if (mLocator.isActive()) {
			mLocator.toggle();
		}

		mCityField.requestFocus();
	}
}
