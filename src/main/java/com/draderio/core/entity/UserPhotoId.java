/*
 * Holds the details of a user's photo: its URI, date, location and IP address. It can be passed
 * between Android components as a Parcelable. writeToParcel writes the URI string, the date in
 * milliseconds, latitude, longitude and the IP address, and the Parcel constructor reads them back
 * in that same order.
 */
package com.draderio.core.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class UserPhotoId implements  Parcelable{

    private Uri uri;
    private Date date;
    private LatLng photoLocation;
    private String ipAddress;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public LatLng getPhotoLocation() {
        return photoLocation;
    }

    public void setPhotoLocation(LatLng photoLocation) {
        this.photoLocation = photoLocation;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public UserPhotoId(){}

    public UserPhotoId(Parcel source){
        // Reads must follow the exact write order in writeToParcel, or the values land in the
        // wrong fields.
        uri = Uri.parse(source.readString());
        date = new Date(source.readLong());
        // Java evaluates arguments left to right, so the first double read becomes the latitude,
        // matching the write order.
        photoLocation = new LatLng(source.readDouble(), source.readDouble());
        ipAddress = source.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // uri, date and photoLocation are all dereferenced here, so each must be non-null before
        // the object is parceled.
        parcel.writeString(uri.toString());
        parcel.writeLong(date.getTime());
        parcel.writeDouble(photoLocation.latitude);
        parcel.writeDouble(photoLocation.longitude);
        parcel.writeString(ipAddress);
    }

    /**
     * Android uses CREATOR to rebuild UserPhotoId objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<UserPhotoId> CREATOR
            = new Parcelable.Creator<UserPhotoId>() {
        public UserPhotoId createFromParcel(Parcel in) {
            return new UserPhotoId(in);
        }

        public UserPhotoId[] newArray(int size) {
            return new UserPhotoId[size];
        }
    };
}
