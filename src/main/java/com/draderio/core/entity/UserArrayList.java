/*
 * Keeps a list of users along with an error message, a session id and a "has more" flag, and can
 * sort or filter it. An order string has a field name and a direction, such as "LastName desc",
 * and the nested comparator reads it. sort(order) reorders this list in place. filter(search,
 * order) leaves this list untouched: it builds a new list of matching users and then sorts that
 * copy with the same comparator.
 */
package com.draderio.core.entity;

import com.android.internal.util.Predicate;
import com.draderio.UI;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UserArrayList extends ArrayListEntity<UserEntity>{

    /**
     * The bare names are the field tokens that the comparator matches without regard to case. The
     * "asc"/"desc" variants are complete order strings that can be passed to sort or filter.
     */
    public static String ORDER_BY_FIRST_NAME = "FirstName";
    public static String ORDER_BY_FIRST_NAME_ASC = "FirstName asc";
    public static String ORDER_BY_FIRST_NAME_DESC = "FirstName desc";
    public static String ORDER_BY_LAST_NAME = "LastName";
    public static String ORDER_BY_LAST_NAME_ASC = "LastName asc";
    public static String ORDER_BY_LAST_NAME_DESC = "LastName desc";
    public static String ORDER_BY_COMPANY = "CompanyName";
    public static String ORDER_BY_COMPANY_ASC = "CompanyName asc";
    public static String ORDER_BY_COMPANY_DESC = "CompanyName desc";
    public static String ORDER_BY_ROLE = "Role";
    public static String ORDER_BY_ROLE_ASC = "Role asc";
    public static String ORDER_BY_ROLE_DESC = "Role desc";
    public static String ORDER_BY_SIDE = "Side";
    public static String ORDER_BY_SIDE_ASC = "Side asc";
    public static String ORDER_BY_SIDE_DESC = "Side desc";

    public static String NETWORK_STATUS_ALL = "All";
    public static String NETWORK_STATUS_ACTIVE = "Active";
    public static String NETWORK_STATUS_INVITED = "Invited";

    private ErrorMessage errorMessage;

    private String sessionId;

    private boolean hasMore;

    @Override
    public String getString(int columnId) {
        // Returns null whatever the column id.
        return null;
    }

    @Override public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    @Override public void setErrorMessage(ErrorMessage errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }



    /**
     * Sorts this list in place; the order string needs both a field and a direction, for example
     * "FirstName asc".
     */
    public void sort(String order) {
        sort(order, this);
    }

    private void sort(String order, List<UserEntity> list) {
        Collections.sort(list, new UserEntityComparator(order));
    }


    public UserArrayList filter(final String searchString, String order) {
        Predicate<UserEntity> displayFilter = new Predicate<UserEntity>() {
            @Override
            public boolean apply(UserEntity user) {
                // A null or empty search string matches every user. Otherwise a user matches if
                // the search text appears, ignoring case, in their name, first name or last name.
                return StringUtils.isEmpty(searchString) ||
                        user.getName().toLowerCase().contains(searchString.toLowerCase())  ||
                        user.getFirstName().toLowerCase().contains(searchString.toLowerCase())  ||
                        user.getLastName().toLowerCase().contains(searchString.toLowerCase()) ;
            }
        };
        // Filtering into a new list means the sort below reorders only the copy. The copy does not
        // take over the error message, session id or hasMore.
        UserArrayList userEntities = filter(this, displayFilter);

        sort(order, userEntities);
        return userEntities;
    }

    /**
     * Keeps matching elements in their source order; an empty source gives an empty list.
     */
    private static  UserArrayList filter(UserArrayList target, Predicate<UserEntity> predicate) {
        UserArrayList result = new UserArrayList();
        for (UserEntity element: target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * Two users count as the same when their ids are equal, not by object identity. The argument
     * must be a UserEntity, or the cast throws ClassCastException.
     */
    @Override
    public boolean contains(Object object) {
        for(UserEntity entity : this) {
            if(entity.getId().equals  (((UserEntity) object).getId())) {
                return true;
            }
        }
        return false;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Orders users by a field named in an order string. Blank values go last, and ties fall back
     * to other fields.
     */
    private static class UserEntityComparator implements Comparator<UserEntity> {
        private final String orderById;
        private final int type;

        public UserEntityComparator(String order) {
            // The order is split on a single space: token 0 is the field and token 1 the
            // direction. A string with no second token throws ArrayIndexOutOfBoundsException. Any
            // direction other than UI.ASC_TEXT (ignoring case) counts as descending, so "LastName
            // desc" gives orderById "LastName" and type UI.DSC.
            String[] strings = order.split(" ");
            this.orderById = strings[0];
            this.type = strings[1].equalsIgnoreCase(UI.ASC_TEXT) ? UI.ASC : UI.DSC;
        }
        @Override
        public int compare(UserEntity o1, UserEntity o2) {
            // The start value of 1 is kept when the first name is blank and the second is not,
            // which puts blank names after filled ones in either direction.
            int result = 1;
            if(orderById.equalsIgnoreCase(ORDER_BY_FIRST_NAME)) {
                String name1 = o1.getFirstName();
                String name2 = o2.getFirstName();
                // When both names are blank, emails break the tie in the same direction. For
                // example, ascending with emails "b@x" and "a@x" gives a positive result, so the
                // "a@x" user comes first.
                if(StringUtils.isEmpty(name1) && StringUtils.isEmpty(name2)) {
                    result = type == UI.ASC ? o1.getEmail().compareToIgnoreCase( o2.getEmail()) :
                            o2.getEmail().compareToIgnoreCase( o1.getEmail()) ;
                } else if(!StringUtils.isEmpty(name1)){
                    // A filled name always sorts before a blank one (-1). Otherwise names are
                    // compared ignoring case, with the operands swapped for descending.
                    result = StringUtils.isEmpty(name2) ? -1 :
                            type == UI.ASC ? name1.compareToIgnoreCase( name2) :
                            name2.compareToIgnoreCase( name1) ;
                }
            } else if(orderById.equalsIgnoreCase(ORDER_BY_LAST_NAME)) {
                String name1 = o1.getLastName();
                String name2 = o2.getLastName();
                if(StringUtils.isEmpty(name1) && StringUtils.isEmpty(name2)) {
                    result = type == UI.ASC ? o1.getEmail().compareToIgnoreCase( o2.getEmail()) :
                            o2.getEmail().compareToIgnoreCase( o1.getEmail()) ;
                } else if(!StringUtils.isEmpty(name1)){
                    result = StringUtils.isEmpty(name2) ? -1 :
                            type == UI.ASC ? name1.compareToIgnoreCase( name2) :
                                    name2.compareToIgnoreCase( name1) ;
                }
            } else if(orderById.equalsIgnoreCase(ORDER_BY_COMPANY)) {
                String name1 = o1.getCompanyName();
                String name2 = o2.getCompanyName();
                // With no company on either side, first name decides next and email decides after
                // that, using the same blank-last rules.
                if(StringUtils.isEmpty(name1) && StringUtils.isEmpty(name2)) {
                    String firstName1 = o1.getFirstName();
                    String firstName2 = o2.getFirstName();
                    if(StringUtils.isEmpty(firstName1) && StringUtils.isEmpty(firstName2)) {
                        result = type == UI.ASC ? o1.getEmail().compareToIgnoreCase( o2.getEmail()) :
                                o2.getEmail().compareToIgnoreCase( o1.getEmail()) ;
                    } else if(!StringUtils.isEmpty(firstName1)){
                        result = StringUtils.isEmpty(firstName2) ? -1 :
                                type == UI.ASC ? firstName1.compareToIgnoreCase( firstName2) :
                                        firstName2.compareToIgnoreCase( firstName1) ;
                    }

                } else if(!StringUtils.isEmpty(name1)){
                    result = StringUtils.isEmpty(name2) ? -1 :
                            type == UI.ASC ? name1.compareToIgnoreCase( name2) :
                                    name2.compareToIgnoreCase( name1) ;
                }
            }else  if(orderById.equalsIgnoreCase(ORDER_BY_ROLE)) {
                String role1 = o1.getRole().getName();
                String role2 = o2.getRole().getName();
                // Null role names sort last in either direction and two nulls count as equal.
                // Unlike the name branches, this comparison is case-sensitive.
                result = role1 == null ? (role2 == null ? 0 : 1) : role2 == null ? -1 :
                        type == UI.ASC ? role1.compareTo( role2) :
                                        role2.compareTo( role1) ;

            }else  if(orderById.equalsIgnoreCase(ORDER_BY_SIDE)) {
                String side1 = o1.getSide().getText();
                String side2 = o2.getSide().getText();
                // Side text is compared case-sensitively, with no handling for null.
                result = type == UI.ASC ? side1.compareTo(side2) :
                            side2.compareTo( side1) ;

            } else {
                // An unknown field makes every pair equal, and since Collections.sort is stable,
                // the existing order stays as it is.
                result = 0;
            }
            return result;
        }

    }
}
