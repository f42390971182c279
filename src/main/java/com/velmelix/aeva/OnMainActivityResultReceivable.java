/*
 * Declares an empty marker interface that NotificationsFragment implements.
 */
package com.velmelix.aeva;

public interface OnMainActivityResultReceivable {

}
