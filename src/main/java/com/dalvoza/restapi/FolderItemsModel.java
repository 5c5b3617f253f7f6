/*
 * JSON reply model for folder and search listings: the outer fields carry the paging values
 * FolderGetterImpl reads, and each FolderItemModel turns one listed item into a TempEnvelope.
 */
package com.dalvoza.restapi;

import com.dalvoza.bizobj.Envelope;
import com.dalvoza.bizobj.TempEnvelope;
import com.dalvoza.restapi.models.EnvelopeRecipientsModel;

import java.util.Date;
import java.util.UUID;

class FolderItemsModel {
	/**
	 * resultSetSize ends updateFolderItems' paging loop, while totalRows and endPosition drive
	 * paging in the search loader.
	 */
	public int resultSetSize;
	public int startPosition;
	public int endPosition;
	public int totalRows;

	public FolderItemModel[] folderItems;

	public static class FolderItemModel {
		public Envelope.Status status;

		public UUID envelopeId;

		public String envelopeUri;

		public String subject;

		public Date completedDateTime;

		public Date createdDateTime;

		public Date sentDateTime;

		public String senderEmail;

		public String senderName;

		public String senderUserId;

		public String ownerName;

		public EnvelopeRecipientsModel recipients;

		/**
		 * Copies the summary fields across unchanged; recipients are set only when the reply
		 * contained them, and otherwise stay as TempEnvelope leaves them.
		 */
		public Envelope buildEnvelope() {
			Envelope env = new TempEnvelope();
			env.setID(envelopeId);
			env.setSubject(subject);
			env.setCompleted(completedDateTime);
			env.setCreated(createdDateTime);
			env.setSent(sentDateTime);
			env.setSenderEmail(senderEmail);
			env.setSenderName(senderName);
			env.setSenderUserId(senderUserId);
			env.setOwner(ownerName);
			env.setStatus(status);
			if (recipients != null) {
				env.setRecipients(recipients.buildRecipientSet());
			}
			return env;
		}
	}
}
