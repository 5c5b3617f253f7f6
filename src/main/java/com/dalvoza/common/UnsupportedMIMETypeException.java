package com.dalvoza.common;

/**
 * This exception is thrown when an unsupported MIME type is used in an operation that only supports
 * specific MIME types.
 */
public class UnsupportedMIMETypeException extends IllegalArgumentException{
    private static final long serialVersionUID = -2999961715678273693L;
    
    private String m_MimeType;
    
    public UnsupportedMIMETypeException(String mimeType){
        // A null type is replaced by "(null)", so the message reads "(null) unsupported.".
        m_MimeType = mimeType;
        if(m_MimeType == null)
            m_MimeType = "(null)";
    }
    
    /** {@inheritDoc} */
    @Override
    public String getMessage(){
        // The message is built only here, so "text/x" yields "text/x unsupported.".
        return String.format("%s unsupported.", m_MimeType);
    }
}
