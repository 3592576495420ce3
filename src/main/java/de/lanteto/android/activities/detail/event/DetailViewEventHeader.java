/*
 * Renders the event header: an image loaded once the image area has a size, the title, the genre
 * and a text block of dates and times built by getDuration. The image request is started from a
 * size-change callback because it passes the measured width and height to the loader. The loader's
 * result is posted to the view's handler, which runs the UI changes on the main thread. The
 * divider is enabled at the top only.
 */
package de.lanteto.android.activities.detail.event;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.activities.detail.DetailActivityInterface;
import de.lanteto.android.activities.detail.DetailViewAbstract;
import de.lanteto.android.events.EventDurationSet;
import de.lanteto.android.events.EventDurationTimeSet;
import de.lanteto.android.events.EventImageLoader;
import de.lanteto.android.widget.CustomLinearLayout;

public class DetailViewEventHeader extends DetailViewAbstract {

	private View 		mView;
	
	public DetailViewEventHeader(DetailActivityInterface detailActivity) {
		super(detailActivity);
		mView = View.inflate(getContext(), R.layout.detail_view_event_header, null);
		setContentView(mView);
	}
	
	
	/**
	 * Builds one text block from all duration sets. Cinema events list each date followed by its
	 * comma-separated start times, while other events list a date or date range with time,
	 * schedule, note and admission lines.
	 */
	public String getDuration(int itemLength){
		StringBuffer buffer = new StringBuffer("");
		
		for(EventDurationSet durationSet : getEvent().getDurationSets())
		{
			
			boolean equalDates = false;
			String date = durationSet.startDate;
			// For cinema events, sets are separated by a blank line and each date is followed by a
			// blank line. For example, one date with times 18:00 and 20:30 gives the date, a blank
			// line, then "18:00, 20:30".
			if(getEvent().getEventType().equalsIgnoreCase("Kino")){
				if(buffer.length() > 0){
					buffer.append("\n\n");
				}
				buffer.append(durationSet.startDate+"\n\n");
				for(int i=0; i<durationSet.durationTimeSets.size(); i++){
					buffer.append(durationSet.durationTimeSets.get(i).startTime);
					
					if(i< (durationSet.durationTimeSets.size()-1) ){
						buffer.append(", ");
					}
				}
				
			}else{
				
				// A set counts as a single day when its end equals its start or is empty.
				// Otherwise a non-null end is appended as "start - end", and no times are listed
				// for that set.
				if(durationSet.startDate.equals(durationSet.endDate) || "".equals(durationSet.endDate)){
					equalDates = true;
				}
				
				if(!equalDates && durationSet.endDate != null){
					date += " - "+durationSet.endDate;
				}
				
				addToStringBuffer(date, itemLength, buffer);

				for(EventDurationTimeSet timeSet : durationSet.durationTimeSets)
				{
					// times are only listed for single-day sets
					if(equalDates){
						String time = timeSet.startTime;
						
						if(timeSet.endTime != null){
							if(!timeSet.startTime.equals(timeSet.endTime)){
								time += " - "+timeSet.endTime;
							}
						}
						addToStringBuffer(time, itemLength, buffer);
					}

					if(timeSet.schedule != null){
						addToStringBuffer(timeSet.schedule, itemLength, buffer);
					}
					
					if(timeSet.scheduleNote != null){
						addToStringBuffer(timeSet.scheduleNote, itemLength, buffer);
					}
					
					if(timeSet.admission != null){
						addToStringBuffer(timeSet.admission, itemLength, buffer);
					}		
				}

				
				// Appending an empty string adds just a newline, leaving a blank line between
				// sets.
				addToStringBuffer("", itemLength, buffer);
			}
		}
		
		
		return buffer.toString();
	}
	
	private void addToStringBuffer(String text, int itemLength, StringBuffer buffer){
		buffer.append(text);
		buffer.append("\n");
	}
	
	/**
	 * This is for refreshing the appearance of the items.
	 */
	@Override
	public void refreshData()
	{
		final CustomLinearLayout imageEnvironment = (CustomLinearLayout)mView.findViewById(R.id.imageEnvironment);
		if(getEvent().getImageUrl() == null){
			imageEnvironment.setVisibility(View.GONE);
		}else{
			// This listener runs on every size change, so each change starts a new image request
			// at the new size and shows the progress bar again.
			imageEnvironment.setOnSizeChangedListener(new CustomLinearLayout.OnSizeChangedListener() {

				@Override
				public void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {

					imageEnvironment.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
					
					EventImageLoader.OnEventImageReceivedListener imageListener = new EventImageLoader.OnEventImageReceivedListener() {
						
						@Override
						public void onEventImageReceived(final Bitmap bitmap) {

							// A view without a handler is not attached to a window, so the loaded
							// image is dropped. A null bitmap only hides the progress bar.
							if(mView.getHandler() != null)
							{
								mView.getHandler().post(new Runnable() {													
									@Override
									public void run() {
										
										imageEnvironment.findViewById(R.id.progressBar).setVisibility(View.GONE);

										
										if(bitmap != null){
											ImageView image = (ImageView)imageEnvironment.findViewById(R.id.eventImage);
											image.setImageBitmap(bitmap);
											image.setVisibility(View.VISIBLE);
										}
	
									}
								});
								
							}

						}
					};
					EventImageLoader.requestImage(getEvent().getImageUrl(), width, height, 
									getEvent().getEventType(), imageListener, true);
					}

			});												
		}
		// Title

		if(getEvent().getTitle() != null && getEvent().getTitle().length() > 0){
			((TextView)mView.findViewById(R.id.eventTitle)).setText(getEvent().getTitle());
		}

		
		// Genre
		if(getEvent().getGenre() != null && getEvent().getGenre().length() > 0)
			((TextView)mView.findViewById(R.id.eventGenre)).setText(getEvent().getGenre());

			
		// An empty result leaves the day view with its layout text.
		String day = getDuration(0);
		if(day != null && day.length() > 0){
			((TextView)mView.findViewById(R.id.day)).setText(day);
		}

		
		// The top divider is shown and the bottom one is not.
		boolean enableDividerBottom = false;
		enableDivider(true, enableDividerBottom);
		
	}
	
	
	
}
