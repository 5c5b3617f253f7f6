/*
 * Carries a failure from the REST API as a data-provider exception with three pieces of state: a
 * message, an error code drawn from the nested enumeration, and an HTTP status. The constructor
 * fills in the message and the code, and substitutes UNKNOWN_ERROR when the code is null. The
 * status stays 0 until setHttpStatus is called. getMessage is redirected to the stored message
 * field, so a later setErrorMessage changes what getMessage reports, and so also what Throwable's
 * toString and printed stack traces report. All three values have setters, so code holding the
 * exception can adjust them after it is built and before it is thrown.
 */
package com.dalvoza.restapi;

import com.dalvoza.dataaccess.DataProviderException;

/**
 * Class to capture REST exception.
 */
public class RESTException extends DataProviderException
{
    /**
     * The message goes both to the superclass and to m_ErrorMessage. The two copies start out
     * equal, but only the field changes when setErrorMessage is used later.
     */
    public RESTException(String msg, ErrorCode errorCode)
    {
        super(msg);

        // A null code is replaced here, so getErrorCode does not return null straight after
        // construction; for example, new RESTException("x", null).getErrorCode() gives
        // UNKNOWN_ERROR.
        if (null == errorCode)
            errorCode = ErrorCode.UNKNOWN_ERROR;

        m_ErrorMessage = msg;
        m_ErrorCode = errorCode;
    }

    /**
     * Returns the field rather than the superclass message, so the text last given to
     * setErrorMessage is what callers and stack traces see; if that text was set to null, this
     * returns null.
     */
    @Override
    public String getMessage()
    {
        return getErrorMessage();
    }

    /**
     * Stores any int without range checking, and nothing here ties the status to the error code.
     */
    public void setHttpStatus(int HttpStatus)
    {
        m_HttpStatus = HttpStatus;
    }

    public int getHttpStatus()
    {
        // Returns 0 until setHttpStatus stores a value, because the constructor never assigns this
        // field.
        return m_HttpStatus;
    }

    /**
     * Unlike the constructor, this setter does not replace null, so after setErrorCode(null),
     * getErrorCode returns null.
     */
    public void setErrorCode(ErrorCode errorCode)
    {
        m_ErrorCode = errorCode;
    }

    public ErrorCode getErrorCode()
    {
        return m_ErrorCode;
    }

    public void setErrorMessage(String errorMessage)
    {
        // Changes only this field, not the message held by the superclass; getMessage follows this
        // value because of the override above.
        m_ErrorMessage = errorMessage;
    }

    public String getErrorMessage()
    {
        return m_ErrorMessage;
    }

    /**
     * Fixed serial version for Java serialization; changing it makes instances serialized under
     * the old value fail to deserialize.
     */
    private static final long serialVersionUID = -6380558803606901601L;
    private int m_HttpStatus;
    /**
     * Backing value for getMessage; it starts as the constructor's msg.
     */
    private String m_ErrorMessage;
    /**
     * Not null after construction; it can become null only through setErrorCode.
     */
    private ErrorCode m_ErrorCode;

    /**
     * Enumeration to represent error codes from API server.
     */
    public static enum ErrorCode
    {
        /**
         * Constants are listed roughly alphabetically, with UNKNOWN_ERROR kept last. Inserting a
         * constant shifts the ordinal() of every constant after it, though Java enum serialization
         * goes by name. valueOf matches only the exact spelling, including names without
         * separators such as INVALIDAUTHENTICATIONSETUP.
         */
        ACCOUNT_DOES_NOT_EXIST_IN_SYSTEM,           // ACCOUNT_DOES_NOT_EXIST_IN_SYSTEM
        ACCOUNT_HAS_BEEN_SUSPENDED,                 // ACCOUNT_HAS_BEEN_SUSPENDED
        ACCOUNT_LACKS_PERMISSIONS,                  // ACCOUNT_LACKS_PERMISSIONS
        ACCOUNT_LACKS_PRICING_PLAN,                 // ACCOUNT_LACKS_PRICING_PLAN
        ACCOUNT_NOT_AUTHORIZED_FOR_ENVELOPE,        // ACCOUNT_NOT_AUTHORIZED_FOR_ENVELOPE
        ACTIVATION_FAILED,                          //ACTIVATION_FAILED
        ADDRESSBOOK_CANTSHARE,                      // ADDRESSBOOK_CANTSHARE
        ADDRESSBOOK_EMAIL_INVALID,                  // ADDRESSBOOK_EMAIL_INVALID
        ADDRESSBOOK_ID_INVALID,                     // ADDRESSBOOK_ID_INVALID
        ADDRESSBOOK_NOTOWNER,                       // ADDRESSBOOK_NOTOWNER
        ANCHOR_TAB_STRING_NOT_FOUND,                // ANCHOR_TAB_STRING_NOT_FOUND
        ANCHOR_TAG_PROCESSING_FAILURE,              // ANCHOR_TAG_PROCESSING_FAILURE
        BILLING_PLAN_ERROR,                         // BILLING_PLAN_ERROR
        CANNOT_ALLOW_MARKUP,                        // CANNOT_ALLOW_MARKUP
        CANNOT_ASSIGN_MANAGERS_SAME_ROUTING_ORDER,  // CANNOT_ASSIGN_MANAGERS_SAME_ROUTING_ORDER
        CANNOT_ASSIGN_TAB_TO_MANAGERROLE,           // CANNOT_ASSIGN_TAB_TO_MANAGERROLE
        CANNOT_DELETE_FROM_RECYCLEBIN,              // CANNOT_DELETE_FROM_RECYCLEBIN
        CANNOT_SEND_TO_AGENT,                       // CANNOT_SEND_TO_AGENT
        CANNOT_SEND_TO_CERTIFIED_DELIVERY,          // CANNOT_SEND_TO_CERTIFIED_DELIVERY
        CANNOT_SEND_TO_EDITOR,                      // CANNOT_SEND_TO_EDITOR
        CANNOT_SEND_TO_INTERMEDIARY,                // CANNOT_SEND_TO_INTERMEDIARY
        CAPTIVE_CARBON_COPY_RECIPIENT_NOT_SUPPORTED,// CAPTIVE_CARBON_COPY_RECIPIENT_NOT_SUPPORTED
        CAPTIVE_IN_PERSON_SIGNER_RECIPIENT_NOT_SUPPORTED,// CAPTIVE_IN_PERSON_SIGNER_RECIPIENT_NOT_SUPPORTED
        CONDITIONALTAB_HAS_INVALID_PARENT,          // CONDITIONALTAB_HAS_INVALID_PARENT
        CORRECTED_EMAIL_IS_RESERVED,                // CORRECTED_EMAIL_IS_RESERVED
        CORRECTION_HAS_A_BLANK_USERNAME,            // CORRECTION_HAS_A_BLANK_USERNAME
        CORRECTION_HAS_A_USERNAME_WITH_INVALID_CHARACTERS,// CORRECTION_HAS_A_USERNAME_WITH_INVALID_CHARACTERS
        CORRECTION_HAS_DUPLICATE_RECIPIENTS,        // CORRECTION_HAS_DUPLICATE_RECIPIENTS
        CORRECTION_RESULTS_IN_DUPLICATE_RECIPIENTS, // CORRECTION_RESULTS_IN_DUPLICATE_RECIPIENTS
        CUSTOMTAB_IS_INCOMPLETE,                    // CUSTOMTAB_IS_INCOMPLETE
        DOCUMENT_DOES_NOT_EXIST,                    // DOCUMENT_DOES_NOT_EXIST
        EDITOR_MUST_HAVE_ACCOUNT,                   // EDITOR_MUST_HAVE_ACCOUNT
        EMAIL_IS_RESERVED,                          // EMAIL_IS_RESERVED
        EMAIL_NOT_ACTIVE,                           // EMAIL_NOT_ACTIVE
        EMAIL_NOT_SHARED,                           // EMAIL_NOT_SHARED
        ENVELOPE_AC_EXPORT_COMPLETED,               // ENVELOPE_AC_EXPORT_COMPLETED
        ENVELOPE_AC_EXPORT_INVALID_STATUS,          // ENVELOPE_AC_EXPORT_INVALID_STATUS
        ENVELOPE_AC_EXPORT_INVALID_TRANSID,         // ENVELOPE_AC_EXPORT_INVALID_TRANSID
        ENVELOPE_AC_EXPORT_NOT_AC_COPY,             // ENVELOPE_AC_EXPORT_NOT_AC_COPY
        ENVELOPE_ALLOWANCE_EXCEEDED,                // ENVELOPE_ALLOWANCE_EXCEEDED
        ENVELOPE_CANNOT_CORRECT_INVALID_STATE,      // ENVELOPE_CANNOT_CORRECT_INVALID_STATE
        ENVELOPE_CANNOT_TRANSFER_INVALID_ACSTATUS,  // ENVELOPE_CANNOT_TRANSFER_INVALID_ACSTATUS
        ENVELOPE_CANNOT_TRANSFER_INVALID_STATE,     // ENVELOPE_CANNOT_TRANSFER_INVALID_STATE
        ENVELOPE_CANNOT_VOID_INVALID_STATE,         // ENVELOPE_CANNOT_VOID_INVALID_STATE
        ENVELOPE_DOES_NOT_EXIST,                    // ENVELOPE_DOES_NOT_EXIST
        ENVELOPE_HAS_BEEN_VOIDED,                   // ENVELOPE_HAS_BEEN_VOIDED
        ENVELOPE_HAS_DUPLICATE_RECIPIENTS,          // ENVELOPE_HAS_DUPLICATE_RECIPIENTS
        ENVELOPE_HAS_INSESSION_RECIPIENTS,          // ENVELOPE_HAS_INSESSION_RECIPIENTS
        ENVELOPE_HAS_NO_RECIPIENTS,                 // ENVELOPE_HAS_NO_RECIPIENTS
        ENVELOPE_IS_INCOMPLETE,                     // ENVELOPE_IS_INCOMPLETE
        ENVELOPE_NOT_DRAFT,                         // ENVELOPE_NOT_DRAFT
        ENVELOPE_NOT_ENABLED_WETSIGN,               // ENVELOPE_NOT_ENABLED_WETSIGN
        ENVELOPE_NOT_IN_FOLDER,                     // ENVELOPE_NOT_IN_FOLDER
        ENVELOPE_ONLYTHREECUSTOMFIELDS_ALLOWED,     // ENVELOPE_ONLYTHREECUSTOMFIELDS_ALLOWED
        ENVELOPE_TRANSFEREE_ALREADY_OWNS_ENVELOPE,  // ENVELOPE_TRANSFEREE_ALREADY_OWNS_ENVELOPE
        FAILED_EMAIL_SENDING,                       // FAILED_EMAIL_SENDING
        FAILED_SCHEMA_VALIDATION,                   // FAILED_SCHEMA_VALIDATION
        FAX_BACK_MUST_BE_SIGNER,                    // FAX_BACK_MUST_BE_SIGNER
        FAX_RECIPIENT_CORRECT_WAS_SENT,             // FAX_RECIPIENT_CORRECT_WAS_SENT
        FAX_RECIPIENT_ROUTING,                      // FAX_RECIPIENT_ROUTING
        FAX_RECIPIENT_TYPE_NOT_SUPPORTED,           // FAX_RECIPIENT_TYPE_NOT_SUPPORTED
        FORMAT_CONVERSION_ERROR,                    // FORMAT_CONVERSION_ERROR
        FORMULA_CIRCULAR_REFERENCE,                 // FORMULA_CIRCULAR_REFERENCE
        HOURLY_APIINVOCATION_LIMIT_EXCEEDED,        // HOURLY_APIINVOCATION_LIMIT_EXCEEDED
        IN_PERSON_SIGNER_NAME_CANNOT_BE_BLANK,      // IN_PERSON_SIGNER_NAME_CANNOT_BE_BLANK
        IN_PERSON_SIGNING_HOST_MUST_BE_VALID_USER,  // IN_PERSON_SIGNING_HOST_MUST_BE_VALID_USER
        INVALID_ADDRESS_COUNTRY,                    // INVALID_ADDRESS_COUNTRY
        INVALID_ADDRESS_STATE,                      // INVALID_ADDRESS_STATE
        INVALID_ANCHOR_TAB_STRING,                  // INVALID_ANCHOR_TAB_STRING
        INVALID_APPTOKEN,                           // INVALID_APPTOKEN
        INVALID_BILLING_PLAN_RETIRED,               // INVALID_BILLING_PLAN_RETIRED
        INVALID_BILLING_PLAN_SUCCESSOR,             // INVALID_BILLING_PLAN_SUCCESSOR
        INVALID_CAPTIVE_RECIPIENT_OPERATION,        // INVALID_CAPTIVE_RECIPIENT_OPERATION
        INVALID_CHARACTERS_PROVIDED,                // INVALID_CHARACTERS_PROVIDED
        INVALID_CONTENT_TYPE,                       // INVALID_CONTENT_TYPE
        INVALID_CONTENT_TRANSFER_ENCODING,          // INVALID_CONTENT_TRANSFER_ENCODING
        INVALID_CREDIT_CARD_INFORMATION,            // INVALID_CREDIT_CARD_INFORMATION
        INVALID_DISTRIBUTOR,                        // INVALID_DISTRIBUTOR
        INVALID_DOCUMENT_ID,                        // INVALID_DOCUMENT_ID
        INVALID_EMAIL_ADDRESS,                      // INVALID_EMAIL_ADDRESS
        INVALID_EMAIL_ADDRESS_FOR_RECIPIENT,        // INVALID_EMAIL_ADDRESS_FOR_RECIPIENT
        INVALID_EMAIL_ADDRESS_FOR_SENDER,           // INVALID_EMAIL_ADDRESS_FOR_SENDER
        INVALID_EXPIRATION_REMINDER_DATA,           // INVALID_EXPIRATION_REMINDER_DATA
        INVALID_FAXNUMBER,                          // INVALID_FAXNUMBER
        INVALID_FOLDER_TYPE,                        // INVALID_FOLDER_TYPE
        INVALID_MULTI_PART_REQUEST,                 // INVALID_MULTI_PART_REQUEST
        INVALID_PASSWORD,                           // INVALID_PASSWORD
        INVALID_PASSWORD_CHALLENGE,                 // INVALID_PASSWORD_CHALLENGE
        INVALID_PLANID,                             // INVALID_PLANID
        INVALID_RECIPIENT_ID,                       // INVALID_RECIPIENT_ID
        INVALID_RECIPIENT_STATUS_FOR_DELETE,        // INVALID_RECIPIENT_STATUS_FOR_DELETE
        INVALID_REQUEST_BODY,                       // INVALID_REQUEST_BODY
        INVALID_REQUEST_PARAMETER,                  // INVALID_REQUEST_PARAMETER
        INVALID_REQUEST_RESPONSE_OVERRIDE_FORMAT,   // INVALID_REQUEST_RESPONSE_OVERRIDE_FORMAT
        INVALID_SOCIAL_INFORMATION,                 // INVALID_SOCIAL_INFORMATION
        INVALID_SOCIAL_PROVIDER,                    // INVALID_SOCIAL_PROVIDER
        INVALID_SOCIAL_USER_NAME,                   // INVALID_SOCIAL_USER_NAME
        INVALID_TAB_FORMULA,                        // INVALID_TAB_FORMULA
        INVALID_TAB_OPERATION,                      // INVALID_TAB_OPERATION
        INVALID_TOKEN_FORMAT,                       // INVALID_TOKEN_FORMAT
        INVALID_USER_OFFSET,                        // INVALID_USER_OFFSET
        INVALID_USERID,                             // INVALID_USERID
        INVALID_USERNAME,                           // INVALID_USERNAME
        INVALID_USERNAME_FOR_RECIPIENT,             // INVALID_USERNAME_FOR_RECIPIENT
        INVALIDAUTHENTICATIONSETUP,                 // INVALIDAUTHENTICATIONSETUP
        JANRAIN_REQUEST_ERROR,                      // JANRAIN_REQUEST_ERROR
        MAX_MEMBERS_EXCEEDED,                       // MAX_MEMBERS_EXCEEDED
        MAX_TABS_EXCEEDED,                          // MAX_TABS_EXCEEDED
        METHOD_NOT_ALLOWED,                         // METHOD_NOT_ALLOWED
        MOBILE_NOTIFIER_CONFIG_FAILED,              // MOBILE_NOTIFIER_CONFIG_FAILED
        MULTIPLESATABSONDOCUMENT,                   // MULTIPLESATABSONDOCUMENT
        MUST_ENABLE_SIGNONPAPER,                    // MUST_ENABLE_SIGNONPAPER
        NO_DOCUMENT_RECEIVED,                       // NO_DOCUMENT_RECEIVED
        NOSATABONSADOCUMENT,                        // NOSATABONSADOCUMENT
        NOT_SUPPORTED,                              // NOT_SUPPORTED
        ONESIGNALLSIGN_NOT_SATISFIED,               // ONESIGNALLSIGN_NOT_SATISFIED
        PARTNER_AUTHENTICATION_FAILED,              // PARTNER_AUTHENTICATION_FAILED
        PARTNER_NO_AUTHORITY_FOR_SENDER,            // PARTNER_NO_AUTHORITY_FOR_SENDER
        PDF_INACCESSIBLE,                           // PDF_INACCESSIBLE
        PLAN_ITEM_NOT_ENABLED,                      // PLAN_ITEM_NOT_ENABLED
        PURCHASED_ENVELOPES_NOT_ADDED,              // PURCHASED_ENVELOPES_NOT_ADDED
        RECIPIENT_ALREADY_EXISTS_IN_ENVELOPE,       // RECIPIENT_ALREADY_EXISTS_IN_ENVELOPE
        RECIPIENT_HAS_FAILED_SECURITY_CHECK,        // RECIPIENT_HAS_FAILED_SECURITY_CHECK
        RECIPIENT_HAS_INVALID_ROUTINGORDER,         // RECIPIENT_HAS_INVALID_ROUTINGORDER
        RECIPIENT_MUST_BE_VALID_USER,               // RECIPIENT_MUST_BE_VALID_USER
        RECIPIENT_NOT_ACCOUNTLESS,                  // RECIPIENT_NOT_ACCOUNTLESS
        RECIPIENT_NOT_CAPTIVE,                      // RECIPIENT_NOT_CAPTIVE
        RECIPIENT_NOT_FOUND_FOR_CORRECTION,         // RECIPIENT_NOT_FOUND_FOR_CORRECTION
        RECIPIENT_NOT_IN_SEQUENCE,                  // RECIPIENT_NOT_IN_SEQUENCE
        RECIPIENT_NOT_SIGNER,                       // RECIPIENT_NOT_SIGNER
        RECIPIENT_UPDATE_FAILED,                    // RECIPIENT_UPDATE_FAILED
        RECIPIENTS_NOT_PROVIDED,                    // RECIPIENTS_NOT_PROVIDED
        REDUNDANT_API_DOCUMENT_ACCESS,              // REDUNDANT_API_DOCUMENT_ACCESS
        REGULAREXPRESSION_IS_INVALID,               // REGULAREXPRESSION_IS_INVALID
        REQUIRED_SECURITY_CHECK_URL_MISSING,        // REQUIRED_SECURITY_CHECK_URL_MISSING
        RESOURCE_NOT_FOUND,                         // RESOURCE_NOT_FOUND
        SATABONNONSADOCUMENT,                       // SATABONNONSADOCUMENT
        SENDER_DOES_NOT_EXIST_IN_SYSTEM,            // SENDER_DOES_NOT_EXIST_IN_SYSTEM
        SIGNATURE_NOT_FOUND,                        // SIGNATURE_NOT_FOUND
        SIGNER_RECIPIENT_HAS_NO_SIGNABLE_TABS,      // SIGNER_RECIPIENT_HAS_NO_SIGNABLE_TABS
        SOBO_USER_NOT_ALLOWED,                      // SOBO_USER_NOT_ALLOWED
        SOCIAL_PROVIDER_ALREADY_MAPPED,             // SOCIAL_PROVIDER_ALREADY_MAPPED
        TAB_MERGEFIELD_VALUE_NOT_RETRIEVED,         // TAB_MERGEFIELD_VALUE_NOT_RETRIEVED
        TAB_OUT_OF_BOUNDS,                          // TAB_OUT_OF_BOUNDS
        TAB_PAGE_NUMBER_NOT_SPECIFIED,              // TAB_PAGE_NUMBER_NOT_SPECIFIED
        TAB_PAGENUMBER_IS_NOT_IN_DOCUMENT,          // TAB_PAGENUMBER_IS_NOT_IN_DOCUMENT
        TAB_REFERS_TO_MISSING_DOCUMENT,             // TAB_REFERS_TO_MISSING_DOCUMENT
        TAB_REFERS_TO_MISSING_RECIPIENT,            // TAB_REFERS_TO_MISSING_RECIPIENT
        TEMPLATE_ADDITIONALTABS_ERROR,              // TEMPLATE_ADDITIONALTABS_ERROR
        TEMPLATE_AUTHENTICATION_FAILED,             // TEMPLATE_AUTHENTICATION_FAILED
        TEMPLATE_CANNOT_ADD_DOCUMENT,               // TEMPLATE_CANNOT_ADD_DOCUMENT
        TEMPLATE_DOCUMENTID_MAPPING_INVALID,        // TEMPLATE_DOCUMENTID_MAPPING_INVALID
        TEMPLATE_ID_INVALID,                        // TEMPLATE_ID_INVALID
        TEMPLATE_MERGE_INVALID_ROUTE_ORDER,         // TEMPLATE_MERGE_INVALID_ROUTE_ORDER
        TEMPLATE_NOT_PROVIDED,                      // TEMPLATE_NOT_PROVIDED
        TEMPLATE_OVERRIDE_ENVELOPEINFORMATION_ERROR,// TEMPLATE_OVERRIDE_ENVELOPEINFORMATION_ERROR
        TEMPLATE_OVERRIDE_RECIPIENTDATA_ERROR,      // TEMPLATE_OVERRIDE_RECIPIENTDATA_ERROR
        TEMPLATE_RECIPIENTID_FOR_ROLE_NOTFOUND,     // TEMPLATE_RECIPIENTID_FOR_ROLE_NOTFOUND
        TEMPLATE_REQUIRED_RECIP_NOT_SATISFIED,      // TEMPLATE_REQUIRED_RECIP_NOT_SATISFIED
        TEMPLATE_ROLESPECIFIED_DOES_NOT_EXIST,      // TEMPLATE_ROLESPECIFIED_DOES_NOT_EXIST
        TEMPLATE_TO_ENVELOPE_ERROR,                 // TEMPLATE_TO_ENVELOPE_ERROR
        TEMPLATE_UNABLE_TO_FLATTEN_PDF,             // TEMPLATE_UNABLE_TO_FLATTEN_PDF
        TEMPLATE_UNABLE_TO_LOAD,                    // TEMPLATE_UNABLE_TO_LOAD
        TEMPLATE_UNABLE_TO_LOAD_FIELDDATA,          // TEMPLATE_UNABLE_TO_LOAD_FIELDDATA
        TEMPLATE_UNABLE_TO_PROCESS_FIELDDATA,       // TEMPLATE_UNABLE_TO_PROCESS_FIELDDATA
        TRANSACTIONID_DOES_NOT_EXIST,               // TRANSACTIONID_DOES_NOT_EXIST
        TRANSACTIONID_REDUNDANT,                    // TRANSACTIONID_REDUNDANT
        TRANSACTIONID_UNABLE_TO_SUBMIT,             // TRANSACTIONID_UNABLE_TO_SUBMIT
        UNABLE_TO_CONVERT_DOCUMENT,                 // UNABLE_TO_CONVERT_DOCUMENT
        UNABLE_TO_DELETE_DOCUMENT,                  // UNABLE_TO_DELETE_DOCUMENT
        UNABLE_TO_LOAD_DOCUMENT,                    // UNABLE_TO_LOAD_DOCUMENT
        UNABLE_TO_PURGE_DOCUMENTS,                  // UNABLE_TO_PURGE_DOCUMENTS
        UNKNOWN_ENVELOPE_RECIPIENT,                 // UNKNOWN_ENVELOPE_RECIPIENT
        USER_ALREADY_EXISTS_IN_ACCOUNT,             // USER_ALREADY_EXISTS_IN_ACCOUNT
        USER_AUTHENTICATION_FAILED,                 // USER_AUTHENTICATION_FAILED
        USER_AWAITING_ACTIVATION,                   // USER_AWAITING_ACTIVATION
        USER_DOES_NOT_BELONG_TO_SPECIFIED_ACCOUNT,  // USER_DOES_NOT_BELONG_TO_SPECIFIED_ACCOUNT
        USER_DOES_NOT_EXIST_IN_SYSTEM,              // USER_DOES_NOT_EXIST_IN_SYSTEM
        USER_LACKS_MEMBERSHIP,                      // USER_LACKS_MEMBERSHIP
        USER_LACKS_PERMISSIONS,                     // USER_LACKS_PERMISSIONS
        USER_LACKS_RECIPIENTEMAILNOTIFICATION_PERMISSION,// USER_LACKS_RECIPIENTEMAILNOTIFICATION_PERMISSION
        USER_NOT_ACCOUNT_ADMIN,                     // USER_NOT_ACCOUNT_ADMIN
        USER_NOT_ENVELOPE_SENDER,                   // USER_NOT_ENVELOPE_SENDER
        USER_NOT_ENVELOPE_SENDER_OR_RECIPIENT,      // USER_NOT_ENVELOPE_SENDER_OR_RECIPIENT
        USER_NOT_FOLDER_OWNER,                      // USER_NOT_FOLDER_OWNER
        USERNAME_IS_NOT_ALLOWED,                    // USERNAME_IS_NOT_ALLOWED
        /**
         * The constructor falls back to this constant when it is handed a null code, so it also
         * marks exceptions created without one.
         */
        UNKNOWN_ERROR                               // No error code given
    };
}
