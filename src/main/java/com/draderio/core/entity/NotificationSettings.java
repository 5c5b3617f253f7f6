/*
 * Holds a phone name, a tablet name and a list of notification categories, all fixed at
 * construction. The list is stored by reference, so later changes made through that list show up
 * in getCategories and getCategoryById.
 */
package com.draderio.core.entity;

import java.util.Iterator;
import java.util.List;

public class NotificationSettings {
    private String phoneName;
    private String tabletName;
    List<CategoryEntity> categories;

    public NotificationSettings(String phoneName, String tabletName, List<CategoryEntity> categories) {
        this.phoneName = phoneName;
        this.tabletName = tabletName;
        this.categories = categories;
    }

    public String getPhoneName() {
        return phoneName;
    }

    public String getTabletName() {
        return tabletName;
    }

    public List<CategoryEntity> getCategories() {
        return categories;
    }

    /**
     * Scans in list order and returns the first category whose id equals the argument, or null
     * when none match or the list is empty. Each category's id must be non-null, because getId()
     * is the receiver of equals.
     */
    public CategoryEntity getCategoryById(String id) {
        Iterator<CategoryEntity> iter = categories.iterator();
        CategoryEntity c;
        while(iter.hasNext()) {
            c = iter.next();
            if (c.getId().equals(id))
                return c;
        }
        return null;
    }
}
