package com.velmelix.db.entity;

/**
 * Common columns of the qualify answers (ages, incomes, locations): a label and its position in
 * the list.
 */
public class BaseQualifyEntity extends BaseEntity {

    private static final long serialVersionUID = -5310826411963347792L;

    protected String label;
    protected Integer position;
}
