/*
 * Keeps paging state for a list: the first row to fetch, the page size, filter and order strings,
 * whether more rows exist and whether a load is under way. getNewPage runs when the adapter
 * reaches its last position; if a load may start, it sets the busy flag, moves firstRow past the
 * rows already shown and calls the refresh method. finishLoadPage must then be called with the new
 * hasMore value, or canLoadPage stays false and no further page is requested.
 */
package com.draderio.core.entity;

import android.view.View;
import android.widget.BaseAdapter;

import com.draderio.fragments.OnCallBackImpl;
import com.draderio.fragments.Refresh;
import com.draderio.helper.Helper;

public class Paging<T> {
	/**
	 * Public static and not final, so changing it affects every Paging created afterwards.
	 */
	public static int DEFAULT_PAGE_SIZE = 20;

	private int firstRow;
	private int rowCount = DEFAULT_PAGE_SIZE;
	private String filter;
	private String order;
	OnCallBackImpl<T> refreshCallback;
	/**
	 * Boxed so that null can mean not yet known; canLoadPage treats null as true, which lets the
	 * first page load.
	 */
	Boolean hasMore;
	boolean startUpdate;
	private View progress;
	Refresh refreshMethod;

	public OnCallBackImpl<T> getRefreshCallback() {
		return refreshCallback;
	}
	public void setRefreshCallback(OnCallBackImpl<T> refreshCallback) {
		this.refreshCallback = refreshCallback;
	}
	public Refresh getRefreshMethod() {
		return refreshMethod;
	}
	public void setRefreshMethod(Refresh refreshMethod) {
		this.refreshMethod = refreshMethod;
	}
	public boolean canLoadPage() {
		return !startUpdate && (hasMore == null || hasMore);
	}
	public void startLoadPage(View progress) {
		this.startUpdate = true;
		this.progress = progress;
		Helper.setVisibility(progress, View.VISIBLE);
	}
	public void finishLoadPage(boolean hasMore) {
		this.hasMore = hasMore;
		this.startUpdate = false;
		Helper.setVisibility(progress, View.GONE);
	}

	public int getFirstRow() {
		return firstRow;
	}

	public void setFirstRow(int firstRow) {
		this.firstRow = firstRow;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public static void getNewPage(Paging paging, int position, BaseAdapter adapter) {
		if (paging == null || paging.getRefreshMethod() == null)
			return;
		// For example, with 20 rows shown the load starts at position 19 and firstRow becomes 21.
		// startLoadPage gets null here, so no progress view is tracked for this load.
		if (paging.canLoadPage() && position == adapter.getCount() - 1) {
			paging.startLoadPage(null);
			paging.setFirstRow(adapter.getCount() + 1);
			paging.getRefreshMethod().refresh();
		}
	}
}
