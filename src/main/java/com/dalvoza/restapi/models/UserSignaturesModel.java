/*
 * Wraps a single signature as a one-element userSignatures array, converted through
 * SignatureModel, so only its text, initials and font are carried.
 */
package com.dalvoza.restapi.models;

import com.dalvoza.bizobj.Signature;

public class UserSignaturesModel {
    
    public SignatureModel[] userSignatures;
    
    public UserSignaturesModel(Signature signature)
    {
        SignatureModel sigModel = new SignatureModel(signature);
        this.userSignatures = new SignatureModel[1];
        this.userSignatures[0] = sigModel;
        
    }

}
