/*
 * Keeps one process-wide IconManager. It is created and initialised on the first call, and later
 * calls only hand it the caller's context. The class lock lets concurrent first calls create just
 * one instance.
 */
package de.lanteto.android.quicksearch;

import android.content.Context;

public class QuickSearchApplicationBuilder {

    private static IconManager mIconManagerSingeltonInstance = null;

    public static IconManager getIconManagerSingleton(Context c) {
        synchronized (QuickSearchApplicationBuilder.class) {
            if (mIconManagerSingeltonInstance == null) {
                mIconManagerSingeltonInstance = new IconManager(c);
                mIconManagerSingeltonInstance.init();
            } else {
                mIconManagerSingeltonInstance.setCurrentContext(c);
            }
            return mIconManagerSingeltonInstance;
        }
    }
}
