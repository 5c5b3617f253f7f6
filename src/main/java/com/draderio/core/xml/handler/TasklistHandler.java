/*
 * Builds a list of task lists from a SAX stream: init creates the empty result, startElement turns
 * each element into an entity as it arrives, and getEntity hands back that same list object. Only
 * element starts are handled, so structure comes from document order. Each Task joins the most
 * recent TaskList, and each Document, Worker or Reminder joins the most recent Task, through the
 * taskList and taskEntity fields. A Root element records the outcome flag, code and message, and
 * while that flag is false, Error and Detail elements are passed to setError. init must run before
 * the first element, since every branch writes into taskLists.
 */
package com.draderio.core.xml.handler;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.ReminderEntity;
import com.draderio.core.entity.Side;
import com.draderio.core.entity.TaskDocumentEntity;
import com.draderio.core.entity.TaskEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.core.entity.WorkerEntity;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Specific SaxHandler for the xml class ArrayListEntity <TaskListEntity>
 *
 * @see com.draderio.core.entity.ArrayListEntity
 */
public class TasklistHandler extends EntityHandler<ArrayListEntity<TaskListEntity>> {

    private static final String TAG = TasklistHandler.class.getSimpleName();
    /**
     * Result list returned by getEntity. Entries are added as soon as their start tags arrive, so
     * children read later still reach them through the shared references.
     */
    private ArrayListEntity<TaskListEntity> taskLists;
    /**
     * Most recent TaskList started. Every later Task is appended to its tasks until another
     * TaskList replaces it, and it is null on a fresh handler.
     */
    private TaskListEntity taskList;
    /**
     * Most recent Task started. Document, Worker and Reminder elements are appended to its lists,
     * so they must come after a Task element.
     */
    private TaskEntity taskEntity;
    /**
     * False until a Root element sets it, so Error or Detail elements seen before Root are still
     * handled as errors.
     */
    protected boolean success;

    /**
     * Replaces only the result list; taskList, taskEntity and success keep whatever an earlier
     * parse left in them.
     */
    @Override
    public void init() {
        taskLists = new ArrayListEntity<TaskListEntity>();
        // Attached up front so the returned list carries an ErrorMessage object even when no Error
        // element arrives.
        taskLists.setErrorMessage(new ErrorMessage());
    }

    /**
     * Receive notification of the start of an element.
     *
     * @param uri
     * @param localName
     * @param name
     * @param attributes
     * @throws SAXException
     */
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException, RuntimeException {
        if ("Root".equals(localName)) {
            success = setSuccess(attributes);

            // Code and Message are stored whatever the outcome flag is, so a caller can read them
            // after a successful response too.
            taskLists.setCode(attributes.getValue("Code"));
            taskLists.setMessage(attributes.getValue("Message"));

        } else if (!success && ("Error".equals(localName))) {
            // Error and Detail share this body and are only acted on while success is false. Once
            // a successful Root has been seen, they fall through the later tests and are ignored.
            setError(attributes, taskLists);
        } else if (!success && ("Detail".equals(localName))) {
            setError(attributes, taskLists);
        } else if ("TaskList".equals(localName)) {
            // TaskList elements are parsed whatever the outcome flag is, and each one becomes the
            // current list for the Task elements that follow.
            taskList = new TaskListEntity();
            taskList.setRoomId(attributes.getValue("RoomId"));
            taskList.setComment(attributes.getValue("Comment"));

            taskList.setApprovedByFirstName(attributes.getValue("ApprovedByFirstName"));
            taskList.setApprovedByLastName(attributes.getValue("ApprovedByLastName"));
            taskList.setRejectedByFirstName(attributes.getValue("RejectedByFirstName"));
            taskList.setRejectedByLastName(attributes.getValue("RejectedByLastName"));
            // Count attributes pass 0 as the fallback to getIntegerAttribute.
            taskList.setItemCount(getIntegerAttribute(attributes, "ItemCount", 0));
            taskList.setRequiredCount(getIntegerAttribute(attributes, "RequiredCount", 0));
            taskList.setOptionalCount(getIntegerAttribute(attributes, "OptionalCount", 0));
            // The entity's reject count is read from the RejectedCount attribute.
            taskList.setRejectCount(getIntegerAttribute(attributes, "RejectedCount", 0));
            taskList.setMissingRequiredItemCount(getIntegerAttribute(attributes, "MissingRequiredItemCount", 0));
            taskList.setRequiredAndAssignedCount(getIntegerAttribute(attributes, "RequiredAndAssignedCount", 0));
            taskList.setOptionalAndAssignedCount(getIntegerAttribute(attributes, "OptionalAndAssignedCount", 0));
            taskList.setRequiredAndApprovedCount(getIntegerAttribute(attributes, "RequiredAndApprovedCount", 0));
            taskList.setOptionalAndApprovedCount(getIntegerAttribute(attributes, "OptionalAndApprovedCount", 0));
            taskList.setTaskListId(attributes.getValue("TaskListId"));
            String taskListName = attributes.getValue("TaskListName");
            String taskListTemplateName = attributes.getValue("TaskListTemplateName");
            String value = attributes.getValue("TemplateName");
            // Prefers TaskListTemplateName and falls back to TemplateName when the first is null
            // or empty, as StringUtils.isEmpty treats both alike. For example, with
            // TaskListTemplateName absent and TemplateName="Closing", the template name is
            // "Closing".
            taskList.setTaskListTemplateName(!StringUtils.isEmpty(taskListTemplateName) ? taskListTemplateName : value);
            taskList.setTaskListTemplateId(attributes.getValue("TaskListTemplateId"));
            // if there is no task list name, use the template name
            if (StringUtils.isEmpty(taskListName)) {
                // Reads the template name resolved just above, so this fallback depends on that
                // step running first. With TaskListName and TaskListTemplateName absent and
                // TemplateName="Closing", the list name also becomes "Closing".
                taskList.setTaskListName(taskList.getTaskListTemplateName());
            } else {
                taskList.setTaskListName(taskListName);
            }
            // Permission flags pass false as the fallback to getBooleanAttribute.
            taskList.setCanAssignDocumentsToTaskList(getBooleanAttribute(attributes, "CanAssignDocumentsToTaskList", false));

            taskList.setCanSubmitForReview(getBooleanAttribute(attributes, "CanSubmitForReview", false));
            taskList.setCanApprove(getBooleanAttribute(attributes, "CanApprove", false));
            taskList.setCanReject(getBooleanAttribute(attributes, "CanReject", false));
            taskList.setCanModify(getBooleanAttribute(attributes, "CanModify", false));
            taskList.setCanRemove(getBooleanAttribute(attributes, "CanRemove", false));
            taskList.setIsDefault(getBooleanAttribute(attributes, "IsDefault", false));
            // Task list dates are parsed with DATE_FORMAT.
            taskList.setSubmittedForReviewDate(getDateAttribute(attributes, "SubmittedForReviewDate", DATE_FORMAT));
            taskList.setApprovedDate(getDateAttribute(attributes, "ApprovedDate", DATE_FORMAT));
            taskList.setRejectedDate(getDateAttribute(attributes, "RejectedDate", DATE_FORMAT));
            taskList.setDeletedDate(getDateAttribute(attributes, "DeletedDate", DATE_FORMAT));

            // The tasks list is created before the list is published, so a following Task can
            // append to it directly.
            taskList.setTasks(new ArrayListEntity<TaskEntity>());
            // Added now, before any of its tasks are read. The entity is shared by reference, so
            // tasks appended later show up in taskLists.
            taskLists.add(taskList);

        } else if ("Task".equals(localName)) {
            // Each Task becomes the current task, replacing the previous one for any following
            // Document, Worker or Reminder element.
            taskEntity = new TaskEntity();
            taskEntity.setTaskId(attributes.getValue("TaskId"));
            taskEntity.setTaskTemplateId(attributes.getValue("TaskTemplateId"));
            taskEntity.setDueDateTypeId(attributes.getValue("DueDateTypeId"));
            taskEntity.setDueDateOffset(getIntegerAttribute(attributes, "DueDateOffset", 0));
            taskEntity.setOwnerUserId(attributes.getValue("OwnerUserId"));
            taskEntity.setCompletedByUserId(attributes.getValue("CompletedByUserId"));
            taskEntity.setCompletedByUserFirstName(attributes.getValue("CompletedByUserFirstName"));
            taskEntity.setCompletedByUserLastName(attributes.getValue("CompletedByUserLastName"));
            taskEntity.setCompletionComment(attributes.getValue("CompletionComment"));
            taskEntity.setComment(attributes.getValue("Comment"));
            taskEntity.setApprovedByUserId(attributes.getValue("ApprovedByUserId"));
            taskEntity.setRejectedByUserId(attributes.getValue("RejectedByUserId"));
            taskEntity.setDisplayOrder(getIntegerAttribute(attributes, "DisplayOrder", 0));
            taskEntity.setItemText(attributes.getValue("ItemText"));
            taskEntity.setOwnerUserFirstName(attributes.getValue("OwnerUserFirstName"));
            taskEntity.setOwnerUserLastName(attributes.getValue("OwnerUserLastName"));
            taskEntity.setOwnerS3PictureId(attributes.getValue("OwnerS3PictureId"));
            taskEntity.setOwnerPictureUrl(attributes.getValue("OwnerPictureUrl"));
            taskEntity.setOwnerCompanyName(attributes.getValue("OwnerCompanyName"));
            taskEntity.setApprovedByUserFirstName(attributes.getValue("ApprovedByUserFirstName"));
            taskEntity.setApprovedByUserLastName(attributes.getValue("ApprovedByUserLastName"));
            taskEntity.setRejectedByUserFirstName(attributes.getValue("RejectedByUserFirstName"));
            taskEntity.setRejectedByUserLastName(attributes.getValue("RejectedByUserLastName"));
            taskEntity.setDescription(attributes.getValue("Description"));
            taskEntity.setRequiresApproval(getBooleanAttribute(attributes, "RequiresApproval", false));
            taskEntity.setAgentCanEdit(getBooleanAttribute(attributes, "AgentCanEdit", false));
            taskEntity.setAgentCanRemove(getBooleanAttribute(attributes, "AgentCanRemove", false));
            taskEntity.setIsNew(getBooleanAttribute(attributes, "IsNew", false));
            taskEntity.setCanMarkComplete(getBooleanAttribute(attributes, "CanMarkComplete", false));
            taskEntity.setCanMarkIncomplete(getBooleanAttribute(attributes, "CanMarkIncomplete", false));
            taskEntity.setCanAssignDocument(getBooleanAttribute(attributes, "CanAssignDocument", false));
            // This setter and setCanRemove below both read the CanRemove attribute.
            taskEntity.setCanRemoveDocument(getBooleanAttribute(attributes, "CanRemove", false));
            taskEntity.setCanApprove(getBooleanAttribute(attributes, "CanApprove", false));
            taskEntity.setCanReject(getBooleanAttribute(attributes, "CanReject", false));
            taskEntity.setCanRemove(getBooleanAttribute(attributes, "CanRemove", false));
            taskEntity.setCanRemoveApproval(getBooleanAttribute(attributes, "CanRemoveApproval", false));
            taskEntity.setHasAccess(getBooleanAttribute(attributes, "HasAccess", false));
            taskEntity.setCanView(getBooleanAttribute(attributes, "CanView", false));
            taskEntity.setCanEdit(getBooleanAttribute(attributes, "CanEdit", false));
            taskEntity.setFixedDueDate(getDateAttribute(attributes, "FixedDueDate", DATE_FORMAT));
            taskEntity.setApprovedDate(getDateAttribute(attributes, "ApprovedDate", DATE_FORMAT));
            taskEntity.setCompletionDate(getDateAttribute(attributes, "CompletionDate", DATE_FORMAT));
            taskEntity.setRejectedDate(getDateAttribute(attributes, "RejectedDate", DATE_FORMAT));
            taskEntity.setTaskDueDate(getDateAttribute(attributes, "TaskDueDate", DATE_FORMAT));
            taskEntity.setLastUpdatedDate(getDateAttribute(attributes, "LastUpdatedDate", DATE_FORMAT));
            taskEntity.setCanSendReminder(getBooleanAttribute(attributes, "CanSendReminder", false));

            // A Task with no TaskList before it gets a placeholder list holding only an empty
            // tasks list. The placeholder then becomes taskList, so later Tasks without a TaskList
            // join it instead of creating more.
            if (taskList == null) {
                taskList = new TaskListEntity();
                taskList.setTasks(new ArrayListEntity<TaskEntity>());
                taskLists.add(taskList);
            }
            // Child lists are created here so the Document, Worker and Reminder branches can
            // append without null checks.
            taskEntity.setDocuments(new ArrayListEntity<TaskDocumentEntity>());
            taskEntity.setWorkers(new ArrayListEntity<WorkerEntity>());
            taskEntity.setReminders(new ArrayListEntity<ReminderEntity>());
            taskList.getTasks().add(taskEntity);

        } else if ("Document".equals(localName)) {
            TaskDocumentEntity taskDocumentEntity = new TaskDocumentEntity();
            // Document attributes go through getStringAttribute with null as the fallback.
            taskDocumentEntity.setTaskDocumentId(getStringAttribute(attributes, "TaskDocumentId", null));
            taskDocumentEntity.setDocumentPlaceholderText(getStringAttribute(attributes, "DocumentPlaceholderText", null));
            taskDocumentEntity.setDocumentId(getStringAttribute(attributes, "DocumentId", null));
            taskDocumentEntity.setDocumentName(getStringAttribute(attributes, "DocumentName", null));
            taskDocumentEntity.setHasAccess(getBooleanAttribute(attributes, "HasAccess", false));
            // Links the document back to its owning task, in addition to the task's documents list
            // holding the document.
            taskDocumentEntity.setTaskEntity(taskEntity);
            taskEntity.getDocuments().add(taskDocumentEntity);
        } else if ("Worker".equals(localName)) {
            WorkerEntity workerEntity = new WorkerEntity();
            workerEntity.setUserId(attributes.getValue("UserId"));
            workerEntity.setFirstName(attributes.getValue("FirstName"));
            workerEntity.setLastName(attributes.getValue("LastName"));
            workerEntity.setIsAssignee(getBooleanAttribute(attributes, "IsAssignee", false));
            workerEntity.setIsRoomOwner(getBooleanAttribute(attributes, "IsRoomOwner", false));
            workerEntity.setIsTaskOwner(getBooleanAttribute(attributes, "IsTaskOwner", false));
            workerEntity.setPictureUrl(attributes.getValue("PictureUrl"));
            workerEntity.setRoleName(attributes.getValue("RoleName"));
            // Side passes null as the fallback to getEnumAttribute.
            workerEntity.setSide(getEnumAttribute(attributes, "Side", Side.class, null));
            taskEntity.getWorkers().add(workerEntity);

        } else if ("Reminder".equals(localName)) {
            ReminderEntity reminderEntity = new ReminderEntity();
            reminderEntity.setTaskReminderId(attributes.getValue("TaskReminderId"));
            reminderEntity.setReminderDateType(attributes.getValue("ReminderDateType"));
            reminderEntity.setReminderDateTypeId(attributes.getValue("ReminderDateTypeId"));
            reminderEntity.setReminderDateOffset(getIntegerAttribute(attributes, "ReminderDateOffset", 0));
            // The fixed reminder date is parsed with DATE_FORMAT, like the task dates.
            reminderEntity.setFixedReminderDate(getDateAttribute(attributes, "FixedReminderDate", DATE_FORMAT));
            taskEntity.getReminders().add(reminderEntity);
        }
    }

    /**
     * Get the completed entity (ArrayListEntity<TaskListEntity>)
     *
     * @return Return an ArrayListEntity <TaskListEntity> object
     */
    @Override
    public ArrayListEntity<TaskListEntity> getEntity() {
        // Returns the live list that startElement fills, not a copy, so reading it during a parse
        // shows a partial result.
        return taskLists;
    }
}
