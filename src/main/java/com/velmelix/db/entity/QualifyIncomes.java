/*
 * Data holder with an office id, a qualified point count and a default-income flag.
 */
package com.velmelix.db.entity;

public class QualifyIncomes extends BaseQualifyEntity {

    private static final long serialVersionUID = -9151851776373791031L;

    private Integer qualifiedPoints;
    private Boolean defaultIncome;
    private String officeId;
}
