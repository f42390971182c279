/*
 * Receives the Week chosen when the week picker's Set button is pressed.
 */
package com.velmelix.dialog;

import com.velmelix.db.entity.Week;

public interface SetWeekButtonPressListener {
    void onWeekSet(Week week);
}
