/*
 * Describes one CDN template, its id, pixel size, type and file extension, read from a JSON
 * object; CDNData matches these ids against group id lists and ranks templates by width and
 * height.
 */
package de.lanteto.android.cdn;

import org.json.JSONObject;

public class CDNTemplate {

    private String mExtension;
    private int mHeight;
    private int mID;
    private String mType;
    private int mWidth;

    /**
     * Uses opt accessors, so a missing or unparsable key gives 0 for numbers and an empty string
     * for text instead of throwing.
     */
    public CDNTemplate(JSONObject jsonObject) {
        setID(jsonObject.optInt("id"));
        setWidth(jsonObject.optInt("width"));
        setHeight(jsonObject.optInt("height"));
        setType(jsonObject.optString("type"));
        setExtension(jsonObject.optString("extension"));
    }

    public String getExtension() {
        return mExtension;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getID() {
        return mID;
    }

    public String getType() {
        return mType;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setExtension(String extension) {
        mExtension = extension;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setID(int id) {
        mID = id;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setWidth(int width) {
        mWidth = width;
    }
}
