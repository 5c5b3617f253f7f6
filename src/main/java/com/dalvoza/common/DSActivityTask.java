package com.dalvoza.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

public abstract class DSActivityTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result>
{
	private DSActivity m_Activity;
	private ProgressDialog m_Progress;
	private boolean m_Success;
	private Throwable m_Throwable;

	public DSActivityTask(DSActivity activity)
	{
		setActivity(activity);
	}

	protected synchronized Throwable getThrowable()
	{
		return m_Throwable;
	}

	protected synchronized void setThrowable(Throwable throwable)
	{
		m_Throwable = throwable;
	}

	public synchronized boolean succeeded()
	{
		return m_Success;
	}

	public synchronized void setSuccess(boolean success)
	{
		m_Success = success;
	}

	private synchronized void setProgress(ProgressDialog progress)
	{
		// Only one progress dialog is kept at a time. The old one is dismissed before it is
		// replaced, so null just dismisses it.
		if (m_Progress != null)
		{
			m_Progress.dismiss();
		}
		m_Progress = progress;
	}

	// Blocks until an activity has been set.
	protected synchronized DSActivity getActivity()
	{
		// A loop rather than an if, because wait() can return with the activity still null.
		// Interrupts are swallowed, so the wait goes on.
		while (m_Activity == null)
		{
			try
			{
				wait();
			}
			catch (InterruptedException ignored)
			{
			}
		}
		return m_Activity;
	}

	/*
	 * Sets or clears the activity this task is attached to. A null activity
	 * dismisses the progress dialog; a new activity shows it again.
	 */
	protected final synchronized void setActivity(DSActivity activity)
	{
		m_Activity = activity;
		notifyAll(); // notifies getActivity()
		if (m_Activity == null)
		{
			onLostActivity();
		}
		else
		{
			onGainedActivity();
		}
	}

	protected void onLostActivity()
	{
		setProgress(null);
	}

	protected void onGainedActivity()
	{
		if (shouldDisplayProgressDialog())
		{
			// This does not block here: setActivity has just set a non-null activity and still
			// holds the lock.
			final Activity act = getActivity();

			final ProgressDialog p = ProgressDialog.show(act, getTitle(),
					getMessage());
			// Touches outside the dialog do not cancel it. Only the back button does, which
			// cancels the task.
			p.setCanceledOnTouchOutside(false);
			p.setOwnerActivity(act);
			p.setCancelable(true);
			p.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					// Called when user (not code calling dismiss()) cancels the dialog,
					// e.g., by pressing the back/escape button,...
					DSActivityTask.this.cancel(true);
				}
			});
			setProgress(p);
		}
	}

	protected String getTitle()
	{
		return "";
	}
	    
	protected String getMessage()
	{
		return "Loading...";
	}
	
	// Subclasses implement doWork with their form of work.
	protected abstract Result doWork(Params... params) throws Exception;

	// Subclasses override didWork to do something with the result.
	protected abstract void didWork(Result result);

	// Register this task with the activity:
	@Override
	protected final void onPreExecute()
	{
		getActivity().addTask(this);
	}

	// Call doWork in the background:
	@Override
	protected final Result doInBackground(Params... params)
	{
		try
		{
			Result output = doWork(params);
			// Success is set only after doWork returns. On a throw, the result is null and the
			// throwable is kept for onPostExecute.
			setSuccess(true);
			return output;
		}
		catch (Throwable error)
		{ // Including exceptions
			error.printStackTrace();
			setSuccess(false);
			setThrowable(error);
		}
		return null;
	}

	// Call didWork on the main thread:
	@Override
	protected final void onPostExecute(Result result)
	{
		// The progress dialog is dismissed before didWork or the error dialog runs.
		setProgress(null);

		if (!succeeded())
		{
			handleThrowable(getThrowable());
		}
		else
		{
			didWork(result);
		}

		// The task is unregistered after success and after failure alike.
		getActivity().removeTask(this, false, false);
	}
	
	@Override
	protected void onCancelled()
	{
		// After cancel(), AsyncTask calls this instead of onPostExecute, so the cleanup happens
		// here too.
		setProgress(null);
		// A task cancelled as its activity went away has no activity to wait for on this thread.
		if (m_Activity != null)
		{
			m_Activity.removeTask(this,false,false);
		}
		super.onCancelled();
	}

	// Called on the main thread when doWork threw:
	// • Exceptions are passed to handleException.
	// • Errors, such as an OutOfMemoryError, are logged and shown in an
	// error dialog.
	private void handleThrowable(Throwable e)
	{
		if (e instanceof Exception)
		{
			handleException((Exception) e);
		}
		else if (e instanceof Error)
		{
			String msg = "Failed!";
			if (e != null)
			{
				msg = e.getMessage();
			}

			String details = null;
			if (e instanceof OutOfMemoryError)
			{
				msg = "Ran out of memory performing task.";
			}

			Log.e("DocuSign", msg, e);
			getActivity().showErrorDialog(msg, details);
		}
	}

	// Called when an exception has been thrown in doWork().
	// Override to customize error messages.
	protected void handleException(Exception e)
	{
		String msg = "Failed!";
		if (e != null)
		{
			msg = e.toString();
		}

		final String details = null;
		getActivity().showErrorDialog(msg, details);
	}

	// Subclasses override this to show or not display progress dialog.
	protected boolean shouldDisplayProgressDialog()
	{
		return true;
	}

	// Subclasses override this to return false to not retain the task
	// across configuration changes.
	public boolean shouldRetainAcrossConfigurationChange()
	{
		return true;
	}

	// Subclasses can override the following handlers:
	public void onActivityCreated()
	{
	}

	public void onActivityStarted()
	{
	}

	public void onActivityRestarted()
	{
	}

	public void onActivityResumed()
	{
	}

	public void onActivityPaused()
	{
	}

	public void onActivityStopped()
	{
	}
	
	public void onActivityDestroyed()
	{
		setProgress(null);
	}
}
