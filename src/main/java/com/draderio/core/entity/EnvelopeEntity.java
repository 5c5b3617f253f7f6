/*
 * Holds one envelope's data: id, name, owner, dates, status, email text, counts, and its users,
 * documents and activities. Helpers sort the user and activity lists in place and fill a list-row
 * view. sortEnvelopeActivities puts the newest activities first, and sortEnvelopeUsers orders
 * users by ascending routing order. fillEnvelopeInfo writes the name into the row and shows its
 * "new" tag only while isNew is set.
 */
package com.draderio.core.entity;

import android.view.View;
import android.widget.TextView;

import com.draderio.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class EnvelopeEntity implements Entity {

	private String id;
	private String name;
	private boolean isOwner;
	private UserEntity owner;
	private Date createdDate;
	private String emailSubject;
	private String emailMessage;
	private Date completedDate;
	private int statusDisplayOrder;
	private EnvelopeStatus envelopeStatus;
	private String statusMessage;
	private String statusDescription;
	private ErrorMessage errorMessage;
	private List<EnvelopeUserEntity> envelopeUsers;
	private List<EnvelopeDocumentEntity> envelopeDocuments;
	private List<ActivityEntity> envelopeActivities;
	private boolean isNew;
	/**
	 * Boxed Integer, unlike the int fields, so a count can be left null when it is not known.
	 */
	private Integer documentCount;
	private Integer peopleCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isOwner() {
		return isOwner;
	}
	
	public void setIsOwner(boolean owner) {
		isOwner = owner;
	}

	public UserEntity getOwner() {
		return owner;
	}

	public void setOwner(UserEntity owner) {
		this.owner = owner;
	}

	public String getEmailSubject() {
		return emailSubject;
	}

	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}

	public String getEmailMessage() {
		return emailMessage;
	}

	public void setEmailMessage(String emailMessage) {
		this.emailMessage = emailMessage;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Date getCompletedDate() {
		return completedDate;
	}

	public void setCompletedDate(Date completedDate) {
		this.completedDate = completedDate;
	}

	public int getStatusDisplayOrder() {
		return statusDisplayOrder;
	}

	public void setStatusDisplayOrder(int statusDisplayOrder) {
		this.statusDisplayOrder = statusDisplayOrder;
	}

	public EnvelopeStatus getEnvelopeStatus() {
		return envelopeStatus;
	}

	public void setEnvelopeStatus(EnvelopeStatus envelopeStatus) {
		this.envelopeStatus = envelopeStatus;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}

	@Override
	public ErrorMessage getErrorMessage() {
		return errorMessage;
	}

	@Override
	public void setErrorMessage(ErrorMessage errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Returns null for every column, so column-based lookups on an envelope yield nothing.
	 */
	@Override
	public String getString(int columnId) {
		return null;
	}

	public List<EnvelopeUserEntity> getEnvelopeUsers() {
		return envelopeUsers;
	}

	public void setEnvelopeUsers(List<EnvelopeUserEntity> envelopeUsers) {
		this.envelopeUsers = envelopeUsers;
	}

	public List<EnvelopeDocumentEntity> getEnvelopeDocuments() {
		return envelopeDocuments;
	}

	public void setEnvelopeDocuments(
			List<EnvelopeDocumentEntity> envelopeDocuments) {
		this.envelopeDocuments = envelopeDocuments;
	}

	public List<ActivityEntity> getEnvelopeActivities() {
		return envelopeActivities;
	}

	public void setEnvelopeActivities(List<ActivityEntity> envelopeActivities) {
		this.envelopeActivities = envelopeActivities;
	}

	/**
	 * Sorts the stored list itself, so callers that hold the list see the new order.
	 * setEnvelopeActivities must have supplied a non-null list first, or Collections.sort throws
	 * NullPointerException.
	 */
	public void sortEnvelopeActivities() {
		Collections.sort(envelopeActivities, new ActivityComparator());
	}

	/**
	 * The view must contain both envelope_name_textview and tag_new. GONE, rather than INVISIBLE,
	 * removes the tag from the layout so it takes no space when the envelope is not new.
	 */
	public void fillEnvelopeInfo(View view) {
		TextView envelopeNameTextView = (TextView) view
				.findViewById(R.id.envelope_name_textview);
		view.findViewById(R.id.tag_new).setVisibility(isNew ? View.VISIBLE : View.GONE);
		envelopeNameTextView.setText(getName());
	}

	/**
	 * Same in-place rule as the activity sort: the users list must already be set and non-null.
	 */
	public void sortEnvelopeUsers() {
		Collections.sort(envelopeUsers, new EnvelopeUserComparator());
	}

    // Newest activities first
    private static class ActivityComparator implements
            Comparator<ActivityEntity> {

        /**
         * Reverses the natural date order: for an earlier o1 and a later o2,
         * date2.compareTo(date1) is negative-for-o2, so the later activity sorts ahead. A null
         * date compares as -1 against a real one, so undated activities come before all dated
         * ones, and two nulls are equal.
         */
        public int compare(ActivityEntity o1, ActivityEntity o2) {
            Date date1 = o1.getCreatedDate();
            Date date2 = o2.getCreatedDate();
            if (date1 == null || date2 == null)
                return date1 == date2 ? 0 : (date1 == null ? -1 : 1);
            return date2.compareTo(date1);
        }
    }

    private static class EnvelopeUserComparator implements
            Comparator<EnvelopeUserEntity> {
        /**
         * Ascending by routing order, e.g. orders 2, 1, 3 sort to 1, 2, 3. compareTo unboxes the
         * first value, so every user needs a non-null routing order or the sort throws.
         */
        public int compare(EnvelopeUserEntity o1, EnvelopeUserEntity o2) {

            Integer order1 = o1.getRoutingOrder();
            Integer order2 = o2.getRoutingOrder();

            return order1.compareTo(order2);
        }
    }

	/**
	 * Read by fillEnvelopeInfo to choose the tag's visibility.
	 */
	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public Integer getDocumentCount() {
		return documentCount;
	}

	public void setDocumentCount(Integer documentCount) {
		this.documentCount = documentCount;
	}

	public Integer getPeopleCount() {
		return peopleCount;
	}

	public void setPeopleCount(Integer peopleCount) {
		this.peopleCount = peopleCount;
	}

}
