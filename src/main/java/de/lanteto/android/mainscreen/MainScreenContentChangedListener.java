package de.lanteto.android.mainscreen;

import android.content.Context;
import android.view.View;

/**
 * This interface implements listener which informs the clients about changes of content on the MainScreen
 */
public interface MainScreenContentChangedListener {

    /**
     * Callbacks the main screen uses to report a content change to a client and to obtain that
     * client's title-bar and feature-bar views.
     */
    void onMainScreenContentChanged(int position, int id);

    boolean showContentDivider();

    View getTitleBarContent(Context context);

    View getFeatureBarContent(Context context);

}
