/*
 * Adds a nullable qualified flag to BaseQualifyEntity; isQualified returns null until set.
 */
package com.velmelix.db.entity;

public class QualifyLocations extends BaseQualifyEntity {

	private Boolean qualified;

	public Boolean isQualified() {
		return qualified;
	}

	public void setQualified(Boolean qualified) {
		this.qualified = qualified;
	}

}
