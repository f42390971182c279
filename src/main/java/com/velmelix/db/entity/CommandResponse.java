package com.velmelix.db.entity;

/**
 * The server's answer to one command of a batch, for the entity of that id.
 */
public class CommandResponse extends BaseEntity {

    private static final long serialVersionUID = -3094312706385740961L;
}
