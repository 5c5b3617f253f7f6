/*
 * Adds a name and an e-mail to the base recipient model. One class serves every role that needs
 * only these two, because buildRecipient takes the role as an argument.
 */
package com.dalvoza.restapi.models;

import com.dalvoza.bizobj.Recipient;

// Supports compact serialization of the object graph
public class NameAndEmailRecipientModel extends RecipientModel
{
	public String name;
	public String email;
	
	public NameAndEmailRecipientModel(Recipient recipient)
	{
		super(recipient);
		
		name = recipient.getName();
		email = recipient.getEmail();
	}
	
	@Override
	public Recipient buildRecipient(Recipient.Type type)
	{
		// The base fields are filled first, then the name and e-mail are set on top of them.
		Recipient recipient = super.buildRecipient(type);
		
		recipient.setName(name);
		recipient.setEmail(email);
		
		return recipient;
	}
}
