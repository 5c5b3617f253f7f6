/*
 * Holds one task as received from the server: its dates, user ids and names, permission flags, and
 * lists of workers, reminders and attached task documents, and turns them into display data for
 * Android views. A single status value is worked out from the approval, rejection, completion and
 * due dates by getStatusIndex, and that value indexes four parallel arrays of icons, white icons,
 * texts and colors used by fillTaskStatusLayout, setStatusText and the getStatus* methods. The
 * texts and colors are looked up through ProfileEntity.getContext() in the field initializers, so
 * that context must be usable before any TaskEntity is constructed. merge takes field values and
 * documents from a newer copy of the same task and points the documents back at this object.
 */
package com.draderio.core.entity;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.helper.DocumentHelper;
import com.draderio.helper.Helper;

import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class TaskEntity extends DocTaskEntity {

	/**
	 * Status codes double as indexes into statusIcons, statusWhiteIcons, statusTexts and
	 * statusTextColors, so their values must stay 0 to 5 and match the order of those arrays.
	 */
	public static final int NONE = 0;
	public static final int APPROVED = 1;
	public static final int DECLINED = 2;
	public static final int COMPLETED = 3;
	public static final int PAST_DUE_DATE = 4;
	public static final int NEED_REVIEW = 5;
	private String taskId;
	private String taskTemplateId;
	private String dueDateTypeId;
	private Integer dueDateOffset;
	private String ownerUserId;
	private Date taskDueDate;
	private String completedByUserId;
	private String completionComment;
	private Date completionDate;
	private String comment;
	private Date fixedDueDate;
	private String approvedByUserId;
	private Date approvedDate;
	private String rejectedByUserId;
	private Date rejectedDate;
	private boolean requiresApproval;
	private boolean isNew;
	private boolean canMarkComplete;
	private boolean canMarkIncomplete;
	private boolean canAssignDocument;
	private boolean canRemoveDocument;
	private boolean canApprove;
	private boolean canReject;
	private boolean canRemoveApproval;
	private boolean canSendReminder;
	private boolean hasAccess;
	private Integer displayOrder;
	private String itemText;
	private boolean canRemove;
	private boolean canEdit;
	private boolean canView;
	private String taskListId;
	private String description;
	private String ownerUserFirstName;
	private String ownerUserLastName;
	private String ownerS3PictureId;
	private String ownerCompanyName;
	private String approvedByUserFirstName;
	private String approvedByUserLastName;
	private String rejectedByUserFirstName;
	private String rejectedByUserLastName;
	private String ownerPictureUrl;
	private boolean agentCanEdit;
	private boolean agentCanRemove;
	private String completedByUserFirstName;
	private String completedByUserLastName;
	private ArrayListEntity<WorkerEntity> workers;
	private ArrayListEntity<ReminderEntity> reminders;
	private Date lastUpdatedDate;
	private ArrayListEntity<TaskDocumentEntity> documents;
	/**
	 * Icon per status code for list mode; APPROVED and COMPLETED share the approved icon, DECLINED
	 * and PAST_DUE_DATE share the alert icon, and NONE maps to R.drawable.none.
	 */
	private Integer[] statusIcons = { R.drawable.none,
			R.drawable.ico_status_signed_approved_sm, R.drawable.ico_status_alert_sm,
			R.drawable.ico_status_signed_approved_sm,
			R.drawable.ico_status_alert_sm, R.drawable.ico_status_sent_to_sm };
	/**
	 * White variants of statusIcons, drawn in grid mode on a background filled with the status
	 * color; the order is the same as statusIcons.
	 */
	private Integer[] statusWhiteIcons = { R.drawable.none,
			R.drawable.ico_status_signed_approved_white,
			R.drawable.ico_status_alert_clear,
			R.drawable.ico_status_signed_approved_white,
			R.drawable.ico_status_alert_clear,
			R.drawable.ico_status_sent_to_white };

	/**
	 * Resolved once per instance from the app resources when the object is built; DECLINED shows
	 * the correction_required text rather than a rejection word, and NONE is the empty string.
	 */
	private String[] statusTexts = {
			"",
			ProfileEntity.getContext().getResources()
					.getString(R.string.approved),
			ProfileEntity
					.getContext()
					.getResources()
					.getString(R.string.correction_required),
			ProfileEntity.getContext().getResources()
					.getString(R.string.completed),
			ProfileEntity.getContext().getResources()
					.getString(R.string.past_due_date),
			ProfileEntity.getContext().getResources()
					.getString(R.string.needs_review)

	};

	/**
	 * Color per status code, used both as text color in list mode and as layout background in grid
	 * mode; NONE is transparent, success states green, problem states red, NEED_REVIEW blue.
	 */
	private Integer[] statusTextColors = {
			ProfileEntity.getContext().getResources()
					.getColor(R.color.transparent),
			ProfileEntity.getContext().getResources()
					.getColor(R.color.green_zone),
			ProfileEntity.getContext().getResources()
					.getColor(R.color.red_zone),
			ProfileEntity.getContext().getResources()
					.getColor(R.color.green_zone),
			ProfileEntity.getContext().getResources()
					.getColor(R.color.red_zone),
			ProfileEntity.getContext().getResources()
					.getColor(R.color.blue_zone)

	};

	public TaskEntity() {
		super();
	}

	/**
	 * Sets only the id, text and owning list id; every other field keeps its Java default (null,
	 * false) until set, so dueDateTypeId, documents and workers are still null after this
	 * constructor.
	 */
	public TaskEntity(String pTaskId, String pTaskText, String pTaskListId) {
		super();
		taskId = pTaskId;
		itemText = pTaskText;
		taskListId = pTaskListId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskTemplateId() {
		return taskTemplateId;
	}

	public void setTaskTemplateId(String taskTemplateId) {
		this.taskTemplateId = taskTemplateId;
	}

	public String getDueDateTypeId() {
		return dueDateTypeId;
	}

	public void setDueDateTypeId(String dueDateTypeId) {
		this.dueDateTypeId = dueDateTypeId;
	}

	public Integer getDueDateOffset() {
		return dueDateOffset;
	}

	public void setDueDateOffset(Integer dueDateOffset) {
		this.dueDateOffset = dueDateOffset;
	}

	public String getOwnerUserId() {
		return ownerUserId;
	}

	public void setOwnerUserId(String ownerUserId) {
		this.ownerUserId = ownerUserId;
	}

	public String getCompletedByUserId() {
		return completedByUserId;
	}

	public void setCompletedByUserId(String completedByUserId) {
		this.completedByUserId = completedByUserId;
	}

	public String getCompletionComment() {
		return completionComment;
	}

	public void setCompletionComment(String completionComment) {
		this.completionComment = completionComment;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getApprovedByUserId() {
		return approvedByUserId;
	}

	public void setApprovedByUserId(String approvedByUserId) {
		this.approvedByUserId = approvedByUserId;
	}

	public String getRejectedByUserId() {
		return rejectedByUserId;
	}

	public void setRejectedByUserId(String rejectedByUserId) {
		this.rejectedByUserId = rejectedByUserId;
	}

	public Integer getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}

	public String getItemText() {
		return itemText;
	}

	public void setItemText(String itemText) {
		this.itemText = itemText;
	}

	public String getOwnerUserFirstName() {
		return ownerUserFirstName;
	}

	public void setOwnerUserFirstName(String ownerUserFirstName) {
		this.ownerUserFirstName = ownerUserFirstName;
	}

	public String getOwnerUserLastName() {
		return ownerUserLastName;
	}

	public void setOwnerUserLastName(String ownerUserLastName) {
		this.ownerUserLastName = ownerUserLastName;
	}

	public String getOwnerS3PictureId() {
		return ownerS3PictureId;
	}

	public void setOwnerS3PictureId(String ownerS3PictureId) {
		this.ownerS3PictureId = ownerS3PictureId;
	}

	public String getOwnerCompanyName() {
		return ownerCompanyName;
	}

	public void setOwnerCompanyName(String ownerCompanyName) {
		this.ownerCompanyName = ownerCompanyName;
	}

	public String getApprovedByUserFirstName() {
		return approvedByUserFirstName;
	}

	public void setApprovedByUserFirstName(String approvedByUserFirstName) {
		this.approvedByUserFirstName = approvedByUserFirstName;
	}

	public String getApprovedByUserLastName() {
		return approvedByUserLastName;
	}

	public void setApprovedByUserLastName(String approvedByUserLastName) {
		this.approvedByUserLastName = approvedByUserLastName;
	}

	public String getRejectedByUserFirstName() {
		return rejectedByUserFirstName;
	}

	public void setRejectedByUserFirstName(String rejectedByUserFirstName) {
		this.rejectedByUserFirstName = rejectedByUserFirstName;
	}

	public String getRejectedByUserLastName() {
		return rejectedByUserLastName;
	}

	public void setRejectedByUserLastName(String rejectedByUserLastName) {
		this.rejectedByUserLastName = rejectedByUserLastName;
	}

	public boolean isAgentCanEdit() {
		return agentCanEdit;
	}

	public void setAgentCanEdit(boolean agentCanEdit) {
		this.agentCanEdit = agentCanEdit;
	}

	public boolean isAgentCanRemove() {
		return agentCanRemove;
	}

	public void setAgentCanRemove(boolean agentCanRemove) {
		this.agentCanRemove = agentCanRemove;
	}

	public boolean isRequiresApproval() {
		return requiresApproval;
	}

	public void setRequiresApproval(boolean requiresApproval) {
		this.requiresApproval = requiresApproval;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setIsNew(boolean pIsNew) {
		this.isNew = pIsNew;
	}

	public boolean isCanMarkComplete() {
		return canMarkComplete;
	}

	public void setCanMarkComplete(boolean canMarkComplete) {
		this.canMarkComplete = canMarkComplete;
	}

	public boolean isCanMarkIncomplete() {
		return canMarkIncomplete;
	}

	public void setCanMarkIncomplete(boolean canMarkIncomplete) {
		this.canMarkIncomplete = canMarkIncomplete;
	}

	public boolean isCanAssignDocument() {
		return canAssignDocument;
	}

	public void setCanAssignDocument(boolean canAssignDocument) {
		this.canAssignDocument = canAssignDocument;
	}

	public boolean isCanRemoveDocument() {
		return canRemoveDocument;
	}

	public void setCanRemoveDocument(boolean canRemoveDocument) {
		this.canRemoveDocument = canRemoveDocument;
	}

	public boolean isCanApprove() {
		return canApprove;
	}

	public void setCanApprove(boolean canApprove) {
		this.canApprove = canApprove;
	}

	public boolean isCanReject() {
		return canReject;
	}

	public void setCanReject(boolean canReject) {
		this.canReject = canReject;
	}

	public boolean isHasAccess() {
		return hasAccess;
	}

	public void setHasAccess(boolean hasAccess) {
		this.hasAccess = hasAccess;
	}

	public Date getFixedDueDate() {
		return fixedDueDate;
	}

	public void setFixedDueDate(Date fixedDueDate) {
		this.fixedDueDate = fixedDueDate;
	}

	public Date getApprovedDate() {
		return approvedDate;
	}

	public void setApprovedDate(Date approvedDate) {
		this.approvedDate = approvedDate;
	}

	public Date getCompletionDate() {
		return completionDate;
	}

	public void setCompletionDate(Date completionDate) {
		this.completionDate = completionDate;
	}

	public Date getRejectedDate() {
		return rejectedDate;
	}

	public void setRejectedDate(Date rejectedDate) {
		this.rejectedDate = rejectedDate;
	}

	public String getTaskListId() {
		return taskListId;
	}

	public void setTaskListId(String taskListId) {
		this.taskListId = taskListId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String pDescription) {
		this.description = pDescription;
	}

	public boolean isCanRemove() {
		return canRemove;
	}

	public void setCanRemove(boolean pIsCanRemove) {
		this.canRemove = pIsCanRemove;
	}

	public boolean isCanView() {
		return canView;
	}

	public void setCanView(boolean pIsCanView) {
		this.canView = pIsCanView;
	}

	public boolean isCanEdit() {
		return canEdit;
	}

	public void setCanEdit(boolean pIsCanEdit) {
		this.canEdit = pIsCanEdit;
	}

	public Date getTaskDueDate() {
		return taskDueDate;
	}

	public void setTaskDueDate(Date taskDueDate) {
		this.taskDueDate = taskDueDate;
	}

	public ArrayListEntity<WorkerEntity> getWorkers() {
		return workers;
	}

	public void setWorkers(ArrayListEntity<WorkerEntity> pWorkers) {
		this.workers = pWorkers;
	}

	public ArrayListEntity<ReminderEntity> getReminders() {
		return reminders;
	}

	public void setReminders(ArrayListEntity<ReminderEntity> reminders) {
		this.reminders = reminders;
	}

	public String getCompletedByUserFirstName() {
		return completedByUserFirstName;
	}

	public void setCompletedByUserFirstName(String completedByUserFirstName) {
		this.completedByUserFirstName = completedByUserFirstName;
	}

	public String getCompletedByUserLastName() {
		return completedByUserLastName;
	}

	public void setCompletedByUserLastName(String completedByUserLastName) {
		this.completedByUserLastName = completedByUserLastName;
	}

	public String getOwnerPictureUrl() {
		return ownerPictureUrl;
	}

	public void setOwnerPictureUrl(String pOwnerPictureUrl) {
		this.ownerPictureUrl = pOwnerPictureUrl;
	}

	/**
	 * Case-insensitive match of dueDateTypeId against "sd"; dueDateTypeId must be set first, since
	 * the call is made on it directly.
	 */
	public boolean isSpecificDate() {
		return dueDateTypeId.equalsIgnoreCase("sd");
	}

	/**
	 * Builds the due date label in one of three forms. A specific date gives the formatted
	 * fixedDueDate, or an empty string if that is null. Otherwise the type name comes from
	 * TaskDateTypes (empty for an unknown id) and the offset chooses the wording: offset 0 gives
	 * the on_the string plus the name, and offset -3 gives "3 day(s) " plus the before string plus
	 * " the " plus the name. dueDateOffset is unboxed here, so it must be non-null for
	 * non-specific types.
	 */
	public String getDueDateText() {
		String dueDateText;
		if (isSpecificDate()) {
			dueDateText = fixedDueDate != null ? UI.DATE_FORMAT
					.format(fixedDueDate) : "";
		} else {
			TaskDateTypes taskDateType = TaskDateTypes.getTaskDateTypeById(dueDateTypeId);
			String typeName = taskDateType == null ? "" : taskDateType.getName();
			if (dueDateOffset == 0) {
				dueDateText = String
						.format("%s %s", ProfileEntity.getContext().getString(
								R.string.on_the), typeName);
			} else {
				dueDateText = String.format("%s day(s) %s the %s", (Math
						.abs(dueDateOffset)), (dueDateOffset > 0 ? ProfileEntity
						.getContext().getString(R.string.after)
						: ProfileEntity.getContext().getString(R.string.before)), typeName);
			}
		}
		return dueDateText;
	}

	/**
	 * The three icon getters below pick between a required and an optional drawable using
	 * requiresApproval only.
	 */
	public int getTaskListIcon() {
		return isRequiresApproval() ? R.drawable.ico_task_required_lg
				: R.drawable.ico_task_optional_lg;
	}

	public int getTaskDocumentIcon() {
		return isRequiresApproval() ? R.drawable.ico_add_doc_required
				: R.drawable.ico_add_doc_optional;
	}

	public int getTaskGridIcon() {
		return isRequiresApproval() ? R.drawable.thm_task_required
				: R.drawable.thm_task;
	}

	/**
	 * Joins first and last name with a space; a null part is printed as the text null by
	 * String.format.
	 */
	public String getTaskOwner() {
		return String.format("%s %s", ownerUserFirstName, ownerUserLastName);
	}

	/**
	 * Red for tasks that need approval, dark gray otherwise; fillInfo uses it for both the title
	 * and the required/optional label.
	 */
	public int getTextColor() {
		return isRequiresApproval() ? ProfileEntity.getContext()
				.getResources().getColor(R.color.red_zone) : ProfileEntity
				.getContext().getResources().getColor(R.color.dark_gray);
	}

	/**
	 * Looks up the color of the current derived status; the status is recomputed on each call, so
	 * it can change as time passes the due date.
	 */
	public int getStatusTextColor() {
		int statusIndex = getStatusIndex();
		return statusTextColors[statusIndex];
	}

	public String getApprovedBy() {
		return String.format("%s %s", approvedByUserFirstName,
				approvedByUserLastName);
	}

	public String getRejectedBy() {
		return String.format("%s %s", rejectedByUserFirstName,
				rejectedByUserLastName);
	}

	public String getCompletedBy() {
		return String.format("%s %s", completedByUserFirstName,
				completedByUserLastName);
	}

	public boolean isCanRemoveApproval() {
		return canRemoveApproval;
	}

	public void setCanRemoveApproval(boolean canRemoveApproval) {
		this.canRemoveApproval = canRemoveApproval;
	}

	public boolean isCanSendReminder() {
		return canSendReminder;
	}

	public void setCanSendReminder(boolean canSendReminder) {
		this.canSendReminder = canSendReminder;
	}

	/**
	 * Binds this task into a document-style row view, which must contain doc_icon, title,
	 * doc_owner, doc_size and divider. The owner slot shows "(required)" or "(optional)" instead
	 * of an owner name, and the size field and divider are hidden because a task has neither.
	 */
	public void fillInfo(View view) {
		ImageView iconView;
		TextView titleView;
		TextView ownerView;
		TextView sizeView;
		iconView = (ImageView) view.findViewById(R.id.doc_icon);
		titleView = (TextView) view.findViewById(R.id.title);
		ownerView = (TextView) view.findViewById(R.id.doc_owner);
		sizeView = ((TextView) view.findViewById(R.id.doc_size));

		titleView.setText(itemText);
		titleView.setTextColor(getTextColor());
		iconView.setImageResource(DocumentHelper
				.getDrawableRes(isRequiresApproval() ? IconType.checklist_req
						: IconType.checklist_opt));
		ownerView
				.setText(String.format(
						"(%s)",
						isRequiresApproval() ? ProfileEntity.getContext()
								.getString(R.string.required)
								: ProfileEntity.getContext().getString(
										R.string.optional)));
		ownerView.setTextColor(getTextColor());

		sizeView.setVisibility(View.GONE);
		view.findViewById(R.id.divider).setVisibility(View.GONE);
	}

	/**
	 * Linear scan returning the first task whose id equals the given id, or null if none does or
	 * the collection is empty; each task's id must be non-null because equals is called on it.
	 */
	public static TaskEntity findById(Collection<TaskEntity> tasks, String id) {
		TaskEntity result = null;
		for (TaskEntity task : tasks) {
			if (task.getTaskId().equals(id)) {
				result = task;
				break;
			}
		}
		return result;
	}

	/**
	 * Shows the current status in the supplied views. For status 0 the icon, text and layout are
	 * hidden and the date view is left untouched. In list mode the text reads "status - date" in
	 * the status color with the colored icon. In grid mode the layout background takes the status
	 * color, the white icon is used, and the date goes in its own view. getStatusDate is only
	 * formatted here for non-zero status, where it is never null.
	 */
	public void fillTaskStatusLayout(View layout, ImageView icon,
			TextView status, TextView date) {
		int statusIndex = getStatusIndex();
		if (statusIndex != 0) {
			icon.setVisibility(View.VISIBLE);
			status.setVisibility(View.VISIBLE);
			Helper.setVisibility(layout, View.VISIBLE);
			if (ProfileEntity.isList()) {
				icon.setImageResource(statusIcons[statusIndex]);
				status.setText(String.format("%s - %s", statusTexts[statusIndex], UI.DATE_FORMAT
						.format(getStatusDate())));
				status.setTextColor(statusTextColors[statusIndex]);
			} else {
				layout.setBackgroundColor(statusTextColors[statusIndex]);
				icon.setImageResource(statusWhiteIcons[statusIndex]);
				status.setText(statusTexts[statusIndex]);
				date.setVisibility(View.VISIBLE);
				date.setText(UI.DATE_FORMAT.format(getStatusDate()));
			}

		} else {
			icon.setVisibility(View.GONE);
			status.setVisibility(View.GONE);
			Helper.setVisibility(layout, View.GONE);
		}

	}

	/**
	 * Derives the status by checks whose later results override earlier ones, giving the
	 * precedence APPROVED over DECLINED over completed over PAST_DUE_DATE over NONE. A completed
	 * task becomes NEED_REVIEW if it requires approval, else COMPLETED. For example, a task with a
	 * past due date, a completion date and a rejection date but no approval date ends as DECLINED.
	 * Past due is judged against the device clock at the time of the call.
	 */
	public int getStatusIndex() {
		int statusIndex = 0;
		if (taskDueDate != null && taskDueDate.before(new Date())) {
			statusIndex = PAST_DUE_DATE;
		}

		if (completionDate != null) {
			statusIndex = requiresApproval ? NEED_REVIEW : COMPLETED;
		}
		if (rejectedDate != null) {
			statusIndex = DECLINED;
		}
		if (approvedDate != null) {
			statusIndex = APPROVED;
		}
		return statusIndex;
	}

	/**
	 * Returns the date field that matches the derived status, so it agrees with getStatusIndex;
	 * both completed states use completionDate, and NONE leaves the result null.
	 */
	public Date getStatusDate() {
		Date statusDate = null;
		int statusIndex = getStatusIndex();

		switch (statusIndex) {
		case TaskEntity.APPROVED:
			statusDate = approvedDate;
			break;
		case TaskEntity.DECLINED:
			statusDate = rejectedDate;
			break;
		case TaskEntity.COMPLETED:
			statusDate = completionDate;
			break;
		case TaskEntity.PAST_DUE_DATE:
			statusDate = taskDueDate;
			break;
		case TaskEntity.NEED_REVIEW:
			statusDate = completionDate;
			break;
		}

		return statusDate;
	}

	/**
	 * Uses the list-mode icon set; grid mode icons are only reached through fillTaskStatusLayout.
	 */
	public int getStatusIcon() {
		int statusIndex = getStatusIndex();
		return statusIcons[statusIndex];
	}

	public String getStatusText() {
		int statusIndex = getStatusIndex();
		return statusTexts[statusIndex];
	}

	/**
	 * Sets the status text colored with a span over its full length, then appends " (required)" in
	 * red when approval is needed. The span uses INCLUSIVE_EXCLUSIVE, and append adds the second
	 * span as separate text, so each part keeps its own color. Returns the same TextView for
	 * chaining.
	 */
	public TextView setStatusText(TextView textView) {
		int statusIndex = getStatusIndex();
		Spannable statusText = new SpannableString(statusTexts[statusIndex]);
		statusText.setSpan(new ForegroundColorSpan(getStatusTextColor()), 0,
				statusText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		textView.setText(statusText);
		if (isRequiresApproval()) {
			Spannable required = new SpannableString(" ("
					+ ProfileEntity.getContext().getString(R.string.required) + ")");
			required.setSpan(new ForegroundColorSpan(ProfileEntity.getContext()
					.getResources().getColor(R.color.red_zone)), 0,
					required.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			textView.append(required);
		}
		return textView;
	}

	/**
	 * Lists the names of assigned workers other than the room owner and the task owner, each
	 * followed by ", ", then drops the final two characters. For workers A B and C D the result is
	 * "A B, C D"; with no match it is the empty string. workers must be non-null.
	 */
	public String getAssignTo() {
		String result = "";
		for (WorkerEntity worker : workers) {
			if (worker.isAssignee() && !worker.isRoomOwner()
					&& !worker.isTaskOwner()) {
				result += String.format("%s %s, ", worker.getFirstName(),
						worker.getLastName());
			}
		}
		if (result.length() != 0) {
			result = result.substring(0, result.length() - 2);
		}
		return result;
	}

	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	public void setLastUpdatedDate(Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}

	/**
	 * The permission flag alone is not enough: any attached task document with an empty or null
	 * documentId makes the result false, and an empty documents list leaves the flag unchanged.
	 * documents must be non-null. canDoAction(70) reads the raw flag and skips this document
	 * check.
	 */
	public boolean canMarkComplete() {
		boolean result = canMarkComplete;
		for (TaskDocumentEntity taskDocument : documents) {
			if (StringUtils.isEmpty(taskDocument.getDocumentId())) {
				result = false;
				break;
			}
		}
		return result;
	}

	public ArrayListEntity<TaskDocumentEntity> getDocuments() {
		return documents;
	}

	public void setDocuments(ArrayListEntity<TaskDocumentEntity> documents) {
		this.documents = documents;
	}

	/**
	 * Linear scan of documents for the first entry whose documentId equals the given one, or null
	 * when none matches.
	 */
	public TaskDocumentEntity getTaskDocumentByDocumentId(
			String documentId) {
		TaskDocumentEntity result = null;
		for (TaskDocumentEntity taskDocument : documents) {
			if (taskDocument.getDocumentId().equals(documentId)) {
				result = taskDocument;
				break;
			}
		}
		return result;
	}

	/**
	 * Same scan as getTaskDocumentByDocumentId, but matched on the task document's own id.
	 */
	public TaskDocumentEntity getTaskDocumentById(
			String taskDocumentId) {
		TaskDocumentEntity result = null;
		for (TaskDocumentEntity taskDocument : documents) {
			if (taskDocument.getTaskDocumentId().equals(taskDocumentId)) {
				result = taskDocument;
				break;
			}
		}
		return result;
	}

	/**
	 * Joins non-empty document names with a comma and no space, then strips the trailing comma.
	 * For names "a" and "b" with one unnamed document the result is "a,b"; with no names it is the
	 * empty string.
	 */
	public String getAssociatedDocumentString() {
		String result = "";

		for (TaskDocumentEntity taskDocument : documents) {
			if (!StringUtils.isEmpty(taskDocument.getDocumentName())) {
				result += taskDocument.getDocumentName() + ",";
			}
		}

		return result.length() == 0 ? result : result.substring(0, result
				.length() - 1);
	}

	/**
	 * Stamping newTask with this task's taskListId before Helper.mergeObject keeps the list id the
	 * same on both objects whatever mergeObject copies. Afterwards this object takes newTask's
	 * documents list by reference, and each document's task is set back to this object so that it
	 * no longer points at newTask.
	 */
	public void merge(TaskEntity newTask) {
		newTask.setTaskListId(taskListId);
		Helper.mergeObject(this, newTask);
		setDocuments(newTask.getDocuments());

		for (TaskDocumentEntity taskDocument : documents) {
			taskDocument.setTaskEntity(this);
		}
	}

	/**
	 * Maps numeric action codes to permission flags: 120 remove, 100 send reminder, 60 approve or
	 * reject (true if either flag is set), 10 approve, 20 reject, 70 mark complete. Any other code
	 * falls through the switch and returns true.
	 */
	public boolean canDoAction(int actionType) {
		boolean result = true;
		switch (actionType) {
		case 120: // remove
			result = canRemove;
			break;
		case 100: // send reminder
			result = canSendReminder;
			break;
		case 60: // approve or reject
			result = this.canApprove | this.canReject;
			break;
		case 10: // approve
			result = this.canApprove;
			break;
		case 20: // reject
			result = this.canReject;
			break;
		case 70: // mark complete
			result = this.canMarkComplete;
			break;
		}
		return result;
	}

}
