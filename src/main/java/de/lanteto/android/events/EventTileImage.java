package de.lanteto.android.events;

/**
 * One image of an event tile, as the tile's "media" list gives it.
 */
public class EventTileImage {
    private String mUrl;
    private int mWidth;
    private int mHeight;

    public EventTileImage(String url, int width, int height) {
        mUrl = url;
        mWidth = width;
        mHeight = height;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getWidth() {
        return mWidth;
    }
}
