/*
 * Holds a postal address with phone and fax as eight string fields, implements the getters and
 * setters that Address declares, and carries the address across a Parcel. writeToParcel writes the
 * eight fields in one fixed sequence, and the private Parcel constructor reads them back in that
 * same sequence, so adding, removing or reordering a field means changing both together. CREATOR
 * is declared against Address but builds TempAddress instances. The no-argument constructor leaves
 * every field null until the setters fill it.
 */
package com.dalvoza.bizobj;

import android.os.Parcel;
import android.os.Parcelable;

public class TempAddress extends Address {
    //region Fields
    private String address1;
    private String address2;
    private String city;
    private String country;
    private String fax;
    private String phone;
    private String postalCode;
    private String state;
    //endregion

    //region Parcelable
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            // Delegates to the private constructor, which consumes exactly eight strings from the
            // parcel's current position.
            return new TempAddress(source);
        }

        @Override
        public TempAddress[] newArray(int size) {
            // The new array holds size null slots for the caller to fill.
            return new TempAddress[size];
        }
    };

    private TempAddress(Parcel source) {
        // Read in the same order as writeToParcel.
        address1 = source.readString();
        address2 = source.readString();
        city = source.readString();
        country = source.readString();
        fax = source.readString();
        phone = source.readString();
        postalCode = source.readString();
        state = source.readString();
    }

    public TempAddress() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null field is written as a null string, and readString gives it back as null, so an
        // unset field stays null after the round trip.
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(fax);
        dest.writeString(phone);
        dest.writeString(postalCode);
        dest.writeString(state);
    }
    //endregion

    @Override
    public String getAddress1() {
        return address1;
    }

    @Override
    public String getAddress2() {
        return address2;
    }

    @Override
    public String getCity() {
        return city;
    }

    @Override
    public String getCountry() {
        return country;
    }

    @Override
    public String getFax() {
        return fax;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    @Override
    public String getPostalCode() {
        return postalCode;
    }

    @Override
    public String getState() {
        return state;
    }

    @Override
    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    @Override
    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    @Override
    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public void setFax(String fax) {
        this.fax = fax;
    }

    @Override
    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    @Override
    public void setState(String state) {
        this.state = state;
    }
}
