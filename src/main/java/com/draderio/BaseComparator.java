/*
 * Sorts a list in place by an order string made of a field id, a space and a direction; the parsed
 * id and type are left in fields for the subclass's compare.
 */
package com.draderio;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BaseComparator<T> implements Comparator<T> {
    protected String orderById;
    protected int type;

    public void sort(String orderById, List<T> dataList) {
        String[] orderInfo = orderById.split(" ");
        this.orderById = orderInfo[0];
        this.type = orderInfo[1].equalsIgnoreCase(UI.ASC_TEXT) ? UI.ASC : UI.DSC;
        Collections.sort(dataList, this);
    }
}
