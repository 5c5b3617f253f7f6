/*
 * Lists the rooms shared with one user and opens a room's tab when a row is tapped. The fetched
 * list is cached through a soft reference, so a recreated view reuses it unless the garbage
 * collector has cleared it, in which case it is fetched again. The fragment registers with the
 * UserData refresher on the transaction-changed broadcast, and onResume reloads the rooms when the
 * refresher reports that a refresh is needed.
 */
package com.draderio.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.adapter.RoomsListAdapter;
import com.draderio.core.UserData;
import com.draderio.core.api.GetSharedRoomsCommand;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RoomArrayList;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.helper.BroadcastHelper;

import java.lang.ref.SoftReference;

public class ShareRoomsFragment extends TransactionUserListFragment
{
    public static String TAG = "ShareRoomsFragment";

    private UserEntity userEntity;

    private RoomArrayList roomEntities;

    /**
     * Soft reference, so the cached rooms can be released under memory pressure; a null result
     * means they must be loaded again.
     */
    public SoftReference<RoomArrayList> roomsListSoftReference = new SoftReference<RoomArrayList>(null);

    public static ShareRoomsFragment newInstance(UserEntity userEntity, RoomsListAdapter shareRoomsListAdapter)
    {
        ShareRoomsFragment f = new ShareRoomsFragment();

        // A null adapter is passed when the one-argument newInstance is used; onCreateView creates
        // its own adapter before the superclass view is built.
        f.init(R.layout.share_rooms_fragment, R.id.rooms_listview, shareRoomsListAdapter);
        f.userEntity = userEntity;
        return f;
    }

    public static ShareRoomsFragment newInstance(UserEntity userEntity)
    {
        return newInstance(userEntity, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registers TAG with the refresher under the transaction-changed broadcast, so onResume
        // can ask whether the list is stale.
        UserData.refresherPut(TAG, BroadcastHelper.TRANSACTION_CHANGED);
        addResumeOnBackStackChange(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (UserData.refresherIsNeedRefresh(TAG))
            refreshSharedRooms();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // Assigned before super.onCreateView runs; at this point roomEntities still holds the
        // value from an earlier view, or null on the first one.
        listAdapter = new RoomsListAdapter(getActivity(), roomEntities, 10, true, !ProfileEntity.isTablet, true);
        View mRoot = super.onCreateView(inflater, container, savedInstanceState);

        roomEntities = roomsListSoftReference.get();
        // A cleared or never-filled cache starts a fetch; otherwise the cached list is filtered
        // and shown at once.
        if (roomEntities == null)
            refreshSharedRooms();
        else
        {
            ((RoomsListAdapter)listAdapter).setRoomEntityList(roomEntities.filter("", 10, 100, "all", 40, UI.DSC));
            ((RoomsListAdapter)listAdapter).notifyDataSetChanged();
        }

        ((TextView)header.findViewById(R.id.left_text)).setText(R.string.transactions);
        ((TextView)header.findViewById(R.id.right_text)).setText(R.string.created);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // On tablets the tapped position is one higher than the adapter index, so it is
                // reduced by one before the lookup.
                TransactionsRoomsGridFragment.openRoomTab((RoomEntity)listAdapter.getItem(ProfileEntity.isTablet ? position - 1 : position),
                        0, false, TAG, TransactionUserFragment.TAG);
            }
        });

        return mRoot;
    }

    public void refreshSharedRooms()
    {
        new CommonCommandTask<>(new GetSharedRoomsCommand(userEntity.getId()), new OnCallBackImpl<RoomArrayList>()
        {
            @Override
            public void onCallBack(RoomArrayList roomEntities)
            {
                // Replaces the cache with the fresh list and applies the same filter arguments as
                // onCreateView, so both paths show the same rows.
                roomsListSoftReference = new SoftReference<RoomArrayList>(roomEntities);
                ((RoomsListAdapter)listAdapter).setRoomEntityList(roomEntities.filter("", 10, 100, "all", 40, UI.DSC));
                ((RoomsListAdapter)listAdapter).notifyDataSetChanged();
            }
        }).execute();
    }
}
