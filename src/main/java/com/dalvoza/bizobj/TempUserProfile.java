/*
 * Stores a user profile's address, authentication methods, company and job details, display flags,
 * usage history and user details as plain fields behind the UserProfile accessors, and moves them
 * through a Parcel. writeToParcel and the Parcel constructor must handle the fields in the same
 * order, and CREATOR builds instances from that parcel form. The company-name and job-title
 * setters turn null into an empty string, while the Parcel constructor assigns the values it reads
 * directly.
 */
package com.dalvoza.bizobj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TempUserProfile extends UserProfile {

    Address address;
    List<AuthenticationMethod> authenticationMethods;
    String companyName;
    boolean displayOrganizationalInfo;
    boolean displayPersonalInfo;
    boolean displayProfile;
    boolean displayUsageHistory;
    String jobTitle;
    UsageHistory usageHistory;
    UserDetails userDetails;

    public static final Parcelable.Creator<TempUserProfile> CREATOR = new Parcelable.Creator<TempUserProfile>() {
        @Override
        public TempUserProfile createFromParcel(final Parcel source) {
            return new TempUserProfile(source);
        }

        @Override
        public TempUserProfile[] newArray(final int size) {
            return new TempUserProfile[size];
        }
    };

    /**
     * Nested parcelables are read with their own class loaders, so the concrete Parcelable types
     * written into the parcel can be loaded.
     */
    public TempUserProfile(Parcel source) {

        address = source.readParcelable(Address.class.getClassLoader());

        // The list field is still null in a new instance, so it is created here: readTypedList
        // fills an existing list rather than returning a new one.
        if (this.authenticationMethods == null) {
            this.authenticationMethods = new ArrayList<>();
        }
        source.readTypedList(this.authenticationMethods, AuthenticationMethod.CREATOR);

        companyName = source.readString();
        // Each display flag travels as one byte, 1 for true and 0 for false; any other byte value
        // reads back as false.
        displayOrganizationalInfo = source.readByte() == 1;
        displayPersonalInfo = source.readByte() == 1;
        displayProfile = source.readByte() == 1;
        displayUsageHistory = source.readByte() == 1;
        jobTitle = source.readString();
        usageHistory = source.readParcelable(UsageHistory.class.getClassLoader());
        userDetails = source.readParcelable(UserDetails.class.getClassLoader());
    }

    public TempUserProfile() {
    }

    @Override
    public Address getAddress() {
        return address;
    }

    @Override
    public void setAddress(Address address) {
        this.address = address;
    }

    @Override
    public List<AuthenticationMethod> getAuthenticationMethods() {
        return authenticationMethods;
    }

    @Override
    public void setAuthenticationMethods(List<AuthenticationMethod> authenticationMethods) {
        this.authenticationMethods = authenticationMethods;
    }

    @Override
    public String getCompanyName() {
        return companyName;
    }

    @Override
    public void setCompanyName(String companyName) {

        // Null is stored as an empty string, so getCompanyName returns "" rather than null after
        // this setter; a value read from a parcel bypasses this setter and can still be null.
        if (companyName != null) {
            this.companyName = companyName;
        } else {
            this.companyName = "";
        }

    }

    @Override
    public boolean isDisplayOrganizationalInfo() {
        return displayOrganizationalInfo;
    }

    @Override
    public void setDisplayOrganizationalInfo(boolean displayOrganizationalInfo) {
        this.displayOrganizationalInfo = displayOrganizationalInfo;
    }

    @Override
    public boolean isDisplayPersonalInfo() {
        return displayPersonalInfo;
    }

    @Override
    public void setDisplayPersonalInfo(boolean displayPersonalInfo) {
        this.displayPersonalInfo = displayPersonalInfo;
    }

    @Override
    public boolean isDisplayProfile() {
        return displayProfile;
    }

    @Override
    public void setDisplayProfile(boolean displayProfile) {
        this.displayProfile = displayProfile;
    }

    @Override
    public boolean isDisplayUsageHistory() {
        return displayUsageHistory;
    }

    @Override
    public void setDisplayUsageHistory(boolean displayUsageHistory) {
        this.displayUsageHistory = displayUsageHistory;
    }

    @Override
    public String getJobTitle() {
        return jobTitle;
    }

    @Override
    public void setJobTitle(String jobTitle) {

        // Same null-to-empty rule as setCompanyName.
        if (jobTitle != null) {
            this.jobTitle = jobTitle;
        } else {
            this.jobTitle = "";
        }

    }

    @Override
    public UsageHistory getUsageHistory() {
        return usageHistory;
    }

    @Override
    public void setUsageHistory(UsageHistory usageHistory) {
        this.usageHistory = usageHistory;
    }

    @Override
    public UserDetails getUserDetails() {
        return userDetails;
    }

    @Override
    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested parcelables receive the caller's flags unchanged.
        dest.writeParcelable(this.address, flags);
        // The list goes as a count followed by each element's own parcel form, matching
        // readTypedList with AuthenticationMethod.CREATOR on the reading side.
        dest.writeTypedList(authenticationMethods);
        dest.writeString(this.companyName);
        dest.writeByte((byte) (this.displayOrganizationalInfo ? 1 : 0));
        dest.writeByte((byte) (this.displayPersonalInfo ? 1 : 0));
        dest.writeByte((byte) (this.displayProfile ? 1 : 0));
        dest.writeByte((byte) (this.displayUsageHistory ? 1 : 0));
        dest.writeString(this.jobTitle);
        dest.writeParcelable(this.usageHistory, flags);
        dest.writeParcelable(this.userDetails, flags);
    }
}
