/*
 * Represents a cinema screening from a search result: a movie id plus cast, directors, script
 * authors, running time and production data, on top of the shared fields of
 * SearchResultEventItemAbstract. initFromJSONObject is the only place that fills these values,
 * because every setter except setMovieId is private. writeToParcel and readFromParcel append the
 * movie fields after the superclass data in one fixed order, using empty strings in place of null.
 * The no-argument constructor marks the item with event type "Kino", the same string
 * SearchResultEventLocationItem compares against when it picks this class.
 */
package de.lanteto.android.events;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultEventItemMovie extends SearchResultEventItemAbstract implements Parcelable	{

	private int mMovieId;
    private String mActors;
    private String mDirectors;
    private String mDuration;
    private String mScript;
    private String mYearOfPublication;
    private String mPublicationCountry;
	
    /**
     * Builds the item entirely from the parcel through readFromParcel, without calling
     * setEventType itself as the other constructor does.
     */
    public SearchResultEventItemMovie(Parcel in) {
		readFromParcel(in);
	}
    
	public SearchResultEventItemMovie() {
		super();
		setEventType("Kino");
	}
	
	@Override
	public int getItemType() {
        // Type code 2 marks a movie; the general event item uses 3 and the location item 4.
        return 2;
    }
	
    public String getActors() {
        return this.mActors;
    }
    
    private void setActors(String mActors) {
		this.mActors = mActors;
	}
    
    public String getCountryOfPublication() {
        return this.mPublicationCountry;
    }
    
    private void setCountryOfPublication(String mPublicationCountry) {
		this.mPublicationCountry = mPublicationCountry;
	}
    
    public String getDirectors() {
        return this.mDirectors;
    }
    
    private void setDirectors(String mDirectors) {
		this.mDirectors = mDirectors;
	}
    
    public String getDuration() {
        return this.mDuration;
    }
    
    private void setDuration(String mDuration) {
		this.mDuration = mDuration;
	}
    
    public int getMovieId() {
        return this.mMovieId;
    }
    
    public String getScript() {
        return this.mScript;
    }
    
    private void setScript(String mScript) {
		this.mScript = mScript;
	}
    
    public String getYearOfPublication() {
        return this.mYearOfPublication;
    }
    
    private void setYearOfPublication(String mYearOfPublication) {
		this.mYearOfPublication = mYearOfPublication;
	}
    
    

    /* Parcelable implementation methods */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
		// The order written here is superclass data, movie id, actors, directors, duration,
		// script, year, then country. readFromParcel reads in exactly this order, so any change
		// must be made in both methods.
		super.writeToParcel(parcel, i);
		
		// The id is written as a plain int, so the -1 default from JSON parsing round-trips
		// unchanged.
		parcel.writeInt(mMovieId);
		//Actors
		String actors = "";
		if (mActors != null) {
			actors = mActors;
		}
		parcel.writeString(actors);
		
		//Directors
		String directors = "";
		if (mDirectors != null) {
			directors = mDirectors;
		}
		parcel.writeString(directors);
		
		//Duration
		String duration = "";
		if (mDuration != null) {
			duration = mDuration;
		}
		parcel.writeString(duration);
		
		//Script
		String script = "";
		if (mScript != null) {
			script = mScript;
		}
		parcel.writeString(script);
		
		//Year of publication
		String yearOfPublication = "";
		if (mYearOfPublication != null) {
			yearOfPublication = mYearOfPublication;
		}
		parcel.writeString(yearOfPublication);
		
		//Country of publication
		String countryOfPublication = "";
		if (mPublicationCountry != null) {
			countryOfPublication = mPublicationCountry;
		}
		parcel.writeString(countryOfPublication);
	}
    
	@Override
	public void readFromParcel(Parcel in) {
		// Empty strings read below become null again, undoing the null-to-empty substitution in
		// writeToParcel.
		super.readFromParcel(in);
		mMovieId = in.readInt();
		
		//Actors
		mActors = in.readString();
		if (mActors.length() == 0)
			mActors = null;
		
		//Directors
		mDirectors = in.readString();
		if (mDirectors.length() == 0)
			mDirectors = null;
		
		//Duration
		mDuration = in.readString();
		if (mDuration.length() == 0)
			mDuration = null;
		
		//Script
		mScript = in.readString();
		if (mScript.length() == 0)
			mScript = null;
		
		//Year of publication
		mYearOfPublication = in.readString();
		if (mYearOfPublication.length() == 0)
			mYearOfPublication = null;
		
		//Country of publication
		mPublicationCountry = in.readString();
		if (mPublicationCountry.length() == 0)
			mPublicationCountry = null;
	}


	//Setter 
	public void setMovieId(int movieId) {
		mMovieId = movieId;
	}
	

	
	/**
	 * Json parsing
	 */

	@Override
	public void initFromJSONObject(JSONObject object) {
		
		String name = object.optString("name", null);
		setTitle(name);

		// A missing filmId leaves -1 as the movie id.
		int filmId = object.optInt("filmId", -1);
		setMovieId(filmId);

		JSONArray jGenres = object.optJSONArray("filmGenres");
		if(jGenres != null) {
			// The inherited jsonArraytoString turns the genre array into one string. The same
			// helper is used for actors, directors and script authors below.
			setGenre(jsonArraytoString(jGenres));
		}

		//use the first entries of the long and short descriptions
		JSONObject jDesc = object.optJSONObject("description");
		if (jDesc != null) {
			JSONArray longArray = jDesc.optJSONArray("long");
			if (longArray != null && longArray.length() > 0) {
				setLongDescription(longArray.optString(0, null));
			}
			JSONArray shortArray = jDesc.optJSONArray("short");
			if (shortArray != null && shortArray.length() > 0) {
				setShortDescription(shortArray.optString(0, null));
			}
		}

		//Search for the image with max width
		JSONArray jMedia = object.optJSONArray("media");
		// Same widest-image rule as the general event: only a width strictly larger than the best
		// so far replaces the URL. Ties keep the earlier entry and zero widths are skipped.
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
        
        JSONArray jActors = object.optJSONArray("actors");
        if(jActors!= null) {
        	setActors(jsonArraytoString(jActors));
        }
        
        JSONArray jDirectors = object.optJSONArray("directors");
        if(jDirectors != null) {
        	setDirectors(jsonArraytoString(jDirectors));
        }
        
        JSONArray jScriptAuthors = object.optJSONArray("scriptAuthors");
        if(jScriptAuthors!= null) {
        	setScript(jsonArraytoString(jScriptAuthors));
        }
        
        // The length is always converted to a string, so duration is never null after parsing: a
        // missing length gives "0", and 120 gives "120".
        int iDuration = object.optInt("length", 0);
        setDuration(iDuration + "");
        
        // Year and country are set only when a production object exists; otherwise they stay null.
        JSONObject jProduction = object.optJSONObject("production");
        if(jProduction != null) {
        	setYearOfPublication(jProduction.optString("year", null));
        	setCountryOfPublication(jProduction.optString("country", null));
        }
        
        JSONArray jDurationDates = object.optJSONArray("durationDates");
        if(jDurationDates != null) {
        	ArrayList<EventDurationSet> durationSets = new ArrayList<EventDurationSet>();
        	for (int i = 0; i < jDurationDates.length(); i++) {
        		EventDurationSet eventDuration = new EventDurationSet();
	    		JSONObject singleDate = jDurationDates.optJSONObject(i);
	    		String durationDateFrom = singleDate.optString("from", null);
	    		// Only the start date is converted. Unlike the general event, the until date is
	    		// not read, so endDate stays unset.
	    		eventDuration.startDate = dateToDisplayDate(durationDateFrom);
	    		JSONArray jDurationTimes = singleDate.optJSONArray("durationTimes");
	    		if(jDurationTimes != null) {
	    			for(int j = 0; j < jDurationTimes.length(); j++) {
	    				JSONObject singleTime = jDurationTimes.optJSONObject(j);
	    				String durationTimeFrom = singleTime.optString("from", null);
	    				// Each screening contributes just its start time; end, schedule, note and
	    				// admission are passed as null.
	    				eventDuration.addDurationTime(durationTimeFrom, null, null, null, null);
	    			}
	    		}
	    		durationSets.add(eventDuration);
        	}
        	// An empty durationDates array leaves the duration sets untouched.
        	if(durationSets.size() > 0) {
        		setDurationSets(durationSets);
        	}
        }
	}
	
}
