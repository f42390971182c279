/*
 * A plain value holder with no logic: a list category, the name and lead count shown for it, an
 * optional area-of-town choice, a rating range and five independent sort flags. Only the
 * three-argument constructor sets the category, and no setter changes it later. Every other field
 * can be changed through its setter at any time. Because the class is Serializable, a whole filter
 * can be put into an Intent or Bundle extra as one object.
 */
package com.velmelix.model;

import java.io.Serializable;

/**
 * A lead list category with its lead count, plus the extra filters chosen in FilterLeadDialog.
 * A null category marks a blank separator row in the category lists. Ratings of 0 mean no bound.
 */
public class CallFilter implements Serializable {

    /**
     * Fixed at 1. Objects written with a different serialVersionUID fail to deserialize with
     * InvalidClassException, so changing this number breaks any filter already serialized.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Java serializes enum constants by name, so renaming a constant breaks deserialization of
     * filters that hold it. Adding a new constant does not break them.
     */
    public enum CallCategory {
        NONE, RANKING, AREA_OF_TOWN, WEB_DEMOS, DAY_TIME, CUTCO_OWNER, CALL_BACK, JUICED,
        POWER_UPS, STARS_5, STARS_4, STARS_3, STARS_0_2, UNKNOWN
    }

    /**
     * Has no setter, so it keeps the value given at construction. The no-argument constructor
     * leaves it null.
     */
    private CallCategory category;
    private String categoryName;
    private int count;
    private String areaOfTownId;
    private String areaOfTownName;
    /**
     * Nothing here checks that minRating is at most maxRating. That check, and how the range is
     * applied, belong to whichever code reads these values.
     */
    private int minRating;
    private int maxRating;
    /**
     * The sort flags all default to false and are independent, so any combination can be set at
     * once.
     */
    private boolean sortByJuice;
    private boolean sortByPoweUps;
    private boolean sortByDayTime;
    private boolean sortByCutco;
    private boolean sortByWebDemo;

    public CallFilter() {
    }

    public CallFilter(CallCategory category, String categoryName, int count) {
        this.category = category;
        this.categoryName = categoryName;
        this.count = count;
    }

    public CallCategory getCategory() {
        return category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getAreaOfTownId() {
        return areaOfTownId;
    }

    public void setAreaOfTownId(String areaOfTownId) {
        this.areaOfTownId = areaOfTownId;
    }

    public String getAreaOfTownName() {
        return areaOfTownName;
    }

    public void setAreaOfTownName(String areaOfTownName) {
        this.areaOfTownName = areaOfTownName;
    }

    public int getMinRating() {
        return minRating;
    }

    public void setMinRating(int minRating) {
        this.minRating = minRating;
    }

    public int getMaxRating() {
        return maxRating;
    }

    public void setMaxRating(int maxRating) {
        this.maxRating = maxRating;
    }

    public boolean isSortByJuice() {
        return sortByJuice;
    }

    public void setSortByJuice(boolean sortByJuice) {
        this.sortByJuice = sortByJuice;
    }

    public boolean isSortByPoweUps() {
        return sortByPoweUps;
    }

    public void setSortByPoweUps(boolean sortByPoweUps) {
        this.sortByPoweUps = sortByPoweUps;
    }

    public boolean isSortByDayTime() {
        return sortByDayTime;
    }

    public void setSortByDayTime(boolean sortByDayTime) {
        this.sortByDayTime = sortByDayTime;
    }

    public boolean isSortByCutco() {
        return sortByCutco;
    }

    public void setSortByCutco(boolean sortByCutco) {
        this.sortByCutco = sortByCutco;
    }

    public boolean isSortByWebDemo() {
        return sortByWebDemo;
    }

    public void setSortByWebDemo(boolean sortByWebDemo) {
        this.sortByWebDemo = sortByWebDemo;
    }
}
