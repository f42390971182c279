/*
 * Holds one page of sync changes between two timestamps: the timestamps, the page number, the page
 * count and the list of changed objects. The page getters return 0 when unset, while the
 * timestamps return null.
 */
package com.velmelix.db.entity;

import java.util.ArrayList;

public class ChangesFromTimestampResponse extends BaseEntity
{

    private static final long serialVersionUID = 336072101714754528L;

    private String startTimestamp;
    private String endTimestamp;

    /**
     * With the null-to-0 getters, a response that carried neither value reads as page 0 of 0.
     */
    private Integer currentPage;
    private Integer pageCount;

    /**
     * The wildcard type lets one list hold sync objects of different payload types; it starts
     * empty rather than null.
     */
    private ArrayList<SyncObject<?>> objects = new ArrayList<>();

    public ArrayList<SyncObject<?>> getObjects()
    {
        return this.objects;
    }

    public void setObjects(ArrayList<SyncObject<?>> objects)
    {
        this.objects = objects;
    }

    public String getStartTimestamp()
    {
        return this.startTimestamp;
    }

    public void setStartTimestamp(String startTimestamp)
    {
        this.startTimestamp = startTimestamp;
    }

    public String getEndTimestamp()
    {
        return this.endTimestamp;
    }

    public void setEndTimestamp(String endTimestamp)
    {
        this.endTimestamp = endTimestamp;
    }

    public Integer getCurrentPage()
    {
        return this.currentPage == null ? 0 : this.currentPage;
    }

    public void setCurrentPage(Integer currentPage)
    {
        this.currentPage = currentPage;
    }

    public Integer getPageCount()
    {
        return this.pageCount == null ? 0 : this.pageCount;
    }

    public void setPageCount(Integer pageCount)
    {
        this.pageCount = pageCount;
    }

    /**
     * The whole objects list is included, so the string grows with the size of the page.
     */
    @Override
    public String toString()
    {
        return "ChangesFromTimestampResponse{" +
                "startTimestamp='" + startTimestamp + '\'' +
                ", endTimestamp='" + endTimestamp + '\'' +
                ", currentPage=" + currentPage +
                ", pageCount=" + pageCount +
                ", objects=" + objects +
                '}';
    }
}
