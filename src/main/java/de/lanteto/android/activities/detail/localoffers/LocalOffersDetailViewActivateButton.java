/*
 * Renders the offer activation button of the local offers detail screen and reports each
 * activation attempt to LocalOffersManager. A tap compares the current item's distance with its
 * redeem radius. Inside the radius, the button layer is swapped for the active-offer texts and a
 * positive redeem request is sent; otherwise a dialog is shown and a negative request is sent. The
 * screen registers this view as the expiry listener of LocalOffersDetailViewOfferDuration, and
 * onOfferExpired disables the button on the UI thread. The data item is read only on a tap, so
 * refreshData has nothing to redraw.
 */
package de.lanteto.android.activities.detail.localoffers;

import android.os.Bundle;
import android.view.View;

import de.lanteto.android.R;
import de.lanteto.android.activities.detail.DetailActivityInfoScreenCustomButton;
import de.lanteto.android.activities.detail.DetailActivityInterface;
import de.lanteto.android.activities.detail.DetailViewAbstract;
import de.lanteto.android.dialogs.CustomDialog;
import de.lanteto.android.localoffers.LocalOffersManager;

/**
 * This view contains the button to activate an offer in the local offers detail screen.
 *
 */
public class LocalOffersDetailViewActivateButton extends DetailViewAbstract
        implements LocalOffersDetailViewOfferDuration.OnOfferExpiredListener {
    
    // ============================================================================================
    // CLASS MEMBERS
    // ============================================================================================
    
    /**
     * The parent activity.
     */
    private DetailActivityInterface mDetailActivityInterface;

    /**
     * The button to activate the offer.
     */
    private DetailActivityInfoScreenCustomButton mActivateButton;
    
    /**
     * The activate button's view.
     */
    private View mView;

    /** Local offers sdk delegate. */
    private LocalOffersManager mLocalOffersManager;

    // ============================================================================================
    // CONSTRUCTOR
    // ============================================================================================
    

    /**
     * Constructor
     * 
     * @param detailActivityInterface
     *           the parent activity
     */
    public LocalOffersDetailViewActivateButton(DetailActivityInterface detailActivityInterface) {
        super(detailActivityInterface);
        mDetailActivityInterface = detailActivityInterface;

        // Each button view has its own manager; cancelGPSRequests forwards to this same instance,
        // and the screen calls it from onDestroy.
        mLocalOffersManager = new LocalOffersManager(mDetailActivityInterface.getActivity());

        mView = View.inflate(getContext(), R.layout.local_offers_detail_view_activate_button, null);

        mActivateButton = (DetailActivityInfoScreenCustomButton) mView.findViewById(R.id.activateButton);
        mActivateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Check distance.
                if (getLocalOffersDataItem().getDistanceInMeter() >= getLocalOffersDataItem().getRedeemRadius()) {
                    showOfferCannotBeActivatedDialog();
                    // The request is sent even when activation is refused, with false as the flag,
                    // so the manager hears about every attempt.
                    mLocalOffersManager.sendRedeemRequest(mDetailActivityInterface.getActivity(), false, String
                            .valueOf(getLocalOffersDataItem().getOfferId()));
                } else {
                    // Once the offer is activated, the button layer is hidden, and nothing in this
                    // class shows it again.
                    mView.findViewById(R.id.activateButtonLayer).setVisibility(View.GONE);
                    mView.findViewById(R.id.offerActiveTextHeadline).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.offerActiveTextMessage).setVisibility(View.VISIBLE);
                    mLocalOffersManager.sendRedeemRequest(mDetailActivityInterface.getActivity(), true, String
                            .valueOf(getLocalOffersDataItem().getOfferId()));
                }

            }
        });

        // set view content
        setContentView(mView);

    }
    
    /**
     * Builds the extras bundle with fixed title and message keys and shows it through CustomDialog
     * on the parent activity.
     */
    private void showOfferCannotBeActivatedDialog() {
        Bundle extras = new Bundle();
        extras.putString("title", "Lokales Angebot");
        extras.putString("message",
                "Das Angebot kann leider noch nicht aktiviert werden. Bitte nähere Dich dem Anbieter, um das Angebot nutzen zu können.");

        CustomDialog.showDialog(mDetailActivityInterface.getActivity(), extras, null, null);
    }
    
    
    // ============================================================================================
    // PRIVATE
    // ============================================================================================

    /**
     * Disables the current activation button on UiThread.
     */
    private void disableActivateButton() {
        // Posted to the UI thread so the expiry callback can arrive from any thread, since views
        // must be changed on the UI thread.
        mDetailActivityInterface.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivateButton.setEnabled(false);
            }
        });
    }
    
    // ============================================================================================
    // PUBLIC
    // ============================================================================================


    public void cancelGPSRequests() {
        mLocalOffersManager.cancelGPSRequests();
    }

    @Override
    public void onOfferExpired() {
        disableActivateButton();
    }
    
    @Override
    public void refreshData() {
    }
    
    /**
     * Unlike disableActivateButton, this changes the button directly, so it has to be called on
     * the UI thread.
     */
    public void setActive(boolean isActive) {
        mActivateButton.setEnabled(isActive);
    }
}
