package com.velmelix.db.entity;

/**
 * A page of the source pager: its position, its title and the contact type it lists.
 */
public class LeadSourcePage {

    private int id;
    private String name;
    private LeadSource.ContactType type;

    public LeadSourcePage(int id, String name, LeadSource.ContactType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LeadSource.ContactType getType() {
        return type;
    }
}
