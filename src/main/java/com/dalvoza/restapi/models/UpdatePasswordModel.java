/*
 * Builds the body of a password change: the user's email, the current and new password, and
 * optionally up to four security question and answer pairs. The longer constructors first chain to
 * the three-argument one and then attach a ForgottenPasswordInfo, filled either with one pair or
 * from a map.
 */
package com.dalvoza.restapi.models;

import com.dalvoza.bizobj.User;

import java.util.HashMap;
import java.util.Map;

public class UpdatePasswordModel {
    
    public String currentPassword;
    
    public ForgottenPasswordInfo forgottenPasswordInfo;
    
    public String newPassword;
    
    public String email;

    public UpdatePasswordModel()
    {
    }
    
    public UpdatePasswordModel(User user, String currentPassword, String newPassword)
    {
        this.email = user.getEmail();
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
    }
    
    public UpdatePasswordModel(User user, String currentPassword, String newPassword, String forgottenPasswordQuestion,
            String forgottenPasswordAnswer)
    {
        this(user, currentPassword, newPassword);
        this.forgottenPasswordInfo = new ForgottenPasswordInfo(forgottenPasswordQuestion, forgottenPasswordAnswer);
    }
    
    public UpdatePasswordModel(User user, String currentPassword, String newPassword, HashMap<String,String> forgottenPasswordInfo) 
    {
       this(user, currentPassword, newPassword);
       this.forgottenPasswordInfo = new ForgottenPasswordInfo(forgottenPasswordInfo);
    }
    
    /**
     * Not static, so each instance also holds a reference to the UpdatePasswordModel that created
     * it.
     */
    class ForgottenPasswordInfo {
        
        public String forgottenPasswordQuestion1;
        
        public String forgottenPasswordAnswer1;
        
        public String forgottenPasswordQuestion2;
        
        public String forgottenPasswordAnswer2;
        
        public String forgottenPasswordQuestion3;

        public String forgottenPasswordAnswer3;
        
        public String forgottenPasswordQuestion4;
        
        public String forgottenPasswordAnswer4;
        
        public ForgottenPasswordInfo()
        {
            
        }
        
        /**
         * Fills only the first slot; slots two to four stay null.
         */
        public ForgottenPasswordInfo(String question, String answer)
        {
            this.forgottenPasswordQuestion1 = question;
            this.forgottenPasswordAnswer1 = answer;
        }
        
        /**
         * Fills the slots in the map's iteration order, which a HashMap does not define, so which
         * question lands in slot 1 is not fixed. With five entries, the first four seen fill slots
         * 1 to 4 and the fifth falls to the default case. An empty map leaves every slot null.
         */
        public ForgottenPasswordInfo(HashMap<String,String> fpi)
        {
            int index = 1;
            for (Map.Entry<String, String> entry : fpi.entrySet()) {

                switch(index)
                {
                case 1:
                        this.forgottenPasswordQuestion1 = entry.getKey();
                        this.forgottenPasswordAnswer1 = entry.getValue();
                        // index advances only inside cases 1 to 4, so once it reaches 5, every
                        // further entry is skipped.
                        index++;
                        break;
                case 2:
                        this.forgottenPasswordQuestion2 = entry.getKey();
                        this.forgottenPasswordAnswer2 = entry.getValue();
                        index++;
                        break;
                case 3:
                        this.forgottenPasswordQuestion3 = entry.getKey();
                        this.forgottenPasswordAnswer3 = entry.getValue();
                        index++;
                        break;
                case 4:
                        this.forgottenPasswordQuestion4 = entry.getKey();
                        this.forgottenPasswordAnswer4 = entry.getValue();
                        index++;
                        break;
                default:
                        break;
                }
            }           
        }
    }    
}
