/*
 * Keeps a list of document entities, plus a list-level error and a "more available" flag, and
 * builds filtered, sorted copies of it for display. filter(searchString, order) makes a
 * case-insensitive name predicate and passes it to the static filter, which copies the matching
 * items into a new list. That copy is then sorted in place by the private comparator, so the list
 * that filter is called on keeps its order. The sort key is chosen by a prefix match on the order
 * string, and the direction comes from the inherited type field compared with UI.ASC.
 */
package com.draderio.core.entity;

import com.android.internal.util.Predicate;
import com.draderio.BaseComparator;
import com.draderio.UI;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.CompareToBuilder;

public class DocumentArrayList extends ArrayListEntity<DocumentEntity> {

    /**
     * Each key has a bare form and " asc"/" desc" forms; the comparator tests with startsWith, so
     * all three forms of a key pick the same field.
     */
    public static String ORDER_BY_NAME = "Name";
    public static String ORDER_BY_NAME_ASC = "Name asc";
    public static String ORDER_BY_NAME_DESC = "Name desc";

    public static String ORDER_BY_DATE = "Date";
    public static String ORDER_BY_DATE_ASC = "Date asc";
    public static String ORDER_BY_DATE_DESC = "Date desc";

    public static String ORDER_BY_SENDER = "Sender";
    public static String ORDER_BY_SENDER_ASC = "Sender asc";
    public static String ORDER_BY_SENDER_DESC = "Sender desc";

    public static String ORDER_BY_OWNER = "Owner";
    public static String ORDER_BY_OWNER_ASC = "Owner asc";
    public static String ORDER_BY_OWNER_DESC = "Owner desc";

    private ErrorMessage errorMessage;
    /**
     * Stored with the list only; lists built by filter start with this false and with no error
     * message.
     */
    private boolean hasMore;

    public DocumentArrayList() {
    }

    @Override
    public String getString(int columnId) {
        // Ignores columnId and always returns null, because the list has no column values of its
        // own.
        return null;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(ErrorMessage errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Reorders this list itself rather than a copy.
     */
    public void sort(String order) {
        sort(order, this);
    }

    public void sort(String order, List<DocumentEntity> documentEntities) {
        // A new comparator is built on every call, so no ordering state carries over from one sort
        // to the next.
        new DocumentEntityComparator().sort(order, documentEntities);
    }

    public DocumentArrayList filter(final String searchString, String order) {
        Predicate<DocumentEntity> displayFilter = new Predicate<DocumentEntity>() {
            public boolean apply(final DocumentEntity document) {
                // StringUtils.isEmpty is true for both null and "", so either one keeps every
                // document; otherwise the name is only read when a search string is given, and it
                // must then be non-null. Example: "rep" matches "Q3 Report.pdf" because both sides
                // are lowercased.
                return StringUtils.isEmpty(searchString) || document.getName().toLowerCase().contains(searchString.toLowerCase());
            }
        };

        // Working on a fresh copy means the sort on the next line never changes this list's order.
        DocumentArrayList documentEntities = filter(this, displayFilter);
        sort(order, documentEntities);
        return documentEntities;
    }

    /**
     * Filtering of items by selected criteria
     * @param target Target array
     * @param predicate Criteria for filtering
     * @return Filtered list
     */
    public static DocumentArrayList filter(DocumentArrayList target, Predicate<DocumentEntity> predicate) {
        // The result shares element references with target, but its hasMore and errorMessage are
        // left at their defaults.
        DocumentArrayList result = new DocumentArrayList();
        for (DocumentEntity element: target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * Compares documents by the key that the inherited orderById names, in the direction given by
     * the inherited type.
     */
    private static class DocumentEntityComparator extends BaseComparator<DocumentEntity> {
        @Override
        public int compare(DocumentEntity o1, DocumentEntity o2) {
            // Keys are tested in the order Date, Name, Sender, Owner, and an unmatched order
            // string makes every pair compare as 0. Descending swaps o1 and o2. Name, sender and
            // owner are lowercased, so "apple" comes before "Banana". In ascending order,
            // CompareToBuilder places a null created date before any real date. The owner key uses
            // getString(OWNER_NAME), which falls back to sentFrom when there are no owners.
            return orderById.startsWith(ORDER_BY_DATE) ?
                    (type == UI.ASC ?
                            new CompareToBuilder().append(o1.getCreatedDate(), o2.getCreatedDate()).toComparison() :
                            new CompareToBuilder().append(o2.getCreatedDate(), o1.getCreatedDate()).toComparison()) :
                    orderById.startsWith(ORDER_BY_NAME) ?
                            (type == UI.ASC ?
                                    new CompareToBuilder().append(o1.getName().toLowerCase(), o2.getName().toLowerCase()).toComparison() :
                                    new CompareToBuilder().append(o2.getName().toLowerCase(), o1.getName().toLowerCase()).toComparison()) :
                            orderById.startsWith(ORDER_BY_SENDER) ?
                                    (type == UI.ASC ?
                                            new CompareToBuilder().append(o1.getSentFrom().toLowerCase(), o2.getSentFrom().toLowerCase()).toComparison() :
                                            new CompareToBuilder().append(o2.getSentFrom().toLowerCase(), o1.getSentFrom().toLowerCase()).toComparison()) :
                                    orderById.startsWith(ORDER_BY_OWNER) ?
                                            (type == UI.ASC ?
                                                    new CompareToBuilder().append(o1.getString(DocumentEntity.OWNER_NAME).toLowerCase(), o2.getString(DocumentEntity.OWNER_NAME).toLowerCase()).toComparison() :
                                                    new CompareToBuilder().append(o2.getString(DocumentEntity.OWNER_NAME).toLowerCase(), o1.getString(DocumentEntity.OWNER_NAME).toLowerCase()).toComparison()) :
                                            0;

        }
    }
}
