package de.lanteto.android.activities;

import android.view.View;

/**
 * Contract for a tab page: it supplies its view, its label, and thumb icons for the focused and
 * unfocused states.
 */
public interface CustomTab{
	
    /**
     * get Resource id of the thumb icon in active / focused state
     * @return
     */
    public int getActiveThumbResId();

    /**
     * get Resource id of the thumb icon in inactive / !focused state
     * @return
     */
    public int getInactiveThumbResId();
    
    public View getBaseLayout();
    
    public void onFocus();
    
    public String getTabLabel();	
}
