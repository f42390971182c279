package com.velmelix.db.entity;

/**
 * An area of town a rep files leads under.
 */
public class AreaOfTown extends BaseEntity {

    private static final long serialVersionUID = 4587063365878677185L;

    private String name;
    private String profileId;

    /**
     * Number of leads in the area, counted by the list query.
     */
    @SkipFieldInContentValues
    private transient int leadCount;

    public AreaOfTown() {
        super();
    }

    public AreaOfTown(String name, String id) {
        this.name = name;
        setId(id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public int getLeadCount() {
        return leadCount;
    }

    public void setLeadCount(int leadCount) {
        this.leadCount = leadCount;
    }
}
