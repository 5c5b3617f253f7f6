/*
 * An ArrayAdapter base that only carries a Paging object through its getter and setter, plus a
 * static PAGE_ROW_COUNT shared by all instances.
 */
package com.draderio.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.draderio.core.entity.Paging;

public class PageAdapter<T> extends ArrayAdapter<T>{


    public static int PAGE_ROW_COUNT = 1;

    Paging paging;

    public PageAdapter(Context context, int resource) {
        super(context, resource);
    }

    public Paging getPaging() {
        return paging;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }
}
