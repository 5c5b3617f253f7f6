/*
 * Splits custom fields into separate list and text arrays for serialization, and rebuilds a single
 * list of fields from those arrays.
 */
package com.dalvoza.restapi.models;

import com.dalvoza.bizobj.CustomField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// Supports compact serialization of the object graph
public class EnvelopeCustomFieldsModel
{
	public CustomFieldModel[] listCustomFields;
	public CustomFieldModel[] textCustomFields;
	
	public EnvelopeCustomFieldsModel(Collection<? extends CustomField> fields)
	{
		ArrayList<CustomFieldModel> listFields = new ArrayList<CustomFieldModel>();
		ArrayList<CustomFieldModel> textFields = new ArrayList<CustomFieldModel>();
		
		for (CustomField cf : fields)
		{
			// Types other than List and Text are dropped, and a field with a null type throws
			// NullPointerException from the switch.
			switch (cf.getType())
			{
			case List:
				listFields.add(new CustomFieldModel(cf));
				break;
			case Text:
				textFields.add(new CustomFieldModel(cf));
				break;
			}
		}
		
		// The zero-length array only tells toArray the element type. When a list is empty, this
		// same shared instance is what gets returned.
		CustomFieldModel[] conv = new CustomFieldModel[0];
		listCustomFields = listFields.toArray(conv);
		textCustomFields = textFields.toArray(conv);
	}
	
	/**
	 * Build the custom field set from this model.
	 */
	public List<CustomField> buildCustomFieldList()
	{
		ArrayList<CustomField> fields = new ArrayList<CustomField>();
		
		// List fields come first and text fields after, so the original interleaving is not kept.
		// Both arrays must be non-null here.
		for (CustomFieldModel cfm : listCustomFields)
			fields.add(cfm.buildCustomField(CustomField.Type.List));
		for (CustomFieldModel cfm : textCustomFields)
			fields.add(cfm.buildCustomField(CustomField.Type.Text));
		
		return fields;
	}
}
