/* Stand-in for the adjust.io tracking SDK (com.adeven.adjustio.AdjustIo): reports nothing to
 * anyone. Not the real library. */
package com.adeven.adjustio;

import android.app.Application;

public class AdjustIo {

    private AdjustIo() {
    }

    /**
     * Would report the app start to the tracking service; does nothing.
     */
    public static void appDidLaunch(Application application) {
    }
}
