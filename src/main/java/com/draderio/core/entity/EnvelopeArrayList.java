/*
 * Keeps a list of envelope entities with a list-level error, and builds filtered, sorted copies
 * for display in the same way as the document list. filter applies a case-insensitive name
 * predicate through the static filter, then sorts the new list with the private comparator. Unlike
 * the document list, the comparator matches the order string exactly, compares names with case,
 * and breaks ties on date or status by name.
 */
package com.draderio.core.entity;

import com.android.internal.util.Predicate;
import com.draderio.BaseComparator;
import com.draderio.UI;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.CompareToBuilder;

public class EnvelopeArrayList extends ArrayListEntity<EnvelopeEntity> {
    /**
     * The comparator uses equals, so only the bare keys "Status", "Name", "CreatedDate" and
     * "ClosedDate" choose a key; the " asc"/" desc" strings match none of the branches and compare
     * as 0.
     */
    public static String ORDER_BY_STATUS = "Status";
    public static String ORDER_BY_STATUS_ASC = "Status asc";
    public static String ORDER_BY_STATUS_DESC = "Status desc";

    public static String ORDER_BY_NAME = "Name";
    public static String ORDER_BY_NAME_ASC = "Name asc";
    public static String ORDER_BY_NAME_DESC = "Name desc";

    public static String ORDER_BY_CREATED = "CreatedDate";
    public static String ORDER_BY_CREATED_ASC = "CreatedDate asc";
    public static String ORDER_BY_CREATED_DESC = "CreatedDate desc";

    public static String ORDER_BY_CLOSED = "ClosedDate";
    public static String ORDER_BY_CLOSED_ASC = "ClosedDate asc";
    public static String ORDER_BY_CLOSED_DESC = "ClosedDate desc";

    private ErrorMessage errorMessage;

    @Override
    public String getString(int columnId) {
        // Ignores columnId and always returns null.
        return null;
    }

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(ErrorMessage errorMessage) {
        this.errorMessage = errorMessage;
    }

    public EnvelopeArrayList filter(final String searchString, String order) {
        Predicate<EnvelopeEntity> displayFilter = new Predicate<EnvelopeEntity>() {
            public boolean apply(final EnvelopeEntity envelope) {
                // A null or empty search string keeps every envelope; otherwise each name must be
                // non-null, and the match ignores case, so "inv" matches "Invoice 12".
                return StringUtils.isEmpty(searchString) || envelope.getName().toLowerCase().contains(searchString.toLowerCase());
            }
        };

        // Filtering into a new list means the sort on the next line leaves this list's order
        // unchanged.
        EnvelopeArrayList envelopeEntities = filter(this, displayFilter);
        new EnvelopeEntityComparator().sort(order, envelopeEntities);
        return envelopeEntities;
    }

    /**
     * Filtering of items by selected criteria
     *
     * @param target    Target array
     * @param predicate Criteria for filtering
     * @return Filtered list
     */
    public static EnvelopeArrayList filter(EnvelopeArrayList target, Predicate<EnvelopeEntity> predicate) {
        // The result shares envelope references with target, but its errorMessage starts null.
        EnvelopeArrayList result = new EnvelopeArrayList();
        for (EnvelopeEntity element : target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    private static class EnvelopeEntityComparator extends BaseComparator<EnvelopeEntity> {
        @Override
        public int compare(EnvelopeEntity o1, EnvelopeEntity o2) {
            // Date and status comparisons reverse for descending order, but the name tie-breaker
            // always stays ascending. Example: in "CreatedDate" descending order, two envelopes
            // with the same date still put "Alpha" before "Beta". Name comparisons are
            // case-sensitive, so "Zeta" comes before "alpha". Status is ordered by
            // getStatusDisplayOrder, not by the status text, and an unmatched order string gives
            // 0.
            return orderById.equals(ORDER_BY_CREATED) ?
                    (type == UI.ASC ?
                            new CompareToBuilder().append(o1.getCreatedDate(), o2.getCreatedDate()).append(o1.getName(), o2.getName()).toComparison() :
                            new CompareToBuilder().append(o2.getCreatedDate(), o1.getCreatedDate()).append(o1.getName(), o2.getName()).toComparison()) :
                    orderById.equals(ORDER_BY_CLOSED) ?
                            (type == UI.ASC ?
                                    new CompareToBuilder().append(o1.getCompletedDate(), o2.getCompletedDate()).append(o1.getName(), o2.getName()).toComparison() :
                                    new CompareToBuilder().append(o2.getCompletedDate(), o1.getCompletedDate()).append(o1.getName(), o2.getName()).toComparison()) :
                            orderById.equals(ORDER_BY_NAME) ?
                                    (type == UI.ASC ?
                                            new CompareToBuilder().append(o1.getName(), o2.getName()).toComparison() :
                                            new CompareToBuilder().append(o2.getName(), o1.getName()).toComparison()
                                    ) :
                                    orderById.equals(ORDER_BY_STATUS) ?
                                            (type == UI.ASC ?
                                                    new CompareToBuilder().append(o1.getStatusDisplayOrder(), o2.getStatusDisplayOrder()).append(o1.getName(), o2.getName()).toComparison() :
                                                    new CompareToBuilder().append(o2.getStatusDisplayOrder(), o1.getStatusDisplayOrder()).append(o1.getName(), o2.getName()).toComparison()) :
                                            0;
        }
    }
}
