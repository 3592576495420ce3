/*
 * Holds the CDN hostname plus the template groups and templates parsed from JSON, and picks a
 * template for a requested size. setCDNTemplates and setCDNTemplateGroups fill the two lists; both
 * append, so a second call adds duplicates rather than replacing. getTemplateForSize looks up a
 * group by type, getTemplatesForGroup resolves that group's ids against mCDNTemplates, and the
 * result is ranked by distance to the requested dimensions. Until both lists are filled, lookups
 * return null.
 */
package de.lanteto.android.cdn;

import de.lanteto.android.utils.LogWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CDNData {

    private static final String LOG_TAG = CDNData.class.getSimpleName();

    public String mCDNHostname;
    /**
     * Filled by setCDNTemplateGroups in the order of CDNTemplateGroup.getTemplateGroupTypes, not
     * in the order of the JSON keys.
     */
    public ArrayList<CDNTemplateGroup> mCDNTemplateGroups;
    public ArrayList<CDNTemplate> mCDNTemplates = new ArrayList<CDNTemplate>();

    public CDNData() {
        mCDNTemplateGroups = new ArrayList<CDNTemplateGroup>();
    }

    public String getCDNHostname() {
        return mCDNHostname;
    }

    /**
     * returns the CDNTemplateGroup which will be looked up with given String by
     * iterating.
     * 
     * @param type the type of the group to look for
     * @return CDNTemplateGroup with given String or null if there is no such
     *         group.
     */
    public CDNTemplateGroup getCDNTemplateGroup(String type) {
        LogWrapper.d(LOG_TAG, "looking for template group with type " + type);
        // Linear scan that returns the first group whose type equals the argument; a null type
        // matches nothing and yields null.
        Iterator<CDNTemplateGroup> iterator = mCDNTemplateGroups.iterator();
        while (iterator.hasNext()) {
            CDNTemplateGroup group = iterator.next();
            if (group.getType().equals(type)) {
                LogWrapper.d(LOG_TAG, "found group");
                return group;
            }
        }
        LogWrapper.d(LOG_TAG, "no group with given type");
        return null;
    }

    /**
     * returns an ArrayList of CDNTemplateGroups
     * 
     * @return ArrayList of CDNTemplateGroups
     */
    public ArrayList<CDNTemplateGroup> getCDNTemplateGroups() {
        return mCDNTemplateGroups;
    }

    /**
     * returns an ArrayList of CDNTemplates
     * 
     * @return ArrayList of CDNTemplates
     */
    public ArrayList<CDNTemplate> getCDNTemplates() {
        return mCDNTemplates;
    }

    /**
     * Picks the template of the given group type closest to width x height: an exact width match
     * wins first, then an exact height match, else the smallest sum of width and height
     * differences. Returns null if the type has no group or the group resolves to no templates.
     */
    public CDNTemplate getTemplateForSize(final int width, final int height,
            String type) {
        ArrayList<CDNTemplate> templatesForThisGroup = getTemplatesForGroup(getCDNTemplateGroup(type));

        if (templatesForThisGroup != null) {
            // Sorting in place leaves mCDNTemplates untouched because getTemplatesForGroup builds
            // a new list; Collections.sort is stable, so templates at equal distance keep the
            // group's id order.
            Collections.sort(templatesForThisGroup,
                    new Comparator<CDNTemplate>() {

                        @Override
                        public int compare(CDNTemplate lhs, CDNTemplate rhs) {
                            int lw = Math.abs(lhs.getWidth() - width);
                            int rw = Math.abs(rhs.getWidth() - width);
                            
                            if (lw > rw) {
                                return 1;
                            } else if (rw > lw) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    });
            CDNTemplate nearestWidth = templatesForThisGroup.get(0);

            Collections.sort(templatesForThisGroup,
                    new Comparator<CDNTemplate>() {

                        @Override
                        public int compare(CDNTemplate lhs, CDNTemplate rhs) {
                            int lh = Math.abs(lhs.getHeight() - height);
                            int rh = Math.abs(rhs.getHeight() - height);
                            if (lh > rh) {
                                return 1;
                            } else if (rh > lh) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    });
            CDNTemplate nearestHeight = templatesForThisGroup.get(0);

            // An exact width wins even if the height is far off. Example: for 210x120 with
            // templates 100x50, 200x100 and 300x300, neither width nor height matches exactly, so
            // the summed distances 180, 30 and 270 are compared and 200x100 is returned.
            if (nearestWidth.getWidth() == width) {
                return nearestWidth;
            } else if (nearestHeight.getHeight() == height) {
                return nearestHeight;
            } else {
                Collections.sort(templatesForThisGroup,
                        new Comparator<CDNTemplate>() {

                            @Override
                            public int compare(CDNTemplate lhs, CDNTemplate rhs) {
                                int lwh = Math.abs(lhs.getWidth() - width) + Math.abs(lhs.getHeight() - height);
                                int rwh = Math.abs(rhs.getWidth() - width) + Math.abs(rhs.getHeight() - height);
                                
                                if (lwh > rwh) {
                                    return 1;
                                } else if (rwh > lwh) {
                                    return -1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                return templatesForThisGroup.get(0);
            }
        }
        return null;
    }

    /**
     * Maps each id of the group to the first template in mCDNTemplates with that id; ids with no
     * template are skipped and repeated ids give repeated entries. Returns null for a null group
     * and also when nothing was found, never an empty list.
     */
    public ArrayList<CDNTemplate> getTemplatesForGroup(CDNTemplateGroup group) {
        if (group == null) {
            return null;
        }
        LogWrapper
                .d(LOG_TAG,
                        "looking for templates available in given group ("
                                + group.getType() + ")");
        ArrayList<CDNTemplate> templatesForGroup = new ArrayList<CDNTemplate>();
        Iterator<Integer> templateIds = group.getTemplateIds().iterator();
        while (templateIds.hasNext()) {
            Integer templateId = templateIds.next();
            Iterator<CDNTemplate> templatesIterator = mCDNTemplates.iterator();
            CDNTemplate found = null;
            while (templatesIterator.hasNext()) {
                CDNTemplate cdnTemplate = templatesIterator.next();
                // templateId is unboxed here, so this compares numeric values rather than Integer
                // identity.
                if (cdnTemplate.getID() == templateId) {
                    found = cdnTemplate;
                    break;
                }
            }
            if (found != null) {
                templatesForGroup.add(found);
            }
        }
        if (templatesForGroup.size() > 0) {
            LogWrapper.d(LOG_TAG, "found " + templatesForGroup.size()
                    + " templates for given group");
            return templatesForGroup;
        } else {
            LogWrapper.d(LOG_TAG, "no templates for given group");
            return null;
        }
    }

    public void setCDNHostname(String hostname) {
        mCDNHostname = hostname;
    }

    /**
     * Only keys named in CDNTemplateGroup.getTemplateGroupTypes are read; other keys in the object
     * are ignored.
     */
    public void setCDNTemplateGroups(JSONObject jsonObject)
            throws JSONException {
        ArrayList<String> types = CDNTemplateGroup.getTemplateGroupTypes();
        for (int i = 0; i < types.size(); i++) {
            if (jsonObject.has(types.get(i))) {
                mCDNTemplateGroups.add(new CDNTemplateGroup(types.get(i),
                        jsonObject.optJSONArray(types.get(i))));
            }
        }
    }

    /**
     * getJSONObject throws JSONException for an element that is not an object; templates added
     * before that element stay in the list.
     */
    public void setCDNTemplates(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            mCDNTemplates.add(new CDNTemplate(jsonArray.getJSONObject(i)));
        }
    }
}
