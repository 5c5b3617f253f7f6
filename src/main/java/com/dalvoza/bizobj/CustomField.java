/*
 * Abstract custom field with a name, a value, required and show flags and list items, all stored
 * by subclasses, which also write the Parcel.
 */
package com.dalvoza.bizobj;

import android.os.Parcelable;

public abstract class CustomField implements Parcelable {
  public enum Type {
    Text, List
  }

  /**
   * A null list-items string means a Text field; any non-null value makes it a List field.
   */
  public final Type getType() {
    return getListItems() == null ? Type.Text : Type.List;
  }

  public abstract String getListItems();

  public abstract void setListItems(String listItems);

  public abstract boolean getRequired();

  public abstract void setRequired(boolean required);

  public abstract String getName();

  public abstract void setName(String name);

  public abstract boolean getShow();

  public abstract void setShow(boolean show);

  public abstract String getValue();

  public abstract void setValue(String value);

  @Override
  public int describeContents() {
    return 0;
  }
}
