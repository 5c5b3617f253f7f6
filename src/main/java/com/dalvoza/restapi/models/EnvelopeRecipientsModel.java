/*
 * Groups recipients into one array per role for the JSON body, and rebuilds a flat recipient list
 * from those arrays. The constructor sorts each Recipient by type into per-role lists and then
 * converts them to arrays. buildRecipientSet walks the arrays in a fixed role order and gives each
 * model its role. buildRecipientSetFromTemplate builds the same list and then marks names and
 * e-mails that are already present as final.
 */
package com.dalvoza.restapi.models;

import com.dalvoza.bizobj.Recipient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// Supports compact serialization of the object graph
public class EnvelopeRecipientsModel
{
	public InPersonSignerRecipientModel[] inPersonSigners;
	public NameAndEmailRecipientModel[] intermediaries;
	public NameAndEmailRecipientModel[] carbonCopies;
	public NameAndEmailRecipientModel[] certifiedDeliveries;
	public NameAndEmailRecipientModel[] agents;
	public NameAndEmailRecipientModel[] editors;
	public SignerRecipientModel[] signers;
	/**
	 * This value only sets the initial capacity of the rebuilt list; the constructor leaves it at
	 * 0.
	 */
	public int recipientCount;
	
	public EnvelopeRecipientsModel(Collection<? extends Recipient> recips)
	{
		ArrayList<NameAndEmailRecipientModel> agents = new ArrayList<NameAndEmailRecipientModel>();
		ArrayList<NameAndEmailRecipientModel> carbonCopies = new ArrayList<NameAndEmailRecipientModel>();
		ArrayList<NameAndEmailRecipientModel> certifiedDeliveries = new ArrayList<NameAndEmailRecipientModel>();
		ArrayList<NameAndEmailRecipientModel> editors = new ArrayList<NameAndEmailRecipientModel>();
		ArrayList<InPersonSignerRecipientModel> inPersonSigners = new ArrayList<InPersonSignerRecipientModel>();
		ArrayList<NameAndEmailRecipientModel> intermediaries = new ArrayList<NameAndEmailRecipientModel>();
		ArrayList<SignerRecipientModel> signers = new ArrayList<SignerRecipientModel>();
			
		for (Recipient r : recips)
		{
			// Checking first gives an error that names the recipient's name and e-mail, where the
			// switch would otherwise throw a bare NullPointerException.
			if (r.getType() == null)
				throw new IllegalArgumentException("Recipient " + r.getName() + " (" + r.getEmail() + ") does not have a type set.");
			
			// A type with no case below is skipped, so that recipient does not appear in any
			// array.
			switch (r.getType())
			{
				case InPersonSigner:
					inPersonSigners.add(new InPersonSignerRecipientModel(r));
					break;
					
				case Agent:
					agents.add(new NameAndEmailRecipientModel(r));
					break;
					
				case CarbonCopy:
					carbonCopies.add(new NameAndEmailRecipientModel(r));
					break;
					
				case CertifiedDelivery:
					certifiedDeliveries.add(new NameAndEmailRecipientModel(r));
					break;
					
				case Editor:
					editors.add(new NameAndEmailRecipientModel(r));
					break;
					
				case Intermediary:
					intermediaries.add(new NameAndEmailRecipientModel(r));
					break;
					
				case Signer:
					signers.add(new SignerRecipientModel(r));
					break;
			}
		}
		
		// Zero-length typed arrays tell toArray the element type. One instance is shared by the
		// five name-and-email roles, so empty roles may hold the very same empty array.
		NameAndEmailRecipientModel[] recipientModels = new NameAndEmailRecipientModel[0];
		SignerRecipientModel[] signerModels = new SignerRecipientModel[0];
		InPersonSignerRecipientModel[] inPersonSignerModels = new InPersonSignerRecipientModel[0];
		
		this.agents = agents.toArray(recipientModels);
		this.carbonCopies = carbonCopies.toArray(recipientModels);
		this.certifiedDeliveries = certifiedDeliveries.toArray(recipientModels);
		this.editors = editors.toArray(recipientModels);
		this.inPersonSigners = inPersonSigners.toArray(inPersonSignerModels);
		this.intermediaries = intermediaries.toArray(recipientModels);
		this.signers = signers.toArray(signerModels);
	}
	
	/**
	 * Output follows role order, not input order: agents, carbon copies, certified deliveries,
	 * editors, in-person signers, intermediaries, signers. So an input of [signer, agent] comes
	 * back as [agent, signer]. All seven arrays must be non-null.
	 */
	public List<Recipient> buildRecipientSet()
	{
		List<Recipient> recips = new ArrayList<Recipient>(recipientCount);

		for (NameAndEmailRecipientModel rm : this.agents)
			recips.add(rm.buildRecipient(Recipient.Type.Agent));
		for (NameAndEmailRecipientModel rm : this.carbonCopies)
			recips.add(rm.buildRecipient(Recipient.Type.CarbonCopy));
		for (NameAndEmailRecipientModel rm : this.certifiedDeliveries)
			recips.add(rm.buildRecipient(Recipient.Type.CertifiedDelivery));
		for (NameAndEmailRecipientModel rm : this.editors)
			recips.add(rm.buildRecipient(Recipient.Type.Editor));
		// In-person signer models take no type argument, because their buildRecipient supplies
		// InPersonSigner itself.
		for (InPersonSignerRecipientModel rm : this.inPersonSigners)
			recips.add(rm.buildRecipient());
		for (NameAndEmailRecipientModel rm : this.intermediaries)
			recips.add(rm.buildRecipient(Recipient.Type.Intermediary));
		for (SignerRecipientModel rm : this.signers)
			recips.add(rm.buildRecipient());
			
		return recips;
	}
	
	/**
	 * Builds the recipient set and marks every name and e-mail that is
	 * already filled in as final.
	 */
	public List<Recipient> buildRecipientSetFromTemplate()
	{
		List<Recipient> recips = buildRecipientSet();

		for (Recipient r : recips)
		{
			// Only non-empty values are marked final. A recipient with a name but an empty e-mail
			// gets setNameFinal(true) alone.
			if (r.getEmail() != null && !r.getEmail().isEmpty())
				r.setEmailFinal(true);
			if (r.getName() != null && !r.getName().isEmpty())
				r.setNameFinal(true);
		}

		return(recips);
	}
}
