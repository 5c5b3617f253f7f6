/*
 * Base AsyncTask that can show a progress dialog before its background work and removes it when
 * the task finishes or is cancelled. onPreExecute posts the dialog to a Handler, optionally after
 * a short delay. dismissWaitDialog both removes that pending post and closes a dialog that is
 * already shown. Subclasses store a failed result with setEntity so that onCancelled can pass it
 * to the shared error handler.
 */
package com.draderio.core.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.draderio.R;
import com.draderio.core.entity.Entity;
import com.draderio.utils.ErrorDialogUtils;
import com.draderio.utils.LogUtils;

public abstract class AbstractTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	protected final boolean enableProgress;
	protected final boolean delayProgress;
	protected final Context context;
	/**
	 * Error result set by subclasses before they cancel; it stays null unless one is set.
	 */
	protected Entity entity;
	protected ProgressDialog progressDialog;
	private Handler delayedTaskHandler;
	/**
	 * Pending dialog-showing post, kept so that dismissWaitDialog can remove it if the task ends
	 * before the delay runs out.
	 */
	private Runnable delayedTask;

	protected AbstractTask(Context context, boolean enableProgress) {
		this(context, enableProgress, false);
	}

	protected AbstractTask(Context context, boolean enableProgress, boolean delayProgress) {
		this.context = context;
		this.enableProgress = enableProgress;
		this.delayProgress = delayProgress;
	}

	protected void showWaitDialog(final Context context) {
		if (enableProgress) {
			delayedTask = new Runnable() {
				@Override
				public void run() {
					try {
						// Any runtime failure while showing the dialog is logged, so the posted
						// runnable never throws.
						progressDialog = ProgressDialog.show(context, "", "", true, false);
						progressDialog.setContentView(R.layout.progress);
					} catch (RuntimeException e) {
						LogUtils.error(AbstractTask.class.getSimpleName(), e);
					}
				}
			};

			delayedTaskHandler = new Handler();
			// With delayProgress the dialog appears only after 300 ms, so a task that completes
			// sooner never shows it; otherwise the post runs with zero delay.
			delayedTaskHandler.postDelayed(delayedTask, delayProgress ? 300 : 0);
		}
	}

	protected void dismissWaitDialog() {
		// Removing the callback first stops a delayed dialog from appearing after the task has
		// already finished.
		if (delayedTaskHandler != null) {
			delayedTaskHandler.removeCallbacks(delayedTask);
		}
		if (enableProgress && progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
				// Clearing the reference makes a second dismiss a no-op.
				progressDialog = null;
			} catch (Throwable e) {
				LogUtils.error(AbstractTask.class.getSimpleName(), e);
			}
		}
	}

	@Override
	protected void onCancelled() {
		dismissWaitDialog();
		// Passes whatever entity the subclass stored before cancelling; this may be null.
		ErrorDialogUtils.errorHandler(context, entity);
	}

	@Override
	protected void onPostExecute(Result result) {
		dismissWaitDialog();
	}

	@Override
	protected void onPreExecute() {
		showWaitDialog(context);
	}

	public void setEntity(Entity entity) {
		this.entity = entity;
	}
}
