/*
 * Holds a flat set of result values (a success flag, an error message and many string fields such
 * as identifiers, URLs and a token), with a plain getter and setter for each. Nothing is computed,
 * validated or cross-checked between fields: each setter overwrites one field and each getter
 * returns it as stored. Any field never set stays null, and success stays false. Through the
 * Entity interface it exposes the error message accessors and a column lookup that yields no text.
 */
package com.draderio.core.entity;

public class RootEntity implements Entity {
  private boolean success;
  private String pictureUrl;
  private String companyPictureUrl;
  private String folderId;
  private String userId;
  private ErrorMessage errorMessage;
  private String inboundEmail;
  private String documentId;
  private String documentUrl;
  /**
   * Kept as a string rather than a number, so a caller that needs a page count must parse it
   * itself and handle null or non-numeric text.
   */
  private String freeFaxPagesRemaining;
  private String faxNumber;
  private String redirectUrl;
  private String envelopeId;
  private String envelopeUserId;
  private String roles;
  private String templateId;
  private String taskReminderId;
  private String accountServerForgotPasswordUrl;
  private String refreshToken;

  /**
   * Leaves success false and every other field null; callers fill fields through the setters
   * afterwards.
   */
  public RootEntity() {
  }

  /**
   * Sets only the flag; all string fields and the error message remain null.
   */
  public RootEntity(boolean success) {
    this.success = success;
  }

  /**
   * Returns null for every columnId, so code that reads columns through the Entity interface gets
   * no text from this type and must cope with null.
   */
  @Override
  public String getString(int columnId) {
    return null;
  }

  public boolean isSuccess() {
    return success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }

  public String getPictureUrl() {
    return pictureUrl;
  }

  public void setPictureUrl(String pictureUrl) {
    this.pictureUrl = pictureUrl;
  }

  public String getCompanyPictureUrl() {
    return companyPictureUrl;
  }

  public void setCompanyPictureUrl(String companyPictureUrl) {
    this.companyPictureUrl = companyPictureUrl;
  }

  public String getFolderId() {
    return folderId;
  }

  public void setFolderId(String folderId) {
    this.folderId = folderId;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  /**
   * Part of the Entity contract; returns the same object reference that was passed to the setter,
   * or null if none was set.
   */
  @Override
  public ErrorMessage getErrorMessage() {
    return errorMessage;
  }

  /**
   * Stores the reference itself, so later changes made to that ErrorMessage object are visible
   * through the getter.
   */
  @Override
  public void setErrorMessage(ErrorMessage errorMessage) {
    this.errorMessage = errorMessage;
  }

  public String getInboundEmail() {
    return inboundEmail;
  }

  public void setInboundEmail(String inboundEmail) {
    this.inboundEmail = inboundEmail;
  }

  public String getDocumentId() {
    return documentId;
  }

  public void setDocumentId(String documentId) {
    this.documentId = documentId;
  }

  public String getDocumentUrl() {
    return documentUrl;
  }

  public void setDocumentUrl(String documentUrl) {
    this.documentUrl = documentUrl;
  }

  public String getEnvelopeId() {
    return envelopeId;
  }

  public void setEnvelopeId(String envelopeId) {
    this.envelopeId = envelopeId;
  }

  public String getEnvelopeUserId() {
    return envelopeUserId;
  }

  public void setEnvelopeUserId(String envelopeUserId) {
    this.envelopeUserId = envelopeUserId;
  }

  public String getRedirectUrl() {
    return redirectUrl;
  }

  public void setRedirectUrl(String redirectUrl) {
    this.redirectUrl = redirectUrl;
  }

  public String getFreeFaxPagesRemaining() {
    return freeFaxPagesRemaining;
  }

  public void setFreeFaxPagesRemaining(String freeFaxPagesRemaining) {
    this.freeFaxPagesRemaining = freeFaxPagesRemaining;
  }

  public String getFaxNumber() {
    return faxNumber;
  }

  public void setFaxNumber(String faxNumber) {
    this.faxNumber = faxNumber;
  }

  public String getRoles() {
    return roles;
  }

  public void setRoles(String roles) {
    this.roles = roles;
  }

  public String getTemplateId() {
    return templateId;
  }

  public void setTemplateId(String templateId) {
    this.templateId = templateId;
  }

  public String getTaskReminderId() {
    return taskReminderId;
  }

  public void setTaskReminderId(String taskReminderId) {
    this.taskReminderId = taskReminderId;
  }

  public String getAccountServerForgotPasswordUrl() {
    return accountServerForgotPasswordUrl;
  }

  public void setAccountServerForgotPasswordUrl(String accountServerForgotPasswordUrl) {
    this.accountServerForgotPasswordUrl = accountServerForgotPasswordUrl;
  }

  /**
   * Returned exactly as set; null until setRefreshToken runs.
   */
  public String getRefreshToken() {
    return refreshToken;
  }

  public void setRefreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
  }
}
