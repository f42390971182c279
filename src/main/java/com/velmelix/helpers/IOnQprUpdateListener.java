/*
 * Single-method callback that tells implementers an update has finished.
 */
package com.velmelix.helpers;

public interface IOnQprUpdateListener {
    void onQprUpdateFinish();
}
