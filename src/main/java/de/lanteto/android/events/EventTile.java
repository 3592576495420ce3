/*
 * One tile from the event tiles response. It copies the type, the image and event flags and the
 * list of images from its JSON object, and keeps the search that produced it, which supplies its
 * location and coordinates. Absent fields fall back to the opt defaults: an empty type and false
 * flags.
 */
package de.lanteto.android.events;

import de.lanteto.android.location.Location;
import de.lanteto.android.search.BaseSearch;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventTile {
    private boolean mHasImage;
    private boolean mHasEvents;
    private ArrayList<EventTileImage> mEventTileImages = new ArrayList<EventTileImage>();
    private BaseSearch mSearch;
    private String mType;

    public EventTile(BaseSearch search, JSONObject object) {
        mSearch = search;
        mType = object.optString("type");
        mHasImage = object.optBoolean("hasImage");
        mHasEvents = object.optBoolean("hasEvents");
        // A missing "media" array leaves the image list empty, and entries that are not objects
        // are skipped. Each image's url defaults to null, and its width and height to 0.
        JSONArray jsonArray = object.optJSONArray("media");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject mediaItem = jsonArray.optJSONObject(i);
                if (mediaItem != null) {
                    EventTileImage eventTileImage = new EventTileImage(mediaItem.optString("url", null), mediaItem.optInt("width"), mediaItem.optInt("height"));
                    mEventTileImages.add(eventTileImage);
                }
            }
        }
    }

    /**
     * @return the url of the widest tile image, or null if there is none
     */
    public String getBiggestEventTileImagesUrl() {
        // The strict greater-than starting from 0 means images of width 0 are never picked and the
        // first of equally wide images wins. For example, widths 100, 300, 300 give the url of the
        // second image.
        String url = null;
        int maxWidth = 0;
        for (EventTileImage eventTileImage : mEventTileImages) {
            if (eventTileImage.getWidth() > maxWidth) {
                url = eventTileImage.getUrl();
                maxWidth = eventTileImage.getWidth();
            }
        }
        return url;
    }

    /**
     * Returns the tile's own list.
     */
    public ArrayList<EventTileImage> getEventTileImages() {
        return mEventTileImages;
    }

    public double getLatitude() {
        return mSearch.getLatitude();
    }

    public Location getLocation() {
        return mSearch.getLocation();
    }

    public double getLongitude() {
        return mSearch.getLongitude();
    }

    public String getType() {
        return mType;
    }

    public boolean hasEvents() {
        return mHasEvents;
    }

    public boolean hasImage() {
        return mHasImage;
    }
}
