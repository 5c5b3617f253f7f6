/*
 * Caches one room's data (task lists and their tasks, accessible documents, folders, people and
 * envelopes), each loaded from the server by a CommonCommandTask command keyed by the room id.
 * Every loading getter returns the cached list at once unless it is null or force is set.
 * Otherwise it puts a new empty list in the field, starts the load and returns that list; the
 * completion handler clears and fills the same object, so a caller holding the returned reference
 * sees the data once its callback runs. The reset methods null a field so the next call reloads
 * it. The set of task-list ids whose folders are hidden is read from ProfileEntity and written
 * back to it on each change.
 */
package com.draderio.core;

import com.draderio.core.api.GetAccessibleDocumentsCommand;
import com.draderio.core.api.GetEnvelopesInRoomCommand;
import com.draderio.core.api.GetRoomDetailCommand;
import com.draderio.core.api.GetRoomFoldersForUserCommand;
import com.draderio.core.api.GetTaskListsForRoomCommand;
import com.draderio.core.api.GetUsersInRoomCommand;
import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.entity.EnvelopeArrayList;
import com.draderio.core.entity.FolderArrayList;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.RoomList;
import com.draderio.core.entity.TaskEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.core.entity.TasksList;
import com.draderio.core.entity.UserArrayList;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBack;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.fragments.TransactionRoomFragment;
import com.draderio.helper.BroadcastHelper;

import java.util.HashSet;

public class TransactionDataStorage {
    private TransactionRoomFragment transactionRoomFragment;
    private RoomEntity roomEntity;
    private ArrayListEntity<TaskListEntity> taskListEntities;
    private TasksList tasksList;
    private DocumentArrayList documentsList;
	private FolderArrayList roomFoldersList;
	private UserArrayList peopleList;
	private EnvelopeArrayList envelopesList;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean enterFromDashboard = false;

    public TransactionDataStorage(RoomEntity roomEntity, TransactionRoomFragment transactionRoomFragment) {
        this.roomEntity = roomEntity;
        this.transactionRoomFragment = transactionRoomFragment;
        // Field initializers run before the constructor body, so this per-room set saved in
        // ProfileEntity replaces the empty default declared below.
        taskListsFoldersHidden = ProfileEntity.getTransactionTaskListFoldersHidden(roomEntity.getId());
    }

    public RoomEntity getRoomEntity() {
        return roomEntity;
    }

    public TransactionRoomFragment getTransactionRoomFragment() {
        return transactionRoomFragment;
    }

    public ArrayListEntity<TaskListEntity> getTaskListEntities() {
        return taskListEntities;
    }

    public void setTaskListEntities(ArrayListEntity<TaskListEntity> taskListEntities) {
        this.taskListEntities = taskListEntities;
    }

    public TasksList getTasksList() {
        return tasksList;
    }

    public void setTasksList(TasksList tasksList) {
        this.tasksList = tasksList;
    }

    public TasksList getTasksList(final OnCallBack onCallBack) {
        return getTasksList(false, onCallBack);
    }

    public TasksList getTasksList(boolean force, final OnCallBack onCallBack) {
        // A cached list is returned without calling onCallBack, so callers wanting a callback on
        // cached data get none here.
        if(tasksList != null && !force)
            return tasksList;

        tasksList = new TasksList();
        tasksList.clear();

        new CommonCommandTask<ArrayListEntity<TaskListEntity>>(new GetTaskListsForRoomCommand(roomEntity.getId())) {
            @Override
            protected void onPostExecute(ArrayListEntity<TaskListEntity> TaskListEntities) {
                // The raw task lists are kept for getTaskListById, and the flattened tasks go into
                // tasksList.
                taskListEntities = TaskListEntities;
                // Clears the same list that was already returned, so callers holding it see the
                // loaded tasks. If the field was reset while loading, a fresh list is filled.
                if (tasksList == null) tasksList = new TasksList();
                tasksList.clear();
                for (TaskListEntity taskListEntity : TaskListEntities) {
                    // Empty task lists are skipped, and each task is stamped with its list id
                    // before flattening; for example, list A with two tasks and list B with none
                    // yield two tasks, both tagged with A's id.
                    if (taskListEntity.getTasks().size() != 0) {
                        for (TaskEntity taskEntity : taskListEntity.getTasks()) {
                            taskEntity.setTaskListId(taskListEntity.getTaskListId());
                            tasksList.add(taskEntity);
                        }
                    }
                }
                // The callback runs only when no fragment is attached to it or that fragment is
                // still added; onCallBack must be an OnCallBackImpl for this cast to succeed.
                if(onCallBack != null && (((OnCallBackImpl)onCallBack).getFragment() == null || ((OnCallBackImpl)onCallBack).getFragment().isAdded()))
                    onCallBack.onCallBack();

                super.onPostExecute(TaskListEntities);
            }
        }.execute();

        return tasksList;
    }

    public void resetTasksList(){
        tasksList = null;
    }

    /**
     * Linear search by id; returns null when the task lists have not been loaded or no id matches.
     */
    public TaskListEntity getTaskListById(String taskListId){
        if(taskListEntities != null)
        for(TaskListEntity t : taskListEntities){
            if(t.getTaskListId().equals(taskListId)){
                return t;
            }
        }
        return null;
    }

    public DocumentArrayList getDocumentsList() {
        return documentsList;
    }

    public DocumentArrayList getDocumentsList(final OnCallBack onCallBack) {
        return getDocumentsList(false, onCallBack);
    }

    /**
     * When alwaysCallback is true, a cached list is also delivered at once through onCallBack;
     * after a load, the callback always fires.
     */
    public DocumentArrayList getDocumentsList(boolean force, final boolean alwaysCallback, final OnCallBack onCallBack) {
        if (documentsList != null && !force) {
            if(alwaysCallback && onCallBack != null) onCallBack.onCallBack(documentsList);
            return documentsList;
        }

        documentsList = new DocumentArrayList();
        documentsList.clear();
		// Nulled so the room folders are fetched again on their next request, alongside the new
		// document list.
		roomFoldersList = null;

        new CommonCommandTask<>(new GetAccessibleDocumentsCommand(roomEntity.getId()),
                new OnCallBackImpl<DocumentArrayList>() {
					@Override
					public void onCallBack(DocumentArrayList t) {
						if (documentsList == null) documentsList = new DocumentArrayList();
						documentsList.clear();
						documentsList.addAll(t);
						if (onCallBack != null) onCallBack.onCallBack(documentsList);
					}
				}).execute();

        return documentsList;
    }
    public DocumentArrayList getDocumentsList(boolean force, final OnCallBack onCallBack) {
        return getDocumentsList(force, false, onCallBack);
    }

    public void resetDocumentsList(){
        documentsList = null;
    }

    /**
     * Unlike the other loaders, it has no alwaysCallback option, and its callback is invoked with
     * no argument.
     */
    public FolderArrayList getRoomFoldersList(boolean force, final OnCallBack onCallBack) {
        if (roomFoldersList != null && !force) {
            return roomFoldersList;
        }

        roomFoldersList = new FolderArrayList();
        roomFoldersList.clear();

        // load the room's folders from the server
        new CommonCommandTask<>(new GetRoomFoldersForUserCommand(roomEntity.getId()),
                new OnCallBackImpl<FolderArrayList>() {
                    @Override
                    public void onCallBack(FolderArrayList t) {
                        if (roomFoldersList == null) roomFoldersList = new FolderArrayList();
                        roomFoldersList.clear();
                        // Sorted by name ascending before being copied into the cached list.
                        t.sort(FolderArrayList.ORDER_BY_NAME_ASC);
                        roomFoldersList.addAll(t);
						if (onCallBack != null) onCallBack.onCallBack();

                    }
                }).execute();

        return roomFoldersList;
    }

    public void resetRoomFoldersList(){
        roomFoldersList = null;
    }

	public void setPeopleList(UserArrayList pl)
	{
		peopleList = pl;
	}

	public UserArrayList getPeopleList()
	{
		return peopleList;
	}

	public UserArrayList getPeopleList(boolean force, final OnCallBack onCallBack)
	{
		return getPeopleList(force, false, onCallBack);
	}

	/**
	 * Same caching and load pattern as getDocumentsList, for the users in the room.
	 */
	public UserArrayList getPeopleList(boolean force, final boolean alwaysCallback, final OnCallBack onCallBack)
	{
		if (peopleList != null && !force)
		{
			if(alwaysCallback && onCallBack != null) onCallBack.onCallBack(peopleList);
            return peopleList;
		}

		peopleList = new UserArrayList();
		peopleList.clear();

		new CommonCommandTask<>(new GetUsersInRoomCommand(roomEntity.getId()),
				new OnCallBackImpl<UserArrayList>() {
					@Override
					public void onCallBack(UserArrayList t) {
						if (peopleList == null) peopleList = new UserArrayList();
						peopleList.clear();
						peopleList.addAll(t);
						if (onCallBack != null) onCallBack.onCallBack(peopleList);
					}
				}).execute();

		return peopleList;
	}

	public void resetPeopleList(){
		peopleList = null;
	}

	public EnvelopeArrayList getEnvelopesList()
	{
		return envelopesList;
	}

	/**
	 * Same caching and load pattern as getDocumentsList, for the room's envelopes.
	 */
	public EnvelopeArrayList getEnvelopesList(boolean force, final boolean alwaysCallback, final OnCallBack onCallBack)
	{
		if (envelopesList != null && !force)
		{
			if(alwaysCallback && onCallBack != null) onCallBack.onCallBack(envelopesList);
			return envelopesList;
		}

		envelopesList = new EnvelopeArrayList();
		envelopesList.clear();

		new CommonCommandTask<>(new GetEnvelopesInRoomCommand(roomEntity.getId()),
				new OnCallBackImpl<EnvelopeArrayList>() {
					@Override
					public void onCallBack(EnvelopeArrayList t) {
						if (envelopesList == null) envelopesList = new EnvelopeArrayList();
						envelopesList.clear();
						envelopesList.addAll(t);
						if (onCallBack != null) onCallBack.onCallBack(envelopesList);
					}
				}).execute();

		return envelopesList;
	}

	public EnvelopeArrayList getEnvelopesList(boolean force, final OnCallBack onCallBack)
	{
		return getEnvelopesList(force, false, onCallBack);
	}

	public void resetEnvelopeList(){
		envelopesList = null;
	}

    /**
     * Nothing from the result is cached; a TRANSACTION_CHANGED broadcast is sent once the details
     * arrive.
     */
    public void getRoomDetails() {
        new CommonCommandTask<>(new GetRoomDetailCommand(roomEntity),
            new OnCallBackImpl<RoomList>() {
                @Override
                public void onCallBack(RoomList rooms) {
                    BroadcastHelper.sendMessage(ProfileEntity.getContext(), BroadcastHelper.TRANSACTION_CHANGED);
                }
            }).execute();
    }
	
    /**
     * People and envelope lists are kept; only the task, document and folder data are cleared.
     */
    public void resetTaskDocumentsFolders(){
        documentsList = null;
		roomFoldersList = null;
        tasksList = null;
        taskListEntities = null;
    }

    public boolean isEnterFromDashboard() {
        return enterFromDashboard;
    }

    public void setEnterFromDashboard(boolean enterFromDashboard) {
        this.enterFromDashboard = enterFromDashboard;
    }


    private HashSet<Long> taskListsFoldersHidden = new HashSet<>();
    public HashSet<Long> getTaskListsFoldersHidden() {
        return taskListsFoldersHidden;
    }

    /**
     * Toggles the id and saves the set each time. It returns true when folders become visible and
     * false when they become hidden; for example, with 7 hidden, a call removes it and returns
     * true.
     */
    public boolean changeTaskListsFoldersVisibility(long taskListId) {
        if (taskListsFoldersHidden.contains(taskListId)) {
            taskListsFoldersHidden.remove(taskListId);
            ProfileEntity.setTransactionTaskListFoldersHidden(this);
            return true;
        } else {
            taskListsFoldersHidden.add(taskListId);
            ProfileEntity.setTransactionTaskListFoldersHidden(this);
            return false;
        }
    }

    /**
     * Writes the current hidden set to ProfileEntity without changing its contents.
     */
    public void collapseAllTaskListsFoldersVisibility(){
        ProfileEntity.setTransactionTaskListFoldersHidden(this);
    }

    /**
     * Clears every hidden id, then saves the now empty set.
     */
    public void expandAllTaskListsFoldersVisibility(){
		taskListsFoldersHidden.clear();
        ProfileEntity.setTransactionTaskListFoldersHidden(this);
    }
}
