/*
 * Adds nothing to CollatedActivityReport except its own serialization id.
 */
package com.velmelix.db.entity;

public class RepActivityReport extends CollatedActivityReport {

    private static final long serialVersionUID = -626832512753575043L;

}
