/*
 * Declares one callback through which a progress status string is reported.
 */
package com.velmelix.helpers;

public interface RawContactsListener {
	public void postProgress(String status);
}
