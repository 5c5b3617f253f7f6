/*
 * Sends every recipient operation to a RecipientManager fallback. The load, add and delete calls
 * wrap the fallback loader in a DatabaseAsyncChainLoader whose local step always throws NO_RESULT.
 * replaceRecipient and remindRecipients return the fallback's loader directly. No recipient data
 * is read from or written to the local DB here, and allowReadCache is only passed on to BaseTable.
 */
package com.dalvoza.db;

import android.content.Context;
import android.support.v4.content.Loader;

import com.dalvoza.bizobj.Recipient;
import com.dalvoza.bizobj.User;
import com.dalvoza.dataaccess.DataProviderException;
import com.dalvoza.dataaccess.RecipientManager;
import com.dalvoza.forklift.AsyncChainLoader;
import com.dalvoza.forklift.ChainLoaderException;
import com.dalvoza.forklift.Result;

import java.util.List;
import java.util.UUID;

public class RecipientTable extends BaseTable<RecipientManager> implements RecipientManager {

	public RecipientTable(Context context, RecipientManager fallback, boolean allowReadCache) {
		super(context, fallback, allowReadCache);
	}
	
	@Override
	public AsyncChainLoader<List<Recipient>> loadRecipients(UUID envID, User user) {
		// The two-argument form is the three-argument one with includeTabs set to false.
		return loadRecipients(envID, user, false);
	}
	
	@Override
	public AsyncChainLoader<List<Recipient>> loadRecipients(final UUID envID, final User user, final boolean includeTabs) {
		return new DatabaseAsyncChainLoader<List<Recipient>>(m_Context, m_Fallback.loadRecipients(envID, user, includeTabs)) {
			
			@Override
			public List<Recipient> doLoad() throws ChainLoaderException {
				// doLoad always throws NO_RESULT, so the list must come from the fallback loader.
				// onFallbackDelivered is not overridden, so nothing it delivers is saved to the
				// DB.
				throw NO_RESULT;
			}
			
		};
	}

	@Override
	public AsyncChainLoader<Void> addRecipient(final UUID envID, final Recipient recipient, final User user) {
		return new DatabaseAsyncChainLoader<Void>(m_Context, m_Fallback.addRecipient(envID, recipient, user)) {
			
			@Override
			public Void doLoad() throws ChainLoaderException {
				throw NO_RESULT;
			}
			
		};
	}

	@Override
	public AsyncChainLoader<Void> deleteRecipient(final UUID envID, final Recipient recipient, final User user) {
		return new DatabaseAsyncChainLoader<Void>(m_Context, m_Fallback.deleteRecipient(envID, recipient, user)) {
			
			@Override
			public Void doLoad() throws ChainLoaderException {
				throw NO_RESULT;
			}
			
		};
	}
	
	@Override
	public Loader<Result<Void>> replaceRecipient(final UUID id, final Recipient oldRecipient,
			final Recipient newRecipient, final User user) {
		// Returned as-is with no chain loader around it, so the DB layer plays no part in
		// replacing a recipient; remindRecipients below works the same way.
		return m_Fallback.replaceRecipient(id, oldRecipient, newRecipient, user);
	}
	
	@Override
	public Loader<Result<Void>> remindRecipients(final User user, final UUID envID, List<Recipient> recipients) {
		return m_Fallback.remindRecipients(user, envID, recipients);
	}
	
	@Override
	public AsyncChainLoader<String[]> recipientNames(User user, String emailAddress) throws DataProviderException {
		return null;
	}
}
