/*
 * Abstract address value whose text form, equality and hashing are all built from eight string
 * getters that subclasses supply, along with the matching setters and the Parcelable writing.
 * Because equality reads only those getters, two instances of different subclasses count as equal
 * when every field matches, and hashCode reads the same eight fields so equal addresses hash
 * alike.
 */
package com.dalvoza.bizobj;

import android.os.Parcelable;

public abstract class Address implements Parcelable {

  @Override
  public String toString() {
    return "Address [address1=" + getAddress1() + ", address2=" + getAddress2() + ", city="
        + getCity() + ", country=" + getCountry() + ", fax=" + getFax() + ", phone=" + getPhone()
        + ", postalCode=" + getPostalCode() + ", state=" + getState() + "]";
  }

  @Override
  public int hashCode() {
    // Folds each field in a fixed order with multiplier 31, counting a null field as 0; with all
    // eight fields null the result is 1 multiplied by 31 eight times, wrapping in int arithmetic.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((getAddress1() == null) ? 0 : getAddress1().hashCode());
    result = prime * result + ((getAddress2() == null) ? 0 : getAddress2().hashCode());
    result = prime * result + ((getCity() == null) ? 0 : getCity().hashCode());
    result = prime * result + ((getCountry() == null) ? 0 : getCountry().hashCode());
    result = prime * result + ((getFax() == null) ? 0 : getFax().hashCode());
    result = prime * result + ((getPhone() == null) ? 0 : getPhone().hashCode());
    result = prime * result + ((getPostalCode() == null) ? 0 : getPostalCode().hashCode());
    result = prime * result + ((getState() == null) ? 0 : getState().hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // An instanceof test rather than an exact class check, so any Address subclass can equal
    // another when all eight fields match.
    if (!(obj instanceof Address))
      return false;
    Address other = (Address) obj;
    // Each field must be null on both sides or equal by String.equals; the first mismatch returns
    // false.
    if (getAddress1() == null) {
      if (other.getAddress1() != null)
        return false;
    } else if (!getAddress1().equals(other.getAddress1()))
      return false;
    if (getAddress2() == null) {
      if (other.getAddress2() != null)
        return false;
    } else if (!getAddress2().equals(other.getAddress2()))
      return false;
    if (getCity() == null) {
      if (other.getCity() != null)
        return false;
    } else if (!getCity().equals(other.getCity()))
      return false;
    if (getCountry() == null) {
      if (other.getCountry() != null)
        return false;
    } else if (!getCountry().equals(other.getCountry()))
      return false;
    if (getFax() == null) {
      if (other.getFax() != null)
        return false;
    } else if (!getFax().equals(other.getFax()))
      return false;
    if (getPhone() == null) {
      if (other.getPhone() != null)
        return false;
    } else if (!getPhone().equals(other.getPhone()))
      return false;
    if (getPostalCode() == null) {
      if (other.getPostalCode() != null)
        return false;
    } else if (!getPostalCode().equals(other.getPostalCode()))
      return false;
    if (getState() == null) {
      if (other.getState() != null)
        return false;
    } else if (!getState().equals(other.getState()))
      return false;
    return true;
  }

  public abstract String getAddress1();

  public abstract String getAddress2();

  public abstract String getCity();

  public abstract String getCountry();

  public abstract String getFax();

  public abstract String getPhone();

  public abstract String getPostalCode();

  public abstract String getState();

  public abstract void setAddress1(String address1);

  public abstract void setAddress2(String address2);

  public abstract void setCity(String city);

  public abstract void setCountry(String country);

  public abstract void setFax(String fax);

  public abstract void setPhone(String phone);

  public abstract void setPostalCode(String postalCode);

  public abstract void setState(String state);

  /**
   * Reports no special Parcel contents such as file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

}
