/*
 * Single callback a dialog fires after closing on its action button.
 */
package com.velmelix.dialog;

public interface DialogButtonPressedListener {

	public void onButtonPressed();
}
