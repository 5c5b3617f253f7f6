/*
 * Requests a page of users. The filter, sort order, first row and row count are copied from the
 * Paging object. The status and level filters are added only when non-empty.
 */
package com.draderio.core.api;

import com.draderio.core.entity.Paging;
import com.draderio.core.entity.UserArrayList;
import com.draderio.core.xml.handler.UserHandler;

import org.apache.commons.lang.StringUtils;

public class GetUsersInNetworkCommand extends CommonCommand<UserArrayList> {

	public GetUsersInNetworkCommand(Paging paging, String statusFilter, String levelFilter) {
		requestArguments.put("Filter", paging.getFilter());
		requestArguments.put("SortBy", paging.getOrder());
		// Numeric paging values are sent as decimal strings; for example, a first row of 20 and a
		// row count of 10 become "20" and "10".
		requestArguments.put("FirstRow", String.valueOf(paging.getFirstRow()));
		requestArguments.put("RowCount", String.valueOf(paging.getRowCount()));
		if (!StringUtils.isEmpty(statusFilter))
			requestArguments.put("StatusFilter", statusFilter);
		if (!StringUtils.isEmpty(levelFilter))
			requestArguments.put("LevelFilter", levelFilter);
		entityHandler = new UserHandler();
	}
}
