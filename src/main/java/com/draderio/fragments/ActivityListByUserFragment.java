/*
 * Shows one user's activities in a room, on top of TransactionUserListFragment. newInstance passes
 * the layout, the list id and an optional adapter to init, then stores the user and room. If no
 * adapter was given, onCreate creates a UserActivityAdapter and fetches the activities with
 * GetOtherUserActivityInRoomCommand. onCreateView lets the parent build the view, then labels the
 * two columns of the inherited header.
 */
package com.draderio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.adapter.UserActivityAdapter;
import com.draderio.core.api.GetOtherUserActivityInRoomCommand;
import com.draderio.core.entity.ActivityList;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.task.CommonCommandTask;

import java.util.ArrayList;

public class ActivityListByUserFragment extends TransactionUserListFragment {
    public static String TAG = ActivityListByUserFragment.class.getSimpleName();
    private RoomEntity roomEntity;
    private UserEntity userEntity;

    public static ActivityListByUserFragment newInstance(UserEntity userEntity, RoomEntity roomEntity) {
        return newInstance(userEntity, roomEntity, null);
    }

    public static ActivityListByUserFragment newInstance(UserEntity userEntity, RoomEntity roomEntity, UserActivityAdapter userActivityAdapter) {
        ActivityListByUserFragment fragment = new ActivityListByUserFragment();
        // onCreate fetches only when listAdapter is still null after this call, so a supplied
        // adapter is shown without a new request.
        fragment.init(R.layout.user_activity_fragment, R.id.activity_listview, userActivityAdapter);
        fragment.userEntity = userEntity;
        fragment.roomEntity = roomEntity;
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, before any view exists. The callback later clears and refills the
        // adapter and notifies it, so results that arrive after the list is bound still appear.
        if (listAdapter == null) {
            listAdapter = new UserActivityAdapter(getActivity(), new ArrayList<>(), getFragmentManager(), userEntity);
            new CommonCommandTask<>(new GetOtherUserActivityInRoomCommand(roomEntity.getId(), userEntity.getId()), new OnCallBackImpl<ActivityList>() {
                public void onCallBack(ActivityList activityEntityList) {
                    ((UserActivityAdapter) listAdapter).clear();
                    ((UserActivityAdapter) listAdapter).setActivityEntityList(activityEntityList);
                    ((UserActivityAdapter) listAdapter).notifyDataSetChanged();
                }
            }).execute(new String[0]);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // header is used only after super.onCreateView returns, so that call must have prepared
        // it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) header.findViewById(R.id.left_text)).setText(R.string.document_action);
        ((TextView) header.findViewById(R.id.right_text)).setText(R.string.date_time);
        return view;
    }
}
