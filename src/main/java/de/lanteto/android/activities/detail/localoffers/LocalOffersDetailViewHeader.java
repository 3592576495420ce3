/*
 * Renders the header of a local-offer detail screen: the discount, the location's display name,
 * the live distance and a compass needle. A location tracker drives it through onLocationUpdate,
 * which formats the distance, stores it on the data item and animates the compass. The tracker
 * also calls onStatusChanged, which switches between a normal state and a no-GPS state and shows
 * or hides the compass. refreshData fills the static texts from the data item and, unless the
 * no-GPS state is active, redraws the distance. The error flag and the compass flag are shared by
 * these paths, so a status change alters what later updates draw.
 */
package de.lanteto.android.activities.detail.localoffers;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.activities.detail.DetailActivityInterface;
import de.lanteto.android.activities.detail.DetailViewAbstract;
import de.lanteto.android.localoffers.LocalOffersLocationTracker;

import java.text.DecimalFormat;

/**
 * Detail header view for local offers detail activity
 */
public class LocalOffersDetailViewHeader extends DetailViewAbstract implements LocalOffersLocationTracker.OnLocationUpdateListener {

    private View mView;

    private TextView mDistance;

    /**
     * Last distance received from the tracker; setStatus(0) redraws it when GPS returns, so before
     * any update it shows 0 m.
     */
    private double mLastDistance;

    private ImageView mCompass;

    private ImageView mCompassGlow;

    /**
     * Raw heading of the previous update in degrees; it is the start angle of the next rotation.
     */
    private float mLastDirection;

    /**
     * Copies of the parent's horizontal padding, taken in the constructor before this view's own
     * left and right padding is cleared, and later applied to the display name.
     */
    private int mPaddingLeft;

    private int mPaddingRight;

    /**
     * Optional; it stays null until setActivateButtonView is called, which is why setStatus checks
     * it.
     */
    private LocalOffersDetailViewActivateButton mButtonView;

    /**
     * Whether the compass is shown and rotated on location updates
     */
    private boolean mShowCompass;

    /**
     * Do we get status update with error
     */
    private boolean mHasError;

    /**
     * Constructor
     * 
     * @param DetailActivityInterface activity
     */
    public LocalOffersDetailViewHeader(DetailActivityInterface activity) {
        super(activity);

        mLastDirection = 0.0f;
        mLastDistance = 0.0f;
        mShowCompass = true;
        mHasError = false;

        mView = View.inflate(getContext(), R.layout.local_offers_detail_view_header, null);

        setContentView(mView);

        mDistance = (TextView)mView.findViewById(R.id.dist);
        // Moves the inherited horizontal padding onto the distance text; the same inset is cleared
        // from the view itself below, so it is not applied twice.
        mDistance.setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);

        mCompass = (ImageView)mView.findViewById(R.id.local_offer_detail_compass);
        mCompassGlow = (ImageView)mView.findViewById(R.id.local_offer_detail_compass_glow);

        mPaddingLeft = getPaddingLeft();
        mPaddingRight = getPaddingRight();

        // Keeps only the bottom padding; the top padding is reset to zero as well.
        this.setPadding(0, 0, 0, getPaddingBottom());

    }

    public void setActivateButtonView(LocalOffersDetailViewActivateButton view) {
        mButtonView = view;
    }

    /**
     * Update distance value
     * 
     * @param distanceInMeter
     */
    private void setDistance(double distanceInMeter) {
        // At 1000 m and more the value is shown in kilometres with one decimal, e.g. 1234.5 gives
        // 1.2 km; below that it is shown in whole metres, e.g. 87.4 gives 87 m. String.format uses
        // the default locale, so the decimal separator can be a comma.
        if (distanceInMeter >= 1000) {
            mDistance.setText(String.format("%.1f km", (double)(distanceInMeter / 1000.00d)));
        } else {
            mDistance.setText(String.format("%.0f m", (double)distanceInMeter));
        }

    }

    /*
     * (non-Javadoc)
     * @see
     * de.lanteto.android.localoffers.LocalOffersLocationTracker.OnLocationUpdateListener
     * #onLocationUpdate(double, float)
     */
    @Override
    public void onLocationUpdate(double distanceInMeter, float direction) {
        setDistance(distanceInMeter);
        // Kept so that setStatus(0) can restore the number after the no-GPS message.
        mLastDistance = distanceInMeter;

        if (getLocalOffersDataItem() != null) {
            // Writes the truncated distance back to the data item so a later refreshData shows the
            // current value instead of a stale one.
            getLocalOffersDataItem().setDistanceInMeter((int)distanceInMeter);
        }

        if (mShowCompass) {
            float mDirection = direction;
            float mPrevDirection = mLastDirection;

            // rotate along the shorter way around the circle
            float mDelta = direction - mLastDirection;
            // Adding 360 to a negative delta gives the clockwise gap in the range 0 to 360. From
            // 10 to 350 the gap is 340, so the target becomes -10 and the needle turns 20 degrees
            // back. From 350 to 10 the gap is 20, so the start becomes -10 and the needle turns 20
            // degrees forward. In other cases both angles stay as they are.
            if (((mDelta < 0 ? -1 : (mDelta == 0 ? 0 : 1)) < 0 ? 360 : 0) + mDelta >= 180) {
                if (direction > mLastDirection) {
                    mDirection = direction - 360;
                }
            } else {
                if (direction < mLastDirection) {
                    mPrevDirection = mLastDirection - 360;
                }
            }

            // The pivot is the image centre in pixels. fillAfter keeps the needle at the end angle
            // once the 90 ms rotation finishes.
            Animation animation = new RotateAnimation(mPrevDirection, mDirection,
                    mCompass.getWidth() / 2, mCompass.getHeight() / 2);
            animation.setDuration(90);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setRepeatCount(0);
            animation.setFillAfter(true);
            mCompass.setAnimation(animation);
            // Stores the raw heading, not the shifted one, so the next delta is again measured in
            // the tracker's own range.
            mLastDirection = direction;
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * de.lanteto.android.localoffers.LocalOffersLocationTracker.OnLocationUpdateListener
     * #onStatusChanged(int)
     */
    @Override
    public void onStatusChanged(int status) {
        setStatus(status);
    }

    /*
     * (non-Javadoc)
     * @see de.lanteto.android.activities.detail.DetailViewAbstract#refreshData()
     */
    @Override
    public void refreshData() {
        String discountText = "";
        if ((getLocalOffersDataItem().getOptionDiscount() == null)
                || getLocalOffersDataItem().getOptionDiscount().equals("price")) {
            // A null or price option formats the discount as money, with two decimals and the
            // default locale's currency symbol. Any option other than price or percent leaves the
            // text empty.
            discountText = new DecimalFormat(",##0.00 \u00A4").format(getLocalOffersDataItem()
                    .getDiscount());
        } else if (getLocalOffersDataItem().getOptionDiscount().equals("percent")) {
            // The hundredths and tenths digits are read by truncating the value scaled by 100 and
            // by 10. For example, 12.5 gives 1250 and 125, so it shows 12.50 %, while 15 gives
            // 1500 and 150 and shows 15 %. Both fractional cases use two decimals.
            if ((((int)(100.0 * getLocalOffersDataItem().getDiscount())) % 10) > 0) {
                discountText = String.format("%.2f %%",
                        (double)getLocalOffersDataItem().getDiscount());
            } else if ((((int)(10.0 * getLocalOffersDataItem().getDiscount())) % 10) > 0) {
                discountText = String.format("%.2f %%",
                        (double)getLocalOffersDataItem().getDiscount());
            } else {
                discountText = String.format("%.0f %%",
                        (double)getLocalOffersDataItem().getDiscount());
            }

        }

        ((TextView)mView.findViewById(R.id.discount)).setText(discountText);

        TextView companyDisplayName = (TextView)mView.findViewById(R.id.companyDisplayName);

        // Converts a dp count from an integer resource into pixels for the current screen density.
        int paddingTop = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getInteger(R.integer.detailViewLocalOffersDisplayNamePaddingTopDpi),
                getResources().getDisplayMetrics());
        companyDisplayName.setPadding(mPaddingLeft, paddingTop, mPaddingRight, 0);

        companyDisplayName.setText(getLocalOffersDataItem().getLocalOffersLocation()
                .getDisplayName());

        // While the no-GPS message is shown the distance is not redrawn, so the message stays
        // visible.
        if (!mHasError) {
            setDistance(getLocalOffersDataItem().getDistanceInMeter());
        }
    }

    /**
     * Set view status
     * 
     * @param status
     */
    public void setStatus(int status) {
        // Status 0 restores the normal state with the last distance, 1 shows the no-GPS text in
        // red and deactivates the button, and 3 and 2 show or hide the compass; any other code
        // changes nothing. Status 0 makes both images visible without checking mShowCompass.
        if (status == 0) {
            // location available
            mHasError = false;

            setDistance(mLastDistance);

            mDistance.setTextColor(Color.BLACK);

            mCompass.setVisibility(View.VISIBLE);
            mCompassGlow.setVisibility(View.VISIBLE);

            if (mButtonView != null)
                mButtonView.setActive(true);
        } else if (status == 1) {
            // no GPS
            mHasError = true;
            mDistance.setText("Kein GPS");
            mDistance.setTextColor(Color.RED);
            // Stops the running rotation before hiding the needle.
            mCompass.clearAnimation();
            mCompass.setVisibility(View.INVISIBLE);
            mCompassGlow.setVisibility(View.INVISIBLE);

            if (mButtonView != null)
                mButtonView.setActive(false);
        } else if (status == 3) {
            showCompass();
        } else if (status == 2) {
            hideCompass();
        }
    }

    /**
     * Show compass and glow image
     */
    private void showCompass() {
        mShowCompass = true;

        // In the no-GPS state only the flag changes; the images become visible again when status 0
        // arrives.
        if (!mHasError) {
            mCompass.setVisibility(View.VISIBLE);
            mCompassGlow.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Hide compass and glow image
     */
    private void hideCompass() {
        // While this flag is false, location updates no longer rotate the needle.
        mShowCompass = false;
        mCompass.setVisibility(View.INVISIBLE);
        mCompassGlow.setVisibility(View.INVISIBLE);
    }
}
