/*
 * Lists users sorted by first name, with photo, name, company, role and an on/off icon showing
 * whether the user has a side. Tapping the icon on a user with a side clears the side and role and
 * redraws. On a user without one, it passes the position to the listener supplied by the caller,
 * which does the adding. Both list setters cast their argument to UserArrayList, so they need that
 * type.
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
import com.draderio.helper.ImageLoaderHelper;
import com.draderio.helper.SideHelper;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PeopleListAdapter extends ArrayAdapter<UserEntity> {

    public static final String TAG = PeopleListAdapter.class.getSimpleName();
    private List<UserEntity> userEntityList;
    AdapterView.OnItemClickListener peopleAddClickListener;

    /**
     * The list goes through setUserEntityList, so it is sorted by first name before the first
     * bind.
     */
    public PeopleListAdapter(Context context, List<UserEntity> userEntityList, AdapterView.OnItemClickListener peopleAddClickListener) {
        super(context, R.layout.user_list_item);
        this.peopleAddClickListener = peopleAddClickListener;
        setUserEntityList(userEntityList);
    }

    public List<UserEntity> getUserEntityList() {
        return userEntityList;
    }

    /**
     * Sorts with ORDER_BY_FIRST_NAME_ASC and keeps the same list object, so the adapter and the
     * caller share it. It does not notify the list view.
     */
    public void setUserEntityList(List<UserEntity> userEntityList) {
        ((UserArrayList) userEntityList).sort(UserArrayList.ORDER_BY_FIRST_NAME_ASC);
        this.userEntityList = userEntityList;

    }

    /**
     * Keeps whatever list filter returns rather than the argument, sorted by first name. It does
     * not notify the list view.
     */
    public void setUserEntityList(List<UserEntity> userEntityList, String filter) {
        this.userEntityList = ((UserArrayList) userEntityList).filter(filter, UserArrayList.ORDER_BY_FIRST_NAME_ASC);
    }

    @Override
    public int getCount() {
        return userEntityList.size();
    }

    @Override
    public UserEntity getItem(int position) {
        return userEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserCache cache;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.user_list_item, parent, false);
            cache = new UserCache(convertView);
            convertView.setTag(cache);
        } else {
            cache = (UserCache) convertView.getTag();
        }
        final UserEntity userEntity = getItem(position);
        // The picture loads through ImageLoaderHelper, with the row's progress bar passed along
        // alongside the image view.
        ImageLoaderHelper.displayImage(userEntity.getDisplayImageOptions(),
                userEntity.getPictureUrl(), cache.usePicture, cache.progressBar);
        cache.userName.setVisibility(StringUtils.isEmpty(userEntity.getName()) ? View.GONE: View.VISIBLE);
        cache.userName.setText(userEntity.getName());
        // An empty company is INVISIBLE on tablets, which keeps its column width, and GONE on
        // phones.
        cache.company.setVisibility(StringUtils.isEmpty(userEntity.getCompanyName()) ? ProfileEntity.isTablet ? View.INVISIBLE: View.GONE: View.VISIBLE);
        cache.company.setText(userEntity.getCompanyName());
        // The side text column is written only on tablets. The side image and switch icon are set
        // on every device.
        if (userEntity.getSide() != null) {
            if (ProfileEntity.isTablet) {
                cache.side.setText(userEntity.getSide().getText());
            }
            cache.addIcon.setImageResource(R.drawable.android_holo_switch_on);
            SideHelper.setSideImage(cache.userSideImg, userEntity.getSide());
            cache.userSideImg.setVisibility(View.VISIBLE);
        } else {
            if (ProfileEntity.isTablet) {
                cache.side.setText("");
            }
            cache.addIcon.setImageResource(R.drawable.android_holo_switch_off);
            cache.userSideImg.setVisibility(View.GONE);
        }
        if (userEntity.getRole() == null) {
            cache.role.setVisibility(View.GONE);
        } else {
            cache.role.setVisibility(View.VISIBLE);
            cache.role.setText(userEntity.getRole().getName());
        }
        // A new listener is built per bind, capturing this row's user and position, so recycled
        // rows act on the user they now show.
        cache.addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userEntity.getSide() != null) {
                    // The role is cleared along with the side. notifyDataSetChanged then redraws,
                    // so the icon shows the off state.
                    userEntity.setSide(null);
                    userEntity.setRole(null);
                    notifyDataSetChanged();
                } else {
                    // The listener receives a null parent, a null view and id 0, so only the
                    // position carries meaning.
                    peopleAddClickListener.onItemClick(null,  null, position, 0);

                }
            }
        });
        return convertView;
    }

    /**
     * Holds the row's subviews and is stored as the view tag, so reused rows skip the lookups.
     */
    private static final class UserCache {
        private final ImageView addIcon;
        private final ImageView userSideImg;
        private final ImageView usePicture;
        private final ProgressBar progressBar;
        private final TextView userName, company, side, role;

        UserCache(View base) {
            addIcon = (ImageView) base.findViewById(R.id.add_icon);
            usePicture = (ImageView) base.findViewById(R.id.user_picture);
            userSideImg = (ImageView) base.findViewById(R.id.user_side_img);
            progressBar = (ProgressBar) base.findViewById(R.id.user_picture_loading);
            userName = (TextView) base.findViewById(R.id.user_name);
            company = (TextView) base.findViewById(R.id.company);
            side = (TextView) base.findViewById(R.id.side);
            role = (TextView) base.findViewById(R.id.role);
        }

    }
}
