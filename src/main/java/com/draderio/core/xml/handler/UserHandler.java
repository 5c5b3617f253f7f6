/*
 * Parses a SAX response describing one or more users into a UserArrayList, building one UserEntity
 * for each User or DisplayUser element. init creates the list and sets success, the Root element
 * then decides through setSuccess whether the response failed, and every later branch checks that
 * flag, so error data is read only on failure and user data only on success. Nested elements such
 * as Company, NotificationSettings, LocalizationInfo and NetworkLevelFilters decorate the first
 * user in the list, so a User element has to come before them. getEntity hands back the same list
 * once parsing ends.
 */
package com.draderio.core.xml.handler;

import android.graphics.Color;

import com.draderio.UI;
import com.draderio.core.entity.CategoryEntity;
import com.draderio.core.entity.DocuSignInfo;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.LocalizationInfo;
import com.draderio.core.entity.NetworkLevelFilter;
import com.draderio.core.entity.NotificationSettings;
import com.draderio.core.entity.Role;
import com.draderio.core.entity.Side;
import com.draderio.core.entity.UserArrayList;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.entity.UserType;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UserHandler extends EntityHandler<UserArrayList>
{
	/**
	 * Result filled by startElement; init replaces it with a new list, so it must be read through
	 * getEntity before the handler is reused.
	 */
	private UserArrayList userInfoList;
	/**
	 * Outcome of the Root element; it starts as true in init and selects which element branches
	 * run.
	 */
	protected boolean success;

	/**
	 * Must run before parsing, because it creates the list with an empty ErrorMessage for setError
	 * to fill and resets success to true.
	 */
	@Override
	public void init()
	{
		userInfoList = new UserArrayList();
		userInfoList.setErrorMessage(new ErrorMessage());
		success = true;
	}

	/**
	 * Dispatches on localName only, so qualified names and namespaces play no part, and elements
	 * matching no branch are skipped.
	 */
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes)
			throws SAXException
	{
		if ("Root".equals(localName))
		{
			// The session id and the HasMore paging flag are copied only when the response
			// succeeded.
			success = setSuccess(attributes);

			if (success)
			{
				userInfoList.setSessionId(attributes.getValue("SessionId"));
				userInfoList.setHasMore(getBooleanAttribute(attributes, "HasMore", false));
			}
		}
		else if (!success && "Error".equals(localName))
		{
			// Reached only after a Root element has set success to false.
			setError(attributes, userInfoList);
		}
		else if (success && ("User".equals(localName) || "DisplayUser".equals(localName)))
		{
			// Attributes.getValue returns null for an absent attribute, so every string read here
			// may be null.
			String id =  attributes.getValue("UserId");
			attributes.getValue("UserName");
			String email =  attributes.getValue("Email");
			String firstName  =  attributes.getValue("FirstName");
			String lastName =  attributes.getValue("LastName");
			String pictureUrl = attributes.getValue("PictureUrl");
			String home_phone = attributes.getValue("HomePhone");
			String mobile_phone = attributes.getValue("MobilePhone");
			String office_phone = attributes.getValue("OfficePhone");
			String fax_number = attributes.getValue("FaxNumber");
			String inbox_folder_id = attributes.getValue("InboxFolderId");
			String inboundFaxNumber = attributes.getValue("InboundFaxNumber");
			String websiteUrl = attributes.getValue("WebSiteUrl");
			String postalCode = attributes.getValue("PostalCode");
			String countryId = attributes.getValue("CountryId");
			String city = attributes.getValue("City");
			String stateId = attributes.getValue("StateId");
			String address1 = attributes.getValue("Address1");
			String address2 = attributes.getValue("Address2");
			String twitterUrl = attributes.getValue("TwitterUrl");
			String facebookUrl = attributes.getValue("FacebookUrl");
			String linkedinUrl = attributes.getValue("LinkedInUrl");
			String firstInvitedDate = attributes.getValue("FirstInvitedDate");
			String inboundEmail = attributes.getValue("InboundEmail");
			Integer availableRoomCount = getIntegerAttribute(attributes, "AvailableRoomCount", 0);

			String timeZoneId = attributes.getValue("TimeZoneId");
			String accountType = attributes.getValue("AccountType");

			Side side = null;
			// Enum.valueOf throws on a null or unknown name, and the empty catch leaves side null
			// in both cases.
			try
			{
				side = Side.valueOf(attributes.getValue("Side"));
			}
			catch (Exception e)
			{
			}
			Boolean canRemove = getBooleanAttribute(attributes, "CanRemove", false);
			Boolean canUpdate = getBooleanAttribute(attributes, "CanUpdate", false);
			Boolean canChangeAccess = getBooleanAttribute(attributes, "CanChangeAccess", false);

			String companyName = attributes.getValue("CompanyName");
			String companyPictureUrl = attributes.getValue("CompanyPictureUrl");

			String roleName = attributes.getValue("RoleName");
			String roleId = attributes.getValue("RoleId");
			// A Role is built when either the name or the id is non-empty; with both empty the
			// user gets no role at all rather than a blank Role.
			Role role;
			if (StringUtils.isEmpty(roleName) && StringUtils.isEmpty(roleId))
			{
				role = null;
			}
			else
			{
				role = new Role();
				role.setName(roleName);
				role.setId(roleId);
			}

			Boolean registered = getBooleanAttribute(attributes, "IsRegistered", false);
			boolean hasAccess = getBooleanAttribute(attributes, "HasAccess", false);
			Boolean canFax = getBooleanAttribute(attributes, "CanFax", false);
			Boolean hasDocuSignLogin = getBooleanAttribute(attributes, "HasDocuSignLogin", false);
			Boolean dailyDigestEnabled = getBooleanAttribute(attributes, "DailyDigestEnabled", false);
			// IsFree defaults to true, as do the cloud storage flags further down, while the other
			// flags here default to false.
			boolean isFree = getBooleanAttribute(attributes, "IsFree", true);
			String docuSignEmail = String.valueOf(attributes.getValue("DocuSignEmail"));
			boolean hasDocuSignBundle = getBooleanAttribute(attributes, "HasDocuSignBundle", false);
			boolean isLinkedToZipForm = getBooleanAttribute(attributes, "IsLinkedToZipForm", false);
			String zipFormUserName = attributes.getValue("ZipFormUserName");
			String userType = attributes.getValue("UserType");
			String maxStorageGb = attributes.getValue("MaxStorageGB");
			String maxFreeFaxPages = attributes.getValue("MaxFreeFaxPages");

			// ValidSideIds is a comma list, so "A,B" splits into two tokens, each passed to
			// Side.valueOf; a missing attribute makes split return null and leaves the list empty.
			// Unlike Side above, a token that names no Side constant throws out of startElement.
			List<Side> sides = new ArrayList<Side>();
			String v = attributes.getValue("ValidSideIds");
			String[] strings = StringUtils.split(v, ",");

			if (strings != null)
			{
				for (String s : strings)
				{
					sides.add(Side.valueOf(s));
				}
			}
			
			UserEntity userEntityInfo = new UserEntity();
			userEntityInfo.setInboundEmail(inboundEmail);
			userEntityInfo.setPostalCode(postalCode);
			// An empty country id, like the empty state id below, is stored as null, so an empty
			// value and an absent one look the same.
			userEntityInfo.setCountryId(StringUtils.isEmpty(countryId) ? null : countryId);
			userEntityInfo.setCity(city);
			userEntityInfo.setAddress1(address1);
			userEntityInfo.setAddress2(address2);
			userEntityInfo.setTwitterUrl(twitterUrl);
			userEntityInfo.setFacebookUrl(facebookUrl);
			userEntityInfo.setLinkedInUrl(linkedinUrl);
			userEntityInfo.setStateId(StringUtils.isEmpty(stateId) ? null : stateId);
			userEntityInfo.setInboxFaxNumber(inboundFaxNumber);
			// The timestamp is parsed with the inherited DATE_TIME_FORMAT and stored as text in
			// UI.DATE_FORMAT; if it does not parse, the date stays unset.
			if (firstInvitedDate != null)
			{
				try
				{
					Date date = DATE_TIME_FORMAT.parse(firstInvitedDate);
					userEntityInfo.setFirstInvitedDate(UI.DATE_FORMAT.format(date));
				}
				catch (ParseException e)
				{
				}
			}
			userEntityInfo.setId(id);
			userEntityInfo.setEmail(email);
			userEntityInfo.setFirstName(firstName);
			userEntityInfo.setLastName(lastName);
			userEntityInfo.setWebSiteUrl(websiteUrl);
			userEntityInfo.setFaxNumber(fax_number);
			
			// display name falls back to the e-mail when no first or last name is given
			if (!StringUtils.isEmpty(firstName) || !StringUtils.isEmpty(lastName) )
			{
				// Missing halves become empty strings and trim drops the leftover space, so first
				// name "Ann" with no last name gives "Ann", not "Ann ".
				email = String.format("%s %s", StringUtils.defaultString(firstName), StringUtils.defaultString(lastName)).trim();
			}
			
			// At this point email holds either the built full name or the original address.
			userEntityInfo.setName(email);
			userEntityInfo.setPictureUrl(pictureUrl);
			userEntityInfo.setHasAccess(hasAccess);
			
			userEntityInfo.setRole(role);
			userEntityInfo.setCompanyName(companyName);
			userEntityInfo.setCompanyPictureUrl(companyPictureUrl);
			userEntityInfo.setSide(side);
			userEntityInfo.setCanChangeAccess(canChangeAccess);
			userEntityInfo.setRegistered(registered);
			userEntityInfo.setCanRemove(canRemove);
			userEntityInfo.setCanUpdate(canUpdate);
			userEntityInfo.setHomePhone(home_phone);
			userEntityInfo.setMobilePhone(mobile_phone);
			userEntityInfo.setOfficePhone(office_phone);
			userEntityInfo.setInboxFolderId(inbox_folder_id);
			userEntityInfo.setCanFax(canFax);
			userEntityInfo.setTimeZoneId(timeZoneId);
			userEntityInfo.setAvailableRoomCount(availableRoomCount);
			userEntityInfo.setAccountType(accountType);
			userEntityInfo.setHasDocuSignLogin(hasDocuSignLogin);
			userEntityInfo.setFree(isFree);
			userEntityInfo.setDocuSignEmail(docuSignEmail);
			userEntityInfo.setHasDocuSignBundle(hasDocuSignBundle);
			userEntityInfo.setDailyDigestEnabled(dailyDigestEnabled);
			userEntityInfo.setMaxStorageGB(maxStorageGb);
			userEntityInfo.setMaxFreeFaxPages(maxFreeFaxPages);
			// These counts pass -1 as the default, unlike the 0 passed for AvailableRoomCount.
			Integer sharedRoomCount = getIntegerAttribute(attributes, "SharedRoomCount", -1);
			Integer sharedDocumentCount = getIntegerAttribute(attributes, "SharedDocumentCount", -1);
			Integer roomCount = getIntegerAttribute(attributes, "RoomCount", -1);
			userEntityInfo.setSharedRoomCount(sharedRoomCount);
			userEntityInfo.setSharedDocumentCount(sharedDocumentCount);
			userEntityInfo.setRoomCount(roomCount);
			userEntityInfo.setLinkedToZipForm(isLinkedToZipForm);
			userEntityInfo.setZipFormUserName(zipFormUserName);
			userEntityInfo.setValidSides(sides);
			// A missing or unrecognised UserType falls back to IndependentAgent.
			try
			{
				userEntityInfo.setUserType(UserType.valueOf(userType));
			}
			catch (Throwable e)
			{
				userEntityInfo.setUserType(UserType.IndependentAgent);
			}
			
			boolean showPlanDetails = getBooleanAttribute(attributes, "ShowPlanDetails", false);
			userEntityInfo.setShowPlanDetails(showPlanDetails);
			
			boolean showUnderReviewRoomFilter = getBooleanAttribute(attributes, "ShowUnderReviewRoomFilter", false);
			userEntityInfo.setShowUnderReviewRoomFilter(showUnderReviewRoomFilter);
			
			boolean canAccessZipForm = getBooleanAttribute(attributes, "CanAccessZipForm", false);
			userEntityInfo.setCanAccessZipForm(canAccessZipForm);

			boolean isLinkedToAccountServer = getBooleanAttribute(attributes, "IsLinkedToAccountServer", false);
			userEntityInfo.setLinkedToAccountServer(isLinkedToAccountServer);

			String refreshToken  = attributes.getValue("RefreshToken");
			userEntityInfo.setRefreshToken(refreshToken);

			String myDocsDefaultFolderId = attributes.getValue("MyDocsDefaultFolderId");
			userEntityInfo.setMyDocsDefaultFolderId(myDocsDefaultFolderId);

			boolean isOwner = getBooleanAttribute(attributes, "IsOwner", false);
			userEntityInfo.setOwner(isOwner);

			boolean canPromoteToOwner = getBooleanAttribute(attributes, "CanPromoteToOwner", false);
			userEntityInfo.setCanPromoteToOwner(canPromoteToOwner);

			boolean canDemoteFromOwner = getBooleanAttribute(attributes, "CanDemoteFromOwner", false);
			userEntityInfo.setCanDemoteFromOwner(canDemoteFromOwner);

			// Users are appended in document order, so index 0 is the first User or DisplayUser
			// element, and every branch below attaches to that entry.
			userInfoList.add(userEntityInfo);
		}
		else if (success && "Company".equals(localName))
		{
			// The outer catch also absorbs the exception get(0) raises when no user has been added
			// yet, so a Company element without a preceding user is ignored.
			try
			{
				UserEntity userEntityInfo = userInfoList.get(0);
				userEntityInfo.setLogoUrl(attributes.getValue("LogoUrl"));
				boolean hasFolders = getBooleanAttribute(attributes, "HasFolders", false);
				userEntityInfo.setHasSponsorFolders(hasFolders);
				userEntityInfo.setSponsorName(attributes.getValue("Name"));
				userEntityInfo.setShortSponsorName(attributes.getValue("ShortName"));

				boolean coBrandingEnabled = getBooleanAttribute(attributes, "CoBrandingEnabled", false);
				userEntityInfo.setCoBrandingEnabled(coBrandingEnabled);
				String backgroundColor = attributes.getValue("CoBrandingBackgroundColor");
				String textColor = attributes.getValue("CoBrandingTextColor");
				// Color.parseColor throws on an absent or malformed value, and the catch then
				// turns co-branding off; a background colour parsed before a bad text colour stays
				// set.
				try
				{
					userEntityInfo.setCoBrandingBackgroundColor(Color.parseColor(backgroundColor));
					userEntityInfo.setCoBrandingTextColor(Color.parseColor(textColor));
				}
				catch (Throwable e)
				{
					userEntityInfo.setCoBrandingEnabled(false);
				}
				userEntityInfo.setCoBrandingLogoUrl(attributes.getValue("CoBrandingLogoUrl"));
			}
			catch (Exception e)
			{
			}

		}
		else if (success && "NotificationSettings".equals(localName))
		{
			// Empty phone and tablet names become null, and the settings start with an empty
			// category list that later Category elements fill.
			String phoneName = null;
			String tabletName = null;
			phoneName = (StringUtils.isEmpty(attributes.getValue("PhoneName")) ? null : attributes.getValue("PhoneName"));
			tabletName = (StringUtils.isEmpty(attributes.getValue("TabletName")) ? null : attributes.getValue("TabletName"));
			NotificationSettings notificationSettings = new NotificationSettings(phoneName , tabletName , new ArrayList<CategoryEntity>());
			userInfoList.get(0).setNotificationSettings(notificationSettings);
		}
		else if (success && "Category".equals(localName))
		{
			String id = attributes.getValue("Id");
			String categoryName = attributes.getValue("Name");
			String description = attributes.getValue("Description");
			Boolean sendEmail = getBooleanAttribute(attributes, "SendEmail", false);
			Boolean sendTextToPhone = getBooleanAttribute(attributes, "SendTextToPhone", false);
			Boolean sendTextToTablet = getBooleanAttribute(attributes, "SendTextToTablet", false);

			// Needs a preceding NotificationSettings element, because the category list exists
			// only once that branch has run.
			userInfoList.get(0).getNotificationSettings().getCategories()
					.add(new CategoryEntity(id, categoryName, description, sendEmail, sendTextToPhone, sendTextToTablet));
		}
		else if(success && "DocuSignInfo".equals(localName)){
			String email = attributes.getValue("Email");
			String password = attributes.getValue("EncryptedPassword");
			String accountId = attributes.getValue("AccountId");
			String userId = attributes.getValue("UserId");
			
			DocuSignInfo docuSignInfo = new DocuSignInfo();
			docuSignInfo.setEmail(email);
			docuSignInfo.setEncryptedPassword(password);
			docuSignInfo.setAccountId(accountId);
			docuSignInfo.setUserId(userId);
			docuSignInfo.setAccessToken(attributes.getValue("AccessToken"));
			docuSignInfo.setBaseUrl(attributes.getValue("BaseUrl"));
			userInfoList.get(0).setDocuSignInfo(docuSignInfo);
		}

		else if (success && "LocalizationInfo".equals(localName))
		{
			// Unlike the Company branch, this one and those below have no catch, so they need a
			// user at index 0, and this one also needs both time-pattern attributes present.
			LocalizationInfo info = new LocalizationInfo();
			String localCultureId = attributes.getValue("LocalCultureId");
			String shortDatePattern = attributes.getValue("ShortDatePattern");
			// the AM/PM marker 't' is mapped to the 'a' letter used by Java date patterns
			String shortTimePattern = attributes.getValue("ShortTimePattern").replace('t', 'a');
			String longDatePattern = attributes.getValue("LongDatePattern");
			// Same mapping as the short pattern, so "h:mm:ss tt" becomes "h:mm:ss aa".
			String longTimePattern = attributes.getValue("LongTimePattern").replace('t', 'a');
			info.setLocalCulture(localCultureId);
			info.setShortDatePattern(shortDatePattern);
			info.setShortTimePattern(shortTimePattern);
			info.setLongDatePattern(longDatePattern);
			info.setLongTimePattern(longTimePattern);
			userInfoList.get(0).setLocalizationInfo(info);
		}
		else
		if (success && "CloudStorageSettings".equals(localName)) {
			UserEntity user = userInfoList.get(0);

			// Each cloud storage flag is read with true as its default.
			boolean cloudBox = getBooleanAttribute(attributes, "IncludeBox" , true);
			user.setCloudBox(cloudBox);

			boolean cloudDropBox = getBooleanAttribute(attributes, "IncludeDropbox" , true);
			user.setCloudDropBox(cloudDropBox);

			boolean cloudGoogleDrive = getBooleanAttribute(attributes, "IncludeGoogleDrive" , true);
			user.setCloudGoogleDrive(cloudGoogleDrive);

			boolean cloudSkyDrive = getBooleanAttribute(attributes, "IncludeSkyDrive" , true);
			user.setCloudSkyDrive(cloudSkyDrive);

			boolean cloudZipForm = getBooleanAttribute(attributes, "IncludeZipForm" , true);
			user.setCloudZipForm(cloudZipForm);
		}

		else if(success && "NetworkLevelFilters".equals(localName)) {
			// Each NetworkLevelFilters element replaces the user's filters with a new empty list,
			// so later Filter elements fill only the latest one.
			ArrayList<NetworkLevelFilter> filters = new ArrayList<NetworkLevelFilter>();
			userInfoList.get(0).setNetworkLevelFilters(filters);
		}
		else
		if (success && "Filter".equals(localName)) {
			// A filter with a blank Id is skipped before any object is created.
			if (StringUtils.isBlank(attributes.getValue("Id")))
				return;
			NetworkLevelFilter filter = new NetworkLevelFilter(attributes.getValue("Id"), attributes.getValue("Label"));
			userInfoList.get(0).getNetworkLevelFilters().add(filter);
		}

	}

	/**
	 * Returns the live list filled during parsing, not a copy.
	 */
	@Override
	public UserArrayList getEntity()
	{
		return userInfoList;
	}
}
