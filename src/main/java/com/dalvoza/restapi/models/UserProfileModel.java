/*
 * Converts a user profile between UserProfile and its JSON model, including the nested name
 * details, address and usage history. The constructor copies the company, the title, the four
 * display flags, the name details and the address. buildUserProfile builds a TempUserProfile and
 * converts each nested model only when it is present.
 */
package com.dalvoza.restapi.models;

import com.dalvoza.bizobj.Address;
import com.dalvoza.bizobj.TempUserProfile;
import com.dalvoza.bizobj.UsageHistory;
import com.dalvoza.bizobj.UserDetails;
import com.dalvoza.bizobj.UserProfile;

public class UserProfileModel {
    
    public AuthenticationMethodsModel[] authenticationMethods;
    
    public String companyName;
    
    public Boolean displayOrganizationInfo;
    
    public Boolean displayPersonalInfo;
    
    public Boolean displayProfile;
    
    public Boolean displayUsageHistory;
    
    public String title;
    
    public UserDetailsModel userDetails;
    
    public AddressModel address;
    
    public UsageHistoryModel usageHistory;
    
    public UserProfileModel(UserProfile profile)
    {
        companyName = profile.getCompanyName();
        title = profile.getJobTitle();
        displayOrganizationInfo = profile.isDisplayOrganizationalInfo();
        displayPersonalInfo = profile.isDisplayPersonalInfo();
        displayProfile = profile.isDisplayProfile();
        displayUsageHistory = profile.isDisplayUsageHistory();
        
        // Usage history and authentication methods are not filled here, so building back from such
        // a model leaves usage history unset.
        userDetails = new UserDetailsModel(profile.getUserDetails());
        address = new AddressModel(profile.getAddress());
    }
    
    public UserProfile buildUserProfile()
    {
        UserProfile p = new TempUserProfile();
        p.setCompanyName(companyName);
        p.setJobTitle(title);
        
        // Each nested part is skipped when null, which leaves that part unset on the new profile.
        if(userDetails != null)
        {
            UserDetails ud = userDetails.buildUserDetails();
            p.setUserDetails(ud);
        }
        if(address != null)
        {
            Address a = address.buildAddress();
            p.setAddress(a);
        }
        if(usageHistory != null)
        {
            UsageHistory ph = usageHistory.buildUsageHistory();
            p.setUsageHistory(ph);
        }
        
        // The display flags are Boolean objects and are passed on without a null check.
        p.setDisplayOrganizationalInfo(displayOrganizationInfo);
        p.setDisplayPersonalInfo(displayPersonalInfo);
        p.setDisplayUsageHistory(displayUsageHistory);
        p.setDisplayProfile(displayProfile);
        
        return p;
    }
}
