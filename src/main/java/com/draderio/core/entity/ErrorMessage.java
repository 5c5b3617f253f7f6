/*
 * Pairs an ErrorCode with styled message text, a list of error details and a handled flag. Spanned
 * is not Serializable, so the message field is transient and the custom writeObject and readObject
 * carry it as a plain String. Any styling spans are lost on a serialize-and-read round trip.
 */
package com.draderio.core.entity;

import android.text.SpannableString;
import android.text.Spanned;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ErrorMessage implements Serializable {

	private ErrorCode code;
	private transient Spanned message;
	/**
	 * Created empty so addErrorDetail works without any setup.
	 */
	private List<ErrorDetailEntity> errorDetailEntities = new ArrayList<ErrorDetailEntity>();
	private boolean handled = false;
	
	public ErrorMessage() {
	}

	public ErrorMessage(ErrorCode code) {
		this.code = code;
	}

	public ErrorMessage(ErrorCode code, String message) {
		this.code = code;
		this.message = new SpannableString(message);
	}

	public ErrorCode getCode() {
		return code;
	}

	public void setCode(ErrorCode code) {
		this.code = code;
	}

	/**
	 * Throws NullPointerException if no message was ever set, as with the no-argument and
	 * code-only constructors.
	 */
	public String getMessage() {
		return message.toString();
	}
	public Spanned getMessageSpanned() {
		return message;
	}
	
	public void setMessage(Spanned message) {
		this.message = message;
	}
	
	/**
	 * A null string becomes an empty SpannableString, so getMessage afterwards returns "".
	 */
	public void setMessage(String message) {
		this.message = new SpannableString(message == null ? "" : message);
	}

	public void addErrorDetail(ErrorDetailEntity errorDetailEntity) {
		errorDetailEntities.add(errorDetailEntity);
	}

	public List<ErrorDetailEntity> getErrorDetailEntities() {
		return errorDetailEntities;
	}

	public boolean isHandled() {
		return handled;
	}

	public void setHandled(boolean handled) {
		this.handled = handled;
	}

	/**
	 * The message is written after the default fields, and readObject must read it in that same
	 * order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(message == null ? null : message.toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String text = (String) in.readObject();
		message = text == null ? null : new SpannableString(text);
	}

}
