/*
 * Shows the time left until the offer ends and counts it down on a background thread. refreshData
 * starts the thread when the data item has an end time. The thread calls updateCounter every 100
 * ms, which computes the remaining milliseconds from server or device time and posts the formatted
 * text to the UI thread. A volatile flag shared by both threads stops the loop; it is set when the
 * remaining time turns negative or when the view leaves the window, and reattaching restarts the
 * countdown. On expiry the listener is notified and the thread reference is dropped, so no restart
 * follows.
 */
package de.lanteto.android.activities.detail.localoffers;

import android.view.View;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.activities.detail.DetailActivityInterface;
import de.lanteto.android.activities.detail.DetailViewAbstract;
import de.lanteto.android.startup.StartUpData;
import de.lanteto.android.utils.Utils;

/**
 * Contains the offer duration and countdown
 * 
 *
 */
public class LocalOffersDetailViewOfferDuration extends DetailViewAbstract {
	
	/*
	 * time unit constants in milliseconds
	 */
	private static final long SECOND_IN_MILLISECONDS = 1 * 1000;
	private static final long MINUTE_IN_MILLISECONDS = 60 * SECOND_IN_MILLISECONDS;
	private static final long HOUR_IN_MILLISECONDS = 60 * MINUTE_IN_MILLISECONDS;
	private static final long DAY_IN_MILLISECONDS = 24 * HOUR_IN_MILLISECONDS;
	
	/**
	 * Also used as a marker: the UI update compares the formatted text with it to decide whether
	 * to turn the text red.
	 */
	private static final String mOfferExpiredMessage = "Dieses Angebot ist abgelaufen.";
	
	/**
	 * Callback for an expired offer
	 */
	public interface OnOfferExpiredListener {
		void onOfferExpired();
	}
	
	/**
	 * layout view
	 */
	private View mView;
	
	/**
	 * interface to the calling activity
	 */
	private DetailActivityInterface mDetailActivityInterface;
	
	/**
	 * thread to update the offer duration, eg. count down
	 */
	private Thread mCountDownThread;
	
	/**
	 * flag to stop the counting
	 */
	private volatile boolean mStopCountDown = false;
	
	/**
	 * callback to update the activity if the offer is expired 
	 */
	private OnOfferExpiredListener mOnOfferExpiredListener;
	
	/**
	 * Constructor
	 * 
	 * @param DetailActivityInterface activity
	 */
	public LocalOffersDetailViewOfferDuration(DetailActivityInterface activity) {
		super(activity);
		
		mDetailActivityInterface = activity;

		mView = View.inflate(getContext(), R.layout.local_offers_detail_view_duration, null);
		
		setContentView(mView);
		
		// Detaching sets the stop flag and interrupts the sleep so the thread ends promptly.
		// Reattaching restarts only a countdown that detaching stopped, because expiry clears the
		// thread reference.
		mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewDetachedFromWindow(View v) {
				mStopCountDown = true;
				Thread thread = mCountDownThread;
				if(thread != null) {
					thread.interrupt();
				}
			}
			
			@Override
			public void onViewAttachedToWindow(View v) {
				if(mStopCountDown && mCountDownThread != null) {
					mStopCountDown = false;
					startCountDown();
				}
			}
		});
	}
	
	/**
	 * Get the duration time in readable format
	 * 
	 * @param milliseconds
	 * @return
	 */
	public static String getDurationBreakdown(long milliseconds) {
		String duration = "";
		
	    // A negative value means the end time has already passed.
	    if(milliseconds < 0) {
	    	duration = LocalOffersDetailViewOfferDuration.mOfferExpiredMessage;
	    } else {
	    
		    // Splits the value into days, hours, minutes and seconds; e.g. 90061000 ms gives 1
		    // day, 1 h, 1 min and 1 s and reads 1 Tage und 01:01:01.
		    long remainingMilliseconds = milliseconds % DAY_IN_MILLISECONDS;
		    
		    int days = (int) (milliseconds / DAY_IN_MILLISECONDS);
		    int hours = (int) (remainingMilliseconds / HOUR_IN_MILLISECONDS);
		    remainingMilliseconds = remainingMilliseconds % HOUR_IN_MILLISECONDS;
		    int minutes = (int) (remainingMilliseconds / MINUTE_IN_MILLISECONDS);
		    remainingMilliseconds = remainingMilliseconds % MINUTE_IN_MILLISECONDS;
		    int seconds = (int) (remainingMilliseconds / SECOND_IN_MILLISECONDS);
		    
		    if(days <= 0) {
		    	// Less than one second left also yields the expired text, although the counter
		    	// keeps running until the value turns negative.
		    	if(hours > 0 || minutes > 0 || seconds > 0) {
		    		duration = "Angebotsdauer: " + String.format("%02d:%02d:%02d", hours, minutes, seconds);
		    	} else {
		    		duration = LocalOffersDetailViewOfferDuration.mOfferExpiredMessage;
		    	}
		    } else {
		    	duration = "Angebotsdauer: " + days + " Tage";
		    	
		    	// From 14 days on, only the day count is shown.
		    	if(days < 14) {
		    		duration += " und " + String.format("%02d:%02d:%02d", hours, minutes, seconds);
		    	}
		    }
	    }
		
		return duration;
	}
	
	/**
	 * Create the new Thread to update count down
	 */
	private void startCountDown() {
		if(getLocalOffersDataItem().getEndTimeAsUnixTimestamp() <= 0) {
			return;
		}

		mCountDownThread = new Thread() {
		    @Override 
		    public void run() {
		        // An interrupt during sleep is swallowed and the loop re-checks the flag, so only
		        // mStopCountDown ends the loop; the interrupt just cuts the wait short.
		        while(!mStopCountDown) {
		            try {
		            	updateCounter();
		                Thread.sleep(100);
		            } catch (InterruptedException e) {
		            	
		            }
		        }
		    }
		};
		
		mCountDownThread.start();
	}
	
	/**
	 * Update the count down view
	 */
	private void updateCounter() {
		
		long currentTimestampMilliseconds = System.currentTimeMillis();
		// Server time, when known, replaces the device clock. It is in seconds, like the end
		// timestamp, hence the factor of 1000.
		if(StartUpData.getServerTime() > 0) {
			currentTimestampMilliseconds = Utils.getServerTimeAsTimestamp() * 1000L;
		}
		final long ms = (getLocalOffersDataItem().getEndTimeAsUnixTimestamp() * 1000L) - currentTimestampMilliseconds;
		
		// Runs on the countdown thread: interrupting itself makes the next sleep throw at once so
		// the loop exits. The listener is called on this thread, not on the UI thread.
		if(ms < 0) {
			mStopCountDown = true;
			mCountDownThread.interrupt();
			mCountDownThread = null;
			
			if(mOnOfferExpiredListener != null) {
				mOnOfferExpiredListener.onOfferExpired();
			}
		}
		
		// The text is still posted after expiry, so the last update shows the expired message in
		// red.
		mDetailActivityInterface.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if(getDurationBreakdown(ms).equals(mOfferExpiredMessage)) {
					((TextView)mView.findViewById(R.id.duration)).setTextColor(mDetailActivityInterface.getActivity().getResources().getColor(R.color.red));
				}
				((TextView)mView.findViewById(R.id.duration)).setText(getDurationBreakdown(ms));
			}
		});
	}

	/* (non-Javadoc)
	 * @see de.lanteto.android.activities.detail.DetailViewAbstract#refreshData()
	 */
	@Override
	public void refreshData() {
		if(getLocalOffersDataItem().getEndTimeAsUnixTimestamp() > 0) {
			startCountDown();
		}
	}
	
	/**
	 * @param onOfferExpiredListener
	 */
	public void setOnOfferExpiredListener(OnOfferExpiredListener onOfferExpiredListener) {
		mOnOfferExpiredListener = onOfferExpiredListener;
	}

	

}
