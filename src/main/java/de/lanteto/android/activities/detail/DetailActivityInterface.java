/*
 * Lets detail screens reach their hosting activity and ask it to switch content.
 */
package de.lanteto.android.activities.detail;

import android.app.Activity;

public interface DetailActivityInterface {
    public Activity getActivity();
    public void changeContent(int newContentViewType);
}
