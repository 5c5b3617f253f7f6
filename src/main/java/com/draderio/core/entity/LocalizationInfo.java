/*
 * Plain holder for a culture name and four date and time pattern strings; nothing here parses or
 * checks them, and each stays null until its setter runs.
 */
package com.draderio.core.entity;

public class LocalizationInfo {
	/**
	 * Kept as a plain string, so any conversion to a locale happens in the code that reads it.
	 */
	private String localCulture;
	private String shortDatePattern;
	private String shortTimePattern;
	private String longDatePattern;
	private String longTimePattern;
	
	
	public String getLocalCulture() {
		return localCulture;
	}
	public void setLocalCulture(String localCulture) {
		this.localCulture = localCulture;
	}
	public String getShortDatePattern() {
		return shortDatePattern;
	}
	public void setShortDatePattern(String shortDatePattern) {
		this.shortDatePattern = shortDatePattern;
	}
	public String getShortTimePattern() {
		return shortTimePattern;
	}
	public void setShortTimePattern(String shortTimePattern) {
		this.shortTimePattern = shortTimePattern;
	}
	public String getLongDatePattern() {
		return longDatePattern;
	}
	public void setLongDatePattern(String longDatePattern) {
		this.longDatePattern = longDatePattern;
	}
	public String getLongTimePattern() {
		return longTimePattern;
	}
	public void setLongTimePattern(String longTimePattern) {
		this.longTimePattern = longTimePattern;
	}


}
