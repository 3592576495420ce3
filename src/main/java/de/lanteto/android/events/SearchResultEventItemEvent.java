/*
 * Represents a general (non-movie) event from a search result, adding phone, fax and website to
 * the fields kept by SearchResultEventItemAbstract. initFromJSONObject fills the title, contact
 * data, genre, descriptions, image URL and date sets from one JSON event object. The Parcelable
 * methods write and restore the three contact strings after whatever the superclass writes. Absent
 * strings go into the parcel as empty strings and come back as null, so the write and read order
 * must stay in step with each other and with the superclass.
 */
package de.lanteto.android.events;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.utils.LogWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultEventItemEvent extends SearchResultEventItemAbstract implements Parcelable {
	
    private String mPhone;
    private String mFax;
    private String mWebsite;
	
	/**
	 * Builds the whole item from the parcel through readFromParcel, which reads the superclass
	 * fields first, so the parcel must be positioned where writeToParcel began writing.
	 */
	public SearchResultEventItemEvent(Parcel in) {
		readFromParcel(in);
	}
	
    public SearchResultEventItemEvent(String eventType) {
		super();
		setEventType(eventType);
	}

	@Override
    public int getItemType() {
        // Type code 3 separates this class from the movie item (2) and the location item (4).
        return 3;
    }

    public String getFax() {
        return this.mFax;
    }

    public String getPhone() {
        return this.mPhone;
    }

    public String getWebsite() {
        return this.mWebsite;
    }
	
	
	
	
	/**
	 * Parcelable implementation methods
	 */

    @Override
    public int describeContents() {
        return 0;
    }
    
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Superclass fields go first so that readFromParcel can consume them in the same order
		// before the three contact strings.
		super.writeToParcel(dest, flags);
		
		LogWrapper.d("SearchResultEventItemEvent", "writeToParcel");
		//Phone
		String phone = "";
		// Null is written as an empty string, and readFromParcel turns an empty string back into
		// null, so a stored empty string also comes back as null.
		if (mPhone != null) {
			phone = mPhone;
		}
		dest.writeString(phone);
		//Fax
		String fax = "";
		if (mFax != null) {
			fax = mFax;
		}
		dest.writeString(fax);
		//Website
		String website = "";
		if (mWebsite != null) {
			website = mWebsite;
		}
		dest.writeString(website);
	}

	@Override
	public void readFromParcel(Parcel in) {
		// Must mirror writeToParcel exactly: superclass fields, then phone, fax and website.
		super.readFromParcel(in);
		//Phone
		mPhone = in.readString();
		if (mPhone.length() == 0)
			mPhone = null;
		//Fax
		mFax = in.readString();
		if (mFax.length() == 0)
			mFax = null;
		//Website
		mWebsite = in.readString();
		if (mWebsite.length() == 0)
			mWebsite = null;	
	}


	//Setter
	public void setFax(String mFax) {
		this.mFax = mFax;
	}

	public void setPhone(String mPhone) {
		this.mPhone = mPhone;
	}

	public void setWebsite(String mWebsite) {
		this.mWebsite = mWebsite;
	}
	
	 /*Json parsing*/
	
	@Override
	public void initFromJSONObject(JSONObject jEvent) {	
        String name = jEvent.optString("name", null);
        setTitle(name);
       
        // Each communication entry sets the field that matches its type. A later entry of the same
        // type overwrites an earlier one, and other types are ignored.
        JSONArray jCommunications = jEvent.optJSONArray("communications");
        if(jCommunications != null) {
            for (int j = 0; j < jCommunications.length(); j++) {
                JSONObject singleCommunication = jCommunications.optJSONObject(j);
                String type = singleCommunication.optString("type", "");
                if(type.equals("phone")) {
                	setPhone(singleCommunication.optString("displayText", null));
                }
                else if(type.equals("fax")) {
                	 setFax(singleCommunication.optString("displayText", null));
                }
                else if(type.equals("url")) {
                	setWebsite(singleCommunication.optString("displayText", null));
                }
            }
        }
        
        JSONArray jCategories = jEvent.optJSONArray("categories");
        if(jCategories != null) {
        	// Category names are appended in array order with nothing between them. The genre is
        	// set only when at least one name was found, so an empty array leaves the previous
        	// genre in place.
        	StringBuffer categoriesStringBuffer = new StringBuffer();
        	for (int i = 0; i < jCategories.length(); i++) {
        		JSONObject singleCategory = jCategories.optJSONObject(i);
        		String categoryName = singleCategory.optString("name", null);
        		if(categoryName != null) {
        			categoriesStringBuffer.append(categoryName);
        		}
        	}
        	if(categoriesStringBuffer.length() > 0) {
        		setGenre(categoriesStringBuffer.toString());
        	}
        }
         
        JSONObject jDesc = jEvent.optJSONObject("description");
        if(jDesc != null) {
        	JSONArray longArray = jDesc.optJSONArray("long");
        	if(longArray != null && longArray.length() > 0 ) {
        		setLongDescription(longArray.optString(0, null));
        	}
        	JSONArray shortArray = jDesc.optJSONArray("short");
        	if(shortArray != null && shortArray.length() > 0 ) {
        		setShortDescription(shortArray.optString(0, null));
        	}
        }
        
        //Search for the picture with the largest width.
        JSONArray jMedia = jEvent.optJSONArray("media");
        // Keeps the URL of the strictly widest entry: widths 300, 600, 600 select the second
        // entry. Entries with a missing or zero width are never chosen.
        int currWidth = 0;
        if(jMedia != null) {
	    	for(int k = 0; k < jMedia.length(); k++) {
	    		JSONObject singleMedia = jMedia.optJSONObject(k);
	    		int width = singleMedia.optInt("width", 0);
	    		if(width > currWidth) {
	    			currWidth = singleMedia.optInt("width", 0);
	    			setImageUrl(singleMedia.optString("url", null));
	    		}
	    	}
        }
        
        JSONArray jDurationDates = jEvent.optJSONArray("durationDates");
        if(jDurationDates != null) {
        	// Each date range becomes one EventDurationSet. Its from and until values are
        	// converted by dateToDisplayDate, and its time slots are added in array order.
        	ArrayList<EventDurationSet> durationSets = new ArrayList<EventDurationSet>();
        	for (int i = 0; i < jDurationDates.length(); i++) {
        		EventDurationSet eventDuration = new EventDurationSet();
	    		JSONObject singleDate = jDurationDates.optJSONObject(i);
	    		String durationDateFrom = singleDate.optString("from", null);
	    		String durationDateUntil = singleDate.optString("until", null);
	    		eventDuration.startDate = dateToDisplayDate(durationDateFrom);
	    		eventDuration.endDate = dateToDisplayDate(durationDateUntil);
	    		JSONArray jDurationTimes = singleDate.optJSONArray("durationTimes");
	    		if(jDurationTimes != null) {
	    			for(int j = 0; j < jDurationTimes.length(); j++) {
	    				JSONObject singleTime = jDurationTimes.optJSONObject(j);
	    				String eventStart = singleTime.optString("from", "");
	    				String eventEnd = singleTime.optString("until", "");
	    				String schedule = singleTime.optString("schedule", "");
	    				String scheduleNote = singleTime.optString("scheduleNote", "");
	    				String admission = singleTime.optString("admission", "");
	    				//hide admission info if text also in short or long description
	    				if(admission.equals(getLongDescription()) || admission.equals(getShortDescription())) {
	    					admission = "";
	    				}
	    				eventDuration.addDurationTime(eventStart, eventEnd, schedule, scheduleNote, admission);
	    			}
	    		}
	    		durationSets.add(eventDuration);
        	}
        	// An empty durationDates array leaves the duration sets unset instead of storing an
        	// empty list.
        	if(durationSets.size() > 0) {
        		setDurationSets(durationSets);
        	}
        }
	}
}
