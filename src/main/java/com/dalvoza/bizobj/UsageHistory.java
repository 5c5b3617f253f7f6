/*
 * Holds a user's sending and signing activity (two last-activity timestamps and two running
 * counts) and moves it between Android components as a Parcelable. writeToParcel emits a version
 * int followed by four longs. The Parcel constructor, through readFromParcel, reads them back in
 * that same order, so the two methods must change together. Nulls are flattened to 0 on the way
 * out: dates come back as null when 0, while counts come back as 0. equals and hashCode compare
 * all four fields, treating null as an ordinary value.
 */
package com.dalvoza.bizobj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class UsageHistory implements Parcelable {
    
    private Date lastSentDateTime;
    private Date lastSignedDateTime;
    private Long sentCount;
    private Long signedCount;

    /**
     * Used by CREATOR; fills every field from a parcel positioned at this object's version int.
     */
    public UsageHistory(Parcel parcel) {
        this.readFromParcel(parcel);
    }
    
    public UsageHistory() {}
    
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime
                * result
                + ((lastSentDateTime == null) ? 0
                        : lastSentDateTime.hashCode());

        result = prime
                * result
                + ((lastSignedDateTime == null) ? 0 : lastSignedDateTime
                        .hashCode());

        // Same folding as Long.hashCode: the high and low 32 bits are XORed, so a count of 5
        // contributes 5 and a null count contributes 0.
        result = prime * result
                + ((sentCount == null) ? 0 : (int) (sentCount ^ (sentCount >>> 32)));

        result = prime * result
                + ((signedCount == null) ? 0 : (int) (signedCount ^ (signedCount >>> 32)));

        return result;
    }
    @Override
    public boolean equals(Object obj) {


        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so a subclass instance never equals a plain UsageHistory even with
        // identical fields.
        if (getClass() != obj.getClass())
            return false;
        UsageHistory other = (UsageHistory) obj;

        if (lastSentDateTime == null) {
            if (other.lastSentDateTime != null)
                return false;

        } else if (!lastSentDateTime.equals(other.lastSentDateTime))
            return false;

        if (lastSignedDateTime == null) {
            if (other.lastSignedDateTime != null)
                return false;

        } else if (!lastSignedDateTime.equals(other.lastSignedDateTime))
            return false;

        if (sentCount == null ? other.sentCount != null : !sentCount.equals(other.sentCount))
            return false;

        if (signedCount == null ? other.signedCount != null : !signedCount.equals(other.signedCount))
            return false;

        return true;
    }
    
    
    public Date getLastSentDateTime() {
        return lastSentDateTime;
    }
    
    public void setLastSentDateTime(Date lastSentDateTime) {
        this.lastSentDateTime = lastSentDateTime;
    }
    
    public Date getLastSignedDateTime() {
        return lastSignedDateTime;
    }
    
    public void setLastSignedDateTime(Date lastSignedDateTime) {
        this.lastSignedDateTime = lastSignedDateTime;
    }
    
    public Long getSentCount() {
        return sentCount;
    }
    
    public void setSentCount(Long sentCount) {
        this.sentCount = sentCount;
    }
    
    public Long getSignedCount() {
        return signedCount;
    }
    
    public void setSignedCount(Long signedCount) {
        this.signedCount = signedCount;
    }
    
    @Override
    public String toString() {
        return "UsageHistory [lastSentDateTime=" + lastSentDateTime
                + ", lastSignedDateTime=" + lastSignedDateTime + ", sentCount="
                + sentCount + ", signedCount=" + signedCount + "]";
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Format version marker. readFromParcel only reads the fields when this is zero or more,
        // so it must stay non-negative.
        dest.writeInt(0);
        // Dates travel as epoch milliseconds, with 0 standing for null.
        dest.writeLong(this.getLastSentDateTime() == null ? 0
                : this.getLastSentDateTime().getTime());
        dest.writeLong(this.getLastSignedDateTime() == null ? 0
                : this.getLastSignedDateTime().getTime());
        // Null counts are unboxed as 0 here and are read back as 0, not null.
        dest.writeLong(this.getSentCount() == null ? 0 : this.getSentCount());
        dest.writeLong(this.getSignedCount() == null ? 0 : this.getSignedCount());
    }
    
    private void readFromParcel(Parcel parcel) {
        
        int version = parcel.readInt();
        // A negative version leaves all four fields null and consumes nothing beyond the int.
        if(version >= 0 ) {
            
            long lastSentDateTime = parcel.readLong();
            this.lastSentDateTime = getDateTimeFromParcel(lastSentDateTime);
        
            long lastSignedDateTime = parcel.readLong();
            this.lastSignedDateTime = getDateTimeFromParcel(lastSignedDateTime);
        
            this.sentCount = parcel.readLong();
            this.signedCount = parcel.readLong();
        }
    }

    /**
     * Reverses the 0-for-null encoding: 0 yields null, and any other value, such as 1000, yields
     * the Date one second after the epoch.
     */
    private Date getDateTimeFromParcel(long parcelledDateTime) {
         return (parcelledDateTime == 0 ) ? null : new Date(parcelledDateTime);
    }
    
    public static final Parcelable.Creator<UsageHistory> CREATOR = new Parcelable.Creator<UsageHistory>() {
        @Override
        public UsageHistory createFromParcel(Parcel source) {
            return new UsageHistory(source);
        }
        
        @Override
        public UsageHistory[] newArray(int size) {
            return new UsageHistory[size];
        }
    };
    
    
    
}
