/*
 * Callbacks for the filter dialog's Set, Reset and Close buttons.
 */
package com.velmelix.dialog;

public interface FilterDemoDialogButtonPressedListener {

	public void onSetButtonPressed(int minRating, int maxRating);
	public void onResetButtonPressed();
	public void onCloseButtonPressed();
}
