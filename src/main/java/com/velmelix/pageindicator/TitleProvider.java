package com.velmelix.pageindicator;

/**
 * An interface which allow for providing page titles for each position of an adapter. 
 */
public interface TitleProvider {
	
	/**
	 * Returns the title shown for the page at this adapter position.
	 */
	public String getTitle(int position);
	
}
