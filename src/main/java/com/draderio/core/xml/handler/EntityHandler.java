package com.draderio.core.xml.handler;

import android.content.ContentValues;
import android.text.TextUtils;

import com.draderio.core.entity.Entity;
import com.draderio.core.entity.ErrorCode;
import com.draderio.core.entity.ErrorDetailEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.utils.LogUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The Class EntityHandler.
 * 
 * @param <T>
 *            the generic type
 */
public abstract class EntityHandler<T> extends DefaultHandler {

    /** The Constant TASK_IDS_ATTRIBUTE. */
    public static final String TASK_IDS_ATTRIBUTE = "TaskIds";

    /** The Constant DUE_DATE_OFFSET_ATTRIBUTE. */
    public static final String DUE_DATE_OFFSET_ATTRIBUTE = "DueDateOffset";

    /** The Constant SHORT_TIME_PATTERN_ATTRIBUTE. */
    public static final String SHORT_TIME_PATTERN_ATTRIBUTE = "ShortTimePattern";

    /** The Constant SHORT_DATE_PATTERN_ATTRIBUTE. */
    public static final String SHORT_DATE_PATTERN_ATTRIBUTE = "ShortDatePattern";

    /** The Constant LONG_TIME_PATTERN_ATTRIBUTE. */
    public static final String LONG_TIME_PATTERN_ATTRIBUTE = "LongTimePattern";

    /** The Constant LONG_DATE_PATTERN_ATTRIBUTE. */
    public static final String LONG_DATE_PATTERN_ATTRIBUTE = "LongDatePattern";

    /** The Constant STATE. */
    public static final String STATE = "State";

    /** The Constant APPROVED_BY_USER_LAST_NAME_ATTRIBUTE. */
    public static final String APPROVED_BY_USER_LAST_NAME_ATTRIBUTE = "ApprovedByUserLastName";

    /** The Constant APPROVED_BY_USER_FIRST_NAME_ATTRIBUTE. */
    public static final String APPROVED_BY_USER_FIRST_NAME_ATTRIBUTE = "ApprovedByUserFirstName";

    /** The Constant APPROVED_DATE_ATTRIBUTE. */
    public static final String APPROVED_DATE_ATTRIBUTE = "ApprovedDate";

    /** The Constant CAN_APPROVE_ATTRIBUTE. */
    public static final String CAN_APPROVE_ATTRIBUTE = "CanApprove";

    /** The Constant CAN_MODIFY_ATTRIBUTE. */
    public static final String CAN_MODIFY_ATTRIBUTE = "CanModify";

    /** The Constant APPROVED_BY_USER_ID_ATTRIBUTE. */
    public static final String APPROVED_BY_USER_ID_ATTRIBUTE = "ApprovedByUserId";

    /** The Constant CO_BRANDING_ENABLED_ATTRIBUTE. */
    public static final String CO_BRANDING_ENABLED_ATTRIBUTE = "CoBrandingEnabled";

    /** The Constant CO_BRANDING_LOGO_URL_ATTRIBUTE. */
    public static final String CO_BRANDING_LOGO_URL_ATTRIBUTE = "CoBrandingLogoUrl";

    /** The Constant REDIRECT_URL_ATTRIBUTE. */
    public static final String REDIRECT_URL_ATTRIBUTE = "RedirectUrl";

    public static final String ZIP_FORM_USER_NAME_ATTRIBUTE = "ZipFormUserName";

    /** The Constant MAX_QUERY_ROW_COUNT_ATTRIBUTE. */
    public static final String MAX_QUERY_ROW_COUNT_ATTRIBUTE = "MaxQueryRowCount";

    /** The Constant MAX_STORAGE_GB_ATTRIBUTE. */
    public static final String MAX_STORAGE_GB_ATTRIBUTE = "MaxStorageGB";

    /** The Constant USER_COUNT_ATTRIBUTE. */
    public static final String USER_COUNT_ATTRIBUTE = "UserCount";

    /** The Constant USERS_WITH_ACCESS_COUNT_ATTRIBUTE. */
    public static final String USERS_WITH_ACCESS_COUNT_ATTRIBUTE = "UsersWithAccessCount";

    /** The Constant DOCUMENT_COUNT_ATTRIBUTE. */
    public static final String DOCUMENT_COUNT_ATTRIBUTE = "DocumentCount";

    /** The Constant DOCUMENT_OWNER_NAME. */
    public static final String DOCUMENT_OWNER_NAME = "DocumentOwnerName";

    /** The Constant DESTINATION_TYPE_ATTRIBUTE. */
    public static final String DESTINATION_TYPE_ATTRIBUTE = "DestinationType";

    /** The Constant SOURCE_DOCUMENT_ID. */
    public static final String SOURCE_DOCUMENT_ID = "SourceDocumentId";

    /** The Constant TASK_ID_ATTRIBUTE. */
    public static final String TASK_ID_ATTRIBUTE = "TaskId";

    /** The Constant SHARED_DOCUMENTS_COUNT_ATTRIBUTE. */
    public static final String SHARED_DOCUMENTS_COUNT_ATTRIBUTE = "SharedDocumentCount";

    /** The Constant AVAILABLE_ROOM_COUNT. */
    public static final String AVAILABLE_ROOM_COUNT = "AvailableRoomCount";

    /** The Constant SHARED_ROOM_COUNT_ATTRIBUTE. */
    public static final String SHARED_ROOM_COUNT_ATTRIBUTE = "SharedRoomCount";

    /** The Constant SPECIAL_CIRCUMSTANCE. */
    public static final String SPECIAL_CIRCUMSTANCE = "SpecialCircumstance";

    /** The Constant DAILY_DIGEST_ENABLED. */
    public static final String DAILY_DIGEST_ENABLED = "DailyDigestEnabled";

    /** The Constant LOGO_URL. */
    public static final String LOGO_URL = "LogoUrl";

    /** The Constant SHORT_NAME. */
    public static final String SHORT_NAME = "ShortName";

    /** The Constant ENVELOPE_ACTIVITY_TYPE. */
    public static final String ENVELOPE_ACTIVITY_TYPE = "EnvelopeActivityType";

    public static final String ENVELOPE_USER_TYPE = "EnvelopeUserType";

    /** The Constant REJECTED_BY_FIRST_NAME_ATTRIBUTE. */
    public static final String REJECTED_BY_FIRST_NAME_ATTRIBUTE = "RejectedByFirstName";

    /** The Constant REJECTED_BY_USER_LAST_NAME_ATTRIBUTE. */
    public static final String REJECTED_BY_USER_LAST_NAME_ATTRIBUTE = "RejectedByUserLastName";

    /** The Constant REJECTED_BY_USER_FIRST_NAME_ATTRIBUTE. */
    public static final String REJECTED_BY_USER_FIRST_NAME_ATTRIBUTE = "RejectedByUserFirstName";

    /** The Constant REJECTED_DATE_ATTRIBUTE. */
    public static final String REJECTED_DATE_ATTRIBUTE = "RejectedDate";

    /** The Constant CAN_REJECT_ATTRIBUTE. */
    public static final String CAN_REJECT_ATTRIBUTE = "CanReject";

    /** The Constant REJECTED_BY_USER_ID_ATTRIBUTE. */
    public static final String REJECTED_BY_USER_ID_ATTRIBUTE = "RejectedByUserId";

    /** The Constant UNDER_REVIEW_DESCRIPTION_ATTRIBUTE. */
    public static final String UNDER_REVIEW_DESCRIPTION_ATTRIBUTE = "UnderReviewDescription";

    /** The Constant SHOW_PLAN_DETAILS_ATTRIBUTE. */
    public static final String SHOW_PLAN_DETAILS_ATTRIBUTE = "ShowPlanDetails";

    /** The Constant DOCUMENT_PLACEHOLDER_TEXT_ATTRIBUTE. */
    public static final String DOCUMENT_PLACEHOLDER_TEXT_ATTRIBUTE = "DocumentPlaceholderText";

    /** The Constant NEW_NAME_ATTRIBUTE. */
    public static final String NEW_NAME_ATTRIBUTE = "NewName";

    /** The Constant REMINDER_FIXED_DATE_ATTRIBUTE. */
    public static final String REMINDER_FIXED_DATE_ATTRIBUTE = "ReminderFixedDate";

    /** The Constant REMINDER_DATE_TYPE_ID_ATTRIBUTE. */
    public static final String REMINDER_DATE_TYPE_ID_ATTRIBUTE = "ReminderDateTypeId";

    /** The Constant REMINDER_DATE_OFFSET_ATTRIBUTE. */
    public static final String REMINDER_DATE_OFFSET_ATTRIBUTE = "ReminderDateOffset";

    /** The Constant REMINDER_DATE_TYPE_ATTRIBUTE. */
    public static final String REMINDER_DATE_TYPE_ATTRIBUTE = "ReminderDateType";

    /** The Constant IS_DOCUMENT_REQUIRED_ATTRIBUTE. */
    public static final String IS_DOCUMENT_REQUIRED_ATTRIBUTE = "IsDocumentRequired";

    /** The Constant IS_REQUIRED_ON_CREATE_ATTRIBUTE. */
    public static final String IS_REQUIRED_ON_CREATE_ATTRIBUTE = "IsRequiredOnCreate";

    /** The Constant IS_REQUESTED_ON_CREATE_ATTRIBUTE. */
    public static final String IS_REQUESTED_ON_CREATE_ATTRIBUTE = "IsRequestedOnCreate";

    /** The Constant IS_ASSIGNEE_ATTRIBUTE. */
    public static final String IS_ASSIGNEE_ATTRIBUTE = "IsAssignee";

    /** The Constant COMMENT_TAG. */
    public static final String COMMENT_TAG = "Comment";

    /** The Constant IS_LINKED_TO_ACCOUNT_SERVER_ATTRIBUTE. */
    public static final String IS_LINKED_TO_ACCOUNT_SERVER_ATTRIBUTE = "IsLinkedToAccountServer";

    /** The Constant IS_LINK_TO_ZIP_FORM_ATTRIBUTE. */
    public static final String IS_LINK_TO_ZIP_FORM_ATTRIBUTE = "IsLinkedToZipForm";

    /** The Constant CLOSED_STATUS_ID_ATTRIBUTE. */
    public static final String CLOSED_STATUS_ID_ATTRIBUTE = "ClosedStatusId";

    /** The Constant CAN_CLOSE_ATTRIBUTE. */
    public static final String CAN_CLOSE_ATTRIBUTE = "CanClose";

    /** The Constant COMPLETED_BY_USER_LAST_NAME_ATTRIBUTE. */
    public static final String COMPLETED_BY_USER_LAST_NAME_ATTRIBUTE = "CompletedByUserLastName";

    /** The Constant COMPLETED_BY_USER_FIRST_NAME_ATTRIBUTE. */
    public static final String COMPLETED_BY_USER_FIRST_NAME_ATTRIBUTE = "CompletedByUserFirstName";

    /** The Constant COMPLETED_BY_USER_ID_ATTRIBUTE. */
    public static final String COMPLETED_BY_USER_ID_ATTRIBUTE = "CompletedByUserId";

    /** The Constant IS_COMPLETE_ATTRIBUTE. */
    public static final String IS_COMPLETE_ATTRIBUTE = "IsComplete";

    public static final String IS_NEW_ATTRIBUTE = "IsNew";

    public static final String CO_BRANDING_TEXT_COLOR_ATTRIBUTE = "CoBrandingTextColor";

    public static final String CO_BRANDING_BACKGROUND_COLOR_ATTRIBUTE = "CoBrandingBackgroundColor";

    /** The Constant MODEL_ATTRIBUTE. */
    public static final String MODEL_ATTRIBUTE = "Model";

    /** The Constant MAKE_ATTRIBUTE. */
    public static final String MAKE_ATTRIBUTE = "Make";

    /** The Constant WORKER_TAG. */
    public static final String WORKER_TAG = "Worker";

    /** The Constant SHOW_OWNER_BADGE_ATTRIBUTE. */
    public static final String SHOW_OWNER_BADGE_ATTRIBUTE = "ShowOwnerBadge";

    /** The Constant OWNER_PICTURE_URL_ATTRIBUTE. */
    public static final String OWNER_PICTURE_URL_ATTRIBUTE = "OwnerPictureUrl";

    /** The Constant OWNER_S3_PICTURE_ID_ATTRIBUTE. */
    public static final String OWNER_S3_PICTURE_ID_ATTRIBUTE = "OwnerS3PictureId";

    /** The Constant OWNER_COMPANY_NAME_ATTRIBUTE. */
    public static final String OWNER_COMPANY_NAME_ATTRIBUTE = "OwnerCompanyName";

    /** The Constant OWNER_FIRST_NAME_ATTRIBUTE. */
    public static final String OWNER_FIRST_NAME_ATTRIBUTE = "OwnerFirstName";

    /** The Constant UNDER_REVIEW_SUB_STATUS_ATTRIBUTE. */
    public static final String UNDER_REVIEW_SUB_STATUS_ATTRIBUTE = "UnderReviewSubStatus";

    /** The Constant BOX_CLIENT_ID_ATTRIBUTE. */
    public static final String BOX_CLIENT_ID_ATTRIBUTE = "BoxClientId";

    /** The Constant BOX_CLIENT_SECRET_ATTRIBUTE. */
    public static final String BOX_CLIENT_SECRET_ATTRIBUTE = "BoxClientSecret";

    /** The Constant DROPBOX_CLIENT_SECRET_ATTRIBUTE. */
    public static final String DROPBOX_CLIENT_SECRET_ATTRIBUTE = "DropBoxClientSecret";

    /** The Constant DROPBOX_CLIENT_ID_ATTRIBUTE. */
    public static final String DROPBOX_CLIENT_ID_ATTRIBUTE = "DropBoxClientId";

    /** The Constant SKYDRIVE_CLIENT_ID_ATTRIBUTE. */
    public static final String SKYDRIVE_CLIENT_ID_ATTRIBUTE = "SkyDriveClientId";

    /** The Constant SKYDRIVE_CLIENT_SECRET_ATTRIBUTE. */
    public static final String SKYDRIVE_CLIENT_SECRET_ATTRIBUTE = "SkyDriveClientSecret";

    /** The Constant GOOGLE_CLIENT_ID_ATTRIBUTE. */
    public static final String GOOGLE_CLIENT_ID_ATTRIBUTE = "GoogleClientId";

    /** The Constant GOOGLE_CLIENT_SECRET_ATTRIBUTE. */
    public static final String GOOGLE_CLIENT_SECRET_ATTRIBUTE = "GoogleClientSecret";

    /** The Constant OPERATING_SYSTEM_VERSION_ATTRIBUTE. */
    public static final String OPERATING_SYSTEM_VERSION_ATTRIBUTE = "OperatingSystemVersion";

    /** The Constant OPERATING_SYSTEM_ATTRIBUTE. */
    public static final String OPERATING_SYSTEM_ATTRIBUTE = "OperatingSystem";

    /** The Constant EXTRA_AUTH_ATTRIBUTE. */
    public static final String EXTRA_AUTH_ATTRIBUTE = "ExtraAuth";

    /** The Constant PASS_CODE_ENABLED_ATTRIBUTE. */
    public static final String PASS_CODE_ENABLED_ATTRIBUTE = "PassCodeEnabled";

    /** The Constant SHOW_UNDER_REVIEW_ROOM_FILTER_ATTRIBUTE. */
    public static final String SHOW_UNDER_REVIEW_ROOM_FILTER_ATTRIBUTE = "ShowUnderReviewRoomFilter";

    /** The Constant TABLET_NAME_ATTRIBUTE. */
    public static final String TABLET_NAME_ATTRIBUTE = "TabletName";

    /** The Constant ROLE. */
    public static final String ROLE = "Role";

    /** The Constant CATEGORY_TAG. */
    public static final String CATEGORY_TAG = "Category";

    /** The Constant REQUIRES_APPROVAL_TASKS_ATTRIBUTE. */
    public static final String REQUIRES_APPROVAL_TASKS_ATTRIBUTE = "RequiresApprovalTasks";

    /** The Constant REQUIRES_APPROVAL_ATTRIBUTE. */
    public static final String REQUIRES_APPROVAL_ATTRIBUTE = "RequiresApproval";

    /** The Constant ENCRYPTED_PASSWORD_ATTRIBUTE. */
    public static final String ENCRYPTED_PASSWORD_ATTRIBUTE = "EncryptedPassword";

    /** The Constant CAN_REMOVE_DOCUMENT_ATTRIBUTE. */
    public static final String CAN_REMOVE_DOCUMENT_ATTRIBUTE = "CanRemoveDocument";

    /** The Constant ENVELOPE_COUNT_ATTRIBUTE. */
    public static final String ENVELOPE_COUNT_ATTRIBUTE = "EnvelopeCount";

    /** The Constant UNDER_REVIEW_DATE_ATTRIBUTE. */
    public static final String UNDER_REVIEW_DATE_ATTRIBUTE = "UnderReviewDate";

    /** The Constant APP_VERSION_ATTRIBUTE. */
    public static final String APP_VERSION_ATTRIBUTE = "AppVersion";

    /** The Constant REQUIRED_AND_APPROVED_COUNT_ATTRIBUTE. */
    public static final String REQUIRED_AND_APPROVED_COUNT_ATTRIBUTE = "RequiredAndApprovedCount";

    /** The Constant OPTIONAL_AND_APPROVED_COUNT_ATTRIBUTE. */
    public static final String OPTIONAL_AND_APPROVED_COUNT_ATTRIBUTE = "OptionalAndApprovedCount";

    /** The Constant REQUIRED_AND_ASSIGNED_COUNT_ATTRIBUTE. */
    public static final String REQUIRED_AND_ASSIGNED_COUNT_ATTRIBUTE = "RequiredAndAssignedCount";

    /** The Constant CAN_REMOVE_FROM_TASKLIST_ATTRIBUTE. */
    public static final String CAN_REMOVE_FROM_TASKLIST_ATTRIBUTE = "CanRemoveFromTaskList";

    /** The Constant COMPLETED_DATE_ATTRIBUTE. */
    public static final String COMPLETED_DATE_ATTRIBUTE = "CompletedDate";

    /** The Constant OPTIONAL_AND_ASSIGNED_COUNT_ATTRIBUTE. */
    public static final String OPTIONAL_AND_ASSIGNED_COUNT_ATTRIBUTE = "OptionalAndAssignedCount";

    /** The Constant USER_LAST_NAME_ATTRIBUTE. */
    public static final String USER_LAST_NAME_ATTRIBUTE = "UserLastName";

    /** The Constant USER_FIRST_NAME_ATTRIBUTE. */
    public static final String USER_FIRST_NAME_ATTRIBUTE = "UserFirstName";

    /** The Constant CAN_ASSIGN_DOCUMENTS_TO_TASKLIST_ATTRIBUTE. */
    public static final String CAN_ASSIGN_DOCUMENTS_TO_TASKLIST_ATTRIBUTE = "CanAssignDocumentsToTaskList";

    /** The Constant MY_DOCS_DEFAULT_FOLDER_ID_ATTRIBUTE. */
    public static final String MY_DOCS_DEFAULT_FOLDER_ID_ATTRIBUTE = "MyDocsDefaultFolderId";

    /** The Constant CAN_ASSIGN_TO_CHECKLIST_ITEM_ATTRIBUTE. */
    public static final String CAN_ASSIGN_TO_CHECKLIST_ITEM_ATTRIBUTE = "CanAssignToChecklistItem";

    /** The Constant COMMENTS_ATTRIBUTE. */
    public static final String COMMENTS_ATTRIBUTE = "Comments";

    /** The Constant SUCCESS_ATTRIBUTE. */
    public static final String SUCCESS_ATTRIBUTE = "Success";

    /** The Constant HAS_REQUIRED_ITEMS_ATTRIBUTE. */
    public static final String HAS_REQUIRED_ITEMS_ATTRIBUTE = "HasRequiredItems";

    /** The Constant HAS_SUBMITTED_TASK_LIST_ATTRIBUTE. */
    public static final String HAS_SUBMITTED_TASK_LIST_ATTRIBUTE = "HasSubmittedTaskList";

    /** The Constant DETAIL_TYPE_ATTRIBUTE. */
    public static final String DETAIL_TYPE_ATTRIBUTE = "DetailType";

    /** The Constant LOOKUP_TYPE_ATTRIBUTE. */
    public static final String LOOKUP_TYPE_ATTRIBUTE = "LookupType";

    /** The Constant TEMPLATE_ID_ATTRIBUTE. */
    public static final String TEMPLATE_ID_ATTRIBUTE = "TemplateId";

    /** The Constant TEMPLATE_NAME_ATTRIBUTE. */
    public static final String TEMPLATE_NAME_ATTRIBUTE = "TemplateName";

    /** The Constant DUE_DATE_ATTRIBUTE. */
    public static final String DUE_DATE_ATTRIBUTE = "DueDate";

    /** The Constant COMPLETION_DATE_ATTRIBUTE. */
    public static final String COMPLETION_DATE_ATTRIBUTE = "CompletionDate";

    /** The Constant CAN_MARK_INCOMPLETE_ATTRIBUTE. */
    public static final String CAN_MARK_INCOMPLETE_ATTRIBUTE = "CanMarkIncomplete";

    /** The Constant CAN_MARK_COMPLETE_ATTRIBUTE. */
    public static final String CAN_MARK_COMPLETE_ATTRIBUTE = "CanMarkComplete";

    /** The Constant HAS_MORE_ATTRIBUTE. */
    public static final String HAS_MORE_ATTRIBUTE = "HasMore";

    /** The Constant ASSIGNESS_ATTRUBITE. */
    public static final String ASSIGNESS_ATTRUBITE = "Assignees";

    /** The Constant TASK_DOCUMENT_ID_ATTRIBUTE. */
    public static final String TASK_DOCUMENT_ID_ATTRIBUTE = "TaskDocumentId";

    /** The Constant COUNTRY_ID_ATTRIBUTE. */
    public static final String COUNTRY_ID_ATTRIBUTE = "CountryId";

    /** The Constant STATE_ID_ATTRIBUTE. */
    public static final String STATE_ID_ATTRIBUTE = "StateId";

    /** The Constant CAN_REMOVE_APPROVAL_ATTRIBUTE. */
    public static final String CAN_REMOVE_APPROVAL_ATTRIBUTE = "CanRemoveApproval";

    /** The Constant CAN_ASSIGN_TO_TASKLIST_ATTRIBUTE. */
    public static final String CAN_ASSIGN_TO_TASKLIST_ATTRIBUTE = "CanAssignToTaskList";

    /** The Constant CAN_REMOVE_SELF_ATTRIBUTE. */
    public static final String CAN_REMOVE_SELF_ATTRIBUTE = "CanRemoveSelf";

    /** The Constant CAN_ASSIGN_DOCUMENT_ATTRIBUTE. */
    public static final String CAN_ASSIGN_DOCUMENT_ATTRIBUTE = "CanAssignDocument";

    /** The Constant CAN_APPROVE_TASKLIST_ATTRIBUTE. */
    public static final String CAN_APPROVE_TASKLIST_ATTRIBUTE = "CanApproveTaskList";

    /** The Constant CAN_ADD_TASKLIST_ATTRIBUTE. */
    public static final String CAN_ADD_TASKLIST_ATTRIBUTE = "CanAddTaskList";

    /** The Constant CAN_SEND_REMINDER_ATTRIBUTE. */
    public static final String CAN_SEND_REMINDER_ATTRIBUTE = "CanSendReminder";

    /** The Constant REJECTED_COUNT_ATTRIBUTE. */
    public static final String REJECTED_COUNT_ATTRIBUTE = "RejectedCount";

    /** The Constant OPTIONAL_COUNT_ATTRIBUTE. */
    public static final String OPTIONAL_COUNT_ATTRIBUTE = "OptionalCount";

    /** The Constant REQUIRED_COUNT_ATTRIBUTE. */
    public static final String REQUIRED_COUNT_ATTRIBUTE = "RequiredCount";

    /** The Constant AGENT_CAN_EDIT_ATTRIBUTE. */
    public static final String AGENT_CAN_EDIT_ATTRIBUTE = "AgentCanEdit";

    /** The Constant AGENT_CAN_REMOVE_ATTRIBUTE. */
    public static final String AGENT_CAN_REMOVE_ATTRIBUTE = "AgentCanRemove";

    /** The Constant FINDER_ATTRIBUTE. */
    public static final String FINDER_ATTRIBUTE = "Finder";

    /** The Constant CAN_REJECT_TASK_ATTRIBUTE. */
    public static final String CAN_REJECT_TASK_ATTRIBUTE = "CanRejectTask";

    /** The Constant CAN_REMOVE_TASKLIST_ATTRIBUTE. */
    public static final String CAN_REMOVE_TASKLIST_ATTRIBUTE = "CanRemoveTaskList";

    /** The Constant CAN_APPROVE_TASK_ATTRIBUTE. */
    public static final String CAN_APPROVE_TASK_ATTRIBUTE = "CanApproveTask";

    /** The Constant CAN_MODIFY_TASKLIST_ATTRIBUTE. */
    public static final String CAN_MODIFY_TASKLIST_ATTRIBUTE = "CanModifyTaskList";

    /** The Constant DATE_ATTRIBUTE. */
    public static final String DATE_ATTRIBUTE = "Date";

    /** The Constant EXPECTED_CLOSING_DATE_ATTRIBUTE. */
    public static final String EXPECTED_CLOSING_DATE_ATTRIBUTE = "ExpectedClosingDate";

    /** The Constant TEXT_ATTRIBUTE. */
    public static final String TEXT_ATTRIBUTE = "Text";

    /** The Constant CLOUD_STORAGE_SETTINGS_TAG. */
    public static final String CLOUD_STORAGE_SETTINGS_TAG = "CloudStorageSettings";

    /** The Constant NOTIFICATION_SETTINGS_TAG. */
    public static final String NOTIFICATION_SETTINGS_TAG = "NotificationSettings";

    /** The Constant COUNTRY. */
    public static final String COUNTRY = "Country";

    /** The Constant CURRENCY. */
    public static final String CURRENCY = "Currency";

    /** The Constant FINANCING_TYPE. */
    public static final String FINANCING_TYPE = "FinancingType";

    /** The Constant ORIGIN_OF_LEAD. */
    public static final String ORIGIN_OF_LEAD = "OriginOfLead";

    /** The Constant CLOSED_STATUS. */
    public static final String CLOSED_STATUS = "ClosedStatus";

    /** The Constant DS_ENVELOPE_ID_ATTRIBUTE. */
    public static final String DS_ENVELOPE_ID_ATTRIBUTE = "DsEnvelopeId";

    /** The Constant IS_ESIGNED_ATTRIBUTE. */
    public static final String IS_ESIGNED_ATTRIBUTE = "IsESigned";

    /** The Constant CLOSED_REASON_ATTRIBUTE. */
    public static final String CLOSED_REASON_ATTRIBUTE = "ClosedReason";

    /** The Constant LEVEL_FILTER_ATTRIBUTE. */
    public static final String LEVEL_FILTER_ATTRIBUTE = "LevelFilter";

    /** The Constant TEMPLATES_ENABLED_ATTRIBUTE. */
    public static final String TEMPLATES_ENABLED_ATTRIBUTE = "RoomTemplatesEnabled";

    /** The Constant IS_TASK_OWNER_ATTRIBUTE. */
    public static final String IS_TASK_OWNER_ATTRIBUTE = "IsTaskOwner";

    /** The Constant ENVELOPE_ID_ATTRIBUTE. */
    public static final String ENVELOPE_ID_ATTRIBUTE = "EnvelopeId";

    /** The Constant ID_ATTRIBUTE. */
    public static final String ID_ATTRIBUTE = "Id";

    /** The Constant FILE_VERISON_ATTRIBUTE. */
    public static final String FILE_VERISON_ATTRIBUTE = "FileVersion";

    /** The Constant FILE_SIZE_ATTRIBUTE. */
    public static final String FILE_SIZE_ATTRIBUTE = "FileSize";

    /** The Constant ACTION_DETAIL_ATTRIBUTE. */
    public static final String ACTION_DETAIL_ATTRIBUTE = "ActionDetail";

    /** The Constant POSITION_ATTRIBUTE. */
    public static final String POSITION_ATTRIBUTE = "Position";

    /** The Constant COMPANY_ID_ATTRIBUTE. */
    public static final String COMPANY_ID_ATTRIBUTE = "CompanyId";

    /** The Constant ACTION_TYPE_ATTRIBUTE. */
    public static final String ACTION_TYPE_ATTRIBUTE = "ActionType";

    /** The Constant ACTION_COLOR_ATTRIBUTE. */
    public static final String ACTION_COLOR_ATTRIBUTE = "ActionColor";

    /** The Constant USER_PICTURE_URL_ATTRIBUTE. */
    public static final String USER_PICTURE_URL_ATTRIBUTE = "UserPictureUrl";

    /** The Constant ACTION_ATTRIBUTE. */
    public static final String ACTION_ATTRIBUTE = "Action";

    /** The Constant ACTIVITY_TAG. */
    public static final String ACTIVITY_TAG = "Activity";

    /** The Constant THUMBNAIL_URL_ATTRIBUTE. */
    public static final String THUMBNAIL_URL_ATTRIBUTE = "ThumbnailUrl";

    /** The Constant DETAIL_TAG. */
    public static final String DETAIL_TAG = "Detail";

    /** The Constant THUMBNAIL_TAG. */
    public static final String THUMBNAIL_TAG = "Thumbnail";

    /** The Constant INBOX_FAX_NUMBER_ATTRIBUTE. */
    public static final String INBOX_FAX_NUMBER_ATTRIBUTE = "InboundFaxNumber";

    public static final String INCLUDE_SAME_LEVEL = "IncludeSameLevel";

    public static final String INCLUDE_ZIP_FORM_ATTRIBUTE = "IncludeZipForm";

    public static final String INCLUDE_ASSIGNESS_ATTRIBUTE = "IncludeAssignees";

    public static final String INCLUDE_DROPBOX_ATTRIBUTE = "IncludeDropbox";

    public static final String INCLUDE_BOX_ATTRIBUTE = "IncludeBox";

    public static final String INCLUDE_GOOGLE_DRIVE_ATTRIBUTE = "IncludeGoogleDrive";

    public static final String INCLUDE_SKY_DRIVE_ATTRIBUTE = "IncludeSkyDrive";

    public static final String INCLUDE_DISPLAY_USER_ATTRIBUTE = "IncludeDisplayUser";

    public static final String INCLUDE_TRANSACTION_NAME_ATTRIBUTE = "IncludeTransactionName";

    public static final String HAS_FOLDERS = "HasFolders";

    /** The Constant INBOX_FOLDER_ID_ATTRIBUTE. */
    public static final String INBOX_FOLDER_ID_ATTRIBUTE = "InboxFolderId";

    /** The Constant PHONE_ATTRIBUTE. */
    public static final String PHONE_ATTRIBUTE = "Phone";

    /** The Constant POSTAL_CODE_ATTRIBUTE. */
    public static final String POSTAL_CODE_ATTRIBUTE = "PostalCode";

    /** The Constant STATE_LABEL_ATTRIBUTE. */
    public static final String STATE_LABEL_ATTRIBUTE = "StateLabel";

    /** The Constant DOCUMENT_URL_ATTRIBUTE. */
    public static final String DOCUMENT_URL_ATTRIBUTE = "DocumentUrl";

    /** The Constant CAN_SUBMIT_FOR_REVIEW_ATTRIBUTE. */
    public static final String CAN_SUBMIT_FOR_REVIEW_ATTRIBUTE = "CanSubmitForReview";

    /** The Constant CAN_SUBMIT_TASKLIST_FOR_REVIEW. */
    public static final String CAN_SUBMIT_TASKLIST_FOR_REVIEW = "CanSubmitTaskListForReview";

    /** The Constant TASK_DATE_TYPES. */
    public static final String TASK_DATE_TYPES = "TaskDateTypes";

    /** The Constant HAS_DOCU_SIGN_LOGIN_ATTRIBUTE. */
    public static final String HAS_DOCU_SIGN_LOGIN_ATTRIBUTE = "HasDocuSignLogin";

    /** The Constant DOCU_SIGN_EMAIL_ATTRIBUTE. */
    public static final String DOCU_SIGN_EMAIL_ATTRIBUTE = "DocuSignEmail";

    /** The Constant DOCU_SIGN_USER_NAME_ATTRIBUTE. */
    public static final String DOCU_SIGN_USER_NAME_ATTRIBUTE = "DocuSignUserName";

    /** The Constant SHARED_ATTRIBUTE. */
    public static final String SHARED_ATTRIBUTE = "Shared";

    /** The Constant DOCUMENT_ID_ATTRIBUTE. */
    public static final String DOCUMENT_ID_ATTRIBUTE = "DocumentId";

    /** The Constant IS_UNDER_CONTRACT_ATTRIBUTE. */
    public static final String IS_UNDER_CONTRACT_ATTRIBUTE = "IsUnderContract";

    /** The Constant REGION_TAG. */
    public static final String REGION_TAG = "Region";

    /** The Constant SECTION_ID_ATTRIBUTE. */
    public static final String SECTION_ID_ATTRIBUTE = "SectionId";

    /** The Constant FOLDER_ID_ATTRIBUTE. */
    public static final String FOLDER_ID_ATTRIBUTE = "FolderId";

    /** The Constant EMAIL_ATTRIBUTE. */
    public static final String EMAIL_ATTRIBUTE = "Email";

    /** The Constant OFFICE_TAG. */
    public static final String OFFICE_TAG = "Office";

    /** The Constant OFFICE_NAME_ATTRIBUTE. */
    public static final String OFFICE_NAME_ATTRIBUTE = "OfficeName";

    /** The Constant OTHER_USER_ID_ATTRIBUTE. */
    public static final String OTHER_USER_ID_ATTRIBUTE = "OtherUserId";

    /** The Constant IS_MOVE_ATTRIBUTE. */
    public static final String IS_MOVE_ATTRIBUTE = "IsMove";

    /** The Constant DISPLAY_USER_TAG. */
    public static final String DISPLAY_USER_TAG = "DisplayUser";

    /** The Constant ENVELOPE_USER_ID_ATTRIBUTE. */
    public static final String ENVELOPE_USER_ID_ATTRIBUTE = "EnvelopeUserId";

    /** The Constant MANAGED_ONLY_ATTRIBUTE. */
    public static final String MANAGED_ONLY_ATTRIBUTE = "ManagedOnly";

    /** The Constant ORDER_DATE_ATTRIBUTE. */
    public static final String ORDER_DATE_ATTRIBUTE = "OrderDate";

    /** The Constant USER_ID_ATTRIBUTE. */
    public static final String USER_ID_ATTRIBUTE = "UserId";

    /** The Constant NON_EMPTY_ONLY_ATTRIBUTE. */
    public static final String NON_EMPTY_ONLY_ATTRIBUTE = "NonEmptyOnly";

    /** The Constant LATITUDE_ATTRIBUTE. */
    public static final String LATITUDE_ATTRIBUTE = "Latitude";

    /** The Constant LONGITUDE_ATTRIBUTE. */
    public static final String LONGITUDE_ATTRIBUTE = "Longitude";

    /** The Constant CITY_ATTRIBUTE. */
    public static final String CITY_ATTRIBUTE = "City";

    /** The Constant STATE_CODE_ATTRIBUTE. */
    public static final String STATE_CODE_ATTRIBUTE = "Code";

    /** The Constant COMPANY_TAG. */
    public static final String COMPANY_TAG = "Company";

    /** The Constant COMPANY_PICTURE_URL_ATTRIBUTE. */
    public static final String COMPANY_PICTURE_URL_ATTRIBUTE = "CompanyPictureUrl";

    /** The Constant OFFICE_COUNT_ATTRIBUTE. */
    public static final String OFFICE_COUNT_ATTRIBUTE = "OfficeCount";

    /** The Constant COMPANY_NAME_ATTRIBUTE. */
    public static final String COMPANY_NAME_ATTRIBUTE = "CompanyName";

    /** The Constant REGION_NAME_ATTRIBUTE. */
    public static final String REGION_NAME_ATTRIBUTE = "RegionName";

    /** The Constant SHORT_NAME_ATTRIBUTE. */
    public static final String SHORT_NAME_ATTRIBUTE = "ShortName";

    /** The Constant REGION_ID_ATTRIBUTE. */
    public static final String REGION_ID_ATTRIBUTE = "RegionId";

    /** The Constant USER_NAME_ATTRIBUTE. */
    public static final String USER_NAME_ATTRIBUTE = "UserName";

    /** The Constant CREATED_BY_USER_ID_ATTRIBUTE. */
    public static final String CREATED_BY_USER_ID_ATTRIBUTE = "CreatedByUserId";

    /** The Constant UNIQUE_ID_ATTRIBUTE. */
    public static final String UNIQUE_ID_ATTRIBUTE = "UniqueId";

    /** The Constant PHONE_NAME_ATTRIBUTE. */
    public static final String PHONE_NAME_ATTRIBUTE = "PhoneName";

    /** The Constant LOCAL_CULTURE_ID_ATTRIBUTE. */
    public static final String LOCAL_CULTURE_ID_ATTRIBUTE = "LocalCultureId";

    /** The Constant TIME_ZONE_ID_ATTRIBUTE. */
    public static final String TIME_ZONE_ID_ATTRIBUTE = "TimeZoneId";

    /** The Constant NEW_POSITION_ATTRIBUTE. */
    public static final String NEW_POSITION_ATTRIBUTE = "NewPosition";

    /** The Constant STATUS_MESSAGE_ATTRIBUTE. */
    public static final String STATUS_MESSAGE_ATTRIBUTE = "StatusMessage";

    /** The Constant MESSAGE_TAG. */
    public static final String MESSAGE_TAG = "Message";

    /** The Constant PROVIDER_NAME_ATTRIBUTE. */
    public static final String PROVIDER_NAME_ATTRIBUTE = "ProviderName";

    /** The Constant MESSAGE_DELIVERY_TYPE_ATTRIBUTE. */
    public static final String MESSAGE_DELIVERY_TYPE_ATTRIBUTE = "MessageDeliveryType";

    /** The Constant LINKED_IN_URL_ATTRIBUTE. */
    public static final String LINKED_IN_URL_ATTRIBUTE = "LinkedInUrl";

    /** The Constant TWITTER_URL_ATTRIBUTE. */
    public static final String TWITTER_URL_ATTRIBUTE = "TwitterUrl";

    /** The Constant FACEBOOK_URL_ATTRIBUTE. */
    public static final String FACEBOOK_URL_ATTRIBUTE = "FacebookUrl";

    /** The Constant WEBSITE_URL_ATTRIBUTE. */
    public static final String WEBSITE_URL_ATTRIBUTE = "WebSiteUrl";

    /** The Constant SUPPORT_EMAIL_ATTRIBUTE. */
    public static final String SUPPORT_EMAIL_ATTRIBUTE = "SupportEmail";

    /** The Constant SUPPORT_PHONE_ATTRIBUTE. */
    public static final String SUPPORT_PHONE_ATTRIBUTE = "SupportPhone";

    /** The Constant OFFICE_ID_ATTRIBUTE. */
    public static final String OFFICE_ID_ATTRIBUTE = "OfficeId";

    /** The Constant NEW_PASSWORD_ATTRIBUTE. */
    public static final String NEW_PASSWORD_ATTRIBUTE = "NewPassword";

    /** The Constant OLD_PASSWORD_ATTRIBUTE. */
    public static final String OLD_PASSWORD_ATTRIBUTE = "OldPassword";

    /** The Constant OWNER_NAME_ATTRIBUTE. */
    public static final String OWNER_NAME_ATTRIBUTE = "OwnerName";

    /** The Constant IS_OWNER_ATTRIBUTE. */
    public static final String IS_OWNER_ATTRIBUTE = "IsOwner";

    /** The Constant IS_ACTIVE_ATTRIBUTE. */
    public static final String IS_ACTIVE_ATTRIBUTE = "IsActive";

    /** The Constant ZIP_ATTRIBUTE. */
    public static final String ZIP_ATTRIBUTE = "Zip";

    /** The Constant PHOTO_FILE_NAME_ATTRIBUTE. */
    public static final String PHOTO_FILE_NAME_ATTRIBUTE = "PhotoFileName";

    /** The Constant STATE_ATTRIBUTE. */
    public static final String STATE_ATTRIBUTE = "State";

    /** The Constant ADDRESS2_ATTRIBUTE. */
    public static final String ADDRESS2_ATTRIBUTE = "Address2";

    /** The Constant ADDRESS1_ATTRIBUTE. */
    public static final String ADDRESS1_ATTRIBUTE = "Address1";

    /** The Constant SENT_FROM_ATTRIBUTE. */
    public static final String SENT_FROM_ATTRIBUTE = "SentFrom";

    /** The Constant FILE_NAME_ATTRIBUTE. */
    public static final String FILE_NAME_ATTRIBUTE = "FileName";

    /** The Constant SESSION_ATTRIBUTE. */
    public static final String SESSION_ATTRIBUTE = "SessionId";

    /** The Constant MESSAGE_ATTRIBUTE. */
    public static final String MESSAGE_ATTRIBUTE = "Message";

    /** The Constant CODE_ATTRIBUTE. */
    public static final String CODE_ATTRIBUTE = "Code";

    /** The Constant ERROR_TAG. */
    public static final String ERROR_TAG = "Error";

    /** The Constant DOCUMENT_SIZE_ATTRIBUTE. */
    public static final String DOCUMENT_SIZE_ATTRIBUTE = "DocumentSize";

    /** The Constant DESCRIPTION_ATTRIBUTE. */
    public static final String DESCRIPTION_ATTRIBUTE = "Description";

    /** The Constant VALUE_ATTRIBUTE. */
    public static final String VALUE_ATTRIBUTE = "Value";

    /** The Constant NAME_ATTRIBUTE. */
    public static final String NAME_ATTRIBUTE = "Name";

    /** The Constant EMPTY_ATTRIBUTE. */
    public static final String EMPTY_ATTRIBUTE = "";

    /** The Constant STATUS_TEXT_ATTRIBUTE. */
    public static final String STATUS_TEXT_ATTRIBUTE = "StatusText";

    /** The Constant STATUS_CODE_ATTRIBUTE. */
    public static final String STATUS_CODE_ATTRIBUTE = "StatusCode";

    /** The Constant SCREEN_Y_ATTRIBUTE. */
    public static final String SCREEN_Y_ATTRIBUTE = "ScreenY";

    /** The Constant SCREEN_X_ATTRIBUTE. */
    public static final String SCREEN_X_ATTRIBUTE = "ScreenX";

    /** The Constant COMPLETION_COMMENT_ATTRIBUTE. */
    public static final String COMPLETION_COMMENT_ATTRIBUTE = "CompletionComment";

    /** The Constant DUE_ATTRIBUTE. */
    public static final String DUE_ATTRIBUTE = "Due";

    /** The Constant SORT_STREET_ATTRIBUTE. */
    public static final String SORT_STREET_ATTRIBUTE = "SortStreet";

    /** The Constant CAN_RENAME_ATTRIBUTE. */
    public static final String CAN_RENAME_ATTRIBUTE = "CanRename";

    /** The Constant LABEL_ATTRIBUTE. */
    public static final String LABEL_ATTRIBUTE = "Label";

    /** The Constant SORT_DATE_ATTRIBUTE. */
    public static final String SORT_DATE_ATTRIBUTE = "SortDate";

    /** The Constant CAN_CHANGE_ACCESS_ATTRIBUTE. */
    public static final String CAN_CHANGE_ACCESS_ATTRIBUTE = "CanChangeAccess";

    /** The Constant CAN_REMOVE_ATTRIBUTE. */
    public static final String CAN_REMOVE_ATTRIBUTE = "CanRemove";

    /** The Constant HAS_ACCESS_ATTRIBUTE. */
    public static final String HAS_ACCESS_ATTRIBUTE = "HasAccess";

    /** The Constant MOBILE_PHONE_ATTRIBUTE. */
    public static final String MOBILE_PHONE_ATTRIBUTE = "MobilePhone";

    /** The Constant HOME_PHONE_ATTRIBUTE. */
    public static final String HOME_PHONE_ATTRIBUTE = "HomePhone";

    /** The Constant OWNED_ONLY_ATTRIBUTE. */
    public static final String OWNED_ONLY_ATTRIBUTE = "OwnedOnly";

    /** The Constant CAN_VIEW_ATTRIBUTE. */
    public static final String CAN_VIEW_ATTRIBUTE = "CanView";

    /** The Constant CAN_EDIT_ATTRIBUTE. */
    public static final String CAN_EDIT_ATTRIBUTE = "CanEdit";

    /** The Constant CAN_DELETE_ATTRIBUTE. */
    public static final String CAN_DELETE_ATTRIBUTE = "CanDelete";

    /** The Constant STATUS_ATTRIBUTE. */
    public static final String STATUS_ATTRIBUTE = "Status";

    /** The Constant USER_TAG. */
    public static final String USER_TAG = "User";

    /** The Constant CAN_MANAGE_ATTRIBUTE. */
    public static final String CAN_MANAGE_ATTRIBUTE = "CanManage";

    /** The Constant ROLE_ID_ATTRIBUTE. */
    public static final String ROLE_ID_ATTRIBUTE = "RoleId";

    /** The Constant ROLE_NAME_ATTRIBUTE. */
    public static final String ROLE_NAME_ATTRIBUTE = "RoleName";

    /** The Constant OWNER_LAST_NAME_ATTRIBUTE. */
    public static final String OWNER_LAST_NAME_ATTRIBUTE = "OwnerLastName";

    /** The Constant CAN_ENTER_ATTRIBUTE. */
    public static final String CAN_ENTER_ATTRIBUTE = "CanEnter";

    /** The Constant ACTIVITY_ID_ATTRIBUTE. */
    public static final String ACTIVITY_ID_ATTRIBUTE = "ActivityId";

    /** The Constant USER_COMPANY_NAME_ATTRIBUTE. */
    public static final String USER_COMPANY_NAME_ATTRIBUTE = "UserCompanyName";

    /** The Constant ACTIVITY_PICTURE_URL_ATTRIBUTE. */
    public static final String ACTIVITY_PICTURE_URL_ATTRIBUTE = "ActivityPictureUrl";

    /** The Constant ROOM_NAME_ATTRIBUTE. */
    public static final String ROOM_NAME_ATTRIBUTE = "RoomName";

    /** The Constant USER_TYPE_ATTRIBUTE. */
    public static final String USER_TYPE_ATTRIBUTE = "UserType";

    /** The Constant ROOM_ID_ATTRIBUTE. */
    public static final String ROOM_ID_ATTRIBUTE = "RoomId";

    /** The Constant API_VERSION_ATTRIBUTE. */
    public static final String API_VERSION_ATTRIBUTE = "ApiVersion";

    /** The Constant FREE_FAX_PAGES_REMAINING_ATTRIBUTE. */
    public static final String FREE_FAX_PAGES_REMAINING_ATTRIBUTE = "FreeFaxPagesRemaining";

    /** The Constant IS_REGISTERED_ATTRIBUTE. */
    public static final String IS_REGISTERED_ATTRIBUTE = "IsRegistered";

    /** The Constant API_HASH_ATTRIBUTE. */
    public static final String API_HASH_ATTRIBUTE = "ApiHash";

    /** The Constant ROOM_TEMPLATE_TAG. */
    public static final String ROOM_TEMPLATE_TAG = "RoomTemplate";

    /** The Constant BASE_URL_ATTRIBUTE. */
    public static final String BASE_URL_ATTRIBUTE = "BaseUrl";

    /** The Constant ACCOUNT_SERVER_FORGOT_PASSWORD_URL_ATTRIBUTE. */
    public static final String ACCOUNT_SERVER_FORGOT_PASSWORD_URL_ATTRIBUTE = "AccountServerForgotPasswordUrl";

    /** The Constant ACCOUNT_ID_ATTRIBUTE. */
    public static final String ACCOUNT_ID_ATTRIBUTE = "AccountId";

    /** The Constant MAX_LENGTH_ATTRIBUTE. */
    public static final String MAX_LENGTH_ATTRIBUTE = "MaxLength";

    /** The Constant ROW_COUNT_ATTRIBUTE. */
    public static final String ROW_COUNT_ATTRIBUTE = "RowCount";

    /** The Constant NEEDS_DOCUMENT_REVIEW_ATTRIBUTE. */
    public static final String NEEDS_DOCUMENT_REVIEW_ATTRIBUTE = "NeedsDocumentReview";

    /** The Constant MAX_FREE_FAX_PAGES_ATTRIBUTE. */
    public static final String MAX_FREE_FAX_PAGES_ATTRIBUTE = "MaxFreeFaxPages";

    /** The Constant AVAILABLE_FOR_REMINDER_DATE_ATTRIBUTE. */
    public static final String AVAILABLE_FOR_REMINDER_DATE_ATTRIBUTE = "AvailableForReminderDate";

    /** The Constant SIDE_ATTRIBUTE. */
    public static final String SIDE_ATTRIBUTE = "Side";

    /** The Constant CONFIG_INFO. */
    public static final String CONFIG_INFO = "ConfigInfo";

    /** The Constant ACCESS_TOKEN_ATTRIBUTE. */
    public static final String ACCESS_TOKEN_ATTRIBUTE = "AccessToken";

    /** The Constant DISPLAY_ORDER_ATTRIBUTE. */
    public static final String DISPLAY_ORDER_ATTRIBUTE = "DisplayOrder";

    /** The Constant VALID_SIDE_IDS_ATTRIBUTE. */
    public static final String VALID_SIDE_IDS_ATTRIBUTE = "ValidSideIds";

    /** The Constant AVAILABLE_FOR_TASK_DUE_DATE_ATTRIBUTE. */
    public static final String AVAILABLE_FOR_TASK_DUE_DATE_ATTRIBUTE = "AvailableForTaskDueDate";

    /** The Constant AVAILABLE_FOR_TASK_TEMPLATE_DUE_DATE_ATTRIBUTE. */
    public static final String AVAILABLE_FOR_TASK_TEMPLATE_DUE_DATE_ATTRIBUTE = "AvailableForTaskTemplateDueDate";

    /** The Constant AVAILABLE_FOR_REMINDER_TEMPLATE_DUE_DATE_ATTRIBUTE. */
    public static final String AVAILABLE_FOR_REMINDER_TEMPLATE_DUE_DATE_ATTRIBUTE = "AvailableForReminderTemplateDate";

    /** The Constant SIDE_ID_ATTRIBUTE. */
    public static final String SIDE_ID_ATTRIBUTE = "SideId";

    /** The Constant DOCUMENT_ICON_TYPE_ID_ATTRIBUTE. */
    public static final String DOCUMENT_ICON_TYPE_ID_ATTRIBUTE = "DocumentIconTypeId";

    /** The Constant DOCUMENT_NAME_WITHOUT_EXTENSION_ATTRIBUTE. */
    public static final String DOCUMENT_NAME_WITHOUT_EXTENSION_ATTRIBUTE = "DocumentNameWithoutExtension";

    /** The Constant DOCUMENT_NAME_ATTRIBUTE. */
    public static final String DOCUMENT_NAME_ATTRIBUTE = "DocumentName";

    /** The Constant REFRESH_TOKEN_ATTRIBUTE. */
    public static final String REFRESH_TOKEN_ATTRIBUTE = "RefreshToken";

    /** The Constant LOCALIZATION_INFO_TAG. */
    public static final String LOCALIZATION_INFO_TAG = "LocalizationInfo";

    /** The Constant TRANSACTION_TAG. */
    public static final String TRANSACTION_TAG = "Transaction";

    /** The Constant PICTURE_URL_ATTRIBUTE. */
    public static final String PICTURE_URL_ATTRIBUTE = "PictureUrl";

    /** The Constant PICTURE_FILE_NAME_ATTRIBUTE. */
    public static final String PICTURE_FILE_NAME_ATTRIBUTE = "PictureFileName";

    /** The Constant ICON_TYPE_ATTRIBUTE. */
    public static final String ICON_TYPE_ATTRIBUTE = "IconType";

    /** The Constant TYPE_ATTRIBUTE. */
    public static final String TYPE_ATTRIBUTE = "Type";

    /** The Constant ICON_SUB_TYPE_ATTRIBUTE. */
    public static final String ICON_SUB_TYPE_ATTRIBUTE = "IconSubType";

    /** The Constant INBOUND_EMAIL_ATTRIBUTE. */
    public static final String INBOUND_EMAIL_ATTRIBUTE = "InboundEmail";

    /** The Constant END_DATE_ATTRIBUTE. */
    public static final String END_DATE_ATTRIBUTE = "EndDate";

    /** The Constant START_DATE_ATTRIBUTE. */
    public static final String START_DATE_ATTRIBUTE = "StartDate";

    /** The Constant INBOUND_EMAIL_ACCOUNT_ATTRIBUTE. */
    public static final String INBOUND_EMAIL_ACCOUNT_ATTRIBUTE = "InboundEmailAccount";

    /** The Constant CLOUD_STORAGE_INFO_TAG. */
    public static final String CLOUD_STORAGE_INFO_TAG = "CloudStorageInfo";

    /** The Constant PUSH_TOKEN_ATTRIBUTE. */
    public static final String PUSH_TOKEN_ATTRIBUTE = "PushToken";

    /** The Constant PAGE_NUMBER_ATTRIBUTE. */
    public static final String PAGE_NUMBER_ATTRIBUTE = "Pagenumber";

    /** The Constant DOCUSIGN_INFO_TAG. */
    public static final String DOCUSIGN_INFO_TAG = "DocuSignInfo";

    /** The Constant DOCU_SIGN_INTEGRATOR_KEY_ATTRIBUTE. */
    public static final String DOCU_SIGN_INTEGRATOR_KEY_ATTRIBUTE = "DocuSignIntegratorKey";

    /** The Constant DOCU_SIGN_REST_URL_ATTRIBUTE. */
    public static final String DOCU_SIGN_REST_URL_ATTRIBUTE = "DocuSignRestUrl";

    /** The Constant TIME_ZONE. */
    public static final String TIME_ZONE = "TimeZone";

    /** The Constant REJECTED_BY_LAST_NAME_ATTRIBUTE. */
    public static final String REJECTED_BY_LAST_NAME_ATTRIBUTE = "RejectedByLastName";

    /** The Constant ROOM_PROPERTY. */
    public static final String ROOM_PROPERTY = "RoomProperty";

    public static final String SELLER_DECISION_TYPE = "SellerDecisionType";

    /** The Constant ROOM_PROPERTY_SECTION. */
    public static final String ROOM_PROPERTY_SECTION = "RoomPropertySection";

    /** The Constant HIDE_IN_VIEW_MODE_ATTRIBUTE. */
    public static final String HIDE_IN_VIEW_MODE_ATTRIBUTE = "HideInViewMode";

    /** The Constant ROOM_STATUS_ATTRIBUTE. */
    public static final String ROOM_STATUS_ATTRIBUTE = "Status";

    /** The Constant PROPERTY_TYPE. */
    public static final String PROPERTY_TYPE = "PropertyType";

    /** The Constant FAX_NUMBER_ATTRIBUTE. */
    public static final String FAX_NUMBER_ATTRIBUTE = "FaxNumber";

    /** The Constant USER_SIDE_ATTRIBUTE. */
    public static final String USER_SIDE_ATTRIBUTE = "UserSide";

    /** The Constant ROOM_PICTURE_ATTRIBUTE. */
    public static final String ROOM_PICTURE_ATTRIBUTE = "RoomPictureUrl";

    /** The Constant ROOM_DOCUMENT_TASK_COUNT_ATTRIBUTE. */
    public static final String ROOM_DOCUMENT_TASK_COUNT_ATTRIBUTE = "RoomDocumentTaskCount";

    /** The Constant ITEM_COUNT_ATTRIBUTE. */
    public static final String ITEM_COUNT_ATTRIBUTE = "ItemCount";

    /** The Constant SORT_BY_ATTRIBUTE. */
    public static final String SORT_BY_ATTRIBUTE = "SortBy";

    /** The Constant CAN_UPDATE_ROLE_ATTRIBUTE. */
    public static final String CAN_UPDATE_ROLE_ATTRIBUTE = "CanUpdateRole";

    /** The Constant ROOM_COUNT_ATTRIBUTE. */
    public static final String ROOM_COUNT_ATTRIBUTE = "RoomCount";

    /** The Constant CAN_ACCESS_ZIP_FORM_ATTRIBUTE. */
    public static final String CAN_ACCESS_ZIP_FORM_ATTRIBUTE = "CanAccessZipForm";

    /** The Constant CAN_UPDATE_ATTRIBUTE. */
    public static final String CAN_UPDATE_ATTRIBUTE = "CanUpdate";

    /** The Constant FORM_HASH_ATTRIBUTE. */
    public static final String FORM_HASH_ATTRIBUTE = "FormHash";

    /** The Constant ZIP_FORM_TRANSACTION_ID_ATTRIBUTE. */
    public static final String ZIP_FORM_TRANSACTION_ID_ATTRIBUTE = "ZipFormTransactionId";

    /** The Constant ZIP_FORM_TRANSACTION_NAME_ATTRIBUTE. */
    public static final String ZIP_FORM_TRANSACTION_NAME_ATTRIBUTE = "ZipFormTransactionName";

    /** The Constant EMAILS_ATTRIBUTE. */
    public static final String EMAILS_ATTRIBUTE = "Emails";

    /** The Constant NETWORK_LEVEL_FILTERS_TAG. */
    public static final String NETWORK_LEVEL_FILTERS_TAG = "NetworkLevelFilters";

    /** The Constant DOCUMENT_TAG. */
    public static final String DOCUMENT_TAG = "Document";

    /** The Constant PASSWORD_ATTRIBUTE. */
    public static final String PASSWORD_ATTRIBUTE = "Password";

    /** The Constant ROUTING_ORDER_ATTRIBUTE. */
    public static final String ROUTING_ORDER_ATTRIBUTE = "RoutingOrder";

    /** The Constant OWNER_USER_FIRST_NAME_ATTRIBUTE. */
    public static final String OWNER_USER_FIRST_NAME_ATTRIBUTE = "OwnerUserFirstName";

    /** The Constant OWNER_USER_LAST_NAME_ATTRIBUTE. */
    public static final String OWNER_USER_LAST_NAME_ATTRIBUTE = "OwnerUserLastName";

    /** The Constant OWNER_USER_ID_ATTRIBUTE. */
    public static final String OWNER_USER_ID_ATTRIBUTE = "OwnerUserId";

    /** The Constant EMAIL_MESSAGE_ATTRIBUTE. */
    public static final String EMAIL_MESSAGE_ATTRIBUTE = "EmailMessage";

    /** The Constant FIXED_REMINDER_DATE_ATTRIBUTE. */
    public static final String FIXED_REMINDER_DATE_ATTRIBUTE = "FixedReminderDate";

    /** The Constant SEND_EMAIL_ATTRIBUTE. */
    public static final String SEND_EMAIL_ATTRIBUTE = "SendEmail";

    /** The Constant TITLE_ATTRIBUTE. */
    public static final String TITLE_ATTRIBUTE = "Title";

    /** The Constant FOLDER_TAG. */
    public static final String FOLDER_TAG = "Folder";

    /** The Constant SEND_TEXT_TO_TABLET_ATTRIBUTE. */
    public static final String SEND_TEXT_TO_TABLET_ATTRIBUTE = "SendTextToTablet";

    /** The Constant REMINDER_TAG. */
    public static final String REMINDER_TAG = "Reminder";

    /** The Constant SUBJECT_ATTRIBUTE. */
    public static final String SUBJECT_ATTRIBUTE = "Subject";

    /** The Constant ENABLE_ATTRIBUTE. */
    public static final String ENABLE_ATTRIBUTE = "Enable";

    /** The Constant MANAGERS_WITH_MANAGE_ROOM_RIGHT_ONLY. */
    public static final String MANAGERS_WITH_MANAGE_ROOM_RIGHT_ONLY = "ManagersWithManageRoomRightsOnly";

    /** The Constant MANAGER_COUNT_ATTRIBUTE. */
    public static final String MANAGER_COUNT_ATTRIBUTE = "ManagerCount";

    /** The Constant OWNER_TAG. */
    public static final String OWNER_TAG = "Owner";

    /** The Constant SEND_TEXT_TO_PHONE_ATTRIBUTE. */
    public static final String SEND_TEXT_TO_PHONE_ATTRIBUTE = "SendTextToPhone";

    /** The Constant TASK_TEXT_ATTRIBUTE. */
    public static final String TASK_TEXT_ATTRIBUTE = "TaskText";

    /** The Constant OWNER_COMPANY_MANAGER_TITLE_ID_ATTRIBUTE. */
    public static final String OWNER_COMPANY_MANAGER_TITLE_ID_ATTRIBUTE = "OwnerCompanyManagerTitleId";

    /** The Constant OWNER_FULL_NAME_ATTRIBUTE. */
    public static final String OWNER_FULL_NAME_ATTRIBUTE = "OwnerFullName";

    /** The Constant DUE_DATE_TYPE_ID_ATTRIBUTE. */
    public static final String DUE_DATE_TYPE_ID_ATTRIBUTE = "DueDateTypeId";

    /** The Constant FIXED_DUE_DATE_ATTRIBUTE. */
    public static final String FIXED_DUE_DATE_ATTRIBUTE = "FixedDueDate";

    /** The Constant LAST_NAME_ATTRIBUTE. */
    public static final String LAST_NAME_ATTRIBUTE = "LastName";

    /** The Constant FIRST_NAME_ATTRIBUTE. */
    public static final String FIRST_NAME_ATTRIBUTE = "FirstName";

    /** The Constant CAN_OPEN_ATTRIBUTE. */
    public static final String CAN_OPEN_ATTRIBUTE = "CanOpen";

    /** The Constant TASKLIST_TEMPLATE_ID_ATTRIBUTE. */
    public static final String TASKLIST_TEMPLATE_ID_ATTRIBUTE = "TaskListTemplateId";

    /** The Constant TASKLIST_TEMPLATE_NAME_ATTRIBUTE. */
    public static final String TASKLIST_TEMPLATE_NAME_ATTRIBUTE = "TaskListTemplateName";

    /** The Constant LAST_UPDATED_DATE_ATTRIBUTE. */
    public static final String LAST_UPDATED_DATE_ATTRIBUTE = "LastUpdatedDate";

    /** The Constant TASK_DUE_DATE_ATTRIBUTE. */
    public static final String TASK_DUE_DATE_ATTRIBUTE = "TaskDueDate";

    /** The Constant ROOM_TAG. */
    public static final String ROOM_TAG = "Room";

    /** The Constant CREATED_DATE_ATTRIBUTE. */
    public static final String CREATED_DATE_ATTRIBUTE = "CreatedDate";

    /** The Constant TASK_NAME_ATTRIBUTE. */
    public static final String TASK_NAME_ATTRIBUTE = "TaskName";

    /** The Constant TASKLIST_TAG. */
    public static final String TASKLIST_TAG = "TaskList";

    /** The Constant IS_DEFAULT_ATTRIBUTE. */
    public static final String IS_DEFAULT_ATTRIBUTE = "IsDefault";

    /** The Constant TASK_TAG. */
    public static final String TASK_TAG = "Task";

    /** The Constant TASK_COUNT_ATTRIBUTE. */
    public static final String TASK_COUNT_ATTRIBUTE = "TaskCount";

    /** The Constant TASKLIST_NAME_ATTRIBUTE. */
    public static final String TASKLIST_NAME_ATTRIBUTE = "TaskListName";

    /** The Constant ITEM_TYPE_ATTRIBUTE. */
    public static final String ITEM_TYPE_ATTRIBUTE = "ItemType";

    /** The Constant ITEM_REQUIRING_ATTENTION_TAG. */
    public static final String ITEM_REQUIRING_ATTENTION_TAG = "Item";

    /** The Constant CAN_BE_EMPTY_ATTRIBUTE. */
    public static final String CAN_BE_EMPTY_ATTRIBUTE = "CanBeEmpty";

    /** The Constant MISSING_REQUIRED_ITEM_COUNT_ATTRIBUTE. */
    public static final String MISSING_REQUIRED_ITEM_COUNT_ATTRIBUTE = "MissingRequiredItemCount";

    /** The Constant REQUIRED_ITEM_COUNT_ATTRIBUTE. */
    public static final String REQUIRED_ITEM_COUNT_ATTRIBUTE = "RequiredItemCount";

    /** The Constant OPTIONAL_ITEM_COUNT_ATTRIBUTE. */
    public static final String OPTIONAL_ITEM_COUNT_ATTRIBUTE = "OptionalItemCount";

    /** The Constant DESTINATION_ID_ATTRIBUTE. */
    public static final String DESTINATION_ID_ATTRIBUTE = "DestinationId";

    /** The Constant STATUS_DESCRIPTION_ATTRIBUTE. */
    public static final String STATUS_DESCRIPTION_ATTRIBUTE = "StatusDescription";

    /** The Constant STATUS_COLOR_ATTRIBUTE. */
    public static final String STATUS_COLOR_ATTRIBUTE = "StatusColor";

    /** The Constant STATUS_ICON_ATTRIBUTE. */
    public static final String STATUS_ICON_ATTRIBUTE = "StatusIcon";

    /** The Constant STATUS_DISPLAY_ORDER_ATTRIBUTE. */
    public static final String STATUS_DISPLAY_ORDER_ATTRIBUTE = "StatusDisplayOrder";

    /** The Constant FILTER_TAG. */
    public static final String FILTER_TAG = "Filter";

    /** The Constant SORT_ATTRIBUTE. */
    public static final String SORT_ATTRIBUTE = "Sort";

    /** The Constant FILTER_ATTRIBUTE. */
    public static final String FILTER_ATTRIBUTE = "Filter";

    /** The Constant PLACEHOLDER_TEXT_ATTRIBUTE. */
    public static final String PLACEHOLDER_TEXT_ATTRIBUTE = "PlaceholderText";

    /** The Constant STATUS_FILTER_ATTRIBUTE. */
    public static final String STATUS_FILTER_ATTRIBUTE = "StatusFilter";

    /** The Constant CAN_FAX_ATTRIBUTE. */
    public static final String CAN_FAX_ATTRIBUTE = "CanFax";

    /** The Constant IS_FREE_ATTRIBUTE. */
    public static final String IS_FREE_ATTRIBUTE = "IsFree";

    /** The Constant HAS_DOCU_SIGN_BUNDLE_ATTRIBUTE. */
    public static final String HAS_DOCU_SIGN_BUNDLE_ATTRIBUTE = "HasDocuSignBundle";

    /** The Constant FORCE_ATTRIBUTE. */
    public static final String FORCE_ATTRIBUTE = "Force";

    /** The Constant SUBMITTED_FOR_REVIEW_DATE_ATTRIBUTE. */
    public static final String SUBMITTED_FOR_REVIEW_DATE_ATTRIBUTE = "SubmittedForReviewDate";

    /** The Constant AGENT_COUNT_ATTRIBUTE. */
    public static final String AGENT_COUNT_ATTRIBUTE = "AgentCount";

    /** The Constant TASK_REMINDER_ID_ATTRIBUTE. */
    public static final String TASK_REMINDER_ID_ATTRIBUTE = "TaskReminderId";

    /** The Constant FIRST_INVITED_DATE_ATTRIBUTE. */
    public static final String FIRST_INVITED_DATE_ATTRIBUTE = "FirstInvitedDate";

    /** The Constant CAN_VIEW_TASKLIST_ATTRIBUTE. */
    public static final String CAN_VIEW_TASKLIST_ATTRIBUTE = "CanViewTaskLists";

    /** The Constant ITEM_TEXT_ATTRIBUTE. */
    public static final String ITEM_TEXT_ATTRIBUTE = "ItemText";

    /** The Constant PROPERTY_TAG. */
    public static final String PROPERTY_TAG = "Property";

    /** The Constant ADDRESS_ATTRIBUTE. */
    public static final String ADDRESS_ATTRIBUTE = "Address";

    public static final String IS_VIRTUAL_ATTRIBUTE = "IsVirtual";

    public static final String ITEM_NAME_ATTRIBUTE = "ItemName";

    public static final String ITEM_ID_ATTRIBUTE = "ItemId";

    public static final String ACCOUNT_TYPE_ATTRIBUTE = "AccountType";

    public static final String AGENT_ID_ATTRIBUTE = "AgentId";

    public static final String APPROVED_BY_FIRST_NAME_ATTRIBUTE = "ApprovedByFirstName";

    public static final String APPROVED_BY_LAST_NAME_ATTRIBUTE = "ApprovedByLastName";

    public static final String BASE64_IMAGE_ATTRIBUTE = "Base64Image";

    public static final String CAN_DELETE_DOCUMENTS_ATTRIBUTE = "CanDeleteDocuments";

    public static final String CAN_DEMOTE_FROM_OWNER_ATTRIBUTE = "CanDemoteFromOwner";

    public static final String CAN_PROMOTE_TO_OWNER_ATTRIBUTE = "CanPromoteToOwner";

    public static final String CAN_REJECT_TASKLIST_ATTRIBUTE = "CanRejectTaskList";

    public static final String CAN_UPDATE_SIDE_ATTRIBUTE = "CanUpdateSide";

    public static final String DRADERIO_STATUS_ATTRIBUTE = "DraderioStatus";

    public static final String CATEGORY_ID_ATTRIBUTE = "CategoryId";

    public static final String CLOSED_DATE_ATTRIBUTE = "ClosedDate";

    public static final String DELETED_DATE_ATTRIBUTE = "DeletedDate";

    public static final String DOCUMENT_IDS_ATTRIBUTE = "DocumentIds";

    public static final String EMAIL_SUBJECT_ATTRIBUTE = "EmailSubject";

    public static final String ENVELOPE_NAME_ATTRIBUTE = "EnvelopeName";

    public static final String ENVELOPE_TAG = "Envelope";

    public static final String FILE_ID_ATTRIBUTE = "FileId";

    public static final String FIRST_ROW_ATTRIBUTE = "FirstRow";

    public static final String FOLDER_NAME_ATTRIBUTE = "FolderName";

    public static final String FORM_ID_ATTRIBUTE = "FormId";

    public static final String FORM_VERSION_ATTRIBUTE = "FormVersion";

    public static final String IP_ADDRESS_ATTRIBUTE = "IPAddress";

    public static final String IS_ROOM_OWNER_ATTRIBUTE = "IsRoomOwner";

    public static final String MEMBER_ID_ATTRIBUTE = "MemberId";

    public static final String OFFICE_PHONE_ATTRIBUTE = "OfficePhone";

    public static final String PHONE_NUMBER_ATTRIBUTE = "PhoneNumber";

    public static final String PHOTO_ATTRIBUTE = "Photo";

    public static final String PHOTO_DATE_ATTRIBUTE = "PhotoDate";

    public static final String PRE_TAGGED_ATTRIBUTE = "PreTagged";

    public static final String PUBLIC_URL_ATTRIBUTE = "PublicUrl";

    public static final String ROOM_TEMPLATE_ID_ATTRIBUTE = "RoomTemplateId";

    public static final String ROOT_TAG = "Root";

    public static final String ROW_END_ATTRIBUTE = "RowEnd";

    public static final String ROW_START_ATTRIBUTE = "RowStart";

    public static final String TASK_LIST_ID_ATTRIBUTE = "TaskListId";

    public static final String TASK_TEMPLATE_ID_ATTRIBUTE = "TaskTemplateId";

    public static final String TEMPLATE_TAG = "Template";

    public static final String TO_ATTRIBUTE = "To";

    public static final String TYPE_ID_ATTRIBUTE = "TypeId";

    public static final String UNDER_REVIEW_AWAITING_VIEWING_USER_ATTRIBUTE = "UnderReviewAwaitingViewingUser";

    /**
     * Uses a 24-hour clock (HH) and no zone field, so values are read in the device's default time
     * zone. getDateAttribute recognises this instance by reference to trigger its date-only retry.
     * Locale.ENGLISH keeps parsing independent of the device locale.
     */
    public static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Serves as the retry pattern for DATE_TIME_FORMAT. A date-only value parses to midnight of
     * that day in the default time zone.
     */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * When passed to getDateAttribute, this format gets no retry: a mismatch is logged and null
     * returned.
     */
    public static final DateFormat DOT_DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH);
    
    public static final String COMMENT_ATTRIBUTE = "Comment";
    
    public static final String COMMENT_COUNT_ATTRIBUTE = "CommentCount";
    
    public static final String ROLES_ATTRIBUTE = "Roles";

    /**
     * Instantiates a new handler.
     */
    public EntityHandler() {
        // init() runs before any subclass field initializer or constructor body. An override
        // therefore sees its own fields at their default values, and anything it assigns to a
        // field that has an initializer is overwritten once the subclass constructor continues.
        init();
    }

    /**
     * Initializes the handler; called from the constructor.
     */
    public void init() {

    }

    /**
     * Gets the entity.
     * 
     * @return the entity
     */
    public abstract T getEntity();

    /**
     * Renders one pair as name="value" followed by a single space, so results can be concatenated
     * directly. A null pair or an empty key gives "", and the key must not otherwise be null. A
     * null value, or one whose toString() is empty, gives name="". Other values go through
     * toString() and TextUtils.htmlEncode, which escapes &, <, >, double quote and apostrophe, so
     * the text cannot end the quoted attribute early. Example: key Name with value A&B gives
     * Name="A&amp;B" plus a trailing space; key Id with Integer 5 gives Id="5".
     */
    public static String createAttribute(Map.Entry<String, Object> pair) {
        return (pair == null || pair.getKey().equals("") ? "" : (pair.getValue() == null || StringUtils
                .isEmpty(pair.getValue().toString())) ? pair
                .getKey() + "=\"\" " : pair.getKey() + "=\"" + TextUtils.htmlEncode(pair.getValue()
                .toString()) + "\" ");
    }

    /**
     * Concatenates every entry of params in valueSet() order, which ContentValues does not promise
     * to match insertion order. params must not be null. Empty params give "", otherwise the
     * result ends with a trailing space. Example: Id=3 and Name=null give Id="3" Name="" in either
     * order.
     */
    public static String createAttribute(ContentValues params) {
        String resultString = "";
        // Each entry passes through the single-pair overload, so null values become an empty
        // quoted value rather than being dropped.
        for (Map.Entry<String, Object> pair : params.valueSet()) {
            resultString += createAttribute(pair);
        }
        return resultString;
    }

    /**
     * Gets the boolean attribute.
     * 
     * @param attributes
     *            the attributes
     * @param name
     *            the name
     * @param defValue
     *            the def value
     * @return the boolean attribute
     */
    public boolean getBooleanAttribute(final Attributes attributes, final String name, final boolean defValue) {
        // defValue survives only if the lookup below throws. Once getValue returns, the result is
        // always overwritten with true or false.
        boolean result = defValue;
        try {
            // Boolean.valueOf accepts "true" in any letter case, and "1" is accepted as well.
            // Every other value, including "0", "yes" and an absent attribute, gives false.
            // Example: "TRUE" gives true, "1" gives true, "yes" gives false.
            if (Boolean.valueOf(attributes.getValue(name)) || "1".equals(attributes.getValue(name))) {
                result = true;
            } else {
                result = false;
            }
        } catch (final Exception e) {
            // The failure is logged and the default returned, so one unreadable attribute does not
            // end the whole parse.
            LogUtils.warn("", e);
        }
        return result;
    }

    /**
     * Gets the integer attribute.
     * 
     * @param attributes
     *            the attributes
     * @param name
     *            the name
     * @param defValue
     *            the def value
     * @return the integer attribute
     */
    public Integer getIntegerAttribute(final Attributes attributes, final String name, final Integer defValue) {
        // Starting from defValue means any exception below leaves the default as the result.
        Integer result = defValue;
        try {
            String intString = attributes.getValue(name);
            // Blank covers null, "" and whitespace-only text. For a blank value both branches give
            // defValue, and a null default therefore yields null.
            if (StringUtils.isBlank(intString) && defValue == null) {
                result = null;
            } else {
                // parseInt does not trim, so " 12 " throws. That NumberFormatException, like one
                // for a value outside the int range such as "3000000000", is caught below and
                // defValue returned. Example: "42" gives 42, "" gives defValue, "4.5" gives
                // defValue with a warning logged.
                result = StringUtils.isBlank(intString) ? defValue : Integer.parseInt(attributes
                        .getValue(name));
            }
        } catch (final Exception e) {
            LogUtils.warn("", e);
        }
        return result;
    }

    public Date getDateAttribute(final Attributes attributes, final String name, final DateFormat dateFormat) {
        Date result = null;
        String dateString = attributes.getValue(name);
        try {

            // isNotEmpty passes whitespace-only text on to the parser, where it fails and is
            // logged. Only null and "" go straight to null without logging.
            if (StringUtils.isNotEmpty(dateString)) {
                // DateFormat.parse(String) may stop before the end of the text, so characters
                // after the matched pattern are ignored rather than rejected. SimpleDateFormat is
                // lenient by default, so an out-of-range field such as month 13 rolls over into
                // the next year instead of failing.
                result = dateFormat.parse(dateString);
            } else {
                result = null;
            }

        } catch (ParseException e) {
            // The retry happens only when the caller passed this exact shared instance, compared
            // by reference. A different DateFormat object with the same pattern gets no retry.
            // With this instance, a value holding only the yyyy-MM-dd part still parses, giving
            // midnight of that day.
            if (dateFormat == DATE_TIME_FORMAT) {
                try {
                    if (StringUtils.isNotEmpty(dateString)) {
                        result = DATE_FORMAT.parse(dateString);
                    } else {
                        result = null;
                    }

                } catch (ParseException e1) {
                    // When both patterns fail, the error is logged and null returned.
                    LogUtils.error("", e1);
                }
            } else {
                // Other formats get no retry: a mismatch is logged and null returned.
                LogUtils.error("", e);
            }
        }

        return result;

    }

    /**
     * Behaves like the three-argument overload called with DATE_TIME_FORMAT. Date and time are
     * tried first, date only second. The result is null when the value is empty or both patterns
     * fail.
     */
    public Date getDateAttribute(final Attributes attributes, final String name) {
        Date result = null;
        String dateString = attributes.getValue(name);
        try {
            if (StringUtils.isNotEmpty(dateString)) {
                result = DATE_TIME_FORMAT.parse(dateString);
            } else {
                result = null;
            }

        } catch (ParseException e) {
            try {
                // dateString is non-empty here, because parse is only called, and can only throw,
                // for non-empty text.
                result = DATE_FORMAT.parse(dateString);
            } catch (ParseException e1) {
                LogUtils.error("", e1);
            }
        }
        return result;
    }

    /**
     * Unlike the other getters, nothing here is caught. Text that is not a number throws
     * NumberFormatException out of the SAX callback and ends the parse. parseDouble trims
     * surrounding whitespace, so " 1.5 " gives 1.5. An absent or empty value gives defValue.
     */
    public Double getDoubleAttribute(final Attributes attributes, final String name, final Double defValue) {
        String resultString = attributes.getValue(name);
        return StringUtils.isNotEmpty(resultString) ? Double.parseDouble(resultString) : defValue;
    }

    /**
     * Only null and "" fall back to defValue. Whitespace-only text is returned unchanged.
     */
    public String getStringAttribute(final Attributes attributes, final String name, final String defValue) {
        String result = defValue;
        try {

            // getValue returns null for an absent attribute, and the check below treats that the
            // same as "".
            result = attributes.getValue(name);
            if (StringUtils.isEmpty(result)) {
                result = defValue;
            }

        } catch (final Exception e) {
            LogUtils.warn("", e);
        }
        return result;
    }

    /**
     * Records one Error element on the entity, whose getErrorMessage() must not be null. While the
     * current code is BulkActionError, each Error element is appended as a detail instead of
     * replacing code and message. A bulk response thus keeps one detail per failed item.
     */
    public void setError(final Attributes attributes, final Entity rootEntity) {
        // replace error message

        if (rootEntity.getErrorMessage().getCode() != ErrorCode.BulkActionError) {
            String code = attributes.getValue(CODE_ATTRIBUTE);
            String message = attributes.getValue(MESSAGE_ATTRIBUTE);
            String url = attributes.getValue(ACCOUNT_SERVER_FORGOT_PASSWORD_URL_ATTRIBUTE);

            try {
                // ErrorCode.valueOf needs the exact constant name, letter case included. A missing
                // Code attribute (null) and an unknown name both throw, and the catch maps either
                // to OtherError rather than ending the parse.
                rootEntity.getErrorMessage().setCode(ErrorCode.valueOf(code));
            } catch (Throwable e) {
                rootEntity.getErrorMessage().setCode(ErrorCode.OtherError);
            }
            // An absent Message attribute sets the message to null, replacing any earlier message.
            rootEntity.getErrorMessage().setMessage(message);
            // The URL is copied only when the attribute is present. Then rootEntity must be a
            // RootEntity, or the cast throws ClassCastException. An absent URL leaves any earlier
            // value in place.
            if (url != null) {
                ((RootEntity) rootEntity).setAccountServerForgotPasswordUrl(url);
            }
        } else {
            // DocumentId wins over TaskId when both are present. With neither, the detail id is an
            // empty string, not null.
            String id = "";
            if (attributes.getValue(DOCUMENT_ID_ATTRIBUTE) != null) {
                id = attributes.getValue(DOCUMENT_ID_ATTRIBUTE);
            } else if (attributes.getValue(TASK_ID_ATTRIBUTE) != null) {
                id = attributes.getValue(TASK_ID_ATTRIBUTE);
            }

            // The detail keeps the Code attribute as raw text without mapping it through
            // ErrorCode, so a code with no matching constant is kept as sent.
            rootEntity.getErrorMessage().addErrorDetail(
                    new ErrorDetailEntity(id, attributes.getValue(CODE_ATTRIBUTE), attributes
                            .getValue(MESSAGE_ATTRIBUTE)));

        }

    }

    public boolean setSuccess(final Attributes attributes) throws SAXException {
        try {
            // Boolean.valueOf does not throw on any string and treats "1" as false, unlike
            // getBooleanAttribute. An absent Success attribute gives false. The catch fires only
            // if reading the attributes fails, and it then ends the parse with a SAXException.
            return Boolean.valueOf(attributes.getValue(SUCCESS_ATTRIBUTE));
        } catch (final Exception e) {
            throw new SAXException("Unable to parse Success attribute", e);
        }
    }

    /**
     * T2 is independent of the class parameter T, so any enum type can be read regardless of what
     * the handler produces.
     */
    public <T2 extends Enum<T2>> T2 getEnumAttribute(Attributes attributes, String name, Class<T2> type, T2 defValue) {
        T2 result = defValue;
        try {
            String value = attributes.getValue(name);
            // Enum.valueOf matches the exact constant name, letter case included. A missing
            // attribute throws NullPointerException and an unknown name throws
            // IllegalArgumentException. Both land in the empty catch, which logs nothing and
            // leaves defValue.
            result = Enum.valueOf(type, value);
        } catch (Exception ex) {
        }
        return result;
    }

}
