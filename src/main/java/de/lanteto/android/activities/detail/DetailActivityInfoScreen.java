/*
 * Builds the detail info screen by appending detail views, in a fixed order, to the activity's
 * llContainer layout. An entry of type "T" (any case) gets only a traffic view. Other entries get
 * a view sequence whose optional members depend on which data the entry carries. Later calls to
 * setEntry or setAddressBookEntry do not rebuild that sequence: they push the new data into every
 * DetailViewAbstract child, then refill the generic media container with slogan, additional text
 * and trades. A set address book entry takes precedence over the search result entry in both
 * steps. The phone contact views and the phone cost view all receive the same mPhoneCost list.
 */
package de.lanteto.android.activities.detail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.lanteto.android.R;
import de.lanteto.android.addressbook.AddressBookEntry;
import de.lanteto.android.googlead.GoogleAdHandler;
import de.lanteto.android.result.SearchResultDataItem;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Utils;

import java.util.ArrayList;

public final class DetailActivityInfoScreen {

    private static final String LOG_TAG = DetailActivityInfoScreen.class.getSimpleName();
    // the activity
    private DetailActivityInterface mDetailActivity;
    // view holding the different views
    private LinearLayout mViewContainer;
    // data to display
    private SearchResultDataItem mEntry;
    // or data to display
    private AddressBookEntry mAddressBookEntry;
    
    // list for cost per minute data
    private ArrayList<String> mPhoneCost = new ArrayList<String>();
    // container for media views
    private LinearLayout mGenericMediaViewContainer;
    
    // view for image height
    private DetailViewAddress mDetailViewAddress;
    // view for image height
    private DetailViewLogo mDetailViewLogo;
    
    /**
     * All child views are created here, once. The setters only refresh them, so which views exist
     * is fixed by the entry passed here. The activity layout must contain llContainer and, for
     * entries without mediaEntry, googleAdViewContainer.
     */
    public DetailActivityInfoScreen(DetailActivityInterface detailActivity,SearchResultDataItem entry) {
        mDetailActivity = detailActivity;
        mEntry = entry;
        mViewContainer = (LinearLayout) mDetailActivity.getActivity().findViewById(R.id.llContainer);
        // Starts empty. addGenericMediaViews fills it on every update, but it is attached to the
        // screen only when the entry has a mediaEntry.
        mGenericMediaViewContainer = new LinearLayout(mViewContainer.getContext());
        mGenericMediaViewContainer.setOrientation(LinearLayout.VERTICAL);
        
        // The literal comes first, so a null type falls through to the regular branch instead of
        // failing.
        if ("T".equalsIgnoreCase(mEntry.type)) {

            DetailViewAbstract view;

            // add traffic view
            view = new DetailViewTraficJam(mDetailActivity);
            addView(view);
            
        } else {

            DetailViewAbstract view;
            
            // add logo view only for phone use.
            if (!Utils.useTabletLayout(mDetailActivity.getActivity())) {
                mDetailViewLogo = new DetailViewLogo(mDetailActivity);
                addView(mDetailViewLogo);
            }
            // add rating view
            view = new DetailViewRating(mDetailActivity);
            addView(view);
            // add address view
            mDetailViewAddress = new DetailViewAddress(mDetailActivity);
            addView(mDetailViewAddress);
            // add main phone contact view
            if(mEntry.getPrimaryPhoneNumber() != null) {
                // Added only when a primary number exists. The index-1 contact view further down
                // is added unconditionally.
                view = new DetailViewPhoneContact(mDetailActivity,0,mPhoneCost);
                addView(view);
            }
            // add button view
            view = new DetailViewButton(mDetailActivity);
            addView(view);
            // add category view
            view = new DetailViewCategory(mDetailActivity);
            addView(view);
            // add business hours view
            if(mEntry.mediaEntry != null 
                && mEntry.mediaEntry.openingHours != null) {
                view = new DetailViewMediaBusinessHours(mDetailActivity);
                addView(view);
            }
            // add web and email view
            view = new DetailViewWeb(mDetailActivity);
            addView(view);
            // add fax phone contact view
            view = new DetailViewPhoneContact(mDetailActivity,1,mPhoneCost);
            addView(view);
            // The generic media container is inserted at this point, so whatever
            // addGenericMediaViews puts in it later appears between the fax contact view and the
            // payment views.
            if(mEntry.mediaEntry != null) {
                // add the generic media views
                addView(mGenericMediaViewContainer);
                
                // add cards
                if(mEntry.cards != null) {
                    if( mEntry.cards.creditCards != null) {
                        // add credit card view
                        view = new DetailViewMediaPaymentMethod(mDetailActivity,0);
                        addView(view);
                    }

                    if( mEntry.cards.loyaltyCards != null) {
                        // add loyalty card view
                        view = new DetailViewMediaPaymentMethod(mDetailActivity,1);
                        addView(view);
                    }
                }
                // add media links
                view = new DetailViewMediaLinks(mDetailActivity);
                addView(view);
            }
            // add the phone cost view
            view = new DetailViewPhoneCost(mDetailActivity,mPhoneCost);
            addView(view);
            // Only entries without mediaEntry get an ad. The container is emptied first so that a
            // second screen built in the same activity replaces the ad rather than stacking
            // another one.
            if (mEntry.mediaEntry == null) {
                GoogleAdHandler googleAdHandler = new GoogleAdHandler(null, mDetailActivity.getActivity());
                ((ViewGroup) mDetailActivity.getActivity().findViewById(R.id.googleAdViewContainer)).removeAllViews();
                ((ViewGroup) mDetailActivity.getActivity().findViewById(R.id.googleAdViewContainer)).addView(googleAdHandler.generateAdView(0));
            }
        }
    }

    private AddressBookEntry getAddressBookEntry() {
        return mAddressBookEntry;
    }

    /**
     * Uses the logo view's image height when it exists, then the address view's. Returns 0 when
     * neither was created, as in the traffic branch.
     */
    public int getHeightFromLogo() {
        if (mDetailViewLogo != null) {
            return mDetailViewLogo.getImageHeight();
        }
        if (mDetailViewAddress != null) {
            return mDetailViewAddress.getImageHeight();
        }
        return 0;
    }

    public void setEntry(SearchResultDataItem entry) {
        mEntry = entry;
        updateViews();
    }

    /**
     * Once a non-null address book entry is set, later setEntry calls still push this address book
     * entry, because updateViews checks it first.
     */
    public void setAddressBookEntry(AddressBookEntry addressBookEntry) {
        mAddressBookEntry = addressBookEntry;
        updateViews();
    }

	/**
	 * Fill the generic media view container with all media stuff
	 */
	private void addGenericMediaViews() {
	    DetailViewAbstract view;
        SearchResultDataItem entry;
	    
	    // Cleared first so that repeated updates replace the media views instead of appending
	    // duplicates.
	    mGenericMediaViewContainer.removeAllViews();
        if(getAddressBookEntry() != null) {
            entry = getAddressBookEntry().getEntry();
        }
        else {
            entry = mEntry;
        }
        
        // add slogan 
        if( entry.content != null 
            && entry.content.slogan != null) {
            view = new DetailViewMediaGeneric(mDetailActivity,
                    mDetailActivity.getActivity().getResources().getString(R.string.MediaEntrySloganLabel), 
                    new String[] {
                        entry.content.slogan
                    });
            mGenericMediaViewContainer.addView(view);
         }
        
        // add text addition
        if( entry.content != null 
            && entry.content.textAddition != null) {
            
            String format = entry.content.textAddition.format;
            ArrayList<String> textAdditionItems = new ArrayList<String>();
            
            // FLAT contributes one string. ARRAY flattens the 2D array row by row and skips null
            // cells, e.g. {{"a",null},{"b"}} gives ["a","b"]. Any other format, or missing data,
            // leaves the list empty.
            if(format != null) {

                if(format.equals("FLAT")
                    && entry.content.textAddition.dataFlat != null) {
                    textAdditionItems.add(entry.content.textAddition.dataFlat);
                }
                else if(format.equals("ARRAY")
                        && entry.content.textAddition.dataArray != null) {
                        
                    for ( int  x = 0; x < entry.content.textAddition.dataArray.length;x++) {
                        
                        for (int y = 0; y < entry.content.textAddition.dataArray[x].length; y++) {
                            if (entry.content.textAddition.dataArray[x][y] != null) {
                                textAdditionItems.add(entry.content.textAddition.dataArray[x][y]);
                            }
                        }
                    }
                }
            }
                        
            // No view is added when no item was collected, so an empty label is never shown.
            if(textAdditionItems.size() > 0) {
                view = new DetailViewMediaGeneric(mDetailActivity,
                        mDetailActivity.getActivity().getResources().getString(R.string.MediaEntryAdditionalInfoLabel), 
                        textAdditionItems.toArray(new String[0]));
                mGenericMediaViewContainer.addView(view);
            }
            
         }
        
        // add search and trade information
        if( entry.trades != null) {

            ArrayList<String> styles = new ArrayList<String>();
            
            // Each trade contributes one name, in list order. An empty trade list adds no view.
            for(SearchResultDataItem.Trade trade : entry.trades) {
                styles.add(trade.name);
            }
            if(styles.size() > 0) {
                view = new DetailViewMediaGeneric(mDetailActivity,
                        mDetailActivity.getActivity().getResources().getString(R.string.MediaEntrySearchAndTradesLabel),styles.toArray(new String[0]));
                mGenericMediaViewContainer.addView(view);
            }
         }
	}

	/**
	 * add the given view to the container
	 * @param view the view to add
	 */
	private void addView(View view) {
	    // Each child is stretched to the container's width and keeps its own height.
	    mViewContainer.addView(view,new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * update all views with new data
	 */
    private void updateViews() {
		// The shared cost list is emptied before the views are refilled, so values from the
		// previous entry do not remain.
		mPhoneCost.clear();
	    int childCount = mViewContainer.getChildCount();
		if(getAddressBookEntry() != null) {
						
	        try {
            	// Only DetailViewAbstract children receive data. Others, such as the generic media
            	// container, are skipped.
            	for( int x = 0; x < childCount; x++) {
            	    if( mViewContainer.getChildAt(x) instanceof DetailViewAbstract) {
            	        ((DetailViewAbstract)mViewContainer.getChildAt(x)).setAddressBookEntry(mAddressBookEntry);
            	    }
            	}
            }
            catch (ClassCastException e) {
                LogWrapper.d(LOG_TAG, "CaseException in updateViews(): " + e.getMessage());
            }
		}
		else {
		    
            try {
                for( int x = 0; x < childCount; x++) {
                    if( mViewContainer.getChildAt(x) instanceof DetailViewAbstract) {
                        ((DetailViewAbstract)mViewContainer.getChildAt(x)).setEntry(mEntry);
                    }
                }
            }
            catch (ClassCastException e) {
                LogWrapper.d(LOG_TAG, "CaseException in updateViews(): " + e.getMessage());
            }
		}
		// refill the generic media views
		addGenericMediaViews();
	}

    public SearchResultDataItem getEntry() {
        return mEntry;
    }
}
