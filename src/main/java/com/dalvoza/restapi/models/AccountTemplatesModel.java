/*
 * Holds the envelopeTemplates array parsed from an account's template list; the constructor wraps
 * a single definition as a one-element array.
 */
package com.dalvoza.restapi.models;

import com.dalvoza.bizobj.TemplateDefinition;

public class AccountTemplatesModel
{
	public TemplateDefinitionModel[] envelopeTemplates;
	
	public AccountTemplatesModel(TemplateDefinition templateDefinition)
	{
		TemplateDefinitionModel tm = new TemplateDefinitionModel(templateDefinition);
		envelopeTemplates = new TemplateDefinitionModel[1];
		envelopeTemplates[0] = tm;
	}
}
