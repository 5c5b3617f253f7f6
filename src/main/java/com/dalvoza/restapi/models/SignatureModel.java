/*
 * Converts a user signature between its JSON form and the Signature business object.
 */
package com.dalvoza.restapi.models;

import com.dalvoza.bizobj.Signature;

import java.util.UUID;

public class SignatureModel {
    
    public java.util.Date adoptedDateTime;
    
    public java.util.Date createdDateTime;
    
    public java.util.UUID initials150ImageId;

    public String initialsImageUri;
    
    public UUID signature150ImageId;

    public UUID signatureId;
    
    public String signatureImageUri;
    
    public String signatureFont;
    
    public String signatureInitials;
    
    public String signatureName;

    public Signature.Type signatureType;
    
    /**
     * Copies only the signature text, initials and font. Ids, dates, type and image ids stay null,
     * so building back from such a model gives a Signature with those unset.
     */
    public SignatureModel(Signature signature)
    {
        signatureName = signature.getSignatureText();
        signatureFont = signature.getStampFont();
        signatureInitials = signature.getInitialsText();
    }
    
    public SignatureModel()
    {
        
    }

    /**
     * Copies the ids, dates, type and 150 image ids as well as the text, but not the two image URI
     * fields.
     */
    public Signature buildSignature()
    {
        Signature s = new Signature();
        s.setAdopted(this.adoptedDateTime);
        s.setCreated(this.createdDateTime);
        s.setStampFont(this.signatureFont);
        s.setSignatureID(this.signatureId);
        s.setInitialsText(this.signatureInitials);
        s.setSignatureText(this.signatureName);
        s.setType(this.signatureType);
        s.setSignature150ImageID(this.signature150ImageId);
        s.setInitials150ImageID(this.initials150ImageId);
        return s;
    }
}
