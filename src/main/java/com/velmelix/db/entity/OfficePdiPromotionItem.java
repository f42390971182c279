package com.velmelix.db.entity;

/**
 * A promotion message of an office, synced from the server.
 */
public class OfficePdiPromotionItem extends BaseEntity {

    private static final long serialVersionUID = -3105577891665581760L;

    private String message;
    private String officeId;
}
