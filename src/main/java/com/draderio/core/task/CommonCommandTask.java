/*
 * Runs one CommonCommand on a background thread and passes its entity to an optional callback,
 * optionally as one member of a BatchCommands group. Progress goes through the shared
 * CallBackStack rather than AbstractTask's per-task dialog. A thrown ApiException, or an entity
 * that ErrorDialogUtils flags as an error, is stored with setEntity and the task is cancelled, so
 * onCancelled runs instead of onPostExecute. Before that, subclasses may rewrite error codes in
 * overrideError. The random commandId links the task to its batch entry, which is added at
 * construction and later completed or cancelled.
 */
package com.draderio.core.task;

import android.content.Context;

import com.draderio.core.api.BatchCommands;
import com.draderio.core.api.CommonCommand;
import com.draderio.core.entity.Entity;
import com.draderio.core.entity.ErrorCode;
import com.draderio.core.entity.ErrorEntity;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.exceptions.ApiException;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.utils.ErrorDialogUtils;
import com.draderio.utils.LogUtils;

import java.util.UUID;

public class CommonCommandTask<T extends Entity> extends AbstractTask<String, Integer, T> {
	protected static final String TAG = CommonCommandTask.class.getSimpleName();
	protected CommonCommand<T> commonCommand;
	private BatchCommands batch;
	/**
	 * Unique id registered with the batch, so completion or cancellation refers to this task's own
	 * entry.
	 */
	private String commandId = UUID.randomUUID().toString();
	private OnCallBackImpl onCallBack;

	public CommonCommandTask(Context contextT, CommonCommand<T> commonCommand, boolean enableProgress, boolean delayProgress,
	                         OnCallBackImpl onCallBack) {
		super(contextT, enableProgress, delayProgress);
		this.commonCommand = commonCommand;
		this.onCallBack = onCallBack;
	}

	public CommonCommandTask(CommonCommand<T> commonCommand, boolean delayProgress, OnCallBackImpl onCallBack) {
		// Takes its context from ProfileEntity and always enables progress.
		this(ProfileEntity.getContext(), commonCommand, true, delayProgress, onCallBack);
	}

	public CommonCommandTask(CommonCommand<T> commonCommand, OnCallBackImpl onCallBack) {
		this(ProfileEntity.getContext(), commonCommand, true, false, onCallBack);
	}

	public CommonCommandTask(CommonCommand<T> commonCommand, BatchCommands batch, OnCallBackImpl onCallBack) {
		this(ProfileEntity.getContext(), commonCommand, true, false, onCallBack);
		this.batch = batch;
		if (batch != null) {
			// Registration happens at construction, so the batch knows of this command before
			// execute is called.
			batch.addCommand(commandId);
		}
	}

	public CommonCommandTask(Context contextT, CommonCommand<T> commonCommand, OnCallBackImpl onCallBack) {
		this(contextT, commonCommand, true, false, onCallBack);
	}

	public CommonCommandTask(Context contextT, CommonCommand<T> commonCommand) {
		this(contextT, commonCommand, true, false, null);
	}

	public CommonCommandTask(CommonCommand<T> commonCommand) {
		this(ProfileEntity.getContext(), commonCommand, true, false, null);
	}

	@Override
	protected T doInBackground(String... params) {
		T entity;

		try {
			entity = commonCommand.execute();
		} catch (ApiException e) {
			LogUtils.error(TAG, e);
			// Wraps the exception text as an OtherError entity for the error handler; the null
			// return then goes to onCancelled, not to the callback.
			setEntity(new ErrorEntity(new ErrorMessage(ErrorCode.OtherError, e.getMessage())));
			cancel(false);
			return null;
		}

		if (ErrorDialogUtils.isError(entity)) {
			// Codes are remapped before the entity is stored, so the error handler sees the
			// remapped code.
			overrideError(entity);
			setEntity(entity);
			cancel(false);
		} else {
			additionalActions();
		}

		return entity;
	}

	private void additionalActions() {

	}

	@Override
	protected void onPreExecute() {
		// Skips AbstractTask's own dialog; each show here increments CallBackStack's shared count.
		CallBackStack.showWaitDialog(context);
	}

	@Override
	protected void onPostExecute(T entity) {
		// Matches the show from onPreExecute on the success path, which keeps requestCount
		// balanced.
		CallBackStack.dismissWaitDialog();
		if (onCallBack != null) {
			onCallBack.onCallBack(entity);
		}
		if (batch != null) {
			batch.completeRequest(commandId);
		}
	}

	/**
	 * Hook run on the background thread only for an error entity, before it is stored; by default
	 * it leaves the codes unchanged.
	 */
	protected void overrideError(Entity entity) {

	}

	@Override
	protected void onCancelled() {
		// The inherited dismiss finds no per-task dialog here because onPreExecute never showed
		// one; its effect is the error handler call.
		super.onCancelled();
		
		// Force-closes the shared dialog and resets its count, which also drops other tasks'
		// outstanding requests.
		CallBackStack.errorInStack();

		// Cancels the batch entry for any failure except InvalidSessionId, which leaves the entry
		// neither completed nor cancelled. A null entity or null message also counts as a
		// cancellation case.
		if (entity == null || entity.getErrorMessage() == null || ErrorCode.InvalidSessionId != entity.getErrorMessage().getCode()) {
			if (batch != null) {
				batch.cancelRequest(commandId);
			}
		}
	}
}
