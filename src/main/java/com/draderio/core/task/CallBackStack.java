/*
 * Shares one progress dialog across overlapping requests through static state, with requestCount
 * tracking the shows not yet matched by a dismiss. The dialog closes only when the last
 * outstanding request dismisses it, and that close is posted 300 ms later. If another show arrives
 * within that window, the pending close is removed and the existing dialog stays up. errorInStack
 * forces an immediate close and resets the count.
 */
package com.draderio.core.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.draderio.R;
import com.draderio.utils.LogUtils;

public class CallBackStack {
	static Handler delayedTaskHandler;
	static Runnable delayedTask;
	static int requestCount;

	protected static ProgressDialog progressDialog;

	public static void showWaitDialog(Context context) {
		requestCount++;
		// A non-null delayedTask means a close is pending; removing it keeps the current dialog
		// instead of opening a second one.
		if (delayedTask == null) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(context, "", "", true, false);
				progressDialog.setContentView(R.layout.progress);
				LogUtils.warn("PROGRESS", "Start " + requestCount);
			} else {
				LogUtils.warn("PROGRESS", "Not Start already visible " + requestCount);
			}
		} else {
			delayedTaskHandler.removeCallbacks(delayedTask);
			LogUtils.warn("PROGRESS", "Not Start already visible remove callback " + requestCount);
			delayedTask = null;
		}
	}

	public static void dismissWaitDialog() {
		dismissWaitDialog(false);
	}

	public static void dismissWaitDialog(boolean force) {
		// Because && binds tighter than ||, force alone triggers the close even with no dialog
		// showing. Otherwise the dialog must be showing and requestCount must be 1 before the
		// decrement below, meaning this is the last request.
		if (progressDialog != null && progressDialog.isShowing() && requestCount == 1 || force) {
			try {
				delayedTask = new Runnable() {
					@Override
					public void run() {
						try {
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
								// Clearing delayedTask lets the next showWaitDialog create a fresh
								// dialog instead of treating a close as pending.
								delayedTask = null;
								LogUtils.warn("STOP PROGRESS", "Stop Complete " + requestCount);
							} else {
								delayedTask = null;
								LogUtils.warn("STOP PROGRESS", "Stop Unknown whom " + requestCount);
							}
						} catch (RuntimeException e) {
							LogUtils.error(AbstractTask.class.getSimpleName(), e);
							LogUtils.warn("STOP PROGRESS", "Stop Exception 1 " + requestCount);
						}
					}
				};

				delayedTaskHandler = new Handler();
				// The 300 ms delay lets a show that arrives right afterwards reuse the open dialog
				// instead of closing it and opening another.
				delayedTaskHandler.postDelayed(delayedTask, force ? 0 : 300);
				LogUtils.warn("STOP PROGRESS", "Try to stop " + requestCount);
			} catch (Throwable e) {
				LogUtils.error(AbstractTask.class.getSimpleName(), e);
				LogUtils.warn("STOP PROGRESS", "Stop Exception 2 " + requestCount);
			}
		} else {
			LogUtils.warn("STOP PROGRESS", "Not stopped, no progress, not 0 request " + requestCount);
		}
		// Decrements but never below zero: 2 becomes 1, and 0 stays 0.
		requestCount = requestCount <= 0 ? 0 : requestCount - 1;
	}

	public static void errorInStack() {
		dismissWaitDialog(true);
		// Resets to zero after the forced close, which drops any other requests still counted.
		requestCount = 0;
	}
}
