/*
 * Holds three integer averages read from a JSON object shaped like the sample below. Each getter
 * turns an unset value into 0, so callers never receive null.
 */
package com.velmelix.db.entity;

/*
    "averagePerformanceMetrics" : {
        "cpoPerDemo" : 0,
        "demoPerCall" : 0,
        "managersCpoPerDemo" : 1
     }
*/
public class AveragePerformanceMetric extends BaseEntity
{
    private static final long serialVersionUID = -572938910228722356L;

    /**
     * The fields are boxed so they may be null when absent, but because the getters map null to 0,
     * a missing value and a real 0 look the same to callers.
     */
    private Integer cpoPerDemo;
    private Integer demoPerCall;

    private Integer managersCpoPerDemo;

    public Integer getCpoPerDemo()
    {
        return this.cpoPerDemo == null ? 0 : this.cpoPerDemo;
    }

    public void setCpoPerDemo(Integer cpoPerDemo)
    {
        this.cpoPerDemo = cpoPerDemo;
    }

    public Integer getDemoPerCall()
    {
        return this.demoPerCall == null ? 0 : this.demoPerCall;
    }

    public void setDemoPerCall(Integer demoPerCall)
    {
        this.demoPerCall = demoPerCall;
    }

    public Integer getManagersCpoPerDemo()
    {
        return this.managersCpoPerDemo == null ? 0 : this.managersCpoPerDemo;
    }

    public void setManagersCpoPerDemo(Integer managersCpoPerDemo)
    {
        this.managersCpoPerDemo = managersCpoPerDemo;
    }
}
