package de.lanteto.android.activities.base;

import android.content.Intent;

/**
 * Lets a component claim activity results; return true once the result is consumed.
 */
public interface OnActivityResultListener {

    /**
     * @param requestCode
     * @param resultCode
     * @param data
     * @return true if OnActivityResult is handled
     */
    public boolean onActivityResultReceived(int requestCode, int resultCode, Intent data);
}
