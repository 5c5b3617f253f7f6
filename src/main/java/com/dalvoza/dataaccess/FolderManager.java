package com.dalvoza.dataaccess;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.dalvoza.bizobj.Envelope;
import com.dalvoza.bizobj.Folder;
import com.dalvoza.bizobj.User;
import com.dalvoza.forklift.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface defining the data access contract for reading/writing data to/from the various folders in an account.
 */
public interface FolderManager
{
	/**
	 * Loader for retrieving the list of folders for the current user
	 * 
	 * @param user The current user
	 * @param getTemplateFolders Whether to retrieve template folders
	 * @return The list of folders for the current user
	 */
	public Loader<Result<List<Folder>>> getFolders(User user, boolean getTemplateFolders);
	
	/**
	 * Loader for retrieving the items in a search folder
	 * 
	 * @param user The current user
	 * @param folder The search folder that contains the query string
	 * @return The list of envelopes in the search result
	 */
	public Loader<Result<EnvelopeList>> getSearchFolderItems(User user, Folder folder);
	
	/**
	 * Loader for retrieving the items in a non-search folder.
	 * 
	 * @param user The current user.
	 * @param folder The folder for which to update items.
	 */
	public Loader<Result<Void>> updateFolderItems(User user, Folder folder);
	
	/**
	 * Loader for retrieving the deleted items.
	 * 
	 * @param user The current user.
	 * @return The list of deleted envelopes
	 */
	public Loader<Result<List<Envelope>>> getDeletedItems(User user);
	
	/**
	 * Loader for retrieving the list of folders for the current user
	 * 
	 * @param user The current user
	 * @return The list of folders for the current user
	 */
	public Loader<Result<List<? extends Folder>>> doGetFolderList(User user);
	
	/** Loader callback for getting search folder items. */
	public abstract class GetSearchFolderItems extends DataAccessFactory.DAFLoaderCallback<EnvelopeList>
	{
		/**
		 * The folder and the manager are fixed when the callback is built, so every loader this
		 * callback creates queries the same folder through the same cached or non-cached manager.
		 */
		private Folder mFolder;
		private FolderManager mSync;
		
		public GetSearchFolderItems(User u, Folder f, boolean allowReadCached)
		{
			super(u);
			
			mFolder = f;
			// The allowReadCached flag is read only here. Changing it later requires a new
			// callback.
			mSync = DataAccessFactory.getFactory().folderManager(allowReadCached);
		}
		
		@Override
		public Loader<Result<EnvelopeList>> onCreateLoader(int id, Bundle args)
		{
			return mSync.getSearchFolderItems(m_User, mFolder);
		}
	}
	
	/** Loader callback for getting folders. */
	public abstract class GetFolders extends DataAccessFactory.DAFLoaderCallback<List<Folder>>
	{
		/**
		 * The manager is chosen once in the constructor. The template flag is passed through
		 * unchanged on every onCreateLoader call.
		 */
		private FolderManager mSync;
		private boolean mTemplateFolders;
		
		public GetFolders(User u, boolean allowReadCached, boolean templateFolders)
		{
			super(u);
			
			mSync = DataAccessFactory.getFactory().folderManager(allowReadCached);
			mTemplateFolders = templateFolders;
		}
		
		@Override
		public Loader<Result<List<Folder>>> onCreateLoader(int id, Bundle args)
		{
			return mSync.getFolders(m_User, mTemplateFolders);
		}
	}
	
	/** Class to encompass information about envelopes in a folder */
	public final class EnvelopeList extends ArrayList<Envelope>
	{
		/**
		 * The ID is fixed so that serialized lists stay readable across builds. Adding or removing
		 * fields changes the serialized form.
		 */
		private static final long serialVersionUID = -839162555018465764L;
		/**
		 * Both values stay 0 until they are set. Nothing ties them to size(), so the total count
		 * can differ from the number of envelopes this list actually holds.
		 */
		private int mStartPosition, mTotalCount;
		
		public int getStartPosition()
		{
			return mStartPosition;
		}
		
		public void setStartPosition(int mStartPosition)
		{
			this.mStartPosition = mStartPosition;
		}
		
		public int getTotalCount()
		{
			return mTotalCount;
		}
		
		public void setTotalCount(int mTotalCount)
		{
			this.mTotalCount = mTotalCount;
		}
	}
}
