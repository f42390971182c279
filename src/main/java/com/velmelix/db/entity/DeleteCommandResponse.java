/*
 * Holds the command responses for the deletes of a batch in a list that starts empty rather than
 * null.
 */
package com.velmelix.db.entity;

import java.util.ArrayList;

public class DeleteCommandResponse extends BaseEntity
{

    private static final long serialVersionUID = -8774143439900642186L;

    private ArrayList<CommandResponse> commands = new ArrayList<>();

    public ArrayList<CommandResponse> getCommands()
    {
        return this.commands;
    }

    public void setCommands(ArrayList<CommandResponse> commands)
    {
        this.commands = commands;
    }
}
