/*
 * Holds rooms for display and filters and sorts them. filter builds a RoomEntityPredicate from the
 * status, side, closed-period and search settings, copies the matching rooms into a new
 * RoomArrayList through the static filter, then sorts that copy with RoomEntityComparator, leaving
 * this list's order and contents untouched. The sort overloads reorder a list in place, and
 * ascending order is used when no type is given. The error message is only stored and handed back
 * here.
 */
package com.draderio.core.entity;

import com.android.internal.util.Predicate;
import com.draderio.UI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.CompareToBuilder;

public class RoomArrayList extends ArrayList<RoomEntity> implements RoomList {
    /**
     * Package-private and null until setErrorMessage is called.
     */
    ErrorMessage errorMessage;

    @Override
    public String getString(int columnId) {
        // Returns null whatever the column id.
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

    @Override
    public void sort(int orderById, int type) {
        sort(orderById, type, this);
    }

    @Override
    public void sort(int orderById) {
        sort(orderById, UI.ASC, this);
    }

    /**
     * Collections.sort is stable, so rooms the comparator ranks equal keep their relative order;
     * any List can be passed, including a filter result.
     */
    public void sort(int orderById, int type, List<RoomEntity> roomEntityCollection) {
        Collections.sort(roomEntityCollection, new RoomEntityComparator(orderById, type));
    }

    @Override
    public RoomList filter(String searchString, int filterById, int filterSideById, String filterClose,
                           int orderById) {
        return filter(searchString, filterById, filterSideById, filterClose, orderById, UI.ASC);
    }

    @Override
    public RoomList filter(String searchString, int filterById, int filterSideById, String filterClose,
                           int orderById, int type) {
        Predicate<RoomEntity> displayFilter =
                new RoomEntityPredicate(filterById, filterSideById, filterClose, searchString);

        // Filtering into a new list keeps every room in this list, so the caller can filter again
        // with other settings.
        RoomList roomEntityCollection = RoomArrayList.filter(this, displayFilter);

        // Only the filtered copy is sorted; this list keeps its order.
        sort(orderById, type, roomEntityCollection);

        return roomEntityCollection;
    }

    /**
     * Keeps matching elements in the order of target and adds the same RoomEntity references, not
     * copies; an empty target gives an empty list.
     */
    public static RoomList filter(RoomList target, Predicate<RoomEntity> predicate) {
        RoomList result = new RoomArrayList();
        for (RoomEntity element : target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    private static class RoomEntityPredicate implements Predicate<RoomEntity> {
        private final int filterById;
        private final int filterSideById;
        private final String filterClose;
        private final String searchString;

        private RoomEntityPredicate(int filterById, int filterSideById, String filterClose, String searchString) {
            this.filterById = filterById;
            this.filterSideById = filterSideById;
            this.filterClose = filterClose;
            this.searchString = searchString;
        }

        @Override
        public boolean apply(RoomEntity room) {
            // Starting at true means filterById 10, or any code not listed, keeps rooms of every
            // status.
            boolean apply = true;
            // filter by status; the "user" variants also require that the room can be managed
            switch (filterById) {
                case 10:
                    apply = true;
                    break;
                case 20:
                    apply = room.getRoomStatus().equals(RoomStatus.Active);
                    break;
                case 21:
                    apply = room.getRoomStatus().equals(RoomStatus.Active) && room.isCanManage();
                    break;
                case 25:
                    apply = room.getRoomStatus().equals(RoomStatus.UnderReview);
                    break;
                case 26:
                    apply = room.getRoomStatus().equals(RoomStatus.UnderReview) && room.isCanManage();
                    break;
                case 30:
                    apply = room.getRoomStatus().equals(RoomStatus.Closed);
                    break;
                case 31:
                    apply = room.getRoomStatus().equals(RoomStatus.Closed) && room.isCanManage();
                    break;
            }
            // filter by side
            switch (filterSideById) {
                // listbuy rooms pass both the 110 and the 120 filter; a side code other than 110,
                // 120 or 130 leaves apply as it was.
                case 110:
                    apply = apply && (room.getSide().equals(Side.buy) || room.getSide().equals(Side.listbuy));
                    break;
                case 120:
                    apply = apply && (room.getSide().equals(Side.sell) || room.getSide().equals(Side.listbuy));
                    break;
                case 130:
                    apply = apply && (room.getSide().equals(Side.refi));
                    break;
            }
            // The closed-period limit applies only to closed rooms; those need a non-null closed
            // date, and filterClose must be non-null, since equals is called on it. Any value
            // other than the three below sets no limit.
            if (room.getRoomStatus() == RoomStatus.Closed) {
                // filter closed
                Calendar cal = Calendar.getInstance();
                cal.setTime(room.getClosedDate());

                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(new Date());

                if (filterClose.equals("day30")) {
                    // Example: cal2 becomes now minus 30 days, so a room closed 29 days ago is
                    // after it and kept, while one closed 31 days ago is dropped; the times of day
                    // count too.
                    cal2.add(Calendar.DATE, -30);
                    apply = apply && cal.after(cal2);
                } else if (filterClose.equals("day90")) {
                    cal2.add(Calendar.DATE, -90);
                    apply = apply && cal.after(cal2);
                } else if (filterClose.equals("year")) {
                    cal2.add(Calendar.YEAR, -1);
                    apply = apply && cal.after(cal2);
                }
            }
            // The state is looked up for every room, even one already rejected, but it is used
            // only by the search match below.
            State state = ConfigInfo.getStateById(room.getStateId());
            // filter by search
            if (apply &&
                    (StringUtils.isEmpty(searchString) ||
                            room.getName().toLowerCase().contains(searchString.toLowerCase()) ||
                            room.getAddress1().toLowerCase().contains(searchString.toLowerCase()) ||
                            room.getAddress2().toLowerCase().contains(searchString.toLowerCase()) ||
                            room.getPostalCode().toLowerCase().contains(searchString.toLowerCase()) ||
                            room.getCity().toLowerCase().contains(searchString.toLowerCase()) ||
                            room.getStateId().toLowerCase().contains(searchString.toLowerCase()) ||
                            (state != null &&
                                    state.getName().toLowerCase().contains(searchString.toLowerCase())))) {
                // The search is a case-insensitive substring match on name, address lines, postal
                // code, city, state id or state name, so "spr" matches city "Springfield". An
                // empty or null searchString keeps every room that passed the filters above.
                // Fields are read in order only until one matches, and a null field reached before
                // a match throws.
                apply = true;
            } else {
                apply = false;
            }
            return apply;
        }
    }

    /**
     * Every ordering first groups by getUnderReviewAwaitingViewingOther, always ascending, and
     * then by the chosen key; type reverses only that second key.
     */
    private static class RoomEntityComparator implements Comparator<RoomEntity> {
        private final int orderById;
        private final int type;

        public RoomEntityComparator(int orderById, int type) {
            this.orderById = orderById;
            this.type = type;
        }

        // 40: created date, 30: date, 20: city, 10: sort street, 70: address
        @Override
        public int compare(RoomEntity o1, RoomEntity o2) {
            // For a descending sort the arguments of the second key are swapped. Example:
            // orderById 20 descending with equal group values puts city "Boston" before "austin",
            // because the cities are lowercased first. CompareToBuilder puts a null date before a
            // non-null one, while a null city, street or address throws when it is lowercased. An
            // unknown orderById returns 0 for every pair, so the stable sort keeps the current
            // order.
            return (orderById == 40 ?
                    (type == UI.ASC ? new CompareToBuilder().append(o1.getUnderReviewAwaitingViewingOther(), o2.getUnderReviewAwaitingViewingOther())
                            .append(o1.getCreatedDate(), o2.getCreatedDate()).toComparison() : new CompareToBuilder().append(o1.getUnderReviewAwaitingViewingOther(), o2.getUnderReviewAwaitingViewingOther())
                            .append(o2.getCreatedDate(), o1.getCreatedDate()).toComparison()) :
                    (orderById == 30 ? (type == UI.ASC ? new CompareToBuilder().append(o1.getUnderReviewAwaitingViewingOther(), o2.getUnderReviewAwaitingViewingOther())
                                    .append(o1.getDate(), o2.getDate()).toComparison() :
                            new CompareToBuilder().append(o1.getUnderReviewAwaitingViewingOther(), o2.getUnderReviewAwaitingViewingOther())
                                    .append(o2.getDate(), o1.getDate()).toComparison())
                            : (orderById == 20 ? (type == UI.ASC ? new CompareToBuilder().append(o1.getUnderReviewAwaitingViewingOther(), o2.getUnderReviewAwaitingViewingOther())
                            .append(o1.getCity().toLowerCase(), o2.getCity().toLowerCase()).toComparison()
                            : new CompareToBuilder().append(o1.getUnderReviewAwaitingViewingOther(), o2.getUnderReviewAwaitingViewingOther())
                            .append(o2.getCity().toLowerCase(), o1.getCity().toLowerCase()).toComparison())
                            : (orderById == 10 ? (type == UI.ASC ? new CompareToBuilder().append(o1.getUnderReviewAwaitingViewingOther(), o2.getUnderReviewAwaitingViewingOther())
                            .append(o1.getSortStreet().toLowerCase(), o2.getSortStreet().toLowerCase()).toComparison()
                            : new CompareToBuilder().append(o1.getUnderReviewAwaitingViewingOther(), o2.getUnderReviewAwaitingViewingOther())
                            .append(o2.getSortStreet().toLowerCase(), o1.getSortStreet().toLowerCase()).toComparison())
                            : (orderById == 70 ? (type == UI.ASC ? new CompareToBuilder().append(o1.getUnderReviewAwaitingViewingOther(), o2.getUnderReviewAwaitingViewingOther())
                            .append(o1.getAddress1().toLowerCase(), o2.getAddress1().toLowerCase()).toComparison()
                            : new CompareToBuilder().append(o1.getUnderReviewAwaitingViewingOther(), o2.getUnderReviewAwaitingViewingOther())
                            .append(o2.getAddress1().toLowerCase(), o1.getAddress1().toLowerCase()).toComparison())
                            : 0)))));
        }
    }
}
