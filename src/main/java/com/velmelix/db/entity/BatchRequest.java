/*
 * Groups a batch of create commands and a batch of update commands, each list held inside its own
 * nested holder object, so the serialized form nests each list one level down under
 * batchCreateCommand or batchUpdateCommand. The outer getters and setters reach through those
 * holders, which are built when the request is built and are never replaced.
 */
package com.velmelix.db.entity;

import java.util.ArrayList;

public class BatchRequest extends BaseEntity
{

    private static final long serialVersionUID = 336072101714754528L;

    /**
     * Creating both holders up front means the accessors below never dereference a null holder;
     * only the lists inside them can be null.
     */
    private BatchUpdateCommandRequest batchUpdateCommand = new BatchUpdateCommandRequest();
    private BatchCreateCommandRequest batchCreateCommand = new BatchCreateCommandRequest();

    public BatchCreateCommandRequest getBatchCreateCommandRequest()
    {
        return this.batchCreateCommand;
    }

    public ArrayList<CreateEntity> getBatchCreateCommands()
    {
        return this.batchCreateCommand.getCommands();
    }

    public void setBatchCreateCommands(ArrayList<CreateEntity> batchCreateEntities)
    {
        this.batchCreateCommand.setCommands(batchCreateEntities);
    }


    public ArrayList<UpdateEntity> getBatchUpdateCommands()
    {
        return this.batchUpdateCommand.getCommands();
    }

    public void setBatchUpdateCommands(ArrayList<UpdateEntity> batchUpdateCommands)
    {
        this.batchUpdateCommand.setCommands(batchUpdateCommands);
    }

    /**
     * True only when both lists are null. An empty but non-null list counts as content, so after
     * setBatchCreateCommands(new ArrayList<>()) this returns false even though no command exists.
     */
    public boolean isEmpty()
    {
        return this.getBatchCreateCommands() == null && this.getBatchUpdateCommands() == null;
    }

    /**
     * A non-static inner class, so every holder instance keeps a reference to its enclosing
     * BatchRequest.
     */
    public class BatchUpdateCommandRequest extends BaseEntity
    {
        private static final long serialVersionUID = 3656463375774081006L;

        private ArrayList<UpdateEntity> commands;

        public ArrayList<UpdateEntity> getCommands()
        {
            return this.commands;
        }

        public void setCommands(ArrayList<UpdateEntity> commands)
        {
            this.commands = commands;
        }
    }

    public class BatchCreateCommandRequest extends BaseEntity
    {
        private static final long serialVersionUID = 3656463375774081006L;
        private ArrayList<CreateEntity> commands;

        public ArrayList<CreateEntity> getCommands()
        {
            return this.commands;
        }

        public void setCommands(ArrayList<CreateEntity> commands)
        {
            this.commands = commands;
        }
    }
}
