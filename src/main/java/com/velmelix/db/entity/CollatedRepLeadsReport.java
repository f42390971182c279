/*
 * Holds one collated leads report row for a profile: the number of lead sources, leads to process,
 * 3-, 4- and 5-star qualified leads, unknown leads, juiced leads and best-to-call-first leads.
 * fromCursor fills the fields from the cursor's current row by position. Every count getter
 * returns 0 when unset; profileId is returned as stored.
 */
package com.velmelix.db.entity;

import android.database.Cursor;

public class CollatedRepLeadsReport extends BaseEntity
{

    private String profileId;
    private Integer leadSources;
    private Integer leadToProcess;
    private Integer qualified5StarLeads;
    private Integer qualified4StarLeads;
    private Integer qualified3StarLeads;
    private Integer unknownLeads;
    private Integer juiced;
    private Integer bestToCallFirst;

    /**
     * The explicit no-argument constructor is what fromCursor uses to start an empty report.
     */
    public CollatedRepLeadsReport()
    {
    }

    /**
     * Reads eleven columns: 0 _id, 1 id, 2 leadSources, 3 leadToProcess, 4 profileId, 5 3-star, 6
     * 4-star, 7 5-star, 8 unknown, 9 juiced, 10 bestToCallFirst. The star counts are read in
     * ascending order, while the fields are declared in descending order, so reorder neither
     * without the other or the counts are mislabeled. The cursor is not moved, and an empty cursor
     * gives a report whose getters all return 0.
     */
    public static CollatedRepLeadsReport fromCursor(final Cursor cursor)
    {
        CollatedRepLeadsReport result = new CollatedRepLeadsReport();

        if (cursor.getCount() > 0)
        {

            int index = 0;
            result.set_id(cursor.getInt(index++));
            result.setId(cursor.getString(index++));
            result.setLeadSources(cursor.getInt(index++));
            result.setLeadToProcess(cursor.getInt(index++));
            result.setProfileId(cursor.getString(index++));
            result.setQualified3StarLeads(cursor.getInt(index++));
            result.setQualified4StarLeads(cursor.getInt(index++));
            result.setQualified5StarLeads(cursor.getInt(index++));
            result.setUnknownLeads(cursor.getInt(index++));
            result.setJuiced(cursor.getInt(index++));
            result.setBestToCallFirst(cursor.getInt(index++));

        }

        return result;
    }

    public String getProfileId()
    {
        return this.profileId;
    }

    public void setProfileId(String profileId)
    {
        this.profileId = profileId;
    }

    /**
     * Null becomes 0 here and in every count getter below, so a report built from an empty cursor
     * reports zero leads rather than null.
     */
    public Integer getLeadSources()
    {
        return this.leadSources != null ? this.leadSources : 0;
    }

    public void setLeadSources(Integer leadSources)
    {
        this.leadSources = leadSources;
    }

    public Integer getLeadToProcess()
    {
        return this.leadToProcess != null ? this.leadToProcess : 0;
    }

    public void setLeadToProcess(Integer leadToProcess)
    {
        this.leadToProcess = leadToProcess;
    }

    public Integer getQualified5StarLeads()
    {
        return this.qualified5StarLeads != null ? this.qualified5StarLeads : 0;
    }

    public void setQualified5StarLeads(Integer qualified5StarLeads)
    {
        this.qualified5StarLeads = qualified5StarLeads;
    }

    public Integer getQualified4StarLeads()
    {
        return this.qualified4StarLeads != null ? this.qualified4StarLeads : 0;
    }

    public void setQualified4StarLeads(Integer qualified4StarLeads)
    {
        this.qualified4StarLeads = qualified4StarLeads;
    }

    public Integer getQualified3StarLeads()
    {
        return this.qualified3StarLeads != null ? this.qualified3StarLeads : 0;
    }

    public void setQualified3StarLeads(Integer qualified3StarLeads)
    {
        this.qualified3StarLeads = qualified3StarLeads;
    }

    public Integer getUnknownLeads()
    {
        return this.unknownLeads != null ? this.unknownLeads : 0;
    }

    public void setUnknownLeads(Integer unknownLeads)
    {
        this.unknownLeads = unknownLeads;
    }

    public Integer getJuiced()
    {
        return this.juiced != null ? this.juiced : 0;
    }

    public void setJuiced(Integer juiced)
    {
        this.juiced = juiced;
    }

    public Integer getBestToCallFirst()
    {
        return this.bestToCallFirst != null ? this.bestToCallFirst : 0;
    }

    public void setBestToCallFirst(Integer bestToCallFirst)
    {
        this.bestToCallFirst = bestToCallFirst;
    }


}
