/*
 * Declares only a serialVersionUID; all its state comes from CollatedActivityReport.
 */
package com.velmelix.db.entity;

public class OfficeActivityReport extends CollatedActivityReport {

	private static final long serialVersionUID = -902349042505693982L;
}
