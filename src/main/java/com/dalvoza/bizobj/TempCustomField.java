/*
 * Custom field that keeps its name, value, list items and required and show flags in plain fields
 * and parcels them. writeToParcel writes list items, name, a boolean pair of required then show,
 * and value. The private Parcel constructor used by CREATOR reads them back in that exact order,
 * so both must change together.
 */
package com.dalvoza.bizobj;

import android.os.Parcel;
import android.os.Parcelable;

public class TempCustomField extends CustomField {
	
	private String m_ListItems; //The items in the list with bars.
	private String m_Name; //The name of the custom field.
	private boolean m_Required; //Whether the field is required.
	private boolean m_Show; //Whether the field should be displayed.
	private String m_Value; //The custom fields value.
	
	/**
	 * Leaves the strings null and both flags false until the setters are called.
	 */
	public TempCustomField() {}

	@Override
	public void setName(String p_Name) {
		this.m_Name = p_Name;	
	}

	@Override
	public String getName() {
		return m_Name;
	}
	
	@Override
	public void setShow(boolean p_Show) {
		this.m_Show = p_Show;
	}

	@Override
	public boolean getShow() {
		return m_Show;
	}

	@Override
	public void setRequired(boolean p_Required) {
		this.m_Required = p_Required;
	}
	
	@Override
	public boolean getRequired() {
		return m_Required;
	}
	
	@Override
	public void setValue(String p_Value) {
		this.m_Value = p_Value;
	}

	@Override
	public String getValue() {
		return m_Value;
	}
	
	@Override
	public void setListItems(String p_ListItems) {
		this.m_ListItems = p_ListItems;
	}

	@Override
	public String getListItems() {
		return m_ListItems;
	}

	
	
	private TempCustomField(Parcel in) {
		m_ListItems = in.readString();		
		m_Name = in.readString();
		// createBooleanArray reads the length that writeBooleanArray stored and allocates to
		// match; index 0 is required and index 1 is show.
		boolean[] bools = in.createBooleanArray();
		m_Required = bools[0];
		m_Show = bools[1];
		m_Value = in.readString();
	}

	/**
	 * The <code>Parcelable.Creator</code> that instantiates CustomField objects.
	 * 
	 * @see Parcelable
	 */
	public static final Parcelable.Creator<CustomField> CREATOR = new Parcelable.Creator<CustomField>() {

		// CREATOR is typed for CustomField but builds a TempCustomField, and the TempCustomField
		// array from newArray stands as CustomField[] through Java array covariance.
		public CustomField createFromParcel(Parcel source) {

			return new TempCustomField(source);
		}

		public CustomField[] newArray(int size) {

			return new TempCustomField[size];
		}
	};
	
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(getListItems());
		dest.writeString(getName());
		dest.writeBooleanArray(new boolean[]{getRequired(), getShow()});
		dest.writeString(getValue());
	}

}
