/*
 * Holds one region's id, display name, counts of offices, managers, agents and users, and whether
 * it can be managed, as a plain mutable bean with no validation.
 */
package com.draderio.core.entity;

public class RegionEntity
{
    private String regionId;
    /**
     * The int counts default to 0 until set, so an unset count reads the same as a real zero.
     */
    private int officeCount;
    private int managerCount;
    private int agentCount;
    private int userCount;
    private String regionName;
    /**
     * Defaults to false; this class only stores the flag and never derives it from the counts or
     * the id.
     */
    private boolean canManage;

    public String getRegionId()
    {
        return regionId;
    }

    public void setRegionId(String regionId)
    {
        this.regionId = regionId;
    }

    public int getOfficeCount()
    {
        return officeCount;
    }

    public void setOfficeCount(int officeCount)
    {
        this.officeCount = officeCount;
    }

    public int getManagerCount()
    {
        return managerCount;
    }

    public void setManagerCount(int managerCount)
    {
        this.managerCount = managerCount;
    }

    public int getAgentCount()
    {
        return agentCount;
    }

    public void setAgentCount(int agentCount)
    {
        this.agentCount = agentCount;
    }

    public int getUserCount()
    {
        return userCount;
    }

    public void setUserCount(int userCount)
    {
        this.userCount = userCount;
    }

    public String getRegionName()
    {
        return regionName;
    }

    public void setRegionName(String regionName)
    {
        this.regionName = regionName;
    }

    public boolean isCanManage()
    {
        return canManage;
    }

    public void setCanManage(boolean canManage)
    {
        this.canManage = canManage;
    }
}
