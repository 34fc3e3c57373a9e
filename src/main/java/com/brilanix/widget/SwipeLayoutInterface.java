package com.brilanix.widget;

/**
 * Implemented that this interface is used to indicate swipe state.
 */
public interface SwipeLayoutInterface {
	/**
	 * Gets the current swipe status.
	 */
	SwipeLayout.Status getCurrentStatus();
	

	/**
	 * Returns the layout to its closed swipe state.
	 */
	public void close();
	
}
