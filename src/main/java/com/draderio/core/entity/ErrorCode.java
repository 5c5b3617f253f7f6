/*
 * Lists the error codes the app handles, each with a title string resource, an optional message
 * string resource and a flag for whether the message is shown. Three constructors fill these:
 * title plus flag leaves the message null, title plus message forces the flag to true, and the
 * third sets all three. Many codes use R.string.empty as their title.
 */
package com.draderio.core.entity;

import com.draderio.R;

public enum ErrorCode {
	OtherError(R.string.empty, true),
	AccountLocked(R.string.empty, true),
	InternalError(R.string.empty, true),
	BadContentType(R.string.error_bad_content_type, false),
	BadHttpMethod(R.string.error_bad_http_method, false),
	MissingQueryArg(R.string.error_missing_query_arg, false),
	NotActivated(R.string.empty, true),
	ParseError(R.string.error_parse_error, true),
	BadApiMethod(R.string.error_bad_api_method, false),
	MissingData(R.string.error_missing_data, false),
	RoomClosed(R.string.error_room_closed, false),
	BadEmail(R.string.error_bad_email, false),
	BadFax(R.string.error_bad_fax, false),
	FaxFailed(R.string.error_fax_faild, true),
	DupDocName(R.string.error_dup_doc_name, true),
	/**
	 * Uses the three-argument form, the only one that supplies both a message resource and an
	 * explicit flag.
	 */
	ServerError(R.string.error_server_error, R.string.error_file_or_dir_not_found, true),
	EmailInUse(R.string.error_email_in_use, true),
	BadCredentials(R.string.empty, true),
	InvalidSessionId(R.string.error_invalid_session_id, R.string.error_please_relogin),
	InvalidRefreshToken(R.string.empty, true),
	BadData(R.string.empty, true),
	AccessDenied(R.string.empty, true),
	NewPasswordInvalid(R.string.empty, R.string.error_new_password_invalid),
	OldPasswordIncorrect(R.string.empty, R.string.error_old_password_incorrect),
	DocuSignBadCredentials(R.string.error_docusign_bad_credentials_title, R.string.error_docusign_bad_credentials_msg),
	ZipFormBadCredentials(R.string.empty, true),
	OwnsActiveEnvelope(R.string.empty, R.string.error_owns_active_envelope),
	InvalidChars(R.string.error_invalid_chars, true),
	DupFolderName(R.string.empty, true),
	InvalidFileExtension(R.string.empty, true),
	ZipFormAuthenticationFailure(R.string.empty, true),
	ZipFormTransactionNotFound(R.string.empty, true),
	NoSharedDocs(R.string.empty, true),
	RoomNotFound(R.string.empty, true),
	VirtualDocumentUnavailable(R.string.empty, true),
	VirtualDocumentStale(R.string.empty, true),
	BulkActionError(R.string.empty, true),
	DocuSignTypeNotSupported(R.string.document_type_not_suppotred_title, R.string.document_type_not_suppotred_text),
	DocuSignCreateDocError(R.string.docusign_error, true),
	LinkedToAccountServer(R.string.empty, true),
	HandledError(R.string.empty, false);

	/**
	 * Boxed so message can be null when a code has only a title.
	 */
	private final Integer title;
	private final Integer message;
	private final boolean showMessage;

	/**
	 * For codes like ParseError, message stays null and showMessage comes from the argument.
	 */
	private ErrorCode(Integer title, boolean showMessage) {
		this(title, null, showMessage);
	}

	/**
	 * For codes like InvalidSessionId: title error_invalid_session_id, message
	 * error_please_relogin, showMessage true.
	 */
	private ErrorCode(Integer title, Integer message) {
		this(title, message, true);
	}

	private ErrorCode(Integer title, Integer message, boolean showMessage) {
		this.title = title;
		this.message = message;
		this.showMessage = showMessage;
	}

	public Integer getTitle() {
		return title;
	}

	public Integer getMessage() {
		return message;
	}

	public boolean isShowMessage() {
		return showMessage;
	}
}
