/*
 * Holds one task list's data: identifiers, names, review dates, reviewer names, required and
 * optional counters, permission flags, its tasks and an expand state. Most members are plain
 * accessors, filled through setters or the three-argument constructor. fillInfo writes the display
 * name and the counter rows into a row view, and getStatusIcon picks a drawable from whichever
 * review date is set. getTaskById searches the held tasks by id, so the tasks must be set before
 * it is called.
 */
package com.draderio.core.entity;

import android.view.View;
import android.widget.TextView;

import com.draderio.R;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class TaskListEntity {
    private String taskListId;
    private String roomId;
    private String taskListName;
    private String taskListTemplateId;
    /**
     * Used by fillInfo as the displayed name whenever taskListName is null or empty.
     */
    private String taskListTemplateName;
    private Integer itemCount;
    /**
     * Together with approvedDate and rejectedDate, only whether this is null matters to
     * getStatusIcon; the date value itself is never compared here.
     */
    private Date submittedForReviewDate;
    private String comment;
    private String approvedByFirstName;
    private String approvedByLastName;
    private String rejectedByFirstName;
    private String rejectedByLastName;
    private Date approvedDate;
    private Date rejectedDate;
    private Date deletedDate;

    /**
     * fillInfo checks only this counter, so a null here hides both the required and the optional
     * counter rows.
     */
    private Integer requiredCount;
    private Integer optionalCount;
    private Integer requiredAndAssignedCount;
    private Integer optionalAndAssignedCount;
    private boolean canRemove;
    private boolean canAssignDocumentsToTaskList;
    private boolean canModify;
    private boolean canSubmitForReview;
    private boolean canApprove;
    private boolean canReject;
    private boolean isDefault;

    private ArrayListEntity<TaskEntity> tasks;

    /**
     * Starts true, so a task list made by either constructor begins expanded until
     * setExpanded(false) is called.
     */
    private boolean isExpanded = true;

    private Integer rejectCount;
    private Integer missingRequiredItemCount;
    private Integer requiredAndApprovedCount;
    private Integer optionalAndApprovedCount;

    /**
     * Leaves every object field null and every flag false, except isExpanded, which stays true.
     */
    public TaskListEntity() {
    }

    /**
     * Sets only the id, name and tasks; requiredCount stays null, so fillInfo hides the counter
     * rows until the counts are set.
     */
    public TaskListEntity(String taskListId, String taskListName, ArrayListEntity<TaskEntity> tasks) {
        this.taskListId = taskListId;
        this.taskListName = taskListName;
        this.tasks = tasks;
    }

    public String getTaskListId() {
        return taskListId;
    }

    public void setTaskListId(String taskListId) {
        this.taskListId = taskListId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getTaskListTemplateId() {
        return taskListTemplateId;
    }

    public void setTaskListTemplateId(String taskListTemplateId) {
        this.taskListTemplateId = taskListTemplateId;
    }

    public Date getSubmittedForReviewDate() {
        return submittedForReviewDate;
    }

    public void setSubmittedForReviewDate(Date submittedForReviewDate) {
        this.submittedForReviewDate = submittedForReviewDate;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getApprovedByFirstName() {
        return approvedByFirstName;
    }

    public void setApprovedByFirstName(String approvedByFirstName) {
        this.approvedByFirstName = approvedByFirstName;
    }

    public String getApprovedByLastName() {
        return approvedByLastName;
    }

    public void setApprovedByLastName(String approvedByLastName) {
        this.approvedByLastName = approvedByLastName;
    }

    public String getRejectedByFirstName() {
        return rejectedByFirstName;
    }

    public void setRejectedByFirstName(String rejectedByFirstName) {
        this.rejectedByFirstName = rejectedByFirstName;
    }

    public String getRejectedByLastName() {
        return rejectedByLastName;
    }

    public void setRejectedByLastName(String rejectedByLastName) {
        this.rejectedByLastName = rejectedByLastName;
    }

    public String getTaskListName() {
        return taskListName;
    }

    public void setTaskListName(String taskListName) {
        this.taskListName = taskListName;
    }

    public Integer getItemCount() {
        return itemCount;
    }

    public void setItemCount(Integer itemCount) {
        this.itemCount = itemCount;
    }

    public Integer getRequiredCount() {
        return requiredCount;
    }

    public void setRequiredCount(Integer requiredCount) {
        this.requiredCount = requiredCount;
    }

    public Integer getOptionalCount() {
        return optionalCount;
    }

    public void setOptionalCount(Integer optionalCount) {
        this.optionalCount = optionalCount;
    }

    public Integer getRequiredAndAssignedCount() {
        return requiredAndAssignedCount;
    }

    public void setRequiredAndAssignedCount(Integer requiredAndAssignedCount) {
        this.requiredAndAssignedCount = requiredAndAssignedCount;
    }

    public Integer getOptionalAndAssignedCount() {
        return optionalAndAssignedCount;
    }

    public void setOptionalAndAssignedCount(Integer optionalAndAssignedCount) {
        this.optionalAndAssignedCount = optionalAndAssignedCount;
    }

    public Date getApprovedDate() {
        return approvedDate;
    }

    public void setApprovedDate(Date approvedDate) {
        this.approvedDate = approvedDate;
    }

    public Date getRejectedDate() {
        return rejectedDate;
    }

    public void setRejectedDate(Date rejectedDate) {
        this.rejectedDate = rejectedDate;
    }

    public Integer getRejectCount() {
        return rejectCount;
    }

    public void setRejectCount(Integer rejectCount) {
        this.rejectCount = rejectCount;
    }

    public Integer getMissingRequiredItemCount() {
        return missingRequiredItemCount;
    }

    public void setMissingRequiredItemCount(Integer missingRequiredItemCount) {
        this.missingRequiredItemCount = missingRequiredItemCount;
    }

    public Integer getRequiredAndApprovedCount() {
        return requiredAndApprovedCount;
    }

    public void setRequiredAndApprovedCount(Integer requiredAndApprovedCount) {
        this.requiredAndApprovedCount = requiredAndApprovedCount;
    }

    public Integer getOptionalAndApprovedCount() {
        return optionalAndApprovedCount;
    }

    public void setOptionalAndApprovedCount(Integer optionalAndApprovedCount) {
        this.optionalAndApprovedCount = optionalAndApprovedCount;
    }

    public boolean isCanRemove() {
        return canRemove;
    }

    public void setCanRemove(boolean canRemove) {
        this.canRemove = canRemove;
    }

    public ArrayListEntity<TaskEntity> getTasks() {
        return tasks;
    }

    public void setTasks(ArrayListEntity<TaskEntity> tasks) {
        this.tasks = tasks;
    }

    public String getTaskListTemplateName() {
        return taskListTemplateName;
    }

    public void setTaskListTemplateName(String taskListTemplateName) {
        this.taskListTemplateName = taskListTemplateName;
    }

    public boolean isCanAssignDocumentsToTaskList() {
        return canAssignDocumentsToTaskList;
    }

    public void setCanAssignDocumentsToTaskList(boolean canAssignDocumentsToTaskList) {
        this.canAssignDocumentsToTaskList = canAssignDocumentsToTaskList;
    }

    public boolean isCanSubmitForReview() {
        return canSubmitForReview;
    }

    public void setCanSubmitForReview(boolean canSubmitForReview) {
        this.canSubmitForReview = canSubmitForReview;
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

    public boolean isCanModify() {
        return canModify;
    }

    public void setCanModify(boolean canModify) {
        this.canModify = canModify;
    }

    public Date getDeletedDate() {
        return deletedDate;
    }

    public void setDeletedDate(Date deletedDate) {
        this.deletedDate = deletedDate;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * The view must contain the tasklist_name, doc_required and doc_optional views, because each
     * one is looked up and used without a null check.
     */
    public void fillInfo(View view) {
        TextView taskList = (TextView) view.findViewById(R.id.tasklist_name);
        // StringUtils.isEmpty is true for both null and "", so either case falls back to the
        // template name, which may itself be null.
        taskList.setText(StringUtils.isEmpty(taskListName) ? taskListTemplateName : taskListName);

        // The optional row is shown or hidden together with the required row, based only on
        // requiredCount.
        if (requiredCount != null) {
            TextView txt = (TextView) view.findViewById(R.id.doc_required);
            // The assigned count is passed before the total, so 2 assigned out of 5 required
            // supplies (2, 5) to the format resource.
            String text = view.getContext().getString(R.string.tasklist_required_counter,
                    requiredAndAssignedCount, requiredCount);
            txt.setText(text);
            // Visibility must be set back explicitly because the else branch may have set this
            // same view to GONE on an earlier call.
            txt.setVisibility(View.VISIBLE);
            txt = (TextView) view.findViewById(R.id.doc_optional);
            text = view.getContext().getString(R.string.tasklist_optional_counter,
                    optionalAndAssignedCount, optionalCount);
            txt.setText(text);
            txt.setVisibility(View.VISIBLE);
        } else {
            // GONE takes the rows out of the layout rather than leaving blank space where they
            // were.
            view.findViewById(R.id.doc_required).setVisibility(View.GONE);
            view.findViewById(R.id.doc_optional).setVisibility(View.GONE);
        }
    }

    /**
     * Linear scan that returns the first task whose id equals taskId, or null when none matches or
     * the list is empty.
     */
    public TaskEntity getTaskById(String taskId) {
        for (TaskEntity taskEntity : tasks) {
            if (taskEntity.getTaskId().equals(taskId)) {
                return taskEntity;
            }
        }
        return null;
    }

    /**
     * Approved wins over rejected, which wins over submitted; for example, a list with both
     * approvedDate and rejectedDate set shows the approved icon, and one with none of the three
     * dates shows the plain icon.
     */
    public int getStatusIcon() {
        return approvedDate != null ? R.drawable.ico_group_tasklist_approved :
                rejectedDate != null ? R.drawable.ico_group_tasklist_declined :
                        submittedForReviewDate != null ? R.drawable.ico_group_tasklist_submitted :
                                R.drawable.ico_group_tasklist;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }
}
