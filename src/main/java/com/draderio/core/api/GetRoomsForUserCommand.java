/*
 * Builds the arguments for a room list query for the current user. Each filter is added only when
 * it is set, is not "all", and is allowed for the user type read from UserData. Independent agents
 * never send contract or closed-status filters. Only company managers send office and member
 * filters. Only Closed rooms can carry a date range. Results go to a RoomsHandler created with a
 * null entity.
 */
package com.draderio.core.api;

import com.draderio.core.UserData;
import com.draderio.core.entity.RoomList;
import com.draderio.core.entity.RoomStatus;
import com.draderio.core.entity.Side;
import com.draderio.core.entity.UserType;
import com.draderio.core.xml.handler.EntityHandler;
import com.draderio.core.xml.handler.RoomsHandler;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class GetRoomsForUserCommand extends CommonCommand<RoomList> {

	public GetRoomsForUserCommand(RoomStatus aStatus, String aOwnedOnly,
			Side aSide, String aSortBy, String aFilter, String aContract,
			String aClosedStatusId, String aClosedDate, String aRegionId,
			String aOfficeId, String aMemberId, String aCreatedByUserId) {
		
		UserType userType = UserData.getInstance().getUser().getUserType();

		// FirstRow and RowCount are fixed at zero rather than taken from any paging input.
		requestArguments.put("FirstRow", "0");
		requestArguments.put("RowCount", "0");

		// aStatus must not be null, since its name is read directly.
		requestArguments.put("Status", aStatus.name());
		requestArguments.put("OwnedOnly", aOwnedOnly);

		if (aSide != null && aSide != Side.all)
			requestArguments.put("Side", aSide.name());

		if (aSortBy != null)
			requestArguments.put("SortBy", aSortBy);

		if (StringUtils.isNotEmpty(aFilter))
			requestArguments.put("Filter", aFilter);

		// Only for non-IndependentAgents and rooms that are not closed
		if (userType != UserType.IndependentAgent
				&& aStatus != RoomStatus.Closed) {
			// The value "tasklist" becomes HasSubmittedTaskList=true; any other value except "all"
			// is passed on unchanged as IsUnderContract.
			if (aContract != null && !aContract.equals("all")) {
				if (aContract.equals("tasklist"))
					requestArguments.put("HasSubmittedTaskList", Boolean.TRUE.toString());
				else
					requestArguments.put("IsUnderContract", aContract);
			}
		}

		// This applies to every status except Active, so Closed rooms get it as well as other
		// non-active statuses.
		if (userType != UserType.IndependentAgent
				&& aStatus != RoomStatus.Active) {
			if (aClosedStatusId != null && !aClosedStatusId.equals("all"))
				requestArguments.put("ClosedStatusId", aClosedStatusId);
		}

		if (userType == UserType.CompanyManager
				&& StringUtils.isNotEmpty(aOfficeId)
				&& !aOfficeId.equals("all"))
			requestArguments.put("OfficeId", aOfficeId);

		if (userType == UserType.CompanyManager
				&& StringUtils.isNotEmpty(aMemberId) && !aMemberId.equals("all"))
			requestArguments.put("MemberId", aMemberId);

		if (aStatus == RoomStatus.Closed && StringUtils.isNotEmpty(aClosedDate)
				&& !aClosedDate.equals("all")) {

			Date startDate;
			Date endDate;
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());

			// Relative ranges end now: "day30" gives a start exactly 30 days earlier at the same
			// clock time, and "year" goes back one calendar year rather than 365 days. Any other
			// value must parse as a year N, giving 1 January N to 31 December N, both at the
			// current time of day. A non-numeric value throws NumberFormatException.
			switch (aClosedDate) {
				case "day30":
					endDate = cal.getTime();
					cal.add(Calendar.DATE, -30);
					startDate = cal.getTime();
					break;
		
				case "day90":
					endDate = cal.getTime();
					cal.add(Calendar.DATE, -90);
					startDate = cal.getTime();
					break;
		
				case "year":
					endDate = cal.getTime();
					cal.add(Calendar.YEAR, -1);
					startDate = cal.getTime();
					break;

				default:
					cal.set(Integer.parseInt(aClosedDate), Calendar.JANUARY, 1);
					startDate = cal.getTime();
					cal.set(Integer.parseInt(aClosedDate), Calendar.DECEMBER, 31);
					endDate = cal.getTime();
					break;	
			}

			requestArguments.put("StartDate", EntityHandler.DATE_FORMAT.format(startDate));
			requestArguments.put("EndDate", EntityHandler.DATE_FORMAT.format(endDate));
		}

		if (StringUtils.isNotEmpty(aCreatedByUserId)
				&& !aCreatedByUserId.equals("all"))
			requestArguments.put("CreatedByUserId", aCreatedByUserId);

		entityHandler = new RoomsHandler(null);
	}
}
