/*
 * Shows the local offer's advertiser address using the same detail_view_address layout as the
 * event address view, but fills it from the offer's location instead of an event. refreshData
 * hides the company line, shows the address text only when there is one, and always enables the
 * arrow. Tapping the view hands control to the parent activity through changeContent.
 */
package de.lanteto.android.activities.detail.localoffers;

import android.view.View;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.activities.detail.DetailActivityInterface;
import de.lanteto.android.activities.detail.DetailViewAbstract;

/**
 * Displays the address of offers advertiser in the detail screen.
 */
public class LocalOffersDetailViewAddress extends DetailViewAbstract implements View.OnClickListener {

    // ============================================================================================
    // CLASS MEMBERS
    // ============================================================================================
    
    /**
     * The parent activity.
     */
    private DetailActivityInterface mDetailActivityInterface;
    
    /**
     * The inflated view.
     */
    private View mView;
    
    // ============================================================================================
    // CONSTRUCTOR
    // ============================================================================================
    

    /**
     * Constructor
     * 
     * @param detailActivityInterface
     *           the parent activity
     */
    public LocalOffersDetailViewAddress(DetailActivityInterface detailActivityInterface) {
        super(detailActivityInterface);

        mDetailActivityInterface = detailActivityInterface;
        mView = View.inflate(getContext(), R.layout.detail_view_address, null);
        setContentView(mView);
        setOnClickListener(this);

    }

    // ============================================================================================
    // OVERRIDDEN
    // ============================================================================================

    @Override
    public void onClick(View v) {
        mDetailActivityInterface.changeContent(1);
    }

    @Override
    public void refreshData() {
        TextView tvCompanyName = (TextView) mView.findViewById(R.id.tvDetailViewAddressCompany);
        // Hidden on every refresh, since this view writes no company name.
        tvCompanyName.setVisibility(View.GONE);

        String address = getLocalOffersDataItem().getLocalOffersLocation().getAddressString(true);

        // Visibility is set in both branches, so a later refresh with a non-empty address undoes
        // an earlier GONE. A null or empty string hides the text line.
        if (address != null && address.length() > 0) {
            mView.findViewById(R.id.tvDetailViewAddressText).setVisibility(View.VISIBLE);
            TextView tvAddress = (TextView) mView.findViewById(R.id.tvDetailViewAddressText);
            tvAddress.setText(address);
        } else {
            mView.findViewById(R.id.tvDetailViewAddressText).setVisibility(View.GONE);
        }

        // The arrow is enabled without any coordinate check, unlike the event address view, which
        // disables it at 0.0/0.0.
        enableArrow(true);

        enableDivider(true, false);

    }

}
