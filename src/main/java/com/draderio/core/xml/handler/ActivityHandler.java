/*
 * Turns an activity-feed XML response into an ActivityList, one entry per Activity element. init
 * creates the list with an empty ErrorMessage. A Root element sets the success flag, which then
 * routes later elements: Error elements fill the list's error while it is false, and Activity
 * elements are read while it is true. getEntity returns that same list.
 */
package com.draderio.core.xml.handler;

import android.net.Uri;

import com.draderio.core.entity.ActivityArrayList;
import com.draderio.core.entity.ActivityEntity;
import com.draderio.core.entity.ActivityList;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.IconType;
import com.draderio.core.entity.Side;
import com.draderio.core.entity.UserPhotoId;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handle an XML with a list of activities.
 *
 */
public class ActivityHandler extends EntityHandler<ActivityList> {

    private static final String TAG = ActivityHandler.class.getSimpleName();

    /**
     * Starts false as the Java default, so no activity is added until a Root element reports
     * success.
     */
    protected boolean success;

    private ActivityList activityList;

    @Override
    public void init() {
        activityList = new ActivityArrayList();
        activityList.setErrorMessage(new ErrorMessage());
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        if ("Root".equals(localName)) {
            success = setSuccess(attributes);
        } else if (!success && "Error".equals(localName)) {
            setError(attributes, activityList);
        } else if (success && "Activity".equals(localName)) {
            final String actionType = attributes.getValue("ActionType");
            final String action = attributes.getValue("Action");
            final String actionDetail = attributes.getValue("ActionDetail");
            final String userName = attributes.getValue("UserName");
            final String docuSignUserName = attributes.getValue("DocuSignUserName");
            final String documentName = attributes.getValue("DocumentName");
            final String userPicture = attributes.getValue("PictureUrl");
            final String companyName = attributes.getValue("CompanyName");
            final Date createdDate = getDateAttribute(attributes, "CreatedDate", DATE_TIME_FORMAT);
            // Starts at other, so a missing or unrecognized IconType, which makes valueOf throw,
            // still leaves the activity with an icon.
            IconType iconType = IconType.other;
            try {
                iconType = IconType.valueOf(attributes.getValue("IconType"));
            } catch (Exception ignored) {
            }
            final Boolean isRegistered = getBooleanAttribute(attributes, "IsRegistered", false);

            ActivityEntity activityEntity = new ActivityEntity();
            activityEntity.setAction(action);
            activityEntity.setActionType(actionType);
            activityEntity.setActionDetail(actionDetail);
            activityEntity.setUserName(userName);
            activityEntity.setDocuSignUserName(docuSignUserName);
            activityEntity.setUserPicture(userPicture);
            // Side passes null as its default, so an activity without a Side attribute can stay
            // unset.
            activityEntity.setSide(getEnumAttribute(attributes, "Side", Side.class, null));
            activityEntity.setDocumentName(documentName);
            activityEntity.setIconType(iconType);
            activityEntity.setCreatedDate(createdDate);
            activityEntity.setCompanyName(companyName);
            activityEntity.setRegistered(isRegistered);
            activityEntity.setComment(attributes.getValue("Comment"));
            String ip = attributes.getValue("IPAddress");
            // Photo-ID data is built only when an IP address is present; otherwise the activity
            // gets no UserPhotoId.
            if (!StringUtils.isEmpty(ip)) {
                UserPhotoId userPhotoId = new UserPhotoId();
                String pictureUri = attributes.getValue("ActivityPictureUrl");
                // Missing coordinates fall back to 0, so an activity with an IP address but no
                // Latitude or Longitude gets location (0, 0).
                Double latitude = getDoubleAttribute(attributes, "Latitude", 0D);
                Double longitude = getDoubleAttribute(attributes, "Longitude", 0D);
                userPhotoId.setPhotoLocation(new LatLng(latitude, longitude));
                userPhotoId.setIpAddress(ip);
                // A missing or empty picture URL leaves the Uri null instead of parsing it.
                userPhotoId.setUri(StringUtils.isEmpty(pictureUri) ? null : Uri.parse(pictureUri));
                activityEntity.setUserPhotoId(userPhotoId);
            }
            // Activities are appended in document order.
            activityList.add(activityEntity);
        }
    }

    @Override
    public ActivityList getEntity() {
        return activityList;
    }


}
