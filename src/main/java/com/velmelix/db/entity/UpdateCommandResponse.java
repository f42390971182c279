/*
 * Holds a list of CommandResponse items; it starts as an empty list, so getCommands returns
 * non-null until setCommands replaces it.
 */
package com.velmelix.db.entity;

import java.util.ArrayList;

public class UpdateCommandResponse extends BaseEntity {

    private static final long serialVersionUID = -8774143439900642186L;
    private ArrayList<CommandResponse> commands = new ArrayList<CommandResponse>();

    public ArrayList<CommandResponse> getCommands() {
        return commands;
    }

    public void setCommands(ArrayList<CommandResponse> commands) {
        this.commands = commands;
    }
}
