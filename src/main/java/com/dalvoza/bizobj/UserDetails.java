/*
 * Carries a user's six name parts as public string fields, passes them through a Parcel and
 * compares them by value. writeToParcel writes userName, title, firstName, middleName, lastName
 * and suffixName in that order. CREATOR reads them back in the same order, passing the first to
 * the one-argument constructor and assigning the other five directly. equals and hashCode both
 * cover all six fields, so a field added here must also be added to the parcel code, to equality
 * and to hashing.
 */
package com.dalvoza.bizobj;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The name parts of a user profile. The fields are public because the REST models read them
 * directly, and they are the only instance fields, since Gson writes this object as it is.
 */
public class UserDetails implements Parcelable {
    public String userName;
    public String title;
    public String firstName;
    public String middleName;
    public String lastName;
    public String suffixName;

    public static final Parcelable.Creator<UserDetails> CREATOR = new Parcelable.Creator<UserDetails>() {
        @Override
        public UserDetails createFromParcel(Parcel source) {
            // The first string read is userName, because writeToParcel writes it first; the next
            // five follow the write order.
            UserDetails ud = new UserDetails(source.readString());
            ud.title = source.readString();
            ud.firstName = source.readString();
            ud.middleName = source.readString();
            ud.lastName = source.readString();
            ud.suffixName = source.readString();
            return ud;
        }

        @Override
        public UserDetails[] newArray(int size) {
            return new UserDetails[size];
        }
    };

    public UserDetails() {
    }

    /**
     * Sets only userName; the other five parts stay null until they are assigned.
     */
    public UserDetails(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSuffixName() {
        return suffixName;
    }

    public void setSuffixName(String suffixName) {
        this.suffixName = suffixName;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match CREATOR.
        dest.writeString(userName);
        dest.writeString(title);
        dest.writeString(firstName);
        dest.writeString(middleName);
        dest.writeString(lastName);
        dest.writeString(suffixName);
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Folds the six fields in declaration order, starting from 1 and counting a null as 0; if
        // every field is null the result is 31^6 = 887503681.
        for (String s : new String[]{userName, title, firstName, middleName, lastName, suffixName}) {
            result = 31 * result + (s == null ? 0 : s.hashCode());
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof UserDetails))
            return false;
        UserDetails o = (UserDetails) obj;
        // Compares all six fields case-sensitively; a null field matches only a null in the other
        // object.
        return same(userName, o.userName) && same(title, o.title) && same(firstName, o.firstName)
                && same(middleName, o.middleName) && same(lastName, o.lastName) && same(suffixName, o.suffixName);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
