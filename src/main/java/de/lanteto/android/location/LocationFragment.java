/*
 * Fragment with city, street and street number fields bound to a Locator, a locate button that
 * toggles it, and city suggestions. onCreateView inflates either a phone layout or a tablet base
 * layout, then finds the views. onActivityCreated creates the locator and binds the views to it,
 * so the views must exist first. Only the tablet layout creates a UniqueLocationHandler. It
 * resolves the address when the keyboard hides or when the locator reports a change from a text
 * edit. initAfterOrientationChange re-inflates the tablet fields and repeats the binding.
 */
package de.lanteto.android.location;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.suggest.SuggestApplicationBuilder;
import de.lanteto.android.suggest.Suggestor;
import de.lanteto.android.utils.Utils;
import de.lanteto.android.views.CustomButton;
import de.lanteto.android.widget.OnKeyboardHideListener;

public class LocationFragment extends Fragment implements
        UniqueLocationHandler.UniqueLocationHandlerInterface, OnLocationChangedListener {
    private Locator mLocator;
    /**
     * Only assigned in the tablet layout and null otherwise, so every use checks it first.
     */
    private UniqueLocationHandler mUniqueLocationHandler;
    private EditText mStreetEditText;
    private EditText mStreetNumberEditText;
    private AutoCompleteTextView mCityEditText;
    private CustomButton mLocateButton;

    private View mView;

    private Suggestor mCitySuggestor;

    /**
     * Can run more than once, through initAfterOrientationChange. removeAllEditTexts drops the
     * previously bound views before the current ones are added, so the locator holds only the
     * fields on screen.
     */
    private void initLocator() {
        if (LocationHelper.getInstance(getActivity()).isLocationEnabled()) {
            mLocateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLocator.toggle();
                }
            });
            mLocateButton.setEnabled(true);
        } else {
            mLocateButton.setEnabled(false);
            mLocateButton.setVisibility(View.GONE);
        }

        mLocator.removeAllEditTexts();
        mLocator.addEditText(mCityEditText, getString(R.string.currentLocationHint),
                "city", true, false, true);
        mLocator.addEditText(mStreetEditText, getString(R.string.currentLocationHint),
                "street", true, false, true);
        mLocator.addEditText(mStreetNumberEditText, "", "streetNumber", true, false,
                false);

        if (Utils.useTabletLayout(getActivity())) {
            // The fragment passes itself as the UniqueLocationHandlerInterface, whose getLocator
            // returns mLocator.
            mUniqueLocationHandler = new UniqueLocationHandler(this);
        }
    }

    /**
     * Builds a new Suggestor on each call and binds it to the current city field. Only the tablet
     * layout calls setNumResults(-1).
     */
    private void initSuggestor() {
        mCitySuggestor = new Suggestor(getActivity(),
                SuggestApplicationBuilder.getCityUserSuggestionSingletonInstance(getActivity())
                        .getSuggestor());
        if (Utils.useTabletLayout(getActivity())) {
            mCitySuggestor.setNumResults(-1);
        }
        mCitySuggestor.bindSuggestorToView(mCityEditText);
    }

    /**
     * Clears the container and inflates the tablet fields into it. The locate button is looked up
     * in mView, not in the inflated fields, so it belongs to the base layout.
     */
    private void updateLocationFragment(LayoutInflater inflater) {
        LinearLayout layout = (LinearLayout) mView.findViewById(R.id.locationfragment);
        layout.removeAllViews();

        View tabletView = inflater.inflate(R.layout.location_fragment_tablet, layout);
        mCityEditText = (AutoCompleteTextView) tabletView.findViewById(R.id.city);
        mStreetEditText = (EditText) tabletView.findViewById(R.id.street);
        mStreetNumberEditText = (EditText) tabletView.findViewById(R.id.streetNumber);
        mLocateButton = (CustomButton) mView.findViewById(R.id.searchLocateButtonBusiness);
    }

    @Override
    public Locator getLocator() {
        return mLocator;
    }

    /**
     * Must run after onActivityCreated, because initLocator uses mLocator. Views are rebuilt
     * first, then the locator bindings, then the suggestor.
     */
    public void initAfterOrientationChange(LayoutInflater inflater) {
        updateLocationFragment(inflater);
        initLocator();
        initSuggestor();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLocator = new Locator(getActivity());
        mLocator.setOnLocationChangedListener(this);

        // The keyboard-hide hook is registered only when the host activity is a BaseActivity.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity())
                    .setOnKeyboardHideListener(new OnKeyboardHideListener() {

                        @Override
                        public void onKeyboardHide() {
                            // The handler only exists in the tablet layout
                            if (mUniqueLocationHandler != null) {
                                mUniqueLocationHandler.resolveAddress();
                            }
                        }
                    });
        }
        initLocator();
        initSuggestor();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Utils.useTabletLayout(inflater.getContext())) {
            mView = inflater.inflate(R.layout.location_fragment_base_tablet, null);
            updateLocationFragment(inflater);
        } else {
            mView = inflater.inflate(R.layout.location_fragment, null);

            mCityEditText = (AutoCompleteTextView) mView.findViewById(R.id.city);
            mStreetEditText = (EditText) mView.findViewById(R.id.street);
            mStreetNumberEditText = (EditText) mView.findViewById(R.id.streetNumber);
            mLocateButton = (CustomButton) mView.findViewById(R.id.searchLocateButtonBusiness);
        }
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(boolean active, boolean inOnTextChanged) {
        // Reacts only to changes that come from editing text, and only in the tablet layout, where
        // the handler exists.
        if (mUniqueLocationHandler != null && inOnTextChanged) {
            mUniqueLocationHandler.resolveAddress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after onActivityCreated has already created mLocator.
        mLocator.updateConnectedTextViewItems(null);
    }
}
