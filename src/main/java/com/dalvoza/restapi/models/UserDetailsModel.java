/*
 * Copies a user's name parts, title and user name from UserDetails and back again.
 */
package com.dalvoza.restapi.models;

import com.dalvoza.bizobj.UserDetails;

public class UserDetailsModel {
    
    public String firstName;
    
    public String lastName;
    
    public String middleName;
    
    public String suffixName;
    
    public String title;
    
    public String userName;
    
    /**
     * A null argument fails on the first field read.
     */
    public UserDetailsModel(UserDetails userDetails)
    {
        // Reads the UserDetails fields directly, while buildUserDetails writes them through
        // setters. Both sides cover the same six fields, so a round trip keeps them.
        userName = userDetails.userName;
        title = userDetails.title;          
        
        firstName = userDetails.firstName;
        middleName = userDetails.middleName;
        lastName = userDetails.lastName;
        suffixName  = userDetails.suffixName;
    }
    public UserDetails buildUserDetails()
    {
        UserDetails ud = new UserDetails(); 
        ud.setUserName(userName);
        ud.setTitle(title);
        ud.setFirstName(firstName);
        ud.setMiddleName(middleName);
        ud.setLastName(lastName);
        ud.setSuffixName(suffixName);
        return ud;
    }
}
