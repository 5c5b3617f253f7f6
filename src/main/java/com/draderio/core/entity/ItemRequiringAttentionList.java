/*
 * A page of ItemRequiringAttentionEntity values, held through ArrayListEntity, that also carries
 * an error message and a flag saying whether more rows exist. It defines string constants for the
 * type, task, due-date and status filters and for the sort choices.
 */
package com.draderio.core.entity;

public class ItemRequiringAttentionList extends
		ArrayListEntity<ItemRequiringAttentionEntity> {
	private ErrorMessage errorMessage;
	/**
	 * Whether more rows exist beyond this page; nothing in the class computes it, so it is only
	 * what the last setHasMore call stored.
	 */
	private boolean hasMore;

	/* filters */
	public final static String TYPES_ALL = "All";
	public final static String TYPES_TRANSACTION_ROOMS = "Rooms";
	public final static String TYPES_TASKS = "Tasks";
	public final static String TYPES_TASK_LISTS = "TaskLists";

	/**
	 * Several filter groups share the value All, so the string alone does not tell which filter it
	 * came from.
	 */
	public final static String TASK_ALL = "All";
	public final static String TASK_REQUIRED = "Required Tasks";
	public final static String TASK_OPTIONAL = "Optional Tasks";

	public final static String DUE_DATE_ALL = "All";
	public final static String DUE_DATE_NEXT_WEEK = "InTheNextWeek";
	public final static String DUE_DATE_NEXT_2_WEEK = "InTheNext2Weeks";
	public final static String DUE_DATE_NEXT_MONTH = "InTheNextMonth";
	public final static String DUE_DATE_PAST_DUE = "InThePast";
	public final static String DUE_DATE_NO_DUE_DATE = "Never";

	public final static String STATUS_ALL = "All";

	public final static String STATUS_SUBMITTED = "Submitted";
	public final static String STATUS_DECLINED = "Declined";

	/* sorting */
	public static String ORDER_BY_TRANSACTION_NAME = "address1";
	/**
	 * Unlike the filter values, the sort strings are public static but not final, so any code can
	 * reassign them. Read as an SQL ORDER BY clause, the direction applies only to address1 and
	 * city keeps the default ascending order.
	 */
	public static String ORDER_BY_TRANSACTION_NAME_ASC = "address1 ASC, city";
	public static String ORDER_BY_TRANSACTION_NAME_DESC = "address1 DESC, city";

	public static String ORDER_BY_DUE_DATE = "TaskDueDate";
	public static String ORDER_BY_DUE_DATE_ASC = "TaskDueDate asc";
	public static String ORDER_BY_DUE_DATE_DESC = "TaskDueDate desc";

	public static String ORDER_BY_NAME = "ItemName";
	public static String ORDER_BY_NAME_ASC = "ItemName asc";
	public static String ORDER_BY_NAME_DESC = "ItemName desc";

	public ErrorMessage getErrorMessage() {
		return this.errorMessage;
	}

	public void setErrorMessage(ErrorMessage errorMessage) {
		this.errorMessage = errorMessage;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}
}
