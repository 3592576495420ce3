/*
 * Displays one local offer as a row with its discount text, location name, headline, distance and
 * a compass arrow. It is fed by LocalOffersLocationTracker through onLocationUpdate (distance and
 * heading) and onStatusChanged (integer status codes). initViews must run after the layout is
 * inflated and before any other method, because every child view field stays null until then.
 * Compass visibility depends on two flags: mShowCompass says whether the compass is wanted, and
 * mHasError hides it while GPS is missing.
 */
package de.lanteto.android.localoffers;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.result.SearchResultLocalOfferItem;
import de.lanteto.android.utils.LogWrapper;

import java.text.DecimalFormat;

public class LocalOffersItemView extends RelativeLayout implements LocalOffersLocationTracker.OnLocationUpdateListener {

	private TextView mDistanceView = null;
	private ImageView mCompassView = null;
	private ImageView mCompassGlow = null;
	private TextView mOffer;
	private TextView mOfferText;
	private TextView mOfferHeader;
	private boolean mShowCompass = true;
	private SearchResultLocalOfferItem mDataItem;

	private boolean mHasError = false;
	/**
	 * Heading in degrees from the previous update, used as the start angle of the next rotation.
	 */
	private float mLastDirection = 0;

	public LocalOffersItemView(Context context) {
		super(context);
	}

	public LocalOffersItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LocalOffersItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void hideCompass() {
		LogWrapper.d("LocalOffersItemView", "hideCompass()");
		mShowCompass = false;
		mCompassView.setVisibility(View.INVISIBLE);
		mCompassGlow.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The distance is given in meters. For example, 1234 gives "1.2 km" and 999.6 gives "1000 m",
	 * because %.0f rounds. String.format uses the default locale, so the decimal separator may be
	 * a comma.
	 */
	private void setDistance(double pMeter)
	{
		if(pMeter >= 1000)
			mDistanceView.setText(String.format("%.1f km", (double)pMeter/1000));
		else
			mDistanceView.setText(String.format("%.0f m", (double)pMeter));			
	}

	private void setOffer(String pOffer, String pOfferHeader, String pOfferText) {
		mOffer.setText(pOffer);
		mOfferHeader.setText(pOfferHeader);
		mOfferText.setText(pOfferText);
	}

	private void showCompass() {
		LogWrapper.d("LocalOffersItemView", "showCompass()");
		mShowCompass = true;

		if (!mHasError) {
			mCompassView.setVisibility(View.VISIBLE);
			mCompassGlow.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns null until an item is bound with setLocalOffersDataItemReference.
	 */
	public String getOfferId()
	{
		if(mDataItem!=null)
		{
			return String.format("%d",mDataItem.getOfferId());
		}
		return null;
	}

	public void initViews() {
		mOffer = (TextView) findViewById(R.id.local_offer_item_offer);
		mOfferHeader = (TextView) findViewById(R.id.local_offer_item_title);
		mOfferText = (TextView) findViewById(R.id.local_offer_item_description);
		mDistanceView = (TextView) findViewById(R.id.local_offer_item_distance);
		mCompassView = (ImageView) findViewById(R.id.local_offer_item_compass);
		mCompassGlow = (ImageView) findViewById(R.id.local_offer_item_compass_glow);
	}

	@Override
	public void onLocationUpdate(double pLength, float pDirection) {
	
		setDistance(pLength);
		
		if (mDataItem != null) {
			// The distance is stored truncated to an int so that setStatus(0) can show it again
			// after a GPS outage.
			mDataItem.setDistanceInMeter((int)pLength);
		}

		if (mShowCompass) {

			float diff = pDirection - mLastDirection;
			float to = pDirection;
			float from = mLastDirection;

			// rotate along the shorter way around the circle
			int flipNext = (diff < 0) ? 360 : 0;
			if ((diff + flipNext) < 180) {
				if (pDirection < mLastDirection) {
					from = mLastDirection - 360;
				}

			} else {
				if (pDirection > mLastDirection) {
					to = pDirection - 360;
				}

			}

			Animation rotation = new RotateAnimation(from, to, mCompassView.getWidth() / 2, mCompassView.getHeight() / 2);
			rotation.setDuration(50);
			rotation.setInterpolator(new AccelerateDecelerateInterpolator());
			rotation.setRepeatCount(0);
			// fillAfter keeps the arrow at its final angle once the 50 ms animation ends.
			rotation.setFillAfter(true);
			mCompassView.setAnimation(rotation);
			mLastDirection = pDirection;
		}
	}

	@Override
	public void onStatusChanged(int pStatus) {
		setStatus(pStatus);
	}

	public void setLocalOffersDataItemReference(SearchResultLocalOfferItem pItem) {
		
		mDataItem = pItem;	
		
		String lDiscountString = "";
		
		// A null option or "price" is formatted as currency and "percent" as a percentage. Any
		// other option leaves the offer text empty.
		if(pItem.getOptionDiscount() != null
				&& !pItem.getOptionDiscount().equals("price"))
		{
			if(pItem.getOptionDiscount().equals("percent"))
			{
				// Only the first decimal is checked. For example, 12.5 gives 125 % 10 = 5 and
				// shows "12.50 %", while 20.0 gives 0 and shows "20 %".
				int convertedDiscount = (int)(pItem.getDiscount()*10);
				int modDiscount = convertedDiscount % 10;
				
				if(modDiscount > 0)
				{
					lDiscountString = String.format("%.2f %%", pItem.getDiscount());
				}
				else
				{
					lDiscountString = String.format("%.0f %%", pItem.getDiscount());
				}				
			}
		}
		else
		{
			// The currency sign ¤ is taken from the default locale, with grouping and two
			// decimals.
			DecimalFormat lDecimalFormat = new DecimalFormat(",##0.00 \u00A4");			
			lDiscountString = lDecimalFormat.format(pItem.getDiscount());						
		}
		
		setOffer(
				lDiscountString, 
				pItem.getLocalOffersLocation().getDisplayName(), 
				pItem.getHeadline());
		setDistance(pItem.getDistanceInMeter());
	}

	/**
	 * The codes are 0 for location available, 1 for no GPS, 2 to hide the compass and 3 to show
	 * it. Any other value is ignored.
	 */
	public void setStatus(int pStatus) {
		if (pStatus == 0) {
			mHasError = false;

			double lDistance = 0;

			if (mDataItem != null) {
				lDistance = mDataItem.getDistanceInMeter();
			}

			setDistance(lDistance);
			
			mDistanceView.setTextColor(Color.BLACK);
			
			if (mShowCompass) {
				mCompassView.setVisibility(View.VISIBLE);
				mCompassGlow.setVisibility(View.VISIBLE);
			}

		}
		else if (pStatus == 1) {
			mHasError = true;
			mDistanceView.setText("Kein GPS");
			mDistanceView.setTextColor(Color.RED);
			// Dropping the filled-after rotation keeps a stale angle from reappearing when the
			// arrow is shown again.
			mCompassView.clearAnimation();
			mCompassView.setVisibility(View.INVISIBLE);
			mCompassGlow.setVisibility(View.INVISIBLE);
		}
		else if (pStatus == 3) {
			showCompass();
		}
		else if (pStatus == 2) {
			hideCompass();
		}
	}
}
