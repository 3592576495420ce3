/*
 * Shows a search result's name and address as one detail-list cell, and on tablets also its first
 * photo or, failing that, its logo, fetched in the background. The constructor inflates a phone or
 * tablet layout into the base class's content area and makes the whole cell its own click handler.
 * Each time the base class stores a new entry it calls refreshData, which fills the text rows,
 * starts any image download and shows the arrow only for a visible address with coordinates other
 * than (0, 0). A tap under those same conditions asks the hosting activity to switch content, and
 * image results are posted back with runOnUiThread before any view is changed.
 */
package de.lanteto.android.activities.detail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.net.BinaryMasterQuery;
import de.lanteto.android.utils.Utils;
import de.lanteto.android.widget.CustomRelativeLayout;

/**
 * Class for the address view.
 */
public final class DetailViewAddress extends DetailViewAbstract implements OnClickListener {
    /**
     * Interface to the detail activity, used to switch the displayed content.
     */
    private DetailActivityInterface mDetailActivityInterface;

    /**
     * Inflated layout holding every text and image view this class updates; it is set once in the
     * constructor and never replaced.
     */
    private View mView;

    /**
     * Constructs a new view for displaying the detail view of an address.
     * 
     * @param detailactivityinterface
     *            The detail activity interface used to switch the displayed content.
     */
    public DetailViewAddress(DetailActivityInterface detailactivityinterface) {
        // The base constructor builds the arrow, content area and divider first, so setContentView
        // below has a container to add to.
        super(detailactivityinterface);
        mDetailActivityInterface = detailactivityinterface;
        // Only the tablet layout has the logo container used by refreshData and downloadImage;
        // refreshData checks the same condition, so phones never look those views up.
        if (Utils.useTabletLayout(getContext())) {
            mView = View.inflate(getContext(), R.layout.detail_view_address_tablet, null);
            ((CustomRelativeLayout) mView.findViewById(R.id.rlDetailViewLogo))
                    .setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
                        public void onSizeChanged(int i, int j, int k, int l) {
                            // size changes need no handling
                        }
                    });
        } else {
            mView = View.inflate(getContext(), R.layout.detail_view_address, null);
        }
        // Must come after inflation; the base setContentView silently ignores a null view.
        setContentView(mView);
        // The whole cell is clickable, and onClick decides whether a tap does anything.
        setOnClickListener(this);
    }

    /**
     * Downloads the image associated with the entry and displays it if available. Otherwise, the
     * image container is set to GONE.
     * 
     * @param id
     *            ID of requested image
     * @param imageType
     *            either "logo" or "foto"
     */
    private void downloadImage(String id, String imageType) {

        // The spinner is shown before the request, and every callback path hides it again.
        findViewById(R.id.loadingProgressDialog).setVisibility(View.VISIBLE);
        BinaryMasterQuery binarymasterquery = new BinaryMasterQuery(id, imageType, 0, getImageHeight(),
                new de.lanteto.android.net.BinaryMasterQuery.OnBinaryFileReceivedListener() {

                    public void onBinaryFileReceived(byte abyte0[]) {
                        // Null bytes mean nothing was received; this branch and an undecodable
                        // image both hide the whole logo container rather than leave an empty
                        // frame.
                        if (abyte0 != null) {
                            // BitmapFactory.decodeByteArray returns null for data it cannot
                            // decode, which the posted Runnable checks before setting the image.
                            final Bitmap bmp = BitmapFactory.decodeByteArray(abyte0, 0, abyte0.length);
                            // Views may only be changed on the UI thread, so the result is posted
                            // to the activity.
                            getActivity().runOnUiThread(new Runnable() {

                                public void run() {
                                    findViewById(R.id.loadingProgressDialog).setVisibility(View.GONE);
                                    if (bmp != null)
                                        ((ImageView) mView.findViewById(R.id.ivDetailViewLogo))
                                                .setImageBitmap(bmp);
                                    else
                                        mView.findViewById(R.id.rlDetailViewLogo).setVisibility(View.GONE);
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {

                                // set logo view to GONE
                                public void run() {
                                    findViewById(R.id.loadingProgressDialog).setVisibility(View.GONE);
                                    mView.findViewById(R.id.rlDetailViewLogo)
                                            .setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                });
        binarymasterquery.start();
    }

    /**
     * On a tablet we need to know the image height.
     * 
     */
    public int getImageHeight() {
        // Converts the dp resource to pixels for the screen density, for example 100 dp at density
        // 2.0 gives 200 px; the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.detailViewImageHeightDpi),
                getResources().getDisplayMetrics());
    }

    public void onClick(View view) {
        // Mirrors the arrow condition in refreshData: no address, no geo, a hidden address, or
        // coordinates both exactly 0 mean there is no location, so the tap is ignored. getEntry()
        // must be non-null here.
        if (getEntry().address == null || getEntry().address.geo == null || !getEntry().isAddressVisible
                || (getEntry().address.geo.x == 0.0F && getEntry().address.geo.y == 0.0F))
            return;
        mDetailActivityInterface.changeContent(1);
    }

    /**
     * Refreshes data by filling the UI elements with contents of the item to display.
     */
    public void refreshData() {
        // Requires an entry with a name to be set; the company row is always shown, unlike the
        // address rows below.
        mView.findViewById(R.id.tvDetailViewAddressCompany).setVisibility(View.VISIBLE);
        ((TextView) mView.findViewById(R.id.tvDetailViewAddressCompany)).setText(getEntry().name.displayName);
        // Street and city rows are hidden separately when null or empty, so a missing part leaves
        // no blank line; a hidden or absent address hides both.
        if (getEntry().isAddressVisible && getEntry().address != null) {
            String streetDisplayString = getEntry().address.streetDisplayString;
            if (streetDisplayString != null && streetDisplayString.length() > 0) {
                mView.findViewById(R.id.tvDetailViewAddressText).setVisibility(View.VISIBLE);
                ((TextView) mView.findViewById(R.id.tvDetailViewAddressText)).setText(streetDisplayString);
            } else {
                mView.findViewById(R.id.tvDetailViewAddressText).setVisibility(View.GONE);
            }
            String cityDisplayString = getEntry().address.cityDisplayString;
            if (cityDisplayString != null && cityDisplayString.length() > 0) {
                mView.findViewById(R.id.tvDetailViewAddressCity).setVisibility(View.VISIBLE);
                ((TextView) mView.findViewById(R.id.tvDetailViewAddressCity)).setText(cityDisplayString);
            } else {
                mView.findViewById(R.id.tvDetailViewAddressCity).setVisibility(View.GONE);
            }
        } else {
            mView.findViewById(R.id.tvDetailViewAddressText).setVisibility(View.GONE);
            mView.findViewById(R.id.tvDetailViewAddressCity).setVisibility(View.GONE);
        }
        if (Utils.useTabletLayout(getContext())) {
            ImageView imageView = (ImageView) mView.findViewById(R.id.ivDetailViewLogo);

            // load photo
            View rlDetailViewLogo = mView.findViewById(R.id.rlDetailViewLogo);
            // The first photo is preferred over the logo; with neither, or with no content at all,
            // the container is hidden and no download starts.
            if (getEntry().content != null) {
                // if photos available, load first picture, else load logo image
                if (getEntry().content.photos != null && getEntry().content.photos.length > 0) {
                    imageView.setVisibility(View.VISIBLE);
                    rlDetailViewLogo.setVisibility(View.VISIBLE);
                    // Every refresh starts a fresh download, even if the same entry is set again.
                    downloadImage(getEntry().content.photos[0].id, "foto");
                } else if (getEntry().content.logo != null) {
                    imageView.setVisibility(View.VISIBLE);
                    rlDetailViewLogo.setVisibility(View.VISIBLE);
                    downloadImage(getEntry().content.logo.id, "logo");
                } else {
                    rlDetailViewLogo.setVisibility(View.GONE);
                }
            } else {
                rlDetailViewLogo.setVisibility(View.GONE);
            }
        }
        // The arrow marks the cell as tappable and uses the same test as onClick, so an address at
        // (0.0, 0.0) gets no arrow.
        if (getEntry().address != null && getEntry().address.geo != null
                && (getEntry().address.geo.x != 0.0F || getEntry().address.geo.y != 0.0F)
                && getEntry().isAddressVisible) {
            enableArrow(true);
        } else {
            enableArrow(false);
        }
        // Shows the divider and sets the bottom padding to 0, replacing the spacing the base
        // constructor's enableDivider(false, true) added.
        enableDivider(true, false);
    }

}
