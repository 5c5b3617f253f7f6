/*
 * Keeps a list of tasks and builds filtered, sorted copies of it for display. filter(mask,
 * orderedBy) keeps the tasks allowed by the profile's saved "TransactionTasksFilter" value and the
 * text mask. It then sorts the copy with a comparator that groups tasks by task list before
 * ordering by name, due date or owner. The list also carries a hasMore flag and an error message,
 * matches contains() by task id, and can find a task document across all its tasks.
 */
package com.draderio.core.entity;

import com.android.internal.util.Predicate;
import com.draderio.UI;
import com.draderio.core.UserData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TasksList extends ArrayListEntity<TaskEntity> {
    /**
     * These values are compared against the saved filter type in filter(); STATUS_ALL matches no
     * case there, so it keeps every task, subject only to the mask.
     */
    public static final String NEEDS_MY_REVIEW = "NeedsMyReview";
    public static final String PAST_DUE_DATE = "PastDueDate";
    public static final String MY_OPEN = "MyOpen";
    public static final String TASKS_I_OWN = "TasksIOwn";
    public static final String STATUS_ALL = "All";
    /**
     * The bare field names are compared, ignoring case, with the first word of orderBy; the
     * suffixed forms already have the two-word shape the comparator constructor splits.
     */
    public static String ORDER_BY_NAME = "Name";
    public static String ORDER_BY_NAME_ASC = "Name asc";
    public static String ORDER_BY_NAME_DESC = "Name desc";
    public static String ORDER_BY_DUE_DATE = "DueDate";
    public static String ORDER_BY_DUE_DATE_ASC = "DueDate asc";
    public static String ORDER_BY_DUE_DATE_DESC = "DueDate desc";
    public static String ORDER_BY_OWNER = "Owner";
    public static String ORDER_BY_OWNER_ASC = "Owner asc";
    public static String ORDER_BY_OWNER_DESC = "Owner desc";
    /**
     * Set only through setHasMore; the lists returned by filter() start with this false and
     * errorMessage null.
     */
    private boolean hasMore;
    private ErrorMessage errorMessage;

    /**
     * Builds a new list holding the elements the predicate accepts, in their original order;
     * target is not modified.
     */
    private static TasksList filter(TasksList target, Predicate<TaskEntity> predicate) {
        TasksList result = new TasksList();
        for (TaskEntity element : target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    @Override
    public String getString(int i) {
        return null;
    }

    @Override
    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void setErrorMessage(ErrorMessage errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Sorts in place. The comparator is built from the same list, so the group order follows the
     * first appearance of each task list in the filtered result. Collections.sort is stable, so
     * pairs that compare as 0 keep their existing order.
     */
    private void sort(String orderBy, TasksList tasksList) {
        Collections.sort(tasksList, new TaskEntityComparator(orderBy, tasksList));
    }

    /**
     * Tasks from different task lists keep the order in which their task lists first appear, so
     * the sorted list groups tasks by task list and only tasks within the same list are ordered
     * by the chosen field.
     */
    private static class TaskEntityComparator implements Comparator<TaskEntity> {
        /**
         * UI.ASC when the mode word matches UI.ASC_TEXT ignoring case, otherwise UI.DSC, so any
         * other mode word sorts descending.
         */
        private final int type;
        private final String orderById;
        /**
         * Each task list id once, in order of first appearance; its index decides the order
         * between tasks from different lists.
         */
        private final List<String> taskListIds = new ArrayList<String>();

        // Expects "<field> <asc|desc>"
        public TaskEntityComparator(String orderBy, TasksList tasksList) {
            // orderBy must contain a space, otherwise reading arr[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] arr = orderBy.split(" ");
            this.orderById = arr[0];
            String orderMode = arr[1];
            this.type = orderMode.equalsIgnoreCase(UI.ASC_TEXT) ? UI.ASC : UI.DSC;
            for (TaskEntity task : tasksList)
                if (!taskListIds.contains(task.getTaskListId()))
                    taskListIds.add(task.getTaskListId());
        }

        @Override
        public int compare(TaskEntity o1, TaskEntity o2) {
            int result = 0;
            String task1TaskListId = o1.getTaskListId();
            String task2TaskListId = o2.getTaskListId();
            if (task1TaskListId.equals(task2TaskListId)) {
                // When the field matches none of the three names, result stays 0 and the stable
                // sort leaves the tasks as they were.
                if (orderById.equalsIgnoreCase(ORDER_BY_NAME)) {
                    String name1 = o1.getItemText();
                    String name2 = o2.getItemText();
                    result = (this.type == UI.ASC) ?
                            name1.compareToIgnoreCase(name2) :
                            name2.compareToIgnoreCase(name1);
                } else if (orderById.equalsIgnoreCase(ORDER_BY_DUE_DATE)) {
                    Date date1 = o1.getTaskDueDate();
                    Date date2 = o2.getTaskDueDate();
                    // A null due date sorts after any real date in both directions: date1 null
                    // with date2 set gives 1, so o1 moves later. When both are null the result
                    // stays 0.
                    if (date1 != null || date2 != null) {
                        result = date1 == null ? 1 :
                                date2 == null ? -1 :
                                        (this.type == UI.ASC) ?
                                                date1.compareTo(date2) :
                                                date2.compareTo(date1);
                    }
                } else if (orderById.equalsIgnoreCase(ORDER_BY_OWNER)) {
                    String name1 = o1.getTaskOwner();
                    String name2 = o2.getTaskOwner();
                    result = (this.type == UI.ASC) ?
                            name1.compareToIgnoreCase(name2) :
                            name2.compareToIgnoreCase(name1);
                }
            } else {
                // Both ids were collected from the list being sorted, so both indexes are found;
                // with lists A then B, a B task against an A task gives 1 - 0 = 1, placing it
                // after.
                result = taskListIds.indexOf(task1TaskListId) - taskListIds.indexOf(task2TaskListId);
            }
            return result;
        }
    }

    /**
     * Returns a new filtered and sorted list; this list keeps its contents and order.
     */
    public TasksList filter(final String mask, final String orderedBy) {
        Predicate<TaskEntity> displayFilter = new Predicate<TaskEntity>() {
            @Override
            public boolean apply(TaskEntity taskEntity) {
                boolean result = true,
                        allow = true;
                // Read on every apply call, so each task is checked against the current saved
                // filter value.
                String taskFilterType = (String) ProfileEntity.getFilterValue("TransactionTasksFilter");

                // Any value other than the four cases, such as STATUS_ALL, leaves result true, so
                // the task goes on to the mask check.
                switch (taskFilterType) {
                    case TASKS_I_OWN: {
                        // Compares the task owner's id with the id of the user held by UserData.
                        allow = (taskEntity.getOwnerUserId().equals(UserData.getInstance().getUser().getId()));
                        result = allow;
                    }
                    break;
                    case MY_OPEN: {
                        // Keeps only tasks at status index 0 that are also owned by the current
                        // user.
                        allow = (taskEntity.getStatusIndex() == 0) &&
                                (taskEntity.getOwnerUserId().equals(UserData.getInstance().getUser().getId()));
                        result = allow;
                    }
                    break;
                    case NEEDS_MY_REVIEW:
                        allow = (taskEntity.getStatusIndex() == 5);
                        result = allow;
                        break;
                    case PAST_DUE_DATE:
                        allow = (taskEntity.getStatusIndex() == 4);
                        result = allow;
                        break;
                }

                // Drop entries whose text does not contain the search mask
                if (result) {
                    // Here allow means the task is dropped; a null or empty mask drops nothing.
                    // Otherwise the match is a case-insensitive substring check, so mask "Inv"
                    // keeps "Invoice review".
                    allow = (!StringUtils.isEmpty(mask)) &&
                            (!taskEntity.getItemText().toLowerCase().contains(mask.toLowerCase()));
                    result = !allow;
                }
                return result;
            }
        };
        TasksList ret = TasksList.filter(this, displayFilter);

        sort(orderedBy, ret);
        return ret;
    }

    /**
     * Matches on task id rather than object identity, so a different TaskEntity instance with the
     * same id counts as present. The argument is cast to TaskEntity, so any other type throws
     * ClassCastException.
     */
    @Override
    public boolean contains(Object o) {
        boolean ret = false;
        for (TaskEntity task : this) {
            if (task.getTaskId().equals(((TaskEntity) o).getTaskId())) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Searches tasks in list order and returns the first document with this id, or null. The inner
     * break leaves the document loop and the check after it leaves the task loop.
     */
    public TaskDocumentEntity findTaskDocumentByDocumentId(String documentId) {
        TaskDocumentEntity result = null;
        for (TaskEntity te : this) {
            for (TaskDocumentEntity document : te.getDocuments()) {
                if (documentId.equals(document.getDocumentId())) {
                    result = document;
                    break;
                }
            }
            if (result != null) {
                break;
            }
        }
        return result;
    }
}
