package com.elrito.zdnet.adapters;

/**
 * Callback the list adapters use to decide how each item is drawn.
 */
public interface SelectionAdapterDelegate {

    /**
     * The shown adapters pass a StoryDetailVO. True selects the highlighted background.
     */
    public boolean isItemSelected(Object item);
    
    /**
     * Return if the item should be showed or not.
     * @param item the item to decide if showed
     * @return Boolean true if the item is showed.
     */
    public boolean isItemShowed(Object item);
    
}
