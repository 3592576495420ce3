/*
 * Builds the address block for an event's location in the detail screen, using the
 * detail_view_address layout. The constructor inflates the layout, installs it as content and
 * registers the view itself as click listener, so a tap anywhere on it goes to the parent
 * activity's changeContent. refreshData reads the location through getEventLocation each time it
 * runs. It rewrites the name, the two-line address text and the arrow state, so it can be called
 * again whenever the event changes.
 */
package de.lanteto.android.activities.detail.event;

import android.view.View;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.activities.detail.DetailActivityInterface;
import de.lanteto.android.activities.detail.DetailViewAbstract;

/**
 * Displays the advertiser address of an event.
 */
public class DetailViewEventLocationAddress extends DetailViewAbstract implements View.OnClickListener {
    
    // ============================================================================================
    // CLASS MEMBERS
    // ============================================================================================
    
    /**
     * the parent activity
     */
    private DetailActivityInterface mDetailActivity;
    
    /**
     * the inflated view of this component
     */
    private View mView;
    
    // ============================================================================================
    // CONSTRUCTOR
    // ============================================================================================
    
    /**
     * Constructor
     * 
     * @param detailActivity
     *           the parent activity
     */
    public DetailViewEventLocationAddress(DetailActivityInterface detailActivity) {
        super(detailActivity);
        mDetailActivity = detailActivity;
        // Inflated without a parent; setContentView on the next line attaches it, and refreshData
        // later finds its text views through mView.
        mView = View.inflate(getContext(), R.layout.detail_view_address, null);
        setContentView(mView);
        setOnClickListener(this);
    }

    // ============================================================================================
    // OnClickListener
    // ============================================================================================
    
    /**
     * Called when a view has been clicked.
     * 
     * @param v
     *           the view that has been clicked
     */
    public void onClick(View v) {
        // LocalOffersDetailViewAddress makes the same call, so both address views lead to the same
        // content of the parent activity.
        mDetailActivity.changeContent(1);
    }
    
    // ============================================================================================
    // OVERRIDDEN METHDOS
    // ============================================================================================
    
    @Override
    public void refreshData() {
        // Every getter below is called on getEventLocation() directly, so this method needs a
        // location to be set; a null one throws.
        TextView tvCompanyName = (TextView) mView.findViewById(R.id.tvDetailViewAddressCompany);
        tvCompanyName.setText(getEventLocation().getName());

        StringBuffer addressText = new StringBuffer();

        boolean adressValid = false;

        // check if street and house number are set
        if (getEventLocation().getStreet() != null && getEventLocation().getStreet().length() > 0) {
            adressValid = true;
            addressText.append(getEventLocation().getStreet());
        }

        // A street number of 0 or less counts as absent, and the number addition is appended only
        // after a positive number. The addition gets no space before it, so 12 and "b" give "
        // 12b".
        if (getEventLocation().getStreetNumber() > 0) {
            adressValid = true;
            addressText.append(" " + getEventLocation().getStreetNumber());

            if (getEventLocation().getStreetNumberAddition() != null
                    && getEventLocation().getStreetNumberAddition().length() > 0) {
                addressText.append(getEventLocation().getStreetNumberAddition());
            }
        }

        // check if zip and city are set
        boolean zipCodeAndCity = false;
        boolean zipCodeValid = false;
        boolean cityValid = false;

        if (getEventLocation().getZip() != null && getEventLocation().getZip().length() > 0) {
            zipCodeAndCity = true;
            zipCodeValid = true;
        }
        if (getEventLocation().getCity() != null && getEventLocation().getCity().length() > 0) {
            zipCodeAndCity = true;
            cityValid = true;
        }

        // add line break
        if (zipCodeAndCity && adressValid) {
            addressText.append("\n");
        }

        // append zip code and city
        if (zipCodeValid) {
            addressText.append(getEventLocation().getZip() + " ");
        }

        if (cityValid) {
            addressText.append(getEventLocation().getCity());
        }

        TextView tvAddress = (TextView) mView.findViewById(R.id.tvDetailViewAddressText);
        tvAddress.setText(addressText.toString());

        boolean arrowEnabled = true;
        // disable the arrow if the event has no coordinates
        if (getEventLocation().getLatitudeWGS84() == 0.0 && getEventLocation().getLongitudeWGS84() == 0.0) {
            arrowEnabled = false;
        }

        enableArrow(arrowEnabled);
        enableDivider(true, false);
    }
}
