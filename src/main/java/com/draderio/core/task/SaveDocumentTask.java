/*
 * Saves the content at a URL into a file via IOUtils.save on a background thread, with a progress
 * dialog posted at once. A ServerErrorException is turned into a ServerError entity that carries
 * the exception's Spanned text, and the task is cancelled so that AbstractTask.onCancelled passes
 * the entity to the error handler.
 */
package com.draderio.core.task;

import android.content.Context;
import android.text.Spanned;

import com.draderio.core.entity.ErrorCode;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.exceptions.ServerErrorException;
import com.draderio.utils.IOUtils;
import com.draderio.utils.LogUtils;

import java.io.File;

public class SaveDocumentTask extends AbstractTask<Void, Integer, File> {
	public static final String TAG = "SaveDocumentTask";

	/**
	 * Shadows AbstractTask's context field, holding the same value.
	 */
	private final Context context;
	private final File file;
	private final String url;

	public SaveDocumentTask(Context context, String url, File file) {
		// Progress is enabled without delay, so the dialog is posted immediately.
		super(context, true);
		this.context = context;
		this.url = url;
		this.file = file;
	}

	@Override
	protected File doInBackground(Void... params) {
		// Stays null on failure, so a cancelled task yields no file.
		File file = null;
		try {
			file = IOUtils.save(url, this.file);
		} catch (ServerErrorException e) {
			LogUtils.error(TAG, e);
			// Uses the Spanned, which may be null when the exception was built from a plain
			// message.
			setErrorEntity(ErrorCode.ServerError, e.getSpanned());
			cancel(false);
		}
		return file;
	}

	/**
	 * Replaces the inherited entity with a fresh RootEntity holding only this code and text.
	 */
	private void setErrorEntity(ErrorCode errorCode, Spanned spanned) {
		entity = new RootEntity();
		entity.setErrorMessage(new ErrorMessage());
		entity.getErrorMessage().setCode(errorCode);
		entity.getErrorMessage().setMessage(spanned);
	}

	private void setErrorEntity(ErrorCode errorCode, String message) {
		entity = new RootEntity();
		entity.setErrorMessage(new ErrorMessage());
		entity.getErrorMessage().setCode(errorCode);
		entity.getErrorMessage().setMessage(message);
	}
}
