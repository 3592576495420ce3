/*
 * Builds the event detail screen by appending section views to the activity's container in a fixed
 * order, then handing the event and its location to each section. Movie events skip the homepage
 * section and add five movie-only sections after the description. The views must be added before
 * initViews runs, since only children already in the container receive the event.
 */
package de.lanteto.android.activities.detail.event;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import de.lanteto.android.R;
import de.lanteto.android.activities.detail.DetailActivityInterface;
import de.lanteto.android.activities.detail.DetailViewAbstract;
import de.lanteto.android.events.SearchResultEventItemAbstract;
import de.lanteto.android.events.SearchResultEventItemMovie;
import de.lanteto.android.events.SearchResultEventLocationItem;
import de.lanteto.android.utils.LogWrapper;

/**
 * This class loads the specific views for all the available event informations like address, phone number, event 
 * description and so on. 
 */
public class DetailActivityInfoScreenEvent {


	private LinearLayout mViewContainer;
	
	private DetailActivityInterface mDetailActivity;
	
	private SearchResultEventItemAbstract mAbstractEvent;
	private SearchResultEventLocationItem mEventLocation;

    /**
     * Constructor, method to initialize the layout.
     * @param detailActivity
     * @param abstractEvent
     * @param eventLocation
     */
	public DetailActivityInfoScreenEvent(DetailActivityInterface detailActivity, SearchResultEventItemAbstract abstractEvent, SearchResultEventLocationItem eventLocation)
	{
		mDetailActivity = detailActivity;
		
		mAbstractEvent = abstractEvent;
		mEventLocation = eventLocation;
		
		LogWrapper.d("DetailActivityInfoScreenEvent", "mEventLocation: "+mEventLocation);
		
		// The container must already exist in the activity's layout when this object is created.
		mViewContainer = (LinearLayout)mDetailActivity.getActivity().findViewById(R.id.llContainer);
		
		addView(new DetailViewEventHeader(mDetailActivity));
		addView(new DetailViewEventRegularOpeningHours(mDetailActivity));
		addView(new DetailViewEventLocationAddress(mDetailActivity)); 
        addView(new DetailViewEventPhoneNumber(mDetailActivity)); 
        
        // Movies get no homepage section; all other event types get it between the phone number
        // and the description.
        if(!(abstractEvent instanceof SearchResultEventItemMovie)){
        	addView(new DetailViewEventHomepage(mDetailActivity)); 
        }
        
        addView(new DetailViewEventDescription(mDetailActivity)); 
        
        if(abstractEvent instanceof SearchResultEventItemMovie){
        	addView(new DetailViewEventMovieLength(mDetailActivity)); 
            addView(new DetailViewEventMovieActors(mDetailActivity)); 
            addView(new DetailViewEventMovieDirectors(mDetailActivity)); 
            addView(new DetailViewEventMovieScript(mDetailActivity)); 
            addView(new DetailViewEventMovieYearOfPublication(mDetailActivity)); 
        } 
		
		initViews();
	}
	
	/**
	 * @param v View to add.
	 */
	private void addView(View v){
		// Each section fills the container's width and takes its own content height.
		mViewContainer.addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ));
	}

	/**
	 * Method to set the event and its location to all detailviews. 
	 */
	private void initViews(){
		// Walks every child in the container, including any present before this object added its
		// own, and skips children that are not DetailViewAbstract. With a null event no section
		// receives data.
		int maxLoop = mViewContainer.getChildCount();
		if(mAbstractEvent != null){
			for(int i=0; i<maxLoop; i++)
			{
				if(mViewContainer.getChildAt(i) instanceof DetailViewAbstract)
				{
					((DetailViewAbstract)mViewContainer.getChildAt(i)).setEvent(mAbstractEvent, mEventLocation);
				}
			}
		}
	}
}
