package com.velmelix.db.entity;

import java.util.ArrayList;

/**
 * The server's answer to the create commands of one type in a batch.
 */
public class CreateCommandResponse extends BaseEntity {

    private static final long serialVersionUID = -8774143439900642187L;

    private ArrayList<CommandResponse> commands = new ArrayList<CommandResponse>();
}
