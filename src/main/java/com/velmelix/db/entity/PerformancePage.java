package com.velmelix.db.entity;

/**
 * A page of the performance pager: its position, its title and the period it reports.
 */
public class PerformancePage {

    public enum PageType {
        DAY, WEEK, MONTH, CAMP, YTD, CAREER
    }

    private int id;
    private String name;
    private PageType type;

    public PerformancePage(int id, String name, PageType type) {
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

    public PageType getType() {
        return type;
    }
}
