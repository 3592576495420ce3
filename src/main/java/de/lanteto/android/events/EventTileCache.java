/*
 * Keeps tile views in a static Hashtable shared across the process and keyed by any object.
 * Nothing here ever removes an entry.
 */
package de.lanteto.android.events;

import java.util.Hashtable;

public class EventTileCache {
    public static Hashtable<Object, EventTileView> mCache = new Hashtable<Object, EventTileView>();

    public static EventTileView get(Object key) {
        return mCache.get(key);
    }

    public static void put(Object oKey, EventTileView oValue) {
        mCache.put(oKey, oValue);
    }
}
