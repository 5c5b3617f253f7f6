/*
 * Holds the signed-in user and the app's shared list caches, and starts background loads for
 * rooms, network users and folders. The folder, shared-folder and user lists sit behind soft
 * references, so the garbage collector can drop them and their getters can return null at any
 * time. The inbox list is kept strongly until it is reset. Room and user loads read their filter
 * values from ProfileEntity and hand a command to a CommonCommandTask, which reports back through
 * a callback. A string-keyed map of BroadCastRefresher objects and a single shared Attachment slot
 * are also kept here for other screens to use.
 */
package com.draderio.core;

import android.content.Context;
import android.net.Uri;

import com.draderio.adapter.FoldersAdapter;
import com.draderio.core.api.GetFoldersCommand;
import com.draderio.core.api.GetRoomsForUserCommand;
import com.draderio.core.api.GetUsersInNetworkCommand;
import com.draderio.core.entity.BroadCastRefresher;
import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.entity.FolderArrayList;
import com.draderio.core.entity.Paging;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RoomList;
import com.draderio.core.entity.RoomStatus;
import com.draderio.core.entity.Side;
import com.draderio.core.entity.UserArrayList;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.NetworkFragment;
import com.draderio.fragments.OnCallBackImpl;
import com.dalvoza.bizobj.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class UserData {
    public static String TAG = UserData.class.getSimpleName();
    /**
     * Created eagerly when the class loads. Only user and dsUser belong to the instance; every
     * cache, the attachment and the refreshers are static, so they are shared no matter how the
     * class is reached.
     */
    private static final UserData instance = new UserData();
    private UserEntity user;
    /**
     * One shared slot for a pending file; callers fill its public fields directly and reset them
     * with clear().
     */
    public static Attachment attachment = new Attachment();
    /**
     * Keyed by a string the caller chooses; refresherPut adds an entry only when the key is
     * absent.
     */
    public static HashMap<String, BroadCastRefresher> refreshers = new HashMap<String, BroadCastRefresher>();
    /**
     * Each reference starts out empty, so get() returns null until a list is stored, and it may
     * return null again later once memory is reclaimed.
     */
    private static SoftReference<FolderArrayList> foldersListSoftReference = new SoftReference<FolderArrayList>(null);
    private static SoftReference<FolderArrayList> sharedFoldersListSoftReference = new SoftReference<FolderArrayList>(null);
    private static SoftReference<UserArrayList> userListSoftReference = new SoftReference<UserArrayList>(null);
    /**
     * Despite its name this is a strong reference, so the list stays until resetInboxList,
     * setCachedInboxList(null) or clearCache drops it.
     */
    private static DocumentArrayList inboxListSoftReference;
    private User dsUser;

    public static void resetInboxList() {
        inboxListSoftReference = null;
    }

    /**
     * Swaps in empty references rather than clearing the old ones; the user list and the inbox are
     * left as they are.
     */
    public static void resetMyDocsFoldersList() {
        foldersListSoftReference = new SoftReference<FolderArrayList>(null);
        sharedFoldersListSoftReference = new SoftReference<FolderArrayList>(null);
    }

    public static UserData getInstance() {
        return instance;
    }

    /**
     * Returns null when nothing was stored, after a reset, or after the list was reclaimed, so
     * callers have to be ready to fetch it again.
     */
    public static FolderArrayList getCachedFolderList(boolean shared) {
        return (shared ? sharedFoldersListSoftReference.get() : foldersListSoftReference.get());
    }

    /**
     * Stores the same list object, not a copy, so later changes to that list show through the
     * cache; RefreshFoldersTaskCommon depends on this when it refills a list in place.
     */
    public static void setCachedFolderList(boolean shared, FolderArrayList folderEntities) {
        if (shared) {
            sharedFoldersListSoftReference = new SoftReference<FolderArrayList>(folderEntities);
        } else {
            foldersListSoftReference = new SoftReference<FolderArrayList>(folderEntities);
        }
    }

    public static UserArrayList getCachedUserList() {
        return userListSoftReference.get();
    }

    public static void setCachedUserList(UserArrayList userEntities) {
        userListSoftReference = new SoftReference<UserArrayList>(userEntities);
    }

    public static DocumentArrayList getCachedInboxList() {
        return inboxListSoftReference;
    }

    public static void setCachedInboxList(DocumentArrayList documentEntities) {
        inboxListSoftReference = documentEntities;
    }

    /**
     * Drops every cached list and the static NetworkFragment.userAdapter, then empties
     * ImageLoader's memory and disc caches; AbstractApi.parse calls this after a fresh sign-in so
     * data from the old session is not shown again.
     */
    public static void clearCache() {
        NetworkFragment.userAdapter = null;
        foldersListSoftReference = new SoftReference<FolderArrayList>(null);
        sharedFoldersListSoftReference = new SoftReference<FolderArrayList>(null);
        userListSoftReference = new SoftReference<UserArrayList>(null);
        inboxListSoftReference = null;
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiscCache();
    }

    /**
     * Maps the generic date sort onto a concrete column chosen by the status filter. For example,
     * "Date desc" with status Closed becomes "ClosedDate desc", and with any other status
     * "CreatedDate desc"; every other sort value is returned unchanged.
     */
    private static String getValidSortKey() {
        String sortBy = (String) ProfileEntity.getFilterValue("TransactionSortBy");
        if (sortBy.equals("Date asc")) {
            if ((RoomStatus) ProfileEntity.getFilterValue("TransactionStatusFilter") == RoomStatus.Closed) {
                sortBy = "ClosedDate asc";
            } else {
                sortBy = "CreatedDate asc";
            }
        } else if (sortBy.equals("Date desc")) {
            if ((RoomStatus) ProfileEntity.getFilterValue("TransactionStatusFilter") == RoomStatus.Closed) {
                sortBy = "ClosedDate desc";
            } else {
                sortBy = "CreatedDate desc";
            }
        }
        return sortBy;
    }

    /**
     * Uses only the arguments passed in: the owner filter is fixed to "false", all remaining
     * filters are null, and the context goes to the task.
     */
    public static void getRooms(Context context, RoomStatus status, Side side,
                                String orderBy, OnCallBackImpl<RoomList> callBack) {
        CommonCommandTask<RoomList> roomsTask = new CommonCommandTask<RoomList>(context, new GetRoomsForUserCommand(status,"false", side, orderBy, null, null, null, null, null, null, null, null), callBack);
        roomsTask.execute();
    }

    /**
     * Builds every argument from the saved filters. The closed-type filter depends on status:
     * UnderReview reads the review key and any other status reads the closed key. The creator key
     * has the status name appended, so status Closed reads "TransactionCreatorFilterClosed". No
     * context is passed to the task.
     */
    public static void getRooms(OnCallBackImpl<RoomList> callBack) {
        RoomStatus status = (RoomStatus) ProfileEntity.getFilterValue("TransactionStatusFilter");
        CommonCommandTask<RoomList> roomsTask = new CommonCommandTask<RoomList>(
                new GetRoomsForUserCommand(
                        status,
                        (String) ProfileEntity.getFilterValue("TransactionOwnerFilter"),
                        (Side) ProfileEntity.getFilterValue("TransactionSideFilter"),
                        getValidSortKey(),
                        ProfileEntity.getTransactionFilter(),
                        (String) ProfileEntity.getFilterValue("TransactionContractFilter"),
                        status == RoomStatus.UnderReview ? (String) ProfileEntity.getFilterValue("TransactionClosedTypeReviewFilter") : (String) ProfileEntity.getFilterValue("TransactionClosedTypeClosedFilter"),
                        (String) ProfileEntity.getFilterValue("TransactionClosedDateFilter"),
                        (String) ProfileEntity.getFilterValue("TransactionRegionFilter"),
                        (String) ProfileEntity.getFilterValue("TransactionOfficeFilter"),
                        (String) ProfileEntity.getFilterValue("TransactionMemberFilter"),
                        (String) ProfileEntity.getFilterValue("TransactionCreatorFilter" + status.name())),
                callBack);
        roomsTask.execute();
    }

    public UserEntity getUser() {
        return user;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }

    /**
     * The results are passed straight on to the refresh callback held by paging, so that callback
     * has to be set before the task finishes.
     */
    public void refreshUsersInNetwork(final Paging<UserArrayList> paging, String status, String filterValue) {
        CommonCommandTask<UserArrayList> usersTask = new CommonCommandTask<UserArrayList>(
                new GetUsersInNetworkCommand(paging, status, filterValue)
                , new OnCallBackImpl<UserArrayList>() {
            @Override
            public void onCallBack(UserArrayList objectArrayList) {
                paging.getRefreshCallback().onCallBack(objectArrayList);
            }
        });
        usersTask.execute();
    }

    /**
     * Same as above, except that the status and level filters come from the saved network filters
     * instead of from arguments.
     */
    public void refreshUsersInNetwork(final Paging<UserArrayList> paging) {
        CommonCommandTask<UserArrayList> usersTask = new CommonCommandTask<UserArrayList>(
                new GetUsersInNetworkCommand(paging, (String)ProfileEntity.getFilterValue("NetworkStatusFilter"),
                        (String)ProfileEntity.getFilterValue("NetworkLevelFilter"))
                , new OnCallBackImpl<UserArrayList>() {
            @Override
            public void onCallBack(UserArrayList objectArrayList) {
                paging.getRefreshCallback().onCallBack(objectArrayList);
            }
        });
        usersTask.execute();
    }

    /**
     * Uses the context held by ProfileEntity and passes no extra callback.
     */
    public void refreshFolders(FolderArrayList folderEntities, FoldersAdapter foldersGridAdapter, boolean isShared) {
        refreshFolders(ProfileEntity.getContext(), folderEntities, foldersGridAdapter, isShared,null);
    }

    public void refreshFolders(Context context, FolderArrayList folderEntities, FoldersAdapter foldersGridAdapter, boolean isShared,OnCallBackImpl<FolderArrayList> callBack) {
        RefreshFoldersTaskCommon refreshFoldersTask = new RefreshFoldersTaskCommon(context, folderEntities, foldersGridAdapter, isShared,callBack);
        refreshFoldersTask.execute();
    }

    /**
     * Non-static inner class, so each task is tied to a UserData instance, although it writes to
     * the static folder cache.
     */
    public class RefreshFoldersTaskCommon extends CommonCommandTask<FolderArrayList> {
        FolderArrayList folderEntities;
        FoldersAdapter foldersAdapter;
        boolean isShared;
        OnCallBackImpl<FolderArrayList> onCallBack;

        public RefreshFoldersTaskCommon(Context contextT, FolderArrayList folderEntities, FoldersAdapter foldersAdapter, boolean isShared,OnCallBackImpl<FolderArrayList> onCallBack) {
            super(contextT, new GetFoldersCommand(isShared));
            this.folderEntities = folderEntities;
            this.foldersAdapter = foldersAdapter;
            this.isShared = isShared;
            this.onCallBack = onCallBack;
        }


        @Override
        protected void onPostExecute(FolderArrayList folderEntityList) {
            folderEntities.clear();
            folderEntities.addAll(folderEntityList);
            setCachedFolderList(isShared, folderEntities);
            foldersAdapter.setFolderEntityList(folderEntities);
            foldersAdapter.notifyDataSetChanged();
            if(onCallBack != null) {
                onCallBack.onCallBack(folderEntityList);
            }
            super.onPostExecute(folderEntityList);
        }
    }


    /**
     * isEmpty looks only at file, so an attachment with a uri or name but no file still counts as
     * empty.
     */
    public static class Attachment {
        public Uri uri;
        public File file;
        public String name;
        public boolean needDelete;

        public boolean isEmpty() {
            return file == null;
        }

        /**
         * Deletes the file from disk only when needDelete is set, then resets every field so the
         * slot starts empty for its next use.
         */
        public void clear() {
            if (needDelete) {
                file.delete();
            }
            uri = null;
            file = null;
            name = null;
            needDelete = false;
        }
    }

    public User getDsUser() {
        return dsUser;
    }

    public void setDsUser(User dsUser) {
        this.dsUser = dsUser;
    }

    public static BroadCastRefresher refresherGet(String key) {
        // Returns null for a key that was never registered.
        return refreshers.get(key);
    }

    /**
     * Adds an entry only when the key is missing; a second call with a different filter keeps the
     * first refresher and its filter.
     */
    public static void refresherPut(String key,String filter) {
         BroadCastRefresher br = refreshers.get(key);
        if(br == null) {
            refreshers.put(key, new BroadCastRefresher(filter));
        }
    }

    /**
     * Resets an existing refresher but leaves it in the map; an unknown key is ignored.
     */
    public static void refresherClear(String key) {
        if(refreshers.get(key) != null) {
            refreshers.get(key).clear();
        }
    }

    /**
     * An unknown key counts as not needing a refresh.
     */
    public static boolean refresherIsNeedRefresh(String key) {
        return refreshers.get(key) != null ? refreshers.get(key).isNeedRefresh() : false;
    }
}
