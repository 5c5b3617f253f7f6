/*
 * Stores one user's profile as a flat row of scalar columns so it can be cached and read back
 * without its nested objects. createAndInsert flattens a UserProfile's address, usage history and
 * user details into these fields, reusing the row already matched by user id, and writes it
 * through the session. getProfile does the reverse and builds fresh nested objects from the
 * fields. Any boxed field may be null, either because a nested part was missing on the way in or
 * because a column was never set; getProfile turns null display flags into false.
 */
package com.dalvoza.db;

import com.dalvoza.bizobj.Address;
import com.dalvoza.bizobj.TempAddress;
import com.dalvoza.bizobj.TempUserProfile;
import com.dalvoza.bizobj.UsageHistory;
import com.dalvoza.bizobj.User;
import com.dalvoza.bizobj.UserDetails;
import com.dalvoza.bizobj.UserProfile;

import java.util.Date;

/**
 * Entity mapped to table "profile": one cached user profile per user id.
 */
public class ProfileModel {

    /**
     * Row key, null until the row is first written. createAndInsert keeps it when it reuses a
     * stored row, which lets insertOrReplace overwrite that row instead of adding a second one.
     */
    private Long id;
    /**
     * String form of the owning user's id. createAndInsert looks rows up by this value and expects
     * at most one match per user.
     */
    private String userId;
    private String jobTitle;
    private String companyName;
    /**
     * Boxed so the column can be empty; getProfile reads null as false for this flag and the other
     * three display flags.
     */
    private Boolean displayOrganizationInfo;
    private Boolean displayPersonalInfo;
    private Boolean displayProfile;
    private Boolean displayUsageHistory;
    /**
     * Address columns are copied from the profile's Address, and all eight are null when the
     * profile had no address.
     */
    private String address1;
    private String address2;
    private String city;
    private String country;
    private String fax;
    private String phone;
    private String postalCode;
    private String stateOrProvince;
    /**
     * Usage history columns; like the address block, all four are null when the profile carried no
     * usage history.
     */
    private Date lastSentDateTime;
    private Date lastSignedDateTime;
    private Long sentCount;
    private Long signedCount;
    /**
     * Name columns copied from the profile's UserDetails; when the profile is rebuilt, userName
     * goes to the UserDetails constructor.
     */
    private String userName;
    private String title;
    private String firstName;
    private String middleName;
    private String lastName;
    private String suffixName;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Leaves every field null, including id; createAndInsert uses it when no row exists for the
     * user yet.
     */
    public ProfileModel() {
    }

    public ProfileModel(Long id) {
        this.id = id;
    }

    /**
     * Assigns each column value in declaration order. The parameters are positional, so swapping
     * two of the same type still compiles but stores values in the wrong fields.
     */
    public ProfileModel(Long id, String userId, String jobTitle, String companyName, Boolean displayOrganizationInfo, Boolean displayPersonalInfo, Boolean displayProfile, Boolean displayUsageHistory, String address1, String address2, String city, String country, String fax, String phone, String postalCode, String stateOrProvince, Date lastSentDateTime, Date lastSignedDateTime, Long sentCount, Long signedCount, String userName, String title, String firstName, String middleName, String lastName, String suffixName) {
        this.id = id;
        this.userId = userId;
        this.jobTitle = jobTitle;
        this.companyName = companyName;
        this.displayOrganizationInfo = displayOrganizationInfo;
        this.displayPersonalInfo = displayPersonalInfo;
        this.displayProfile = displayProfile;
        this.displayUsageHistory = displayUsageHistory;
        this.address1 = address1;
        this.address2 = address2;
        this.city = city;
        this.country = country;
        this.fax = fax;
        this.phone = phone;
        this.postalCode = postalCode;
        this.stateOrProvince = stateOrProvince;
        this.lastSentDateTime = lastSentDateTime;
        this.lastSignedDateTime = lastSignedDateTime;
        this.sentCount = sentCount;
        this.signedCount = signedCount;
        this.userName = userName;
        this.title = title;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.suffixName = suffixName;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // The field holding this is transient, so Java serialization of the entity does not carry
        // the session along.
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public Boolean getDisplayOrganizationInfo() {
        return displayOrganizationInfo;
    }

    public void setDisplayOrganizationInfo(Boolean displayOrganizationInfo) {
        this.displayOrganizationInfo = displayOrganizationInfo;
    }

    public Boolean getDisplayPersonalInfo() {
        return displayPersonalInfo;
    }

    public void setDisplayPersonalInfo(Boolean displayPersonalInfo) {
        this.displayPersonalInfo = displayPersonalInfo;
    }

    public Boolean getDisplayProfile() {
        return displayProfile;
    }

    public void setDisplayProfile(Boolean displayProfile) {
        this.displayProfile = displayProfile;
    }

    public Boolean getDisplayUsageHistory() {
        return displayUsageHistory;
    }

    public void setDisplayUsageHistory(Boolean displayUsageHistory) {
        this.displayUsageHistory = displayUsageHistory;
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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getStateOrProvince() {
        return stateOrProvince;
    }

    public void setStateOrProvince(String stateOrProvince) {
        this.stateOrProvince = stateOrProvince;
    }

    public Date getLastSentDateTime() {
        return lastSentDateTime;
    }

    public void setLastSentDateTime(Date lastSentDateTime) {
        this.lastSentDateTime = lastSentDateTime;
    }

    public Date getLastSignedDateTime() {
        return lastSignedDateTime;
    }

    public void setLastSignedDateTime(Date lastSignedDateTime) {
        this.lastSignedDateTime = lastSignedDateTime;
    }

    public Long getSentCount() {
        return sentCount;
    }

    public void setSentCount(Long sentCount) {
        this.sentCount = sentCount;
    }

    public Long getSignedCount() {
        return signedCount;
    }

    public void setSignedCount(Long signedCount) {
        this.signedCount = signedCount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSuffixName() {
        return suffixName;
    }

    public void setSuffixName(String suffixName) {
        this.suffixName = suffixName;
    }

    /**
     * Stores profile as the one row of user, reusing the row already kept for that user id.
     */
    public static ProfileModel createAndInsert(UserProfile profile, User user, DaoSession sesh) {
        // profile, user and user.getUserID() must all be non-null, because each is dereferenced
        // before any null check.
        ProfileModelDao dao = sesh.getProfileModelDao();
        // unique() returns null when no row matches. greenDAO's unique() throws when several rows
        // match, so the one-row-per-user rule has to hold for this lookup to work.
        ProfileModel pm = dao.queryBuilder().where(ProfileModelDao.Properties.UserId.eq(user.getUserID().toString())).unique();
        // A new model has a null id, so the write below adds a row; a found model keeps its id, so
        // the same write replaces the stored row.
        if (pm == null) {
            pm = new ProfileModel();
        }
        // Every field is reassigned, so no value from the previously stored version survives, even
        // one the new profile leaves out.
        pm.userId = user.getUserID().toString();
        pm.jobTitle = profile.getJobTitle();
        pm.companyName = profile.getCompanyName();
        pm.displayOrganizationInfo = profile.isDisplayOrganizationalInfo();
        pm.displayPersonalInfo = profile.isDisplayPersonalInfo();
        pm.displayProfile = profile.isDisplayProfile();
        pm.displayUsageHistory = profile.isDisplayUsageHistory();

        Address address = profile.getAddress();
        // Each nested part is checked for null on every field, so a missing Address stores null in
        // all eight address columns. For example, a profile with details but no address or usage
        // history keeps only its job, company, flag and name columns filled.
        pm.address1 = address == null ? null : address.getAddress1();
        pm.address2 = address == null ? null : address.getAddress2();
        pm.city = address == null ? null : address.getCity();
        pm.country = address == null ? null : address.getCountry();
        pm.fax = address == null ? null : address.getFax();
        pm.phone = address == null ? null : address.getPhone();
        pm.postalCode = address == null ? null : address.getPostalCode();
        pm.stateOrProvince = address == null ? null : address.getState();

        UsageHistory usage = profile.getUsageHistory();
        pm.lastSentDateTime = usage == null ? null : usage.getLastSentDateTime();
        pm.lastSignedDateTime = usage == null ? null : usage.getLastSignedDateTime();
        pm.sentCount = usage == null ? null : usage.getSentCount();
        pm.signedCount = usage == null ? null : usage.getSignedCount();

        UserDetails details = profile.getUserDetails();
        pm.userName = details == null ? null : details.userName;
        pm.title = details == null ? null : details.title;
        pm.firstName = details == null ? null : details.firstName;
        pm.middleName = details == null ? null : details.middleName;
        pm.lastName = details == null ? null : details.lastName;
        pm.suffixName = details == null ? null : details.suffixName;

        // insertOrReplace either adds a new row or overwrites the reused one, and the method
        // returns that same instance.
        sesh.insertOrReplace(pm);
        return pm;
    }

    /**
     * The stored profile as a detached copy. Authentication methods are not stored, so they
     * stay unset.
     */
    public UserProfile getProfile() {
        // Builds new profile, address, usage and details objects on every call; the authentication
        // methods are left as TempUserProfile sets them.
        UserProfile p = new TempUserProfile();
        p.setJobTitle(jobTitle);
        p.setCompanyName(companyName);
        // Boolean.TRUE.equals maps both null and FALSE to false, e.g. a row whose displayProfile
        // column was never set reads back as not displayed.
        p.setDisplayOrganizationalInfo(Boolean.TRUE.equals(displayOrganizationInfo));
        p.setDisplayPersonalInfo(Boolean.TRUE.equals(displayPersonalInfo));
        p.setDisplayProfile(Boolean.TRUE.equals(displayProfile));
        p.setDisplayUsageHistory(Boolean.TRUE.equals(displayUsageHistory));

        // An address is always attached, even when all eight fields are null, so a profile stored
        // without an address comes back with an empty address rather than none.
        Address address = new TempAddress();
        address.setAddress1(address1);
        address.setAddress2(address2);
        address.setCity(city);
        address.setCountry(country);
        address.setFax(fax);
        address.setPhone(phone);
        address.setPostalCode(postalCode);
        address.setState(stateOrProvince);
        p.setAddress(address);

        // Usage history is always attached in the same way; the counts stay boxed Longs and may be
        // null.
        UsageHistory usage = new UsageHistory();
        usage.setLastSentDateTime(lastSentDateTime);
        usage.setLastSignedDateTime(lastSignedDateTime);
        usage.setSentCount(sentCount);
        usage.setSignedCount(signedCount);
        p.setUsageHistory(usage);

        // userName goes through the constructor while the other name parts are assigned directly
        // to fields.
        UserDetails details = new UserDetails(userName);
        details.title = title;
        details.firstName = firstName;
        details.middleName = middleName;
        details.lastName = lastName;
        details.suffixName = suffixName;
        p.setUserDetails(details);
        return p;
    }
}
