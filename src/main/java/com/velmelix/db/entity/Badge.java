/*
 * Holds a sales level and, for the inactive and active states of an icon, a bucket string and a
 * path string. Plain getters and setters with no defaults, so any unset field reads as null.
 */
package com.velmelix.db.entity;

public class Badge extends BaseEntity
{

    private String salesLevel;
    /**
     * The bucket and path of each icon state are set independently, so one can be null while the
     * other is set; a caller needs both strings of a pair to refer to one icon.
     */
    private String inactiveIconS3Bucket;
    private String inactiveIconS3Path;
    private String activeIconS3Bucket;
    private String activeIconS3Path;

    public String getSalesLevel()
    {
        return salesLevel;
    }

    public void setSalesLevel(String salesLevel)
    {
        this.salesLevel = salesLevel;
    }

    public String getInactiveIconS3Bucket()
    {
        return inactiveIconS3Bucket;
    }

    public void setInactiveIconS3Bucket(String inactiveIconS3Bucket)
    {
        this.inactiveIconS3Bucket = inactiveIconS3Bucket;
    }

    public String getInactiveIconS3Path()
    {
        return inactiveIconS3Path;
    }

    public void setInactiveIconS3Path(String inactiveIconS3Path)
    {
        this.inactiveIconS3Path = inactiveIconS3Path;
    }

    public String getActiveIconS3Bucket()
    {
        return activeIconS3Bucket;
    }

    public void setActiveIconS3Bucket(String activeIconS3Bucket)
    {
        this.activeIconS3Bucket = activeIconS3Bucket;
    }

    public String getActiveIconS3Path()
    {
        return activeIconS3Path;
    }

    public void setActiveIconS3Path(String activeIconS3Path)
    {
        this.activeIconS3Path = activeIconS3Path;
    }

    /**
     * Only salesLevel is printed; the bucket and path fields are left out of the string.
     */
    @Override
    public String toString()
    {
        return "Badge{" +
                "salesLevel=" + salesLevel +
                '}';
    }
}
