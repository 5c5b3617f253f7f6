/*
 * Parses a list of items needing attention, along with a HasMore flag, into an
 * ItemRequiringAttentionList. The Root element supplies both the success flag and, when it
 * succeeds, HasMore. Before success only Error elements are recorded; after it each Item element
 * is mapped into an entity and appended. Each Item carries room address, task, document, rejection
 * and status data; its dates are read through the two-argument date helper and its state through a
 * static ConfigInfo lookup.
 */
package com.draderio.core.xml.handler;

import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.ItemRequiringAttentionEntity;
import com.draderio.core.entity.ItemRequiringAttentionList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ItemsRequiringAttentionHandler extends EntityHandler<ItemRequiringAttentionList> {

	private static final String TAG = ItemsRequiringAttentionHandler.class
			.getSimpleName();

	private ItemRequiringAttentionList itemRequiringAttentionEntities;

	/**
	 * Stays false until a Root reports success, since init leaves the field default alone.
	 */
	protected boolean success;

	@Override
	public void init() {
		itemRequiringAttentionEntities = new ItemRequiringAttentionList();
		itemRequiringAttentionEntities.setErrorMessage(new ErrorMessage());
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException,
			RuntimeException {
		if ("Root".equals(localName)) {
			success = setSuccess(atts);
			// HasMore is set only on a successful Root, with false passed as the default when the
			// attribute is missing.
			if (success) {
				itemRequiringAttentionEntities.setHasMore(getBooleanAttribute(
						atts, "HasMore", false));
			}
		} else if (!success && "Error".equals(localName)) {
			setError(atts, itemRequiringAttentionEntities);
		} else if (success && "Item".equals(localName)) {

			ItemRequiringAttentionEntity itemRequiringAttentionEntity = new ItemRequiringAttentionEntity();

			itemRequiringAttentionEntity.setRoomId(atts.getValue("RoomId"));
			itemRequiringAttentionEntity.setRoomName(atts.getValue("RoomName"));
			itemRequiringAttentionEntity.setAddress1(atts.getValue("Address1"));
			itemRequiringAttentionEntity.setAddress2(atts.getValue("Address2"));
			itemRequiringAttentionEntity.setCity(atts.getValue("City"));
			// The state is looked up from StateId through the static ConfigInfo.getStateById
			// rather than stored as the raw id.
			itemRequiringAttentionEntity.setState(ConfigInfo
					.getStateById(atts.getValue("StateId")));
			itemRequiringAttentionEntity.setTaskListId(atts
					.getValue("TaskListId"));
			itemRequiringAttentionEntity.setTemplateName(atts
					.getValue("TemplateName"));
			itemRequiringAttentionEntity.setTaskId(atts.getValue("TaskId"));
			itemRequiringAttentionEntity
					.setItemName(atts.getValue("ItemName"));
			itemRequiringAttentionEntity
					.setItemType(atts.getValue("ItemType"));
			itemRequiringAttentionEntity.setRejectedByFirstName(atts
					.getValue("RejectedByFirstName"));
			itemRequiringAttentionEntity.setRejectedByLastName(atts
					.getValue("RejectedByLastName"));
			itemRequiringAttentionEntity
					.setDocumentPlaceholderTextId(atts
							.getValue("DocumentPlaceholderText"));
			itemRequiringAttentionEntity
					.setDocumentId(atts.getValue("DocumentId"));
			itemRequiringAttentionEntity.setDocumentName(atts
					.getValue("DocumentName"));
			itemRequiringAttentionEntity.setComment(atts.getValue("Comment"));
			itemRequiringAttentionEntity.setAssignees(atts
					.getValue("Assignees"));
			// These dates use the two-argument getDateAttribute, not the DATE_TIME_FORMAT overload
			// the other handlers pass.
			itemRequiringAttentionEntity.setOrderDate(getDateAttribute(atts,
					"OrderDate"));
			itemRequiringAttentionEntity.setRejectedDate(getDateAttribute(
					atts, "RejectedDate"));
			itemRequiringAttentionEntity.setTaskDueDate(getDateAttribute(atts,
					"DueDate"));
			itemRequiringAttentionEntity
					.setSubmittedForReviewDate(getDateAttribute(atts,
							"SubmittedForReviewDate"));
			itemRequiringAttentionEntity.setStatusColor(atts
					.getValue("StatusColor"));
			itemRequiringAttentionEntity
					.setStatusIcon(atts.getValue("StatusIcon"));
			itemRequiringAttentionEntity
					.setStatusText(atts.getValue("StatusText"));
			itemRequiringAttentionEntity
					.setActivityId(atts.getValue("ActivityId"));
			// The flags default to false and the comment count to 0 through the base helpers.
			itemRequiringAttentionEntity.setRequiresApproval(getBooleanAttribute(atts, "RequiresApproval", false));
			itemRequiringAttentionEntity.setCommentCount(getIntegerAttribute(atts, "CommentCount", 0));
			itemRequiringAttentionEntity.setNeedsDocumentReview(getBooleanAttribute(atts, "NeedsDocumentReview", false));

			// Items keep their XML order in the list.
			itemRequiringAttentionEntities.add(itemRequiringAttentionEntity);
		}
	}

	@Override
	public ItemRequiringAttentionList getEntity() {
		return itemRequiringAttentionEntities;
	}
}
