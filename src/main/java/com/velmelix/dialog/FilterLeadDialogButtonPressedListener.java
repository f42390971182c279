/*
 * Callbacks for the lead filter dialog's Close, Reset and Set buttons, two of which pass the
 * edited filter.
 */
package com.velmelix.dialog;

import com.velmelix.model.CallFilter;

public interface FilterLeadDialogButtonPressedListener {

	void onCloseButtonPressed();

	void onResetButtonPressed(CallFilter callFilter);

	void onSetButtonPressed(CallFilter callFilter);
}
