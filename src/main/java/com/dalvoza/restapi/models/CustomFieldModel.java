/*
 * Converts a CustomField to serializable fields and back. The field's kind is not stored here, so
 * the caller passes it to buildCustomField.
 */
package com.dalvoza.restapi.models;

import android.text.TextUtils;

import com.dalvoza.bizobj.CustomField;
import com.dalvoza.bizobj.TempCustomField;

// Supports compact serialization of the object graph
public class CustomFieldModel
{
	public String name;
	public String value;
	public boolean show;
	public boolean required;
	public String[] listItems;
	
	public CustomFieldModel(CustomField cf)
	{
		// Both values are turned into text with toString: a null name throws, while a null value
		// leaves value null.
		name = cf.getName().toString();
		if (cf.getValue() != null)
			value = cf.getValue().toString();
		show = cf.getShow();
		required = cf.getRequired();
	}
	
	/**
	 * Build the custom field object from this model.
	 */
	public CustomField buildCustomField(CustomField.Type type)
	{
		CustomField cf = new TempCustomField();
		
		// Only list-type fields receive list items, joined with a pipe, so {"A","B"} becomes
		// "A|B"; a missing array becomes an empty string.
		if (type == CustomField.Type.List)
			cf.setListItems(listItems == null ? "" : TextUtils.join("|", listItems));
		cf.setName(name);
		cf.setValue(value);
		cf.setRequired(required);
		cf.setShow(show);
		
		return cf;
	}
}
