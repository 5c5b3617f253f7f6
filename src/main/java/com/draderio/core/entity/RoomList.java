/*
 * Declares a room list that is also an Entity, along with the codes its filter and sort methods
 * take. The int order codes, int status and side filter codes, and string period and contract
 * codes are passed as arguments. Each status filter has a "can manage" variant one above its base
 * code: 20/21, 25/26, 30/31. The string order values pair a field name with asc or desc.
 */
package com.draderio.core.entity;

import java.util.List;

public interface RoomList extends List<RoomEntity>, Entity {

    /**
     * String flags for whether only owned rooms are wanted.
     */
    public static final String OWNED_ONLY_FALSE = "false";
    public static final String OWNED_ONLY_TRUE = "true";

    /**
     * Int codes passed to sort; the two-argument sort takes a second code.
     */
    public static final int ORDER_BY_STREET = 10;
    public static final int ORDER_BY_CITY = 20;
    public static final int ORDER_BY_DATE = 30;
    public static final int ORDER_BY_CREATE_DATE = 40;
    public static final int ORDER_BY_ADDRESS1 = 70;

    /**
     * Each string is a field name followed by a sort direction.
     */
    public static final String ORDER_BY_CREATE_DATE_ASC = "CreatedDate asc";
    public static final String ORDER_BY_CREATE_DATE_DESC = "CreatedDate desc";
    public static final String ORDER_BY_DATE_ASC = "Date asc";
    public static final String ORDER_BY_DATE_DESC = "Date desc";
    public static final String ORDER_BY_CLOSE_DATE_ASC = "ClosedDate asc";
    public static final String ORDER_BY_CLOSE_DATE_DESC = "ClosedDate desc";
    public static final String ORDER_BY_EXPECTED_CLOSING_DATE_ASC = "ExpectedClosingDate asc";
    public static final String ORDER_BY_EXPECTED_CLOSING_DATE_DESC = "ExpectedClosingDate desc";
    public static final String ORDER_BY_NAME_ASC = "RoomName asc";
    public static final String ORDER_BY_NAME_DESC = "RoomName desc";


    /**
     * Status filter codes for filterBy; the side codes that follow start at 100, so the two sets
     * do not overlap.
     */
    public static final int FILTER_BY_ALL = 10;
    public static final int FILTER_BY_ACTIVE = 20;
    public static final int FILTER_BY_ACTIVE_CAN_MANAGE = 21;
    public static final int FILTER_BY_REVIEW = 25;
    public static final int FILTER_BY_REVIEW_CAN_MANAGE = 26;
    public static final int FILTER_BY_CLOSED = 30;
    public static final int FILTER_BY_CLOSED_CAN_MANAGE = 31;

    public static final int FILTER_BY_SIDE_ALL = 100;
    public static final int FILTER_BY_BUY = 110;
    public static final int FILTER_BY_LIST = 120;
    public static final int FILTER_BY_REFI = 130;

    /**
     * Period codes passed as yearBy; ALL has the same value as FILTER_BY_CLOSE_ALL and
     * CONTRACT_ALL.
     */
    public static final String ALL = "all";
    public static final String FILTER_BY_YEAR = "year";
    public static final String FILTER_BY_90 = "day90";
    public static final String FILTER_BY_30 = "day30";
    public static final String FILTER_BY_2014 = "2014";

    public static final String FILTER_BY_CLOSE_ALL = "all";

    /**
     * Values for the contract argument of filter.
     */
    public static final String CONTRACT_ALL = "all";
    public static final String CONTRACT_TRUE = "true";
    public static final String CONTRACT_FALSE = "false";
    public static final String CONTRACT_TASK_LIST = "tasklist";

    public static final String CHECKLISTS = "checklists";

    /**
     * Returns a RoomList narrowed by contract, status, side, period and sub-filter codes; the
     * six-argument form takes a second sub-filter.
     */
    public RoomList filter(String contract, int filterBy, int sideBy, String yearBy, int subFilterBy);

    public RoomList filter(String contract, int filterBy, int sideBy, String yearBy, int subFilterBy, int subFilterBy2);

    public void sort(int orderBy);

    public void sort(int orderBy, int orderBy2);

    public void setErrorMessage(ErrorMessage errorMessage);
}
