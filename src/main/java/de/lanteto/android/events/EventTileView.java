package de.lanteto.android.events;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.animation.Flip3dAnimation;
import de.lanteto.android.events.EventImageLoader.OnEventImageReceivedListener;
import de.lanteto.android.location.Location;
import de.lanteto.android.utils.Utils;

import java.util.ArrayList;

/**
 * Tile view of the event grid on the main screen. Holds a reference to the
 * EventItem it displays.
 * 
 */
public final class EventTileView extends LinearLayout {

	public static final String LOG_TAG = EventTileView.class.getSimpleName();

	/**
	 * Screen flip duration in milliseconds.
	 */
	private static final int ANIM_DURATION = 500;

	/**
	 * Static, so it is shared by every tile: image requests use the width measured last by any
	 * tile. It stays 0 until the first onMeasure.
	 */
	private static int mMeasureSize;
	private EventItem mEventItem;
	private Handler mHandler;
	private View mView;
	private RelativeLayout mFrontSide;
	private RelativeLayout mBackSide;
	private ProgressBar mProgressBar;
	private String mUrl;
	private Location mLocation;
	private double mLongitude;
	private double mLatitude;
	private boolean mHasEvents;

	/**
	 * The tile is built at once with the item's local bitmap on side 1. A remote image is
	 * requested only after onEventConfigurationReceived supplies a URL.
	 */
	public EventTileView(Context context, EventItem eventItem) {
		super(context);

		mEventItem = eventItem;
		// This handler is bound to the constructing thread's looper. Image callbacks and reset
		// change views only through it, so those changes run on that thread.
		mHandler = new Handler();
		initTile();
	}

	/**
	 * Setup a new 3D transformation on the supplied view.
	 * 
	 * @param view
	 *            View to transform
	 * @param start
	 *            Start value of the rotation
	 * @param end
	 *            End value of the rotation
	 * @param step
	 *            Phase of the flip (1 for the first half, 2 for the second half)
	 * @param animationListener
	 *            Listener notified about the animation, may be null
	 */
	private void applyRotation(final View view, final float start, final float end, final int step,
			final AnimationListener animationListener) {

		float rotationX;
		float rotationY;

		// Pivot at the view's centre, e.g. a 200x200 view turns about (100, 100). Before layout
		// the size is 0, which puts the pivot in the corner.
		rotationX = view.getWidth() / 2.0f;
		rotationY = view.getHeight() / 2.0f;

		final Flip3dAnimation rotation = new Flip3dAnimation(start, end, rotationX, rotationY, step);
		rotation.setDuration(ANIM_DURATION);
		// Keeps the end transform, so the tile stays edge-on at 90 degrees between the two halves
		// instead of snapping back.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new LinearInterpolator());
		rotation.setAnimationListener(animationListener);

		view.startAnimation(rotation);
	}

	/**
	 * Download the event's image.
	 */
	private void downloadImage() {
		// A null or empty URL requests nothing and leaves the progress bar untouched.
		if (getUrl() != null && getUrl().length() > 0) {

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mProgressBar.setVisibility(ProgressBar.VISIBLE);
				}
			});

			EventImageLoader.requestImage(getUrl(), mMeasureSize, mMeasureSize, mEventItem.getEventType(),
					new OnEventImageReceivedListener() {

						@Override
						public void onEventImageReceived(final Bitmap bitmap) {
							// Views are touched only inside runnables posted to mHandler. A null
							// bitmap just hides the spinner and keeps the current side.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									mProgressBar.setVisibility(ProgressBar.GONE);
									if (bitmap != null) {
										flipAnimationTo(bitmap);
									}
								}
							});
						}
					}, false);
		}
	}

	/**
	 * Animated flip to specified (using a bitmap) side of the tile.
	 * 
	 * @param bitmap
	 *            Bitmap to show on the new side of the tile.
	 */
	private void flipAnimationTo(final Bitmap bitmap) {

		ImageView imageView;
		TextView textView;

		// Whichever side is visible becomes the front, and the hidden side gets the new content.
		// Repeated flips therefore alternate between side 1 and side 2.
		if (findViewById(R.id.rlSide1).getVisibility() == View.VISIBLE) {

			mFrontSide = (RelativeLayout) findViewById(R.id.rlSide1);
			mBackSide = (RelativeLayout) findViewById(R.id.rlSide2);
			imageView = (ImageView) mBackSide.findViewById(R.id.ivSide2);
			textView = (TextView) mBackSide.findViewById(R.id.tvSide2);
		} else {

			mFrontSide = (RelativeLayout) findViewById(R.id.rlSide2);
			mBackSide = (RelativeLayout) findViewById(R.id.rlSide1);
			imageView = (ImageView) mBackSide.findViewById(R.id.ivSide1);
			textView = (TextView) mBackSide.findViewById(R.id.tvSide1);
		}

		if (bitmap != null) {

			imageView.setScaleType(ScaleType.FIT_XY);
			// Only "Kino" images fill the whole tile. Other types keep the image beside the label.
			setBitmapAndLabel(imageView, bitmap, textView, "Kino".equals(mEventItem.getEventType()));
		} else {

			// A null bitmap means falling back to the local bitmap: any running flip is stopped
			// and the sides are swapped without animation.
			mView.clearAnimation();

			imageView.setScaleType(ScaleType.FIT_CENTER);
			setBitmapAndLabel(imageView, de.lanteto.android.events.EventItemManager.getBitmap(getContext(), mEventItem), textView, false);
		}

		if (bitmap != null) {

			// Two-phase flip. The first half turns 0 to 90 until edge-on. The sides are swapped
			// while the tile cannot be seen, then -90 to 0 brings the new side in.
			applyRotation(mView, 0, 90, 1, new AnimationListener() {

				@Override
				public void onAnimationEnd(Animation arg0) {
					mFrontSide.setVisibility(View.INVISIBLE);
					mBackSide.setVisibility(View.VISIBLE);

					applyRotation(mView, -90, 0, 2, null);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
				}
			});
		} else {

			mFrontSide.setVisibility(View.INVISIBLE);
			mBackSide.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Initialize this tile view.
	 */
	private void initTile() {

		// Both layouts must contain rlSide1/2, ivSide1/2, tvSide1/2 and progressBar, since all are
		// looked up by id.
		if (Utils.useTabletLayout(getContext())) {

			mView = inflate(getContext(), R.layout.mainscreen_events_grid_item_tablet, null);
		} else {

			mView = inflate(getContext(), R.layout.mainscreen_events_grid_item, null);
		}

		mProgressBar = (ProgressBar) mView.findViewById(R.id.progressBar);

		setTitle(mEventItem.getDescriptionShort());
		setBitmapAndLabel((ImageView) mView.findViewById(R.id.ivSide1), de.lanteto.android.events.EventItemManager.getBitmap(getContext(), mEventItem),
				(TextView) mView.findViewById(R.id.tvSide1), false);

		addView(mView);
	}

	/**
	 * Set a bitmap for an image view and set the position of the image view
	 * related to the label depending on the layout (tablet or phone).
	 * 
	 * @param imageView
	 *            image view to set
	 * @param bitmap
	 *            Bitmap to show in the image view
	 * @param textView
	 *            Label text view
	 * @param fillTile
	 *            If true the bitmap will be used to fill the entire tile
	 */
	private void setBitmapAndLabel(final ImageView imageView, final Bitmap bitmap, final TextView textView,
			final boolean fillTile) {

		imageView.setImageBitmap(bitmap);

		// Fresh params on every call drop any earlier BELOW/ABOVE rule, so a filled image loses
		// its label placement.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);

		if (!fillTile) {

			// place the image next to the label
			if (Utils.useTabletLayout(getContext())) {

				// On tablets the image sits below the label; on phones it sits above it.
				layoutParams.addRule(RelativeLayout.BELOW, textView.getId());
			} else {

				layoutParams.addRule(RelativeLayout.ABOVE, textView.getId());
			}
		}

		imageView.setLayoutParams(layoutParams);
	}

	/**
	 * Set title of all views displayed for one event item.
	 * 
	 * @param title
	 *            Title to set
	 */
	private void setTitle(final String title) {

		((TextView) mView.findViewById(R.id.tvSide1)).setText(title);
		((TextView) mView.findViewById(R.id.tvSide2)).setText(title);
	}

	/**
	 * Set the url which points to the events's image.
	 * 
	 * @param url
	 *            Url to set
	 */
	private void setUrl(final String url) {

		mUrl = url;
		// A null URL is only stored. A non-null URL starts a download on every call, even when it
		// is the same URL.
		if (mUrl != null) {

			downloadImage();
		}
	}

	public String getCity() {
		return null;
	}

	/**
	 * Returns the assigned EventItem.
	 * 
	 * @return Assigned EventItem
	 */
	public EventItem getEventItem() {
		return mEventItem;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public Location getLocation() {
		return mLocation;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getUrl() {
		return mUrl;
	}

	public View getView() {
		return mView;
	}

	public boolean hasEvents() {
		return mHasEvents;
	}

	public void onEventConfigurationReceived(final ArrayList<EventTile> eventTiles) {

		// Stays false if the list is null or no entry matches this tile's event type. The tile is
		// then reset but keeps its location.
		boolean hasTile = false;
		if (eventTiles != null) {

			for (EventTile eventTile : eventTiles) {

				if (mEventItem.getEventType().equals(eventTile.getType())) {

					// A matching entry without images leaves the previous URL in place.
					if (eventTile.getEventTileImages().size() > 0) {

						setUrl(eventTile.getBiggestEventTileImagesUrl());
					}
					hasTile = eventTile.hasEvents();
					setHasEvents(hasTile);

					setLocation(eventTile.getLocation());
					setLongitude(eventTile.getLongitude());
					setLatitude(eventTile.getLatitude());
					break;
				}
			}
		}
		if (!hasTile) {

			reset(true);
		}
	}

	/**
	 * Use the width for both dimensions of this view and remember it as the
	 * size for image requests.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Recorded before super so the next image request asks for this width.
		mMeasureSize = MeasureSpec.getSize(widthMeasureSpec);
		// The width spec is passed for the height too, which makes the tile square.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	/**
	 * Reset the tile and display the local image on the front. This is e.g.
	 * necessary, if there are no events for the given city.
	 * 
	 * @param keepLocation
	 *            If false, the tile location is reset, too
	 */
	public void reset(final boolean keepLocation) {

		setUrl(null);
		setHasEvents(false);

		if (!keepLocation) {

			setLocation(null);
			setLongitude(0);
			setLatitude(0);
		}

		// The flip back is posted through mHandler, so it runs after UI updates already queued
		// there.
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				flipAnimationTo(null);
			}
		});
	}

	public void setHasEvents(boolean hasEvents) {
		mHasEvents = hasEvents;
	}

	public void setLatitude(double latitude) {
		this.mLatitude = latitude;
	}

	public void setLocation(Location location) {
		this.mLocation = location;
	}

	public void setLongitude(double longitude) {
		this.mLongitude = longitude;
	}
}
