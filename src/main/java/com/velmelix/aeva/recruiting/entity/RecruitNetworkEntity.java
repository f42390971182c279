/*
 * Adds one typed payload field to BaseEntity, so a single entity class can carry whichever recruit
 * data type T the caller chooses.
 */
package com.velmelix.aeva.recruiting.entity;

import com.velmelix.db.entity.BaseEntity;

public class RecruitNetworkEntity<T> extends BaseEntity {
    private static final long serialVersionUID = -1015101486614218795L;

    private T personalRecruitData;

    public T getPersonalRecruitData() {
        return personalRecruitData;
    }

    public void setPersonalRecruitData(T personalRecruitData) {
        this.personalRecruitData = personalRecruitData;
    }
}
