/*
 * Lets a screen name a dialog to close before a clear-task finish.
 */
package de.lanteto.android.activities.base;

import android.app.Dialog;

public interface OnClearTaskBroadcastListener {

    public void setDialogToDismiss(Dialog dialog);
}
