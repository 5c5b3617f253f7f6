package com.dalvoza.common;

/**
 * This exception is thrown when an unsupported URI scheme is used in operations that only support
 * specific schemes.
 */
public class UnsupportedSchemeException extends IllegalArgumentException{
    private static final long serialVersionUID = 575484363470427189L;
    
    private String m_Scheme;
    
    public UnsupportedSchemeException(String scheme){
        // A null scheme is replaced by "(null)", so the message reads "(null) scheme
        // unsupported.".
        m_Scheme = scheme;
        if(m_Scheme == null)
            m_Scheme = "(null)";
    }
    
    /** {@inheritDoc} */
    @Override
    public String getMessage(){
        // The message is built only here, so "ftp" yields "ftp scheme unsupported.".
        return String.format("%s scheme unsupported.", m_Scheme);
    }
}
