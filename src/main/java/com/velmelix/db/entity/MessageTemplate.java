package com.velmelix.db.entity;

/**
 * Text of a message sent to sources, one per contact method; the newest version wins.
 */
public class MessageTemplate extends BaseEntity {

    private static final long serialVersionUID = -2168162146132895296L;

    public enum ContactMethod {
        email, facebook, sms
    }

    private String contactMethod;
    private String message;
    private Integer version;
}
