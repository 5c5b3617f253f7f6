/*
 * Shows rooms as single list rows, using one room_list_item layout and a view holder kept in each
 * row's tag. One constructor keeps the list as given, and the other runs it through
 * RoomArrayList.filter with an empty search string. getView fills in the name and address,
 * picture, side icon and date. When the adapter is built with needSeparateCreateColumn, it also
 * shows a created date and, if the room has one, a closed date.
 */
package com.draderio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.core.entity.RoomArrayList;
import com.draderio.core.entity.RoomEntity;
import com.draderio.helper.ImageLoaderHelper;
import com.draderio.helper.SideHelper;

import java.util.List;

public class RoomsListAdapter extends RoomsAdapter {
    public final static String TAG = RoomsListAdapter.class.getSimpleName();

    /**
     * Set only in the constructors, so every row of one adapter takes the same date branch in
     * getView.
     */
    private boolean needSeparateCreateColumn;

    /**
     * A null list becomes an empty RoomArrayList. Otherwise the list is kept as given, without
     * filtering.
     */
    public RoomsListAdapter(Context context, List<RoomEntity> roomEntityList, boolean needSeparateCreateColumn) {
        super(context, R.layout.room_list_item);
        this.needSeparateCreateColumn = needSeparateCreateColumn;
        if (roomEntityList == null) {
            this.roomEntityList = new RoomArrayList();
        } else {
            setRoomEntityList(roomEntityList);
        }
    }

    /**
     * Unlike the first constructor, this one filters the list, so a non-null list must be a
     * RoomArrayList for the cast in setFilterRoomEntityList.
     */
    public RoomsListAdapter(Context context, List<RoomEntity> roomEntityList, int filter, boolean isHeader,
                            boolean isFooter, boolean needSeparateCreateColumn) {
        super(context, R.layout.room_list_item);
        this.needSeparateCreateColumn = needSeparateCreateColumn;
        if (roomEntityList == null) {
            this.roomEntityList = new RoomArrayList();
        } else {
            setFilterRoomEntityList(roomEntityList);
        }
    }

    public List<RoomEntity> getRoomEntityList() {
        return roomEntityList;
    }

    /**
     * Stores the caller's reference as given; no filtering or reordering happens here.
     */
    @Override
    public void setRoomEntityList(List<RoomEntity> roomEntityList) {
        this.roomEntityList = roomEntityList;
    }

    /**
     * Same as filtering with an empty search string.
     */
    public void setFilterRoomEntityList(List<RoomEntity> roomEntityList) {
        setFilterRoomEntityList(roomEntityList, "");
    }

    /**
     * The cast requires a RoomArrayList. The filter's result replaces the adapter's list, which
     * getCount and getItem then read.
     */
    public void setFilterRoomEntityList(List<RoomEntity> roomEntityList, String searchStr) {
        this.roomEntityList = ((RoomArrayList) roomEntityList).filter(searchStr, 10, 100, "all", 70, UI.ASC);
    }

    public int getCount() {
        return roomEntityList.size();
    }

    public RoomEntity getItem(int position) {
        return roomEntityList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    // Invoked by the main UI thread
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoomCache roomCache;
        // This adapter has only one layout, so unlike the grid adapter a recycled row never needs
        // a mode check.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.room_list_item, parent, false);
            roomCache = new RoomCache(convertView);
            convertView.setTag(roomCache);
        } else {
            roomCache = (RoomCache) convertView.getTag();
        }

        RoomEntity roomEntity = getItem(position);

        // Same rule as the grid adapter: when the name comes from the address, the address line is
        // blanked so it isn't shown twice.
        if (roomEntity.isNameFromAddress()) {
            roomCache.nameTextView.setText(roomEntity.getString(10));
            roomCache.addressTextView.setText("");
        } else {
            roomCache.nameTextView.setText(roomEntity.getName());
            roomCache.addressTextView.setText(roomEntity.getString(10));
        }

        ImageLoaderHelper.displayImage(ImageLoaderHelper.transactionImageOptions, roomEntity.getPictureUrl(),
                roomCache.roomPicture, roomCache.progressBar);

        SideHelper.setSideImage(roomCache.roomSideImg, roomEntity.getSide());

        // String field 9 is always set, but the separate-column branch below hides it.
        roomCache.date.setText(roomEntity.getString(9));

        // When the flag is off, nothing here touches dateLayout, so rows keep whatever visibility
        // the layout gives it.
        if (needSeparateCreateColumn) {
            roomCache.date.setVisibility(View.GONE);
            roomCache.dateLayout.setVisibility(View.VISIBLE);
            roomCache.dateText.setText(UI.DATE_FORMAT.format(roomEntity.getCreatedDate()));
            // A closed date line appears only for rooms with a non-null closed date, prefixed with
            // the closed_sc label. It is hidden again for recycled rows of open rooms.
            if (roomEntity.getClosedDate() != null) {
                roomCache.closedDateText.setText(getContext().getString(R.string.closed_sc)
                        + UI.DATE_FORMAT.format(roomEntity.getClosedDate()));
                roomCache.closedDateText.setVisibility(View.VISIBLE);
            } else {
                roomCache.closedDateText.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * View holder stored in the row's tag so getView looks up each child view only once per
     * inflated row.
     */
    private static final class RoomCache {
        private final ImageView roomPicture;

        private final ImageView roomSideImg;

        private final TextView nameTextView;

        private final TextView addressTextView;

        private final TextView dateText;

        private final TextView closedDateText;

        private final LinearLayout dateLayout;

        private final TextView date;

        private final ProgressBar progressBar;

        RoomCache(View base) {
            roomPicture = (ImageView) base.findViewById(R.id.room_picture);
            roomSideImg = (ImageView) base.findViewById(R.id.room_side_img);
            nameTextView = (TextView) base.findViewById(R.id.name_textview);
            addressTextView = (TextView) base.findViewById(R.id.address_textview);
            dateText = (TextView) base.findViewById(R.id.tr_date_text);
            closedDateText = (TextView) base.findViewById(R.id.tr_close_date_text);
            dateLayout = (LinearLayout) base.findViewById(R.id.tr_date_layout);
            date = (TextView) base.findViewById(R.id.room_date);
            progressBar = (ProgressBar) base.findViewById(R.id.room_picture_loading);
        }
    }
}
