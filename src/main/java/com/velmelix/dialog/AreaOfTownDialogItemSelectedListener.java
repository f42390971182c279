/*
 * Callback that receives the updated CallFilter once an area of town is picked.
 */
package com.velmelix.dialog;

import com.velmelix.model.CallFilter;

public interface AreaOfTownDialogItemSelectedListener {
    public void onItemSelected(CallFilter callFilter);
}
