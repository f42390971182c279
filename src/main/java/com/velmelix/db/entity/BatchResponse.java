/*
 * Collects the results of a batch, split into create, update and delete result lists. All three
 * lists start empty, so the getters return non-null lists unless a setter has stored null.
 */
package com.velmelix.db.entity;

import java.util.ArrayList;

public class BatchResponse extends BaseEntity
{

    private static final long serialVersionUID = 336072101714754528L;

    /**
     * Initializing each list here means a response with no results of one kind still yields an
     * empty list to iterate over.
     */
    private ArrayList<CreateCommandResponse> createCommandResults = new ArrayList<>();
    private ArrayList<UpdateCommandResponse> updateCommandResults = new ArrayList<>();
    private ArrayList<DeleteCommandResponse> deleteCommandResults = new ArrayList<>();

    public ArrayList<CreateCommandResponse> getCreateCommandResults()
    {
        return this.createCommandResults;
    }

    public void setCreateCommandResults(ArrayList<CreateCommandResponse> createCommandResults)
    {
        this.createCommandResults = createCommandResults;
    }

    public ArrayList<UpdateCommandResponse> getUpdateCommandResults()
    {
        return this.updateCommandResults;
    }

    public void setUpdateCommandResults(ArrayList<UpdateCommandResponse> updateCommandResults)
    {
        this.updateCommandResults = updateCommandResults;
    }

    public ArrayList<DeleteCommandResponse> getDeleteCommandResults()
    {
        return this.deleteCommandResults;
    }

    public void setDeleteCommandResults(ArrayList<DeleteCommandResponse> deleteCommandResults)
    {
        this.deleteCommandResults = deleteCommandResults;
    }
}
