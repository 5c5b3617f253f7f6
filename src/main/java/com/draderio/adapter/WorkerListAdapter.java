/*
 * Binds a filtered, first-name-sorted list of users to rows that show picture, name, side icon
 * and, on tablets, company and role, each with a switch icon for assigning the user as a worker.
 * setUsers must run before the adapter is shown, because getCount and getItem read the list it
 * stores rather than the ArrayAdapter's own storage. For each row, getView looks the user up in
 * the worker list. A match turns the switch on, or on but disabled for task or room owners, and
 * writes the worker's role name into a text field. A later click on the switch reads that field to
 * choose between the remove and add listeners given at construction.
 */
package com.draderio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.UserArrayList;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.entity.WorkerEntity;
import com.draderio.helper.ImageLoaderHelper;
import com.draderio.helper.SideHelper;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Represents add worker list adapter.
 */

public class WorkerListAdapter extends ArrayAdapter<UserEntity> {

    public static final String TAG = WorkerListAdapter.class.getSimpleName();

    /**
     * Result of filtering in setUsers; it stays null until setUsers runs, and getCount calls size
     * on it.
     */
    private List<UserEntity> roomUsers;

    /**
     * Workers already assigned; when null the loop in getView is skipped and every row keeps its
     * switch off.
     */
    private List<WorkerEntity> workers;

    /**
     * Called with a null parent and id 0 when the switch of a row with an empty role field is
     * clicked.
     */
    AdapterView.OnItemClickListener peopleAddClickListener;

    /**
     * Called the same way when the row's role field holds a worker role name.
     */
    AdapterView.OnItemClickListener peopleRemoveClickListener;

    public WorkerListAdapter(Context ctx, AdapterView.OnItemClickListener peopleAddClickListener, AdapterView.OnItemClickListener peopleRemoveClickListener) {
        super(ctx, R.layout.task_add_worker_item);
        this.peopleAddClickListener = peopleAddClickListener;
        this.peopleRemoveClickListener = peopleRemoveClickListener;
    }

    public List<UserEntity> getRoomUsers() {
        return roomUsers;
    }

    /**
     * The list must be a UserArrayList, since it is cast to reach filter. The positions later
     * passed to the click listeners index this filtered, sorted result, not the list given here.
     */
    public void setUsers(List<UserEntity> roomUsers, List<WorkerEntity> workers, String filter) {
        this.roomUsers = ((UserArrayList) roomUsers).filter(filter, UserArrayList.ORDER_BY_FIRST_NAME_ASC);
        this.workers = workers;
    }

    @Override
    public int getCount() {
        return this.roomUsers.size();
    }

    @Override
    public UserEntity getItem(int position) {
        return this.roomUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the filtered list, so they change whenever the filter changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        UserCache cache;

        // Reuse a previous view if we're not supplied with a new one.
        if (view == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.task_add_worker_item, parent, false);
            cache = new UserCache(view);
            view.setTag(cache);
        } else {
            cache = (UserCache) view.getTag();
        }

        final UserEntity user = getItem(position);
        // Reset on each bind because a recycled row may still show the on icon of the user it
        // showed before; the worker loop below turns it on again for assigned users.
        cache.addIcon.setImageResource(R.drawable.android_holo_switch_off);
        cache.userName.setText(user.getString(1));

        ImageLoaderHelper.displayImage(user.getDisplayImageOptions(), user.getPictureUrl(), cache.usePicture, cache.progressBar);

        if (user.getSide() == null) {
            cache.sideIcon.setVisibility(View.GONE);
        } else {
            SideHelper.setSideImage(cache.sideIcon, user.getSide());
            cache.sideIcon.setVisibility(View.VISIBLE);
        }

        // Tablets show company, role and responsibility, while phones use the company field only
        // to hold the worker role name set below.
        if (ProfileEntity.isTablet) {
            if (StringUtils.isEmpty(user.getCompanyName())) {
                cache.company.setVisibility(View.GONE);
            } else {
                cache.company.setText(user.getCompanyName());
                cache.company.setVisibility(View.VISIBLE);
            }
            cache.role.setText(user.getRole().getName());
            // Cleared so that only the worker loop can fill it; an empty value is what makes a
            // later click add rather than remove.
            cache.responsibility.setText("");
        } else {
            // Cleared on phones for the same reason, since the click test reads this field there.
            cache.company.setText("");
        }

        // Setting a click listener also makes the icon clickable again, which undoes a
        // setClickable(false) left on a recycled row, so the owner branch below must run after
        // this call.
        cache.addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-empty responsibility text (the company field on phones) marks the user as
                // already assigned, so the click removes; otherwise it adds. The position refers
                // to the filtered list.
                if (!StringUtils.isEmpty((ProfileEntity.isTablet ? cache.responsibility : cache.company).getText().toString())) {
                    peopleRemoveClickListener.onItemClick(null, v, position, 0);
                } else {
                    peopleAddClickListener.onItemClick(null, v, position, 0);
                }
            }
        });
        if (workers != null) {
            for (final WorkerEntity worker : workers) {
                // StringUtils.equals is null-safe and treats two null ids as equal.
                if (StringUtils.equals(user.getId(), worker.getUserId())) {
                    // For task or room owners the switch shows the unavailable on image and is
                    // made unclickable, so neither listener fires for them.
                    if (!worker.isTaskOwner() && !worker.isRoomOwner()) {
                        cache.addIcon.setImageResource(R.drawable.android_holo_switch_on);
                    } else {
                        cache.addIcon.setImageResource(R.drawable.android_holo_switch_on_na);
                        cache.addIcon.setClickable(false);
                    }
                    if (ProfileEntity.isTablet) {
                        cache.responsibility.setText(worker.getRoleName());
                    } else {
                        cache.company.setText(worker.getRoleName());
                    }
                    // Only the first worker entry with this user id is applied.
                    break;
                }
            }
        }
        return view;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated and found again through
     * the view tag on later binds.
     */
    private final static class UserCache {
        private final ImageView addIcon;
        private final ImageView usePicture;
        private final ProgressBar progressBar;
        private final ImageView sideIcon;
        private final TextView userName;
        private final TextView company;
        private final TextView role;
        private final TextView responsibility;

        UserCache(View base) {
            addIcon = (ImageView) base.findViewById(R.id.add_icon);
            usePicture = (ImageView) base.findViewById(R.id.user_picture);
            progressBar = (ProgressBar) base.findViewById(R.id.user_picture_loading);
            sideIcon = (ImageView) base.findViewById(R.id.user_side_img);
            userName = (TextView) base.findViewById(R.id.user_name);
            company = (TextView) base.findViewById(R.id.company);
            role = (TextView) base.findViewById(R.id.role);
            responsibility = (TextView) base.findViewById(R.id.responsibility);
        }
    }
}
