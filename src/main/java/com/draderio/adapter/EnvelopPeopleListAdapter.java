/*
 * Shows a room's users, filtered and sorted by first name, as rows with a switch icon that is on
 * for users already on an envelope or in a selected-users list. Taps on the switch go to the add
 * or remove listener that the caller supplies. Call setUsers before the list is shown, because
 * getCount and getItem read roomUsers, which is null until then. When envelopeUsers is null and an
 * add listener exists, getView iterates selectedUsers, so setSelectedUsers must also have run.
 * Rows reuse a UserCache holder stored as the view tag, and an optional mode replaces the switch
 * with a signer-photo tile.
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
import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.EnvelopeUserEntity;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.UserArrayList;
import com.draderio.core.entity.UserEntity;
import com.draderio.helper.ImageLoaderHelper;
import com.draderio.helper.SideHelper;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class EnvelopPeopleListAdapter extends ArrayAdapter<UserEntity> {
    public static final String TAG = EnvelopPeopleListAdapter.class.getSimpleName();

    /**
     * The super constructor gets no list, so the rows come from this filtered list and not from
     * ArrayAdapter's own storage.
     */
    private List<UserEntity> roomUsers;
    /**
     * When non-null, this list decides each row's switch state and action text. When null, getView
     * falls back to selectedUsers.
     */
    private List<EnvelopeUserEntity> envelopeUsers;
    private List<UserEntity> selectedUsers;
    /**
     * Stays false when the three-argument constructor is used, which leaves the switch visible and
     * the photo tile untouched.
     */
    private boolean needTakePhotoLayout;

    AdapterView.OnItemClickListener peopleAddClickListener;
    AdapterView.OnItemClickListener peopleRemoveClickListener;

    public EnvelopPeopleListAdapter(Context context, AdapterView.OnItemClickListener addPeopleClickListener,
                                    AdapterView.OnItemClickListener peopleRemoveClickListener) {
        super(context, R.layout.envelope_add_users_item);
        this.peopleAddClickListener = addPeopleClickListener;
        this.peopleRemoveClickListener = peopleRemoveClickListener;
    }

    public EnvelopPeopleListAdapter(Context context, AdapterView.OnItemClickListener addPeopleClickListener,
                                    AdapterView.OnItemClickListener peopleRemoveClickListener,
                                    boolean needTakePhotoLayout) {
        this(context, addPeopleClickListener, peopleRemoveClickListener);
        this.needTakePhotoLayout = needTakePhotoLayout;
    }

    public List<UserEntity> getRoomUsers() {
        return roomUsers;
    }

    /**
     * Casts users to UserArrayList, so any other List type throws ClassCastException. This method
     * does not call notifyDataSetChanged itself.
     */
    public void setUsers(List<UserEntity> users, List<EnvelopeUserEntity> envelopeUsers, String filter) {
        this.roomUsers = ((UserArrayList) users).filter(filter, UserArrayList.ORDER_BY_FIRST_NAME_ASC);
        this.envelopeUsers = envelopeUsers;
    }

    @Override
    public int getCount() {
        return roomUsers.size();
    }

    @Override
    public UserEntity getItem(int position) {
        return roomUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the filtered order rather than the users.
        return position;
    }

    /* (non-Javadoc)
             * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
             */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final UserCache userCache;

        // Finds the child views once per inflated row and keeps them in the tag, so recycled rows
        // skip the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.envelope_add_users_item, parent, false);
            userCache = new UserCache(convertView);
            convertView.setTag(userCache);
        } else {
            userCache = (UserCache) convertView.getTag();
        }

        final UserEntity userEntity = getItem(position);

        ImageLoaderHelper.displayImage(userEntity.getDisplayImageOptions(), userEntity.getPictureUrl(),
                userCache.usePicture, userCache.progressBar);

        userCache.userName.setText(userEntity.getString(1));
        // StringUtils.isEmpty is true for both null and "", so either one hides the company line.
        if (StringUtils.isEmpty(userEntity.getCompanyName())) {
            userCache.company.setVisibility(View.GONE);
        } else {
            userCache.company.setText(userEntity.getCompanyName());
            userCache.company.setVisibility(View.VISIBLE);
        }

        final String userId = userEntity.getId();

        // Resets the switch and both action texts before matching, because a recycled row still
        // holds the previous user's state. The click handler below treats empty action texts as
        // "not on the envelope".
        userCache.addIcon.setImageResource(R.drawable.android_holo_switch_off);

        userCache.action.setText("");
        userCache.phone_action.setText("");

        // On phones the action layout is hidden. On tablets its visibility is left as it is.
        if (!ProfileEntity.isTablet) {
            userCache.actionLayout.setVisibility(View.GONE);
        }
        final UserCache cache = userCache;

        userCache.role.setText(userEntity.getRole().getName());
        // With no side, the icon is hidden rather than left showing a recycled image.
        if (userEntity.getSide() == null) {
            userCache.sideIcon.setVisibility(View.GONE);
        } else {
            SideHelper.setSideImage(userCache.sideIcon, userEntity.getSide());
            userCache.sideIcon.setVisibility(View.VISIBLE);
        }

        if (envelopeUsers != null) {
            // Scans linearly and stops at the first entry whose user id matches. It turns the
            // switch on and writes the type name from the ConfigInfo map, keyed by typeId, into
            // action on tablets or into phone_action on phones.
            for (EnvelopeUserEntity envelopeUserEntity : envelopeUsers) {
                if (StringUtils.equals(userId, envelopeUserEntity.getUserId())) {
                    userCache.addIcon.setImageResource(R.drawable.android_holo_switch_on);
                    if(ProfileEntity.isTablet) {
                        userCache.action.setText(ConfigInfo.getEnvelopeUserType().get(envelopeUserEntity.getTypeId()));
                    } else {
                        userCache.phone_action.setText(ConfigInfo.getEnvelopeUserType().get(envelopeUserEntity.getTypeId()));
                    }
                    break;
                }
            }
            // phone_action shows only on a phone and only when a type name was written. A typeId
            // missing from the map leaves the text empty, so that row also reads as not added.
            userCache.phone_action.setVisibility(!ProfileEntity.isTablet && !StringUtils.isEmpty(userCache.phone_action.getText().toString()) ?
                    View.VISIBLE : View.GONE);
        }  else {
            // In selected-users mode no action text is ever set, so every tap on the switch goes
            // to the add listener. Without an add listener the switch is hidden.
            if (peopleAddClickListener != null) {
                for (UserEntity envelopeUserEntity : selectedUsers) {
                    if (StringUtils.equals(userId, envelopeUserEntity.getId())) {
                        userCache.addIcon.setImageResource(R.drawable.android_holo_switch_on);
                        break;
                    }
                }
            } else {
                userCache.addIcon.setVisibility(View.GONE);
            }
            userCache.actionLayout.setVisibility(View.GONE);
        }
        // The captured position identifies the row for the listener. Both listeners get a null
        // AdapterView and id 0. Add receives the icon's parent row as the view, and remove
        // receives the icon itself.
        userCache.addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils.isEmpty(cache.action.getText().toString()) &&
                        StringUtils.isEmpty(cache.phone_action.getText().toString())) {
                    peopleAddClickListener.onItemClick(null, (View)view.getParent(), position, 0);
                } else {
                    peopleRemoveClickListener.onItemClick(null, view, position, 0);
                }
            }
        });

        // Photo mode hides the switch and shows the photo tile. Tapping the tile reports to the
        // add listener with the tile's parent as the view.
        if(needTakePhotoLayout) {
            userCache.addIcon.setVisibility(View.GONE);
            userCache.takeSignerPhotoLayout.setVisibility(View.VISIBLE);

            userCache.takeSignerPhotoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    peopleAddClickListener.onItemClick(null, (View) view.getParent(), position, 0);
                }
            });

            // With no photo id the camera button shows. Otherwise the photo is loaded from the
            // photo's URI string.
            if (userEntity.getUserPhotoId() == null) {
                userCache.takeSignerPhotoCamera.setVisibility(View.VISIBLE);
                userCache.takeSignerPhotoImage.setVisibility(View.GONE);
            } else {
                ImageLoaderHelper.displayImage(ImageLoaderHelper.defaultImageOptions, 
                        userEntity.getUserPhotoId().getUri().toString(), userCache.takeSignerPhotoImage);
                userCache.takeSignerPhotoCamera.setVisibility(View.GONE);
                userCache.takeSignerPhotoImage.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * A holder for one row's child views, looked up once by the constructor and reused for every
     * later bind.
     */
    private static final class UserCache {
        private final ImageView addIcon; // enabled/disabled
        private final ImageView usePicture;
        private final ProgressBar progressBar;
        private final ImageView sideIcon;
        private final TextView userName;
        private final TextView company;
        private final TextView role;
        private final TextView action;
        private final TextView phone_action;
        private final View actionLayout;
        private final View takeSignerPhotoLayout;
        private final View takeSignerPhotoCamera;
        private final ImageView takeSignerPhotoImage;

        UserCache(View base) {
            addIcon = (ImageView) base.findViewById(R.id.add_icon);
            usePicture = (ImageView) base.findViewById(R.id.user_picture);
            progressBar = (ProgressBar) base.findViewById(R.id.user_picture_loading);
            sideIcon = (ImageView) base.findViewById(R.id.user_side_img);
            userName = (TextView) base.findViewById(R.id.user_name);
            company = (TextView) base.findViewById(R.id.company);
            role = (TextView) base.findViewById(R.id.role);
            action = (TextView) base.findViewById(R.id.action);
            phone_action = (TextView) base.findViewById(R.id.phone_action);
            actionLayout = base.findViewById(R.id.action_layout);
            takeSignerPhotoLayout = base.findViewById(R.id.take_signer_photo_layout);
            takeSignerPhotoCamera = base.findViewById(R.id.take_signer_photo_camera_btn);
            takeSignerPhotoImage = (ImageView)base.findViewById(R.id.take_signer_photo_image_btn);
        }
    }

    public List<UserEntity> getSelectedUsers() {
        return selectedUsers;
    }

    /**
     * Stores the caller's list reference. getView reads it only when envelopeUsers is null.
     */
    public void setSelectedUsers(List<UserEntity> selectedUsers) {
        this.selectedUsers = selectedUsers;
    }
}
