/*
 * Lists users for one document, each row showing picture, side image, name, company, role and a
 * checkbox that grants or revokes that user's access to the document. Rows are bound through the
 * UserCache holder. A click runs a grant or revoke task and cancels the opposite one if it is
 * running. A successful change updates the user entity and resets the shared
 * TransactionDataStorage lists. accessToAllUsers sends one grant or revoke covering all users,
 * optionally limited to one side. It then passes the returned user list to refreshAccessCallback.
 */
package com.draderio.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.api.GrantDocumentAccessToAllUsersCommand;
import com.draderio.core.api.RevokeDocumentAccessFromAllUsersCommand;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.Side;
import com.draderio.core.entity.UserArrayList;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.core.task.GrantAccessToDocumentTask;
import com.draderio.core.task.RevokeAccessToDocumentTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.ImageLoaderHelper;
import com.draderio.helper.SideHelper;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AccessUserAdapter extends ArrayAdapter<UserEntity> {

    public static final String TAG = AccessUserAdapter.class.getSimpleName();

    private final OnCallBackImpl refreshAccessCallback;
    private final DocumentEntity document;
    private final boolean canManage;
    private final String roomId;
    private List<UserEntity> userEntityList;
    private TransactionDataStorage transactionDataStorage;

    public AccessUserAdapter(Context context, TransactionDataStorage transactionDataStorage, String roomId, List<UserEntity> userEntityInfoList, DocumentEntity document,
                             boolean canManage, OnCallBackImpl refreshAccessCallback) {
        // Only the layout reaches the superclass. Count and items come from userEntityList through
        // the overrides, so the list given must be non-null.
        super(context, R.layout.user_access_item);
        setUserEntityList(userEntityInfoList);
        this.transactionDataStorage = transactionDataStorage;
        this.document = document;
        this.refreshAccessCallback = refreshAccessCallback;
        this.canManage = canManage;
        this.roomId = roomId;
    }

    public List<UserEntity> getUserEntityList() {
        return userEntityList;
    }

    /**
     * Sorts in place by UserEntity's own ordering, so the caller's list is reordered as well and
     * positions follow that order.
     */
    public void setUserEntityList(List<UserEntity> userEntityList) {
        this.userEntityList = userEntityList;
        Collections.sort(this.userEntityList);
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
        // The id is the row position, so it changes when the list is re-sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserCache userCache;
        // A new row gets a fresh holder in its tag. A recycled row reuses that holder.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.user_access_item, parent, false);

            userCache = new UserCache(convertView);

            convertView.setTag(userCache);
        } else {
            userCache = (UserCache) convertView.getTag();
        }

        UserEntity userEntity = getItem(position);

        SideHelper.setSideImage(userCache.userSideImg, userEntity.getSide());

        /* Opening the picture. */
        ProgressBar spinner = userCache.progressBar;
        ImageLoaderHelper.displayImage(userEntity.getDisplayImageOptions(), userEntity.getPictureUrl(), userCache.userPicture, spinner);

        userCache.userNameTextView.setText(userEntity.getString(1));

        /* Open company name. */
        if (StringUtils.isEmpty(userEntity.getCompanyName())) {
            // GONE, so an empty company takes no space. Because rows are recycled, the other
            // branch must restore VISIBLE.
            userCache.companyTextView.setVisibility(View.GONE);
        } else {
            userCache.companyTextView.setVisibility(View.VISIBLE);
            userCache.companyTextView.setText(userEntity.getCompanyName());
        }

        /* Open user role. */
        userCache.userRoleTextView.setText(userEntity.getRole().getName());
        userCache.userRoleTextView.setVisibility(View.VISIBLE);

        // Enabled only when the user's access can change and canManage is true. With canManage
        // false, every row is disabled.
        if (!userEntity.isCanChangeAccess() || !canManage) {
            userCache.accessCheckBox.setEnabled(false);
        } else {
            userCache.accessCheckBox.setEnabled(true);
        }
        userCache.accessCheckBox.setChecked(userEntity.isHasAccess());
        userCache.accessCheckBox.setButtonDrawable(R.drawable.btn_check_yes_no_selector);
        // A new listener per bind keeps a recycled row's checkbox tied to the user it now shows.
        userCache.accessCheckBox.setOnClickListener(new OnCheckBoxClickListener(userEntity, userCache));

        return convertView;
    }

    /**
     * filter is unboxed for the comparisons, so a null Integer throws. R.string.none revokes the
     * document from all users, and R.string.all grants it with an empty side. Any other value is
     * used as an index into Side.values() and that constant's name is sent. For example, filter 0
     * sends the first Side constant's name. An index outside the enum's range throws
     * ArrayIndexOutOfBoundsException.
     */
    public void accessToAllUsers(Integer filter) {
        if(filter == R.string.none) {
            new CommonCommandTask<UserArrayList>(new RevokeDocumentAccessFromAllUsersCommand(roomId, document.getId()), new OnCallBackImpl<UserArrayList>() {
                @Override
                public void onCallBack(UserArrayList userList) {
                    refreshAccessCallback.onCallBack(userList);
                }
            }).execute();
        } else {
            new CommonCommandTask<UserArrayList>(new GrantDocumentAccessToAllUsersCommand(roomId, document.getId(), filter == R.string.all ? "" : Side.values()[filter].name()), new OnCallBackImpl<UserArrayList>() {
                @Override
                public void onCallBack(UserArrayList userList) {
                    refreshAccessCallback.onCallBack(userList);
                }
            }).execute();
        }
    }

    /**
     * View holder stored in each row's tag, so a recycled row skips the findViewById lookups.
     */
    private final class UserCache {
        private final ImageView userPicture;
        private final ImageView userSideImg;
        private final ProgressBar progressBar;
        private final TextView userNameTextView;
        private final TextView userRoleTextView;
        private final TextView companyTextView;
        private final CheckBox accessCheckBox;

        UserCache(View base) {
            userPicture = (ImageView) base.findViewById(R.id.user_picture);
            userSideImg = (ImageView) base.findViewById(R.id.user_side_img);
            progressBar = (ProgressBar) base.findViewById(R.id.user_picture_loading);
            userNameTextView = (TextView) base.findViewById(R.id.user_name);
            userRoleTextView = (TextView) base.findViewById(R.id.role_name);
            companyTextView = (TextView) base.findViewById(R.id.company_name);
            accessCheckBox = (CheckBox) base.findViewById(R.id.access_checkbox);
        }

    }

    /**
     * Holds the user and row holder captured at bind time. A non-null task field is reused instead
     * of building a new task, and the field for the other direction is the one checked for
     * cancelling.
     */
    private class OnCheckBoxClickListener implements View.OnClickListener {
        private final UserEntity userEntity;
        private final UserCache userCache;
        GrantAccessToDocumentTask grantAccessToDocumentTask;
        RevokeAccessToDocumentTask revokeAccessToDocumentTask;

        private OnCheckBoxClickListener(UserEntity userEntity, UserCache userCache) {
            this.userEntity = userEntity;
            this.userCache = userCache;
        }

        @Override
        public void onClick(View v) {
            // hasAccess is set to the state clicked here only once the request succeeds. The
            // document and people caches are then reset.
            final boolean checked = userCache.accessCheckBox.isChecked();
            OnCallBackImpl<RootEntity> onCallBack = new OnCallBackImpl<RootEntity>() {
                @Override
                public void onCallBack(RootEntity rootEntity) {
                    userEntity.setHasAccess(checked);
                    transactionDataStorage.resetDocumentsList();
                    transactionDataStorage.resetPeopleList();
                }
            };

            CommonCommandTask cancelTask;
            // The checkbox already shows its new state: checked grants access to the document,
            // unchecked revokes it.
            if (userCache.accessCheckBox.isChecked()) {
                cancelTask = revokeAccessToDocumentTask;
                GrantAccessToDocumentTask task;
                if (grantAccessToDocumentTask == null) {
                    task = new GrantAccessToDocumentTask(userEntity.getId(), document.getId(), userCache.accessCheckBox, onCallBack);
                } else {
                    task = grantAccessToDocumentTask;
                }
                // A task that is still running is not executed again, so repeated clicks in one
                // direction start no second request from it.
                if (!task.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    task.execute();
                }
            } else {
                cancelTask = grantAccessToDocumentTask;
                RevokeAccessToDocumentTask task;
                if (revokeAccessToDocumentTask == null) {
                    task = new RevokeAccessToDocumentTask(userEntity.getId(), document.getId(), userCache.accessCheckBox, onCallBack);
                } else {
                    task = revokeAccessToDocumentTask;
                }
                if (!task.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    task.execute();
                }
            }
            // Cancel the opposite request if it is still running.
            if (cancelTask != null && cancelTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                // cancel(true) allows the opposite task's worker thread to be interrupted.
                cancelTask.cancel(true);
            }
        }
    }
}
