package de.lanteto.android.result;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.customizer.MediaEntryHighlightColorLanteto;
import de.lanteto.android.events.EventImageLoader;
import de.lanteto.android.events.EventResultListImageView;
import de.lanteto.android.events.ResultListEventEntry;
import de.lanteto.android.events.ResultListEventLocationEntry;
import de.lanteto.android.googlead.GoogleAdHandler;
import de.lanteto.android.googlead.ResultListGoogleAdEntry;
import de.lanteto.android.localoffers.LocalOffersItemView;
import de.lanteto.android.localoffers.LocalOffersLocationManager;
import de.lanteto.android.localoffers.LocalOffersLocationTracker;
import de.lanteto.android.localtipps.LocalTippsResultListImageView;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.widget.CustomRelativeLayout;

import java.util.ArrayList;

/**
 * The custom adapter for displaying the search result. It acts as a wrapper for the
 * SearchResult which is used as data model.
 */
public class SearchResultItemAdapter extends ArrayAdapter<ResultListEntry> {
    
    private static final String LOG_TAG = SearchResultItemAdapter.class.getSimpleName();
    
    /**
     * Called from getView when the trailing loading row is bound while more data is available.
     */
    public static interface OnSearchResultNeedsDataListener {
        public void onEndOfDataReached();
    }
    
    /**
     * Cached view lookups for one row. Fields a layout lacks stay null, and type records which
     * layout the row was inflated from.
     */
    static class ViewHolder {
        int type;
        TextView header;
        TextView street;
        TextView city;
        TextView distance;
        EventResultListImageView eventResultListImageView;
        ImageView web;
        ImageView mail;
        ImageView[] stars;
        RelativeLayout missing;
        RelativeLayout data;
        LinearLayout pending;
        LinearLayout rating;
        ProgressBar progressBar;
        /**
         * -1 means not measured yet; getView only requests event images directly once both values
         * are positive.
         */
        int imgWidth = -1;
        int imgHeight = -1;
    }

    private Activity mActivity;
    private SearchResult mSearchResult;
    private GoogleAdHandler mGoogleAdHandler;
    private boolean mMoreDataAvailable = true;
    private boolean mIsInFilterMode;
    private boolean mShowsMissingItem = false;
    private Filter mFilter;
    private ArrayList<ResultListEntry> mOriginalValues;

    private OnSearchResultNeedsDataListener mListener;
    private LocalOffersLocationManager mLocationManager;
    
    public SearchResultItemAdapter(Activity activity, SearchResult searchResult, 
            GoogleAdHandler googleAdHandler, OnSearchResultNeedsDataListener listener) {
        // ArrayAdapter is backed by the search result's own list, so entries added to it show up
        // once the adapter is notified.
        super(activity, R.layout.search_result_item, searchResult.getResultList());
        
        mSearchResult = searchResult;
        // The search result holds a back reference to this adapter.
        mSearchResult.setSearchResultItemAdapter(this);
        mGoogleAdHandler = googleAdHandler;
        mActivity = activity;
        mListener = listener;
        
        mLocationManager = LocalOffersLocationManager.getInstance(mActivity);
        // Trackers left from an earlier adapter are dropped so none keep updating views of an old
        // list.
        mLocationManager.clearTrackerList();
    }
    
    
       
    private View initDataItem(final ViewGroup parent) {
        final LayoutInflater inflator = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View view = inflator.inflate(R.layout.search_result_item, parent, false);
        final ViewHolder holder = new ViewHolder();
        holder.header = (TextView) view.findViewById(R.id.searchResultItemHeader);
        holder.street = (TextView) view.findViewById(R.id.searchResultItemStreet);
        holder.city = (TextView) view.findViewById(R.id.searchResultItemCity);
        holder.distance = (TextView) view.findViewById(R.id.searchResultItemDistance);
        holder.web = (ImageView) view.findViewById(R.id.searchResultItemIconWeb);
        holder.mail = (ImageView) view.findViewById(R.id.searchResultItemIconMail);
        holder.data = (RelativeLayout) view.findViewById(R.id.searchResultItemData);
        holder.pending = (LinearLayout) view.findViewById(R.id.searchResultItemAnimation);
        holder.missing = (RelativeLayout) view.findViewById(R.id.searchResultItemMissing);
        holder.rating = (LinearLayout) view.findViewById(R.id.searchResultRatingContainer);
        holder.stars = new ImageView[5];
        holder.stars[0] = (ImageView) view.findViewById(R.id.searchResultRatingStar0);
        holder.stars[1] = (ImageView) view.findViewById(R.id.searchResultRatingStar1);
        holder.stars[2] = (ImageView) view.findViewById(R.id.searchResultRatingStar2);
        holder.stars[3] = (ImageView) view.findViewById(R.id.searchResultRatingStar3);
        holder.stars[4] = (ImageView) view.findViewById(R.id.searchResultRatingStar4);
        holder.type = 0;
        view.setTag(holder);
        return view;
    }
    
    private View initTipItem(final ViewGroup parent) {
        final LayoutInflater inflator = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View view = inflator.inflate(R.layout.data_list_top_rating_entry_local_tipps, parent, false);
        final ViewHolder holder = new ViewHolder();
        holder.header = (TextView) view.findViewById(R.id.dataListEntryTopRatingDate);
        holder.street = (TextView) view.findViewById(R.id.dataListEntryTopRatingDisplayName);
        holder.city = (TextView) view.findViewById(R.id.tvRatingText);
        holder.distance = (TextView) view.findViewById(R.id.ratingAuthorAndDate);
        holder.web = (LocalTippsResultListImageView) view.findViewById(R.id.dataListEntryTopRatingImage);
        holder.rating = (LinearLayout) view.findViewById(R.id.starLineStars);
        holder.stars = new ImageView[5];
        holder.stars[0] = (ImageView) view.findViewById(R.id.searchResultRatingStar0);
        holder.stars[1] = (ImageView) view.findViewById(R.id.searchResultRatingStar1);
        holder.stars[2] = (ImageView) view.findViewById(R.id.searchResultRatingStar2);
        holder.stars[3] = (ImageView) view.findViewById(R.id.searchResultRatingStar3);
        holder.stars[4] = (ImageView) view.findViewById(R.id.searchResultRatingStar4);
        holder.type = 3;
        view.setTag(holder);
        return view;
    }
    
    private View initTrafficItem(final ViewGroup parent) {
    	final LayoutInflater inflator = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    	final View view = inflator.inflate(R.layout.data_list_entry_traffic, parent, false);
    	final ViewHolder holder = new ViewHolder();
    	holder.header = (TextView) view.findViewById(R.id.data_list_entry_traffic_text);
    	holder.street = (TextView) view.findViewById(R.id.data_list_entry_traffic_street);
    	holder.distance = (TextView) view.findViewById(R.id.data_list_entry_traffic_length);
    	holder.web = (ImageView) view.findViewById(R.id.data_list_entry_traffic_icon);
    	holder.type = 5;
    	view.setTag(holder);
    	return view;
    }
    
    private View initEventItem(final ViewGroup parent) {
    	final LayoutInflater inflator = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    	final View view = inflator.inflate(R.layout.event_result_list_item, parent, false);
    	final ViewHolder holder = new ViewHolder();
    	holder.header = (TextView) view.findViewById(R.id.eventTitle);
    	holder.street = (TextView) view.findViewById(R.id.day);
    	holder.eventResultListImageView = (EventResultListImageView) view.findViewById(R.id.imageEnvironment);
    	holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    	holder.web = (ImageView) view.findViewById(R.id.eventImage);
    	holder.type = 6;
    	view.setTag(holder);
    	return view;
    }
    
    private View initEventLocationItem(final ViewGroup parent) {
    	final LayoutInflater inflator = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    	final View view = inflator.inflate(R.layout.event_location_result_list_item, parent, false);
    	final ViewHolder holder = new ViewHolder();
    	holder.header = (TextView) view.findViewById(R.id.location);
    	holder.type = 7;
    	view.setTag(holder);
    	return view;
    }

    private View initMessageItem(final ViewGroup parent) {
        final LayoutInflater inflator = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View view = inflator.inflate(R.layout.search_result_message, parent, false);
        final ViewHolder holder = new ViewHolder();
        holder.header = (TextView) view.findViewById(R.id.errorMessage);
        holder.type = 12;
        view.setTag(holder);
        return view;
    }
    
    private View initAddressItem(final ViewGroup parent) {
        final LayoutInflater inflator = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View view = inflator.inflate(R.layout.result_list_address_item, parent, false);
        final ViewHolder holder = new ViewHolder();
        holder.street = (TextView) view.findViewById(R.id.resultListAddressItemStreet);
        holder.city = (TextView) view.findViewById(R.id.resultListAddressItemCity);
        holder.type = 11;
        view.setTag(holder);
        return view;
    }
    
    private void requestEventImage(EventResultListImageView imageView, final ProgressBar progressBar, 
    		final String url, int width, int height, String eventType, boolean fillParent) {
    	
		// Nothing is requested for entries without an image; the image area is already hidden for
		// them.
		if(url == null)
			return;
		final EventResultListImageView eventResultListImageView = imageView;
			
		EventImageLoader.requestImage(url, width, height, eventType, new EventImageLoader.OnEventImageReceivedListener() {
			
			@Override
			public void onEventImageReceived(final Bitmap bitmap) {
				
				// The loader callback touches views, so it is moved onto the UI thread whichever
				// thread the loader calls back on.
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						progressBar.setVisibility(View.INVISIBLE);
						// Only apply the bitmap if the view still shows this URL; a recycled row
						// may have been rebound to another event while the image loaded. The
						// progress bar is hidden either way.
						if(bitmap != null && url.equals(eventResultListImageView.getImageUrl())) {
				    		eventResultListImageView.getImageView().setImageBitmap(bitmap);
				    		eventResultListImageView.getImageView().setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}, fillParent);
    }

    /** 
     * Store the given adapter array as original values.
     */
    public void finalizeItems() {
	   if (mOriginalValues == null) {
		    mOriginalValues = new ArrayList<ResultListEntry>();
		}
		mOriginalValues.clear();
		// super.getCount() leaves out the trailing loading/missing row, so only real entries are
		// stored. The same list object is reused, so a reference from getFinalizedItems sees later
		// refills.
		for (int i = 0; i < super.getCount(); i++) {
			mOriginalValues.add(getItem(i));
		}
    }
    
    /**
     * Null until finalizeItems has been called once.
     */
    public ArrayList<ResultListEntry> getFinalizedItems() {
    	return mOriginalValues;
    }
    
    @Override
    public int getCount() {
       if (mIsInFilterMode) {
           return super.getCount();    
       }

       int count = super.getCount();
       // One extra trailing row for the loading or missing indicator. In filter mode only real
       // items are counted, so no row is appended.
       if (mMoreDataAvailable || mShowsMissingItem) {
           count++;
       }
       return count;
    }
    
    @Override
    public int getItemViewType(int position) {
       if (position < super.getCount()) {
           return getItem(position).getItemType();
       }
       
       // loading item
       if (position >= super.getCount() && mMoreDataAvailable) {
           return 4;
       }
       
       // data item
       return 0;
    }
    
    @Override
    public int getViewTypeCount() {
       // There are thirteen different view types available.
       return 13;
    }
    
    @Override
    public Filter getFilter() {
        // A filter given through setFilter overrides ArrayAdapter's default one.
        if (mFilter != null) {
           return mFilter;
        }
        return super.getFilter();
    }
    
    public void setFilter(Filter filter) {
       mFilter = filter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {  
        View view = convertView;
        ViewHolder holder = null;

        try {
        	int type = getItemViewType(position);
        	// ListView only hands back convertViews of the same view type, so a recycled view
        	// already carries the matching holder.
        	if (convertView == null) {
     		   LayoutInflater inflator = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
     		   if (type == ResultListEntry.RESULT_LIST_ENTRY_TYPE_DATA) {
    			   view = initDataItem(parent);
       	    	   holder = (ViewHolder) view.getTag();
     		   } else if (type == ResultListEntry.RESULT_LIST_ENTRY_TYPE_DIVIDER)  {
     		       view = inflator.inflate(R.layout.search_result_divider, parent, false);
     			   holder = new ViewHolder();
     		   } else if (type == ResultListEntry.RESULT_LIST_ENTRY_TYPE_SUBHEADER) {
     		       view = inflator.inflate(R.layout.search_result_subheader, parent, false);
     			   holder = new ViewHolder();
     			   holder.header = (TextView) view.findViewById(R.id.searchResultSubheaderText);
     		   } else if (type == ResultListEntry.RESULT_LIST_ENTRY_TYPE_TIP) {
    			   view = initTipItem(parent);
       	    	   holder = (ViewHolder) view.getTag();
     		   } else if (type == ResultListEntry.RESULT_LIST_ENTRY_TYPE_TRAFFIC) {
     		       view = initTrafficItem(parent);
     		       holder = (ViewHolder) view.getTag();
     		   } else if (type == ResultListEntry.RESULT_LIST_ENTRY_TYPE_EVENT) {
     		       view = initEventItem(parent);
       	    	   holder = (ViewHolder) view.getTag();
      		   } else if (type == ResultListEntry.RESULT_LIST_ENTRY_TYPE_EVENT_LOCATION) {
      		       view = initEventLocationItem(parent);
        	       holder = (ViewHolder) view.getTag();
      		   } else if (type == ResultListEntry.RESULT_LIST_ENTRY_TYPE_LOADING) {
     		       view = inflator.inflate(R.layout.search_result_loading, parent, false);
     			   holder = new ViewHolder();
     		   } else if (type == ResultListEntry.RESULT_LIST_ENTRY_TYPE_LOCAL_OFFERS) {
     		       view = inflator.inflate(R.layout.local_offer_result_list_item, parent, false);
     		       ((LocalOffersItemView) view).initViews();
     			   holder = new ViewHolder();
     		   } else if (type == ResultListEntry.RESULT_LIST_ENTRY_TYPE_EVENT_FILTER_NO_RESULT) {
     		       view = inflator.inflate(R.layout.result_list_event_filter_no_result_item, parent, false);
     			   holder = new ViewHolder();
     		   } else if (type == ResultListEntry.RESULT_LIST_ENTRY_TYPE_GOOGLE_AD) {
     		       view = inflator.inflate(R.layout.google_ad_result_list_item, parent, false);
     		       holder  = new ViewHolder();
     		   }else if (type == ResultListEntry.RESULT_LIST_ENTRY_TYPE_ADDRESS) {
     		       view = initAddressItem(parent);
       			   holder = (ViewHolder) view.getTag();
     		   }  else if (type == ResultListEntry.RESULT_LIST_ENTRY_TYPE_MESSAGE) {
    		       view = initMessageItem(parent);
       			   holder = (ViewHolder) view.getTag();
     		   }

       	   // Types outside the chain leave holder null and get no tag.
       	   if (holder != null) {
    		   // The holder's type is set again here because the init methods and the plain
    		   // inflations are handled alike.
    		   holder.type = type;
    		   view.setTag(holder);
    	   }
        } else {
           holder = (ViewHolder) view.getTag();
           
           // If view is recycled for localoffers, detach it from its tracker
           if (type == ResultListEntry.RESULT_LIST_ENTRY_TYPE_LOCAL_OFFERS) {
               LocalOffersLocationTracker tracker = mLocationManager.getTracker(((LocalOffersItemView) view).getOfferId(), null);
               if (tracker != null && tracker.getOnLocationUpdateListener() == view) {
                   tracker.setOnLocationUpdateListener(null);
               }
           }
        }
        
        // Request new items when the end of the list is reached
        if (position >= super.getCount()) {
            if (mMoreDataAvailable && mListener != null) {
                mActivity.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        mListener.onEndOfDataReached();                   
                    }
                });
            } else if (mShowsMissingItem) {
                // Only data-layout holders have data, missing and pending, which holds because
                // getItemViewType returns 0 here when no more data is available.
                holder.data.setVisibility(View.GONE);
                holder.missing.setVisibility(View.VISIBLE);
                holder.pending.setVisibility(View.GONE);
            }
            return view;
        }
               
        if (type == ResultListEntry.RESULT_LIST_ENTRY_TYPE_DATA) {
            holder.data.setVisibility(View.VISIBLE);
            holder.missing.setVisibility(View.GONE);
            holder.pending.setVisibility(View.GONE);
            ResultListDataEntry dataItem = (ResultListDataEntry) getItem(position);            
            holder.header.setText(dataItem.getHeaderText());
            
            if(dataItem.isMediaEntry()) {
            	holder.header.setTextColor(new MediaEntryHighlightColorLanteto().getColor(mActivity, dataItem.getMediaEntryType()));
            } else {
            	holder.header.setTextColor(Color.BLACK);
            }
            
            holder.street.setText(dataItem.getFirstLine());
    		holder.city.setText(dataItem.getSecondLine());
    		if (dataItem.hasWeb()) {
    			if (dataItem.isMediaEntry()) {
                    holder.web.setImageResource(R.drawable.list_icon_website_active);
                } else {
                    holder.web.setImageResource(R.drawable.list_icon_website_inactive);    
                }
                holder.web.setVisibility(View.VISIBLE);
            } else {
                holder.web.setVisibility(View.INVISIBLE);
            }
            if (dataItem.hasMail()) {
                if (dataItem.isMediaEntry()) {
                    holder.mail.setImageResource(R.drawable.list_icon_email_active);
                } else {
                    holder.mail.setImageResource(R.drawable.list_icon_email_inactive);    
                }
                holder.mail.setVisibility(View.VISIBLE);
            } else {
                holder.mail.setVisibility(View.INVISIBLE);
            }
            if (dataItem.getDistance() != null) {
                holder.distance.setVisibility(View.VISIBLE);
                holder.distance.setText(dataItem.getDistance());
            } else {
                holder.distance.setVisibility(View.INVISIBLE);
            }
            if(dataItem.hasRating()) {

                final int fullStars = (int) dataItem.getRatingStarCount();
				// Tenths digit of the rating. A value of 3.7 gives 3 full stars, decimalPoint 7,
				// so one half star, and the rest empty. A value of 3.4 gives 3 full stars and no
				// half star.
				final int decimalPoint = (int) (dataItem.getRatingStarCount() * 10) % 10;
				int halfStar = decimalPoint >= 5 ? 1 : 0;
                holder.rating.setVisibility(View.VISIBLE);
                ImageView iv = null;
				// Iterates the rating container's children, not holder.stars, so every star in the
				// layout is reset on a recycled view.
				for (int idx = 0; idx < holder.rating.getChildCount(); idx++) {
					iv = (ImageView) holder.rating.getChildAt(idx);
					if (idx < fullStars) {
						iv.setImageResource(R.drawable.rating_full_star);
					} else if (idx < fullStars + halfStar) {
						iv.setImageResource(R.drawable.rating_half_star);
					} else {
						iv.setImageResource(R.drawable.rating_empty_star);
					}
				}
            } else {
                holder.rating.setVisibility(View.GONE);
            }
        } else if(type == ResultListEntry.RESULT_LIST_ENTRY_TYPE_SUBHEADER) {
            ResultListSubheaderEntry subheader = (ResultListSubheaderEntry) getItem(position);
            holder.header.setText(subheader.getLabel());
            holder.header.setTextColor(subheader.getTextColor());
            view.setBackgroundColor(subheader.getBackgroundColor());                
        } else if(type == ResultListEntry.RESULT_LIST_ENTRY_TYPE_TIP) {
            ResultListTipEntry tipItem = (ResultListTipEntry) getItem(position);            
            holder.header.setText(tipItem.getDate());
            holder.street.setText(tipItem.getHeaderText());
            holder.city.setText(tipItem.getText());
            holder.distance.setText(tipItem.getSource());
			// Same rounding as data items: 4.5 gives four full stars and one half star.
			final int fullStars = (int) tipItem.getRatingStarCount();
			final int decimalPoint = (int) (tipItem.getRatingStarCount() * 10) % 10;
			final int halfStar = decimalPoint >= 5 ? 1 : 0;

			ImageView iv = null;
			for (int idx = 0; idx < holder.rating.getChildCount(); idx++) {
				iv = (ImageView) holder.rating.getChildAt(idx);
				if (idx < fullStars) {
					iv.setImageResource(R.drawable.rating_full_star);
				} else if (idx < fullStars + halfStar) {
					iv.setImageResource(R.drawable.rating_half_star);
				} else {
					iv.setImageResource(R.drawable.rating_empty_star);
				}
			}
            
            ((LocalTippsResultListImageView)holder.web).setImageUrl(tipItem.getIconUrl());
        } else if(type == ResultListEntry.RESULT_LIST_ENTRY_TYPE_TRAFFIC) {
        	ResultListTrafficEntry trafficItem = (ResultListTrafficEntry) getItem(position);
        	holder.street.setText(trafficItem.getStreet());
        	if (trafficItem.getLength() != null) {
        		holder.distance.setVisibility(View.VISIBLE);
        		holder.distance.setText(trafficItem.getLength());
        	} else {
        		holder.distance.setVisibility(View.INVISIBLE);
        	}
        	holder.header.setText(trafficItem.getText());
        	// Icon ids 0 to 2 select arrows; any other id gets the generic danger icon.
        	switch (trafficItem.getIconId()) {
	    		case 0: holder.web.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.red_arrow_up)); break;
	    		case 1: holder.web.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.yellow_arrow)); break;
	    		case 2: holder.web.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.green_arrow_down)); break;
	    		default: holder.web.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.other_danger)); break;
        	}
        } else if(type == ResultListEntry.RESULT_LIST_ENTRY_TYPE_EVENT) {
        	final ViewHolder viewHolder = holder;
        	final ResultListEventEntry eventEntry = (ResultListEventEntry) getItem(position);
        	holder.header.setText(eventEntry.getTitle());
        	holder.street.setLines(4);
        	holder.street.setText(eventEntry.getDuration(4));
        	final ImageView imageView  = holder.web;
        	final EventResultListImageView eventResultListImageView = holder.eventResultListImageView;
        	// The image view and URL are set on every binding, because the loader callback
        	// compares against getImageUrl.
        	eventResultListImageView.setImageView(imageView);
        	eventResultListImageView.setImageUrl(eventEntry.getImageUrl());
        	final ProgressBar progressBar = holder.progressBar;
        	// Without an image URL the image area is removed; otherwise the image stays invisible
        	// behind a progress bar until the bitmap arrives.
        	if (eventEntry.getImageUrl() == null) {
        		holder.eventResultListImageView.setVisibility(View.GONE);
            } else {
        		holder.eventResultListImageView.setVisibility(View.VISIBLE);
        		imageView.setVisibility(View.INVISIBLE);
        		progressBar.setVisibility(View.VISIBLE);
            }

        	// Request the image right away if the size is already known, otherwise wait for layout
        	if(viewHolder.imgWidth > 0 &&  viewHolder.imgHeight > 0) {
        		eventResultListImageView.setOnSizeChangedListener(null);
        		requestEventImage(eventResultListImageView, progressBar, eventEntry.getImageUrl(), viewHolder.imgWidth, 
        				viewHolder.imgHeight, eventEntry.getEventType(), false);
        	} else {
        		eventResultListImageView.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
        			
        			@Override
        			public void onSizeChanged(int w, int h, int oldw, int oldh) {
        				// A zero size from the first layout pass is ignored; the request waits for
        				// a real measurement, which is then cached for later bindings of this row.
        				if(w > 0 && h > 0) {
        					viewHolder.imgWidth = w;
        					viewHolder.imgHeight = h;
        			    	requestEventImage(eventResultListImageView, progressBar, eventEntry.getImageUrl(), w, h, eventEntry.getEventType(), false);
        				}
        			}
        		});
        	}
        } else if(type == ResultListEntry.RESULT_LIST_ENTRY_TYPE_EVENT_LOCATION) {
        	ResultListEventLocationEntry eventLocationEntry = (ResultListEventLocationEntry) getItem(position);
        	holder.header.setText(eventLocationEntry.getLabel());
        } else if(type == ResultListEntry.RESULT_LIST_ENTRY_TYPE_LOCAL_OFFERS) {
            ResultListLocalOfferEntry localOfferEntry = (ResultListLocalOfferEntry) getItem(position);
            SearchResultLocalOfferItem localOfferItem = (SearchResultLocalOfferItem) mSearchResult.getItem(localOfferEntry.getDataIndex());
            ((LocalOffersItemView) view).setLocalOffersDataItemReference(localOfferItem);
            LocalOffersLocationTracker tracker = mLocationManager.getTracker(((LocalOffersItemView) view).getOfferId(), 
                    localOfferItem.getLocalOffersLocation());
            // The tracker now reports to this view, replacing the one cleared when the view was
            // recycled.
            tracker.setOnLocationUpdateListener(((LocalOffersItemView) view));
            
            // apply the tracker's current status to the view
            ((LocalOffersItemView) view).setStatus(tracker.getStatus());
        } else if(type == ResultListEntry.RESULT_LIST_ENTRY_TYPE_GOOGLE_AD) {
            ResultListGoogleAdEntry adEntry = (ResultListGoogleAdEntry) getItem(position);

            ((ViewGroup) view.findViewById(R.id.googleAdViewContainer)).removeAllViews();
            ((ViewGroup) view.findViewById(R.id.googleAdViewContainer)).addView(mGoogleAdHandler.generateAdView(adEntry.getAdUnit()));
                            
        } else if(type == ResultListEntry.RESULT_LIST_ENTRY_TYPE_ADDRESS) {
            ResultListAddressEntry addressEntry = (ResultListAddressEntry) getItem(position);
            // Blank or whitespace-only streets count as missing.
            if (addressEntry.getStreet() != null && addressEntry.getStreet().trim().length() > 0) {
                holder.street.setText(addressEntry.getStreet());
                holder.street.setVisibility(View.VISIBLE);
            } else {
                holder.street.setVisibility(View.GONE); // Hide street when not available
            }
            
            // Concatenate zip and city
            String city = null;
            // Zip and city are joined with one space only if both are non-blank. "10115" and
            // "Berlin" give "10115 Berlin"; a blank zip gives just "Berlin".
            if (addressEntry.getZipCode() != null && addressEntry.getZipCode().trim().length() > 0) {
                city = addressEntry.getZipCode();
            }
            if (addressEntry.getCity() != null && addressEntry.getCity().trim().length() > 0) {
                if (city != null && city.length() > 0) {
                    city += " ";
                }
                city = (city == null) ? addressEntry.getCity() : city + addressEntry.getCity();
            }
            if (city != null && city.length() > 0) {
                holder.city.setText(city);
            } else {
                holder.city.setText("");
            }
     } else if(type == ResultListEntry.RESULT_LIST_ENTRY_TYPE_MESSAGE) {
         ResultListMessageEntry messageEntry = (ResultListMessageEntry) getItem(position);
         holder.header.setText(messageEntry.getMessage());
     }

       return view;
        } catch (Exception e) {
        	LogWrapper.e("blafasel", "exception: "+e);
            return view;
        } 
    }

    
    public void setIsInFilterMode(boolean isInFilterMode) {
        mIsInFilterMode = isInFilterMode;
    }
    
    /**
     * Controls both the trailing loading row and whether binding it calls onEndOfDataReached.
     */
    public void setMoreDataAvailabel(boolean moreDataAvailabel) {
        mMoreDataAvailable = moreDataAvailabel;
        LogWrapper.d("SearchResultItemAdapter", "mMoreDataAvailable set to " + mMoreDataAvailable);
    }
    
    public void setShowMissingItem(boolean showMissingItem) {
        mShowsMissingItem = showMissingItem;
    }
}
