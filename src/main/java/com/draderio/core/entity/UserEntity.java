/*
 * Holds one user's server fields as plain get/set properties, plus a few views derived from them.
 * getString picks a text by column constant: it builds the display name from first and last name
 * and builds the two address texts through UI helpers. compareTo sorts by the stored name.
 * fillUserInfo writes picture, name and company into a row layout, and the picture's placeholder
 * options depend on the registered flag. merge copies a newer instance's values into this one in
 * place, and the error message passes through the IdentifyEntity get and set methods.
 */
package com.draderio.core.entity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A user as the server describes it: the signed-in user with profile, company, co-branding, cloud
 * and e-sign settings, or another member of a room or of the network with the flags the viewer has
 * on them. getString(NAME) gives the display name, ADDRESS_DETAILS the city, state and postal code,
 * ADDRESS_STREET the street lines.
 */
public class UserEntity implements IdentifyEntity, Comparable<UserEntity> {

    /**
     * Column ids for getString. They are compared with ==, not tested as bits, so a combined value
     * such as NAME | ADDRESS_DETAILS = 3 matches none of them and gets null.
     */
    public static final int NAME = 1;
    public static final int ADDRESS_DETAILS = 2;
    public static final int ADDRESS_STREET = 4;

    private String id;
    private String name;
    /**
     * firstName and lastName take precedence over name in getString(NAME), while compareTo and
     * fillUserInfo read name directly, so the two can show different texts for one user.
     */
    private String firstName;
    private String lastName;
    private String email;
    private String companyName;
    private String pictureUrl;
    private String companyPictureUrl;
    private String inboundEmail;
    private String inboxFolderId;
    private String myDocsDefaultFolderId;
    private String inboxFaxNumber;
    private String faxNumber;
    private String mobilePhone;
    private String officePhone;
    /**
     * address1 and address2 make the street text, and city, stateId and postalCode make the
     * details text in getString. countryId is not used by either text.
     */
    private String address1;
    private String address2;
    private String city;
    private String stateId;
    private String countryId;
    private String postalCode;
    private String timeZoneId;
    private String webSiteUrl;
    private String facebookUrl;
    private String twitterUrl;
    private String linkedInUrl;
    /**
     * Kept as text exactly as set; nothing in this class parses maxFreeFaxPages or maxStorageGB
     * into numbers.
     */
    private String maxFreeFaxPages;
    private String docuSignEmail;
    private String docuSignUserName;
    private String zipFormUserName;
    private String refreshToken;
    private String sessionId;
    private String logoUrl;
    private String coBrandingLogoUrl;
    private String homePhone;
    private String firstInvitedDate;
    /**
     * shortSponsorName is preferred over sponsorName by getSponsorNameString when it is non-empty;
     * both have setters only.
     */
    private String shortSponsorName;
    private String sponsorName;
    private String accountType;
    private String maxStorageGB;
    private UserType userType;
    private Side side;
    private Role role;
    /**
     * validSides and networkLevelFilters are stored and returned by reference, so a caller that
     * changes the list it got from the getter changes this user's list too.
     */
    private List<Side> validSides;
    private UserPhotoId userPhotoId;
    private LocalizationInfo localizationInfo;
    private NotificationSettings notificationSettings;
    private ArrayList<NetworkLevelFilter> networkLevelFilters;
    private DocuSignInfo docuSignInfo;
    /**
     * The primitive flags default to false, so any flag that is never set reads false.
     */
    private boolean free;
    private boolean owner;
    private boolean hasAccess;
    private boolean hasSponsorFolders;
    private boolean hasDocuSignBundle;
    private boolean linkedToZipForm;
    private boolean linkedToAccountServer;
    private boolean canAccessZipForm;
    private boolean showPlanDetails;
    private boolean showUnderReviewRoomFilter;
    private boolean canPromoteToOwner;
    private boolean canDemoteFromOwner;
    private boolean coBrandingEnabled;
    private boolean cloudBox;
    private boolean cloudDropBox;
    private boolean cloudGoogleDrive;
    private boolean cloudSkyDrive;
    private boolean cloudZipForm;
    private boolean registered;
    private boolean hasDocuSignLogin;
    private boolean canChangeAccess;
    private boolean canUpdate;
    private boolean canRemove;
    private boolean canFax;
    private boolean dailyDigestEnabled;
    /**
     * sharedDocumentCount and roomCount are boxed and may be null, while availableRoomCount and
     * sharedRoomCount are int and read 0 until set.
     */
    private Integer sharedDocumentCount;
    private Integer roomCount;
    private int availableRoomCount;
    private int sharedRoomCount;
    private int coBrandingBackgroundColor;
    private int coBrandingTextColor;
    /**
     * Carried only for the IdentifyEntity get and set methods; no other method of this class fills
     * or reads it.
     */
    private ErrorMessage errorMessage;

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

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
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

    public String getInboundEmail() {
        return inboundEmail;
    }

    public void setInboundEmail(String inboundEmail) {
        this.inboundEmail = inboundEmail;
    }

    public String getInboxFolderId() {
        return inboxFolderId;
    }

    public void setInboxFolderId(String inboxFolderId) {
        this.inboxFolderId = inboxFolderId;
    }

    public String getMyDocsDefaultFolderId() {
        return myDocsDefaultFolderId;
    }

    public void setMyDocsDefaultFolderId(String myDocsDefaultFolderId) {
        this.myDocsDefaultFolderId = myDocsDefaultFolderId;
    }

    public String getInboxFaxNumber() {
        return inboxFaxNumber;
    }

    public void setInboxFaxNumber(String inboxFaxNumber) {
        this.inboxFaxNumber = inboxFaxNumber;
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    public void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getOfficePhone() {
        return officePhone;
    }

    public void setOfficePhone(String officePhone) {
        this.officePhone = officePhone;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public String getWebSiteUrl() {
        return webSiteUrl;
    }

    public void setWebSiteUrl(String webSiteUrl) {
        this.webSiteUrl = webSiteUrl;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    public String getLinkedInUrl() {
        return linkedInUrl;
    }

    public void setLinkedInUrl(String linkedInUrl) {
        this.linkedInUrl = linkedInUrl;
    }

    public String getMaxFreeFaxPages() {
        return maxFreeFaxPages;
    }

    public void setMaxFreeFaxPages(String maxFreeFaxPages) {
        this.maxFreeFaxPages = maxFreeFaxPages;
    }

    public String getDocuSignEmail() {
        return docuSignEmail;
    }

    public void setDocuSignEmail(String docuSignEmail) {
        this.docuSignEmail = docuSignEmail;
    }

    public String getDocuSignUserName() {
        return docuSignUserName;
    }

    public void setDocuSignUserName(String docuSignUserName) {
        this.docuSignUserName = docuSignUserName;
    }

    public String getZipFormUserName() {
        return zipFormUserName;
    }

    public void setZipFormUserName(String zipFormUserName) {
        this.zipFormUserName = zipFormUserName;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getCoBrandingLogoUrl() {
        return coBrandingLogoUrl;
    }

    public void setCoBrandingLogoUrl(String coBrandingLogoUrl) {
        this.coBrandingLogoUrl = coBrandingLogoUrl;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public void setFirstInvitedDate(String firstInvitedDate) {
        this.firstInvitedDate = firstInvitedDate;
    }

    public void setShortSponsorName(String shortSponsorName) {
        this.shortSponsorName = shortSponsorName;
    }

    public void setSponsorName(String sponsorName) {
        this.sponsorName = sponsorName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getMaxStorageGB() {
        return maxStorageGB;
    }

    public void setMaxStorageGB(String maxStorageGB) {
        this.maxStorageGB = maxStorageGB;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public Side getSide() {
        return side;
    }

    public void setSide(Side side) {
        this.side = side;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public List<Side> getValidSides() {
        return validSides;
    }

    public void setValidSides(List<Side> validSides) {
        this.validSides = validSides;
    }

    public UserPhotoId getUserPhotoId() {
        return userPhotoId;
    }

    public void setUserPhotoId(UserPhotoId userPhotoId) {
        this.userPhotoId = userPhotoId;
    }

    public LocalizationInfo getLocalizationInfo() {
        return localizationInfo;
    }

    public void setLocalizationInfo(LocalizationInfo localizationInfo) {
        this.localizationInfo = localizationInfo;
    }

    public NotificationSettings getNotificationSettings() {
        return notificationSettings;
    }

    public void setNotificationSettings(NotificationSettings notificationSettings) {
        this.notificationSettings = notificationSettings;
    }

    public ArrayList<NetworkLevelFilter> getNetworkLevelFilters() {
        return networkLevelFilters;
    }

    public void setNetworkLevelFilters(ArrayList<NetworkLevelFilter> networkLevelFilters) {
        this.networkLevelFilters = networkLevelFilters;
    }

    public DocuSignInfo getDocuSignInfo() {
        return docuSignInfo;
    }

    public void setDocuSignInfo(DocuSignInfo docuSignInfo) {
        this.docuSignInfo = docuSignInfo;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public boolean isHasAccess() {
        return hasAccess;
    }

    public void setHasAccess(boolean hasAccess) {
        this.hasAccess = hasAccess;
    }

    public boolean isHasSponsorFolders() {
        return hasSponsorFolders;
    }

    public void setHasSponsorFolders(boolean hasSponsorFolders) {
        this.hasSponsorFolders = hasSponsorFolders;
    }

    public boolean isHasDocuSignBundle() {
        return hasDocuSignBundle;
    }

    public void setHasDocuSignBundle(boolean hasDocuSignBundle) {
        this.hasDocuSignBundle = hasDocuSignBundle;
    }

    public boolean isLinkedToZipForm() {
        return linkedToZipForm;
    }

    public void setLinkedToZipForm(boolean linkedToZipForm) {
        this.linkedToZipForm = linkedToZipForm;
    }

    public boolean isLinkedToAccountServer() {
        return linkedToAccountServer;
    }

    public void setLinkedToAccountServer(boolean linkedToAccountServer) {
        this.linkedToAccountServer = linkedToAccountServer;
    }

    public boolean isCanAccessZipForm() {
        return canAccessZipForm;
    }

    public void setCanAccessZipForm(boolean canAccessZipForm) {
        this.canAccessZipForm = canAccessZipForm;
    }

    public boolean isShowPlanDetails() {
        return showPlanDetails;
    }

    public void setShowPlanDetails(boolean showPlanDetails) {
        this.showPlanDetails = showPlanDetails;
    }

    public boolean isShowUnderReviewRoomFilter() {
        return showUnderReviewRoomFilter;
    }

    public void setShowUnderReviewRoomFilter(boolean showUnderReviewRoomFilter) {
        this.showUnderReviewRoomFilter = showUnderReviewRoomFilter;
    }

    public boolean isCanPromoteToOwner() {
        return canPromoteToOwner;
    }

    public void setCanPromoteToOwner(boolean canPromoteToOwner) {
        this.canPromoteToOwner = canPromoteToOwner;
    }

    public boolean isCanDemoteFromOwner() {
        return canDemoteFromOwner;
    }

    public void setCanDemoteFromOwner(boolean canDemoteFromOwner) {
        this.canDemoteFromOwner = canDemoteFromOwner;
    }

    public boolean isCoBrandingEnabled() {
        return coBrandingEnabled;
    }

    public void setCoBrandingEnabled(boolean coBrandingEnabled) {
        this.coBrandingEnabled = coBrandingEnabled;
    }

    public boolean isCloudBox() {
        return cloudBox;
    }

    public void setCloudBox(boolean cloudBox) {
        this.cloudBox = cloudBox;
    }

    public boolean isCloudDropBox() {
        return cloudDropBox;
    }

    public void setCloudDropBox(boolean cloudDropBox) {
        this.cloudDropBox = cloudDropBox;
    }

    public boolean isCloudGoogleDrive() {
        return cloudGoogleDrive;
    }

    public void setCloudGoogleDrive(boolean cloudGoogleDrive) {
        this.cloudGoogleDrive = cloudGoogleDrive;
    }

    public boolean isCloudSkyDrive() {
        return cloudSkyDrive;
    }

    public void setCloudSkyDrive(boolean cloudSkyDrive) {
        this.cloudSkyDrive = cloudSkyDrive;
    }

    public boolean isCloudZipForm() {
        return cloudZipForm;
    }

    public void setCloudZipForm(boolean cloudZipForm) {
        this.cloudZipForm = cloudZipForm;
    }

    public boolean isRegistered() {
        return registered;
    }

    /**
     * The parameter is a Boolean but the field is a boolean, so the argument is unboxed and a null
     * argument throws NullPointerException; the same holds for each Boolean setter below.
     */
    public void setRegistered(Boolean registered) {
        this.registered = registered;
    }

    public boolean isHasDocuSignLogin() {
        return hasDocuSignLogin;
    }

    public void setHasDocuSignLogin(Boolean hasDocuSignLogin) {
        this.hasDocuSignLogin = hasDocuSignLogin;
    }

    public boolean isCanChangeAccess() {
        return canChangeAccess;
    }

    public void setCanChangeAccess(Boolean canChangeAccess) {
        this.canChangeAccess = canChangeAccess;
    }

    public boolean isCanUpdate() {
        return canUpdate;
    }

    public void setCanUpdate(Boolean canUpdate) {
        this.canUpdate = canUpdate;
    }

    public boolean isCanRemove() {
        return canRemove;
    }

    public void setCanRemove(Boolean canRemove) {
        this.canRemove = canRemove;
    }

    public boolean isCanFax() {
        return canFax;
    }

    public void setCanFax(Boolean canFax) {
        this.canFax = canFax;
    }

    public boolean isDailyDigestEnabled() {
        return dailyDigestEnabled;
    }

    public void setDailyDigestEnabled(Boolean dailyDigestEnabled) {
        this.dailyDigestEnabled = dailyDigestEnabled;
    }

    public Integer getSharedDocumentCount() {
        return sharedDocumentCount;
    }

    public void setSharedDocumentCount(Integer sharedDocumentCount) {
        this.sharedDocumentCount = sharedDocumentCount;
    }

    public Integer getRoomCount() {
        return roomCount;
    }

    public void setRoomCount(Integer roomCount) {
        this.roomCount = roomCount;
    }

    public int getAvailableRoomCount() {
        return availableRoomCount;
    }

    /**
     * The parameter is an Integer but the field is an int, so a null argument throws
     * NullPointerException on unboxing; sharedRoomCount's setter behaves the same way.
     */
    public void setAvailableRoomCount(Integer availableRoomCount) {
        this.availableRoomCount = availableRoomCount;
    }

    public int getSharedRoomCount() {
        return sharedRoomCount;
    }

    public void setSharedRoomCount(Integer sharedRoomCount) {
        this.sharedRoomCount = sharedRoomCount;
    }

    public int getCoBrandingBackgroundColor() {
        return coBrandingBackgroundColor;
    }

    public void setCoBrandingBackgroundColor(int coBrandingBackgroundColor) {
        this.coBrandingBackgroundColor = coBrandingBackgroundColor;
    }

    public int getCoBrandingTextColor() {
        return coBrandingTextColor;
    }

    public void setCoBrandingTextColor(int coBrandingTextColor) {
        this.coBrandingTextColor = coBrandingTextColor;
    }

    /**
     * The shared folders are named after the sponsoring company, by its short name when it has
     * one.
     */
    public String getSponsorNameString() {
        // isEmpty is true for both null and "", so a missing short name falls back to sponsorName,
        // which may itself be null. For example, short "S" and full "Full" give "S", and short ""
        // gives "Full".
        return StringUtils.isEmpty(shortSponsorName) ? sponsorName : shortSponsorName;
    }

    /**
     * The placeholder picture tells registered users from invited ones.
     */
    public DisplayImageOptions getDisplayImageOptions() {
        // Reads the registered field at each call, so the options follow a later setRegistered.
        return ImageLoaderHelper.getUserImageOptions(registered);
    }

    /**
     * Shows picture, name and company in the user_picture, user_picture_loading, user_name and
     * company_name views of view; an empty company is hidden.
     */
    public void fillUserInfo(View view) {
        // The four views are looked up by id and cast, so view must hold user_picture as an
        // ImageView, user_picture_loading as a ProgressBar and the two TextViews. A wrong type
        // throws ClassCastException, and a missing text view throws NullPointerException.
        ImageLoaderHelper.displayImage(getDisplayImageOptions(), pictureUrl, (ImageView) view.findViewById(R.id.user_picture),
                (ProgressBar) view.findViewById(R.id.user_picture_loading));
        ((TextView) view.findViewById(R.id.user_name)).setText(name);
        TextView company = (TextView) view.findViewById(R.id.company_name);
        company.setText(companyName);
        // The text is set even when the view is hidden. GONE, unlike INVISIBLE, also frees the
        // space the company line would take.
        company.setVisibility(StringUtils.isEmpty(companyName) ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills the user_info part of a layout.
     */
    public void fillUserInfo(LinearLayout layout) {
        // The cast to View makes Java pick the View overload, so this method does not call itself.
        fillUserInfo((View) layout.findViewById(R.id.user_info));
    }

    /**
     * Takes over the plain values (texts, numbers, flags) of a fresh copy of this user, and its
     * role and side.
     */
    public void merge(UserEntity user) {
        // Helper.mergeObject runs first. The three assignments after it then overwrite role, side
        // and userType with user's values, null included, so those three always match user after
        // merge.
        Helper.mergeObject(this, user);
        role = user.getRole();
        side = user.getSide();
        userType = user.getUserType();
    }

    /**
     * Orders by display name, ignoring case.
     */
    @Override
    public int compareTo(UserEntity another) {
        // defaultString turns a null name into "", so unnamed users sort first. For example, "bob"
        // against "Alice" compares positive and Alice comes first. A null another throws
        // NullPointerException.
        return StringUtils.defaultString(name).compareToIgnoreCase(StringUtils.defaultString(another.getName()));
    }

    @Override
    public String getString(int columnId) {
        // Only city is turned from null into ""; stateId and postalCode go to UI.getAddress
        // unchanged.
        if (columnId == ADDRESS_DETAILS)
            return UI.getAddress(StringUtils.defaultString(city), stateId, postalCode);
        if (columnId == ADDRESS_STREET)
            return UI.getAddressStreet(StringUtils.defaultString(address1), StringUtils.defaultString(address2));
        // Every column id other than the three constants, 0 included, gets null.
        if (columnId != NAME)
            return null;
        // Follows first and last name (as the server builds the name), so an edited name shows.
        String fullName = (StringUtils.defaultString(firstName) + " " + StringUtils.defaultString(lastName)).trim();
        // For example, first "Ann" and last null give "Ann " trimmed to "Ann". With both null the
        // text is " ", trimmed to "", so the stored name is returned, which may be null.
        return fullName.isEmpty() ? name : fullName;
    }

    @Override
    public ErrorMessage getErrorMessage() {
        // Returns whatever was last set through setErrorMessage, or null if it was never set.
        return errorMessage;
    }

    @Override
    public void setErrorMessage(ErrorMessage errorMessage) {
        this.errorMessage = errorMessage;
    }
}
