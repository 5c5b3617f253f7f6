/*
 * Extends the base recipient model with a host name, a host e-mail and the signer's name for
 * in-person signing, copying them to and from a Recipient.
 */
package com.dalvoza.restapi.models;

import com.dalvoza.bizobj.Recipient;

// Supports compact serialization of the object graph
public class InPersonSignerRecipientModel extends RecipientModel
{
	public String hostName;
	public String hostEmail;
	public String signerName;

	public InPersonSignerRecipientModel(Recipient recipient)
	{
		super(recipient);
		
		hostName = recipient.getHostName();
		hostEmail = recipient.getHostEmail();
		// The recipient's name is stored as signerName. buildRecipient sets it back after the base
		// fields, with the type fixed to InPersonSigner.
		signerName = recipient.getName();
	}
	
	public Recipient buildRecipient()
	{
		Recipient recipient = super.buildRecipient(Recipient.Type.InPersonSigner);
		
		recipient.setHostName(hostName);
		recipient.setHostEmail(hostEmail);
		recipient.setName(signerName);
		
		return recipient;
	}
}
