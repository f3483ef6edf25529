package com.velnomex.bucphone.widget;

/**
 * Lets an indicator draw one icon for each page.
 */
public interface IconPagerAdapter {
	
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);
    
    /**
     * Return the number of views available.
     */
    int getCount();
    
}
