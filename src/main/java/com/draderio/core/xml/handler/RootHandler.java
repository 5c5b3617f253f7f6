/*
 * Reads a response summary from the Root element's attributes into one RootEntity, and on failure
 * reads its Error or Detail elements into the entity's error message. A LocalizationInfo element
 * in a successful response is not stored in the entity. Instead it is written to the current user
 * held by the UserData singleton.
 */
package com.draderio.core.xml.handler;

import com.draderio.core.UserData;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.LocalizationInfo;
import com.draderio.core.entity.RootEntity;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RootHandler extends EntityHandler<RootEntity> {

  private RootEntity rootEntity;

  protected boolean success;

  @Override
  public void init() {
    rootEntity = new RootEntity();
    rootEntity.setErrorMessage(new ErrorMessage());
    // Starts true, so when no Root element is read, Error and Detail elements are ignored and
    // LocalizationInfo is still accepted.
    success = true;
  }

  @Override
  public void startElement(String uri, String localName, String name, Attributes attributes)
      throws SAXException {
    if ("Root".equals(localName)) {
      success = setSuccess(attributes);
      // Attributes are copied only on success. On failure the entity keeps what init gave it apart
      // from the error details.
      if (success) {
        rootEntity.setSuccess(true);
        rootEntity.setPictureUrl(attributes.getValue("PictureUrl"));
        rootEntity.setCompanyPictureUrl(attributes.getValue("CompanyPictureUrl"));
        rootEntity.setFolderId(attributes.getValue("FolderId"));
        rootEntity.setDocumentId(attributes.getValue("DocumentId"));
        rootEntity.setEnvelopeId(attributes.getValue("EnvelopeId"));
        rootEntity.setDocumentUrl(attributes.getValue("DocumentUrl"));
        rootEntity.setUserId(attributes.getValue("UserId"));
        rootEntity.setEnvelopeUserId(attributes.getValue("EnvelopeUserId"));
        rootEntity.setInboundEmail(attributes.getValue("InboundEmail"));
        rootEntity.setRedirectUrl(attributes.getValue("RedirectUrl"));
        rootEntity.setFreeFaxPagesRemaining(attributes.getValue("FreeFaxPagesRemaining"));
        rootEntity.setTemplateId(attributes.getValue("TemplateId"));
        rootEntity.setFaxNumber(attributes.getValue("FaxNumber"));
        rootEntity.setRoles(attributes.getValue("Roles"));
        rootEntity.setTaskReminderId(attributes.getValue("TaskReminderId"));
        rootEntity.setRefreshToken(attributes.getValue("RefreshToken"));
      }
    } else if (!success && "Error".equals(localName)) {
      setError(attributes, rootEntity);
    } else if (!success && "Detail".equals(localName)) {
      // Detail elements go through the same setError call as Error, into the same rootEntity.
      setError(attributes, rootEntity);
    } else if (success && "LocalizationInfo".equals(localName)) {
      LocalizationInfo localizationInfo = new LocalizationInfo();
      localizationInfo.setLocalCulture(attributes.getValue("LocalCultureId"));
      localizationInfo.setShortDatePattern(attributes.getValue("ShortDatePattern"));
      // Each t becomes a, so a pattern like "h:mm tt" turns into "h:mm aa", a being the am/pm
      // letter in java.text.SimpleDateFormat. A missing attribute yields null, and replace then
      // throws NullPointerException.
      localizationInfo.setShortTimePattern(attributes.getValue("ShortTimePattern").replace('t', 'a'));
      localizationInfo.setLongDatePattern(attributes.getValue("LongDatePattern"));
      localizationInfo.setLongTimePattern(attributes.getValue("LongTimePattern").replace('t', 'a'));
      // This is a side effect outside the returned entity, and it depends on UserData already
      // holding a user.
      UserData.getInstance().getUser().setLocalizationInfo(localizationInfo);
    }
  }

  @Override
  public RootEntity getEntity() {
    return rootEntity;
  }

}
