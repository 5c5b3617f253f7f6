/*
 * Defines a user's profile as abstract accessors: address, authentication methods, company, job
 * title, usage history, user details and four display flags. toString, hashCode and equals are
 * built purely on those accessors, so every subclass gets value semantics without overriding them.
 * Field storage, writeToParcel and a CREATOR are left to subclasses; only describeContents is
 * supplied here.
 */
package com.dalvoza.bizobj;

import android.os.Parcelable;

import java.util.List;

/**
 * 
 * User specific setting include whether to display specific infor for particular users etc..
 * 
 *
 */
public abstract class UserProfile implements Parcelable {

    public abstract Address getAddress();

    public abstract List<AuthenticationMethod> getAuthenticationMethods();

    public abstract String getCompanyName();


    public abstract String getJobTitle();

    public abstract UsageHistory getUsageHistory();

    public abstract UserDetails getUserDetails();

    public abstract void setAddress(Address address);
    public abstract void setAuthenticationMethods(List<AuthenticationMethod> authenticationMethodsList);
    public abstract void setDisplayOrganizationalInfo(boolean displayOrganizationalInfo);
    public abstract void setDisplayPersonalInfo(boolean displayPersonalInfo);
    public abstract void setDisplayProfile(boolean displayProfile);
    public abstract void setDisplayUsageHistory(boolean displayUserHistory);
    public abstract void setJobTitle(String jobTitle);
    public abstract void setUsageHistory(UsageHistory usageHistory);
    public abstract void setUserDetails(UserDetails userDetails);
    public abstract void setCompanyName(String companyName);
    public abstract boolean isDisplayOrganizationalInfo();
    public abstract boolean isDisplayPersonalInfo();
    public abstract boolean isDisplayProfile();
    public abstract boolean isDisplayUsageHistory();

    /**
     * Lists only the company, job title and four display flags; address, authentication methods,
     * usage history and user details are left out of the text.
     */
    @Override
    public String toString() {
        return "UserProfile [companyName=" + getCompanyName()
                + ", displayOrganizationalInfo=" + isDisplayOrganizationalInfo() + ", displayPersonalInfo="
                + isDisplayPersonalInfo() + ", displayProfile=" + isDisplayProfile()
                + ", displayUsageHistory=" + isDisplayUsageHistory() + ", jobTitle="
                + getJobTitle() + "]";
    }
    
    /**
     * Hashes every accessor that equals compares, in the same order, so equal profiles produce
     * equal hashes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((getAddress() == null) ? 0 : getAddress().hashCode());
        result = prime * result
                + ((getAuthenticationMethods() == null) ? 0 : getAuthenticationMethods().hashCode());
        result = prime * result
                + ((getCompanyName() == null) ? 0 : getCompanyName().hashCode());
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        result = prime * result + (isDisplayOrganizationalInfo() ? 1231 : 1237);
        
        result = prime * result + (isDisplayPersonalInfo() ? 1231 : 1237);
        
        result = prime * result + (isDisplayProfile() ? 1231 : 1237);
        
        result = prime * result + (isDisplayUsageHistory() ? 1231 : 1237);
        
        result = prime * result
                + ((getJobTitle() == null) ? 0 : getJobTitle().hashCode());
        result = prime * result
                + ((getUsageHistory() == null) ? 0 : getUsageHistory().hashCode());
        result = prime * result
                + ((getUserDetails() == null) ? 0 : getUserDetails().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses instanceof rather than a class check, so two different UserProfile subclasses with
        // matching values are equal. This matches hashCode, which also ignores the concrete class.
        if (!(obj instanceof UserProfile))
            return false;
        UserProfile other = (UserProfile) obj;

        if (getAddress() == null) {
            if (other.getAddress() != null)
                return false;
        } else if (!getAddress().equals(other.getAddress()))
            return false;
        if (getAuthenticationMethods() == null) {
            if (other.getAuthenticationMethods() != null)
                return false;
        } else if (!getAuthenticationMethods().equals(
                other.getAuthenticationMethods()))
            return false;
        if (getCompanyName() == null) {
            if (other.getCompanyName() != null)
                return false;
        } else if (!getCompanyName().equals(other.getCompanyName()))
            return false;

        if (isDisplayOrganizationalInfo() != other.isDisplayOrganizationalInfo())
            return false;

        if (isDisplayPersonalInfo() != other.isDisplayPersonalInfo())
            return false;

        if (isDisplayProfile() != other.isDisplayProfile())
            return false;
        if (isDisplayUsageHistory() != other.isDisplayUsageHistory()) {
            return false;
        }
        if (getJobTitle() == null) {
            if (other.getJobTitle() != null)
                return false;
        } else if (!getJobTitle().equals(other.getJobTitle()))
            return false;
        // Delegates to UsageHistory.equals, which compares all four of its fields.
        if (getUsageHistory() == null) {
            if (other.getUsageHistory() != null)
                return false;
        } else if (!getUsageHistory().equals(other.getUsageHistory()))
            return false;
        if (getUserDetails() == null) {
            if (other.getUserDetails() != null)
                return false;
        } else if (!getUserDetails().equals(other.getUserDetails()))
            return false;
        return true;
    }
    


    /**
     * Reports no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
       return 0;
    }

  
    
}
