/*
 * Fetches one room's details and, from the same response, its display user. The response is read
 * once into a string, and two parsers each read their own stream of it. RoomsParser builds the
 * returned RoomList. UserParser's result is stored on the room entity only when one was given. Any
 * failure while building the body, sending, reading or parsing becomes an ApiException. Once the
 * connection is opened, it is disconnected whether or not an exception occurs.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.RoomList;
import com.draderio.core.exceptions.ApiException;
import com.draderio.core.xml.RoomsParser;
import com.draderio.core.xml.UserParser;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;

import org.apache.commons.io.IOUtils;

public class GetRoomDetailCommand extends CommonCommand<RoomList> {

	private RoomEntity roomEntity;

	public GetRoomDetailCommand(RoomEntity aRoomEntity) {
		this.roomEntity = aRoomEntity;
		requestArguments.put("RoomId", roomEntity.getId());
		requestArguments.put("IncludeDisplayUser", "true");
	}

	public GetRoomDetailCommand(String aRoomId) {
		// With no entity, RoomsParser receives null and the UserParser is built but its parse is
		// never called.
		this.roomEntity = null;
		requestArguments.put("RoomId", aRoomId);
		requestArguments.put("IncludeDisplayUser", "true");
	}

	@Override
	public RoomList execute() throws ApiException {
		HttpURLConnection connection = getHttpURLConnection(getPath());
		RoomList room;
		try {
			InputStream inputStream;
			try {
				String requestBody = getBody(requestArguments);
				inputStream = execute(connection, requestBody);
			} catch (Exception e1) {
				throw new ApiException(e1);
			}
			try {
				// Copying into a string first lets the single-use response stream be replayed for
				// both parsers.
				StringWriter writer = new StringWriter();
				IOUtils.copy(inputStream, writer, "UTF-8");
				String temp = writer.toString();
				RoomsParser roomsParser = new RoomsParser(IOUtils.toInputStream(temp), roomEntity);
				room = parse(roomsParser, this);
				UserParser displayUserParser = new UserParser(IOUtils.toInputStream(temp));
				
				if (roomEntity != null) {
					roomEntity.setDisplayUser(displayUserParser.parse());
				}
				
			} catch (Exception e1) {
				throw new ApiException(e1);
			}
		} finally {
			connection.disconnect();
		}
		return room;
	}
}
