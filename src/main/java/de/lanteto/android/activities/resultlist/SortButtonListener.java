package de.lanteto.android.activities.resultlist;

/**
 * Receives sort button presses. The meaning of typeSort is left to implementers.
 */
public interface SortButtonListener {
	
	/**
	 * Will be executed whenever a sort button was pressed
	 * @param typeSort the type of sorting requested
	 */
	public void onSortButtonPressed(int typeSort);
	
}
