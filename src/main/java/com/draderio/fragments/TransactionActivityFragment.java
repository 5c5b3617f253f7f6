/*
 * Shows the activity entries of one room in a list under a two-column heading. The adapter is
 * created once per fragment instance and kept when the view is recreated, but each onCreateView
 * sends a new activity request for the room. When the request returns, the callback replaces the
 * adapter's entries and refreshes the list.
 */
package com.draderio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.adapter.RoomActivityAdapter;
import com.draderio.core.api.GetRoomActivityCommand;
import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.TransactionActivityEntity;
import com.draderio.core.task.CommonCommandTask;

public class TransactionActivityFragment extends BaseFragment {
    public static String TAG = TransactionActivityFragment.class.getSimpleName();

    private RoomEntity roomEntity;
    private TransactionRoomFragment transactionRoomFragment;
    public RoomActivityAdapter roomActivityAdapter;

    /**
     * The room must be set here before the view is created, because onCreateView reads its id for
     * the request.
     */
    public static TransactionActivityFragment newInstance(RoomEntity roomEntity, TransactionRoomFragment transactionRoomFragment) {
        TransactionActivityFragment transactionActivityFragment = new TransactionActivityFragment();
        transactionActivityFragment.roomEntity = roomEntity;
        transactionActivityFragment.transactionRoomFragment = transactionRoomFragment;
        return transactionActivityFragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TabsFragment.removeMainBarViewSwitcher();
        mRoot = inflater.inflate(R.layout.transaction_activity_fragment, container, false);

        // Reusing the adapter keeps the old entries on screen until the new request returns.
        if (roomActivityAdapter == null){
            roomActivityAdapter = new RoomActivityAdapter(getActivity(), new ArrayListEntity<TransactionActivityEntity>(), roomEntity, getFragmentManager());
        }
        new CommonCommandTask<ArrayListEntity<TransactionActivityEntity>>(new GetRoomActivityCommand(roomEntity.getId()), new OnCallBackImpl<ArrayListEntity<TransactionActivityEntity>>() {
            @Override
            public void onCallBack(ArrayListEntity<TransactionActivityEntity> activityEntities) {
                // Clearing before setting replaces the entries instead of adding the new result to
                // old ones.
                roomActivityAdapter.clear();
                roomActivityAdapter.setActivityEntityList(activityEntities);
                roomActivityAdapter.notifyDataSetChanged();
            }
        }).execute();
        TextView t = (TextView) mRoot.findViewById(R.id.text1);
        t.setText(R.string.transaction_room_activity);
        // The second heading column is made visible and labeled with the date/time string.
        mRoot.findViewById(R.id.text2).setVisibility(View.VISIBLE);
        t = (TextView) mRoot.findViewById(R.id.text2);
        t.setText(R.string.date_time);

        ListView listView = (ListView) mRoot.findViewById(R.id.activity_listview);
        listView.setAdapter(roomActivityAdapter);

        return mRoot;
    }
}
