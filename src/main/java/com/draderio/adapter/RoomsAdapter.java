/*
 * A base list adapter for rooms: subclasses keep their rows in roomEntityList and must implement
 * setRoomEntityList to replace them.
 */
package com.draderio.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.draderio.core.entity.RoomEntity;

import java.util.List;

public abstract class RoomsAdapter extends ArrayAdapter<RoomEntity> {
	
	protected List<RoomEntity> roomEntityList;
	
	public RoomsAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}
	
	public abstract void setRoomEntityList(List<RoomEntity> roomEntityList);

}
