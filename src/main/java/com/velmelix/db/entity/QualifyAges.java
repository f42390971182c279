/*
 * Adds qualified points and a default flag to BaseQualifyEntity; isDefault and setDefault read and
 * write the defaultIncome field, which is null until set.
 */
package com.velmelix.db.entity;

public class QualifyAges extends BaseQualifyEntity {

	private Integer qualifiedPoints;
	private Boolean defaultIncome;

	public Integer getQualifiedPoints() {
		return qualifiedPoints;
	}

	public void setQualifiedPoints(Integer qualifiedPoints) {
		this.qualifiedPoints = qualifiedPoints;
	}

	public Boolean isDefault() {
		return defaultIncome;
	}

	public void setDefault(Boolean isDefault) {
		this.defaultIncome = isDefault;
	}

}
