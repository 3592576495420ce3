/*
 * Callback fired when a Locator's address ID or editing mode changes.
 */
package de.lanteto.android.location;

public interface OnLocationChangedListener {
	public void onLocationChanged(boolean addressIdChanged, boolean editingChanged);
}
