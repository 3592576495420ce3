/*
 * Names a group of CDN templates by type and keeps the template ids listed for it; a static list
 * fixes which type keys CDNData reads and in what order.
 */
package de.lanteto.android.cdn;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CDNTemplateGroup {

    public static final String TYPE_LOGO = "logo";
    public static final String TYPE_FOTO = "foto";
    public static final String TYPE_PDF = "pdf";
    public static final String TYPE_VIDEO_PREVIEW = "videopreview";
    public static final String TYPE_AUDIO = "audio";

    /**
     * Order is logo, foto, pdf, audio, videopreview, which sets the order of CDNData's group list.
     */
    private static ArrayList<String> templateGroupTypes = new ArrayList<String>();

    static {
        templateGroupTypes.add(TYPE_LOGO);
        templateGroupTypes.add(TYPE_FOTO);
        templateGroupTypes.add(TYPE_PDF);
        templateGroupTypes.add(TYPE_AUDIO);
        templateGroupTypes.add(TYPE_VIDEO_PREVIEW);
    }

    private ArrayList<Integer> mTemplateIds;
    private String mType;

    public CDNTemplateGroup(String type, JSONArray jsonArray)
            throws JSONException {
        mTemplateIds = new ArrayList<Integer>();
        mType = type;
        // getInt throws JSONException for an element that cannot be read as an int.
        for (int i = 0; i < jsonArray.length(); i++) {
            mTemplateIds.add(jsonArray.getInt(i));
        }
    }

    /**
     * Returns the shared static list itself, so a caller's changes affect every later lookup.
     */
    public static ArrayList<String> getTemplateGroupTypes() {
        return templateGroupTypes;
    }

    public ArrayList<Integer> getTemplateIds() {
        return mTemplateIds;
    }

    public String getType() {
        return mType;
    }

}
