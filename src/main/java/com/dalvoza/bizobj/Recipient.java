/*
 * Abstract Parcelable model of an envelope recipient, with all fields kept by subclasses. This
 * class adds display text for statuses, a test for whether the recipient is still in process,
 * value equality, and checks that match a recipient against a User. Equality compares client user
 * ID, recipient ID, routing order, type, name and email, and the hash uses the same fields without
 * email.
 */
package com.dalvoza.bizobj;

import android.os.Parcelable;

import java.util.Date;
import java.util.Locale;

public abstract class Recipient implements Parcelable {

	public enum Status {
		CREATED, SENT, DELIVERED, SIGNED, DECLINED, COMPLETED, FAXPENDING, AUTORESPONDED;

		@Override
		public String toString() {
			// Capitalises only the first letter, so SIGNED shows as "Signed" and FAXPENDING as
			// "Faxpending"; the lowercasing follows the device's default locale.
			return this.name().substring(0, 1) + this.name().substring(1).toLowerCase(Locale.getDefault());
		}
	}

	public abstract Status getStatus();

	public abstract void setStatus(Status status);

	public enum AccessCodeStatus {
		PASSED, FAILED;
	}

	public abstract AccessCodeStatus getAccessCodeStatus();

	public abstract void setAccessCodeStatus(AccessCodeStatus status);

	public enum Type {
		/**
		 * These constant names are mixed case, unlike the other enums here, so name() and valueOf
		 * use that exact spelling.
		 */
		Signer, Agent, Editor, CarbonCopy, CertifiedDelivery, Intermediary, InPersonSigner;
	}

	public abstract Type getType();

	public abstract void setType(Type type);

	public abstract String getUserId();

	public abstract void setUserId(String userId);

	public abstract String getRoleName();

	public abstract void setRoleName(String roleName);

	public abstract String getName();

	public abstract void setName(String name);

	public abstract String getEmail();

	public abstract void setEmail(String email);

	public abstract String getNote();

	public abstract void setNote(String note);

	public abstract String getRecipientId();

	public abstract void setRecipientId(String id);

	public abstract int getRoutingOrder();

	public abstract void setRoutingOrder(int routingOrder);

	public abstract Date getSent();

	public abstract void setSent(Date sent);

	public abstract Date getDelivered();

	public abstract void setDelivered(Date delivered);

	public abstract Date getSigned();

	public abstract void setSigned(Date signed);

	public abstract Date getDeclined();

	public abstract void setDeclined(Date declined);

	public abstract String getHostName();

	public abstract void setHostName(String hostName);

	public abstract String getHostEmail();

	public abstract void setHostEmail(String hostEmail);

	public abstract String getAccessCode();

	public abstract void setAccessCode(String accessCode);

	public abstract boolean isEmailFinal();

	public abstract void setEmailFinal(boolean emailFinal);

	public abstract boolean isNameFinal();

	public abstract void setNameFinal(boolean nameFinal);

	public abstract boolean isTemplateRequired();

	public abstract void setTemplateRequired(boolean templateRequired);

	public abstract boolean isAutoNavigation();

	public abstract void setAutoNavigation(boolean autoNavigation);

	public abstract boolean isTemplateLocked();

	public abstract void setTemplateLocked(boolean templateLocked);

	public abstract boolean isTemplateAccessCodeRequired();

	public abstract void setTemplateAccessCodeRequired(boolean templateAccessCodeRequired);

	public abstract Tabs getTabs();

	public abstract void setTabs(Tabs tabs);

	public abstract String getClientUserId();

	public abstract void setClientUserId(String clientUserId);

	public abstract boolean isRequireIDLookup();

	public abstract void setRequireIDLookup(boolean requireIDLookup);

	/**
	 * Any status other than COMPLETED or DECLINED counts as in process, a null status included.
	 */
	public boolean isInProcess() {
		return getStatus() != Status.COMPLETED && getStatus() != Status.DECLINED;
	}

	/**
	 * Email is checked in equals but left out of the hash; equal objects still hash alike because
	 * the hashed fields are a subset of those compared.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getClientUserId() == null) ? 0 : getClientUserId().hashCode());
		result = prime * result + ((getRecipientId() == null) ? 0 : getRecipientId().hashCode());
		result = prime * result + getRoutingOrder();
		result = prime * result + ((getType() == null) ? 0 : getType().hashCode());
		result = prime * result + ((getName() == null) ? 0 : getName().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Recipient))
			return false;
		Recipient other = (Recipient) obj;
		// Each pair of values must be both null or equal, and the same null-then-equals pattern
		// repeats for every field below.
		if (getClientUserId() == null) {
			if (other.getClientUserId() != null)
				return false;
		}
		else if (!getClientUserId().equals(other.getClientUserId()))
			return false;
		if (getRecipientId() == null) {
			if (other.getRecipientId() != null)
				return false;
		}
		else if (!getRecipientId().equals(other.getRecipientId()))
			return false;
		if (getRoutingOrder() != other.getRoutingOrder())
			return false;
		// Type is an enum, so comparing by identity is enough once null is handled.
		if (getType() == null) {
			if (other.getType() != null)
				return false;
		}
		else if (getType() != other.getType())
			return false;
		if (getName() == null) {
			if (other.getName() != null)
				return false;
		}
		else if (!getName().equals(other.getName()))
			return false;
		if (getEmail() == null) {
			if (other.getEmail() != null)
				return false;
		}
		else if (!getEmail().equals(other.getEmail()))
			return false;
		return true;
	}

	/**
	 * Compares the string forms of both IDs, so it works whatever type User uses for its ID;
	 * either ID being null gives false, while a null user throws.
	 */
	public boolean isUser(User user) {
		return (user.getUserID() != null && getUserId() != null && user.getUserID().toString().contentEquals(getUserId().toString()));
	}

	/**
	 * Both name and email must match ignoring case, and any null among the four values gives
	 * false.
	 */
	public boolean isUserEmailAndName(User user) {
		return (user.getUserName() != null && getName() != null && user.getUserName().equalsIgnoreCase(getName())
				&& user.getEmail() != null && getEmail() != null && user.getEmail().equalsIgnoreCase(getEmail()));
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
