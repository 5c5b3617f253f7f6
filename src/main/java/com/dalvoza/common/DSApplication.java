/*
 * Holds app-wide state: the signed-in user, the current envelope, the REST host and a list of
 * temporary files. The user, host and temp-file list are mirrored into SharedPreferences so they
 * survive restarts. onCreate must run first, because it fills the static files directory and debug
 * flag, deletes temp files left by the last run and prunes old database copies. setCurrentUser
 * ties these together: it waits on a latch, then updates the host, stores the user, and drops the
 * envelope and temp files when the user changes.
 */
package com.dalvoza.common;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.dalvoza.bizobj.Envelope;
import com.dalvoza.bizobj.User;
import com.dalvoza.db.DocuSignDB;
import com.dalvoza.persistence.ILoggedInUser;
import com.dalvoza.persistence.ObjectPersistenceFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;

public class DSApplication extends Application {

	/**
	 * Set once in onCreate and null before then, so static callers must not run earlier.
	 */
	private static File sFilesDir;
	private static boolean m_isDebuggable = false;

	public static boolean isDebuggable() {
		return m_isDebuggable;
	}

	public static File getFilesDirectory() {
		return sFilesDir;
	}

	private static final String JANRAIN_APP_ID = "YOUR_JANRAIN_APP_ID";

	private static final String PDFNET_LICENSE = "YOUR_PDFNET_LICENSE_KEY";

	public static final String ACTION_LOGIN = "com.dalvoza.ink.ACTION_LOGIN";

	public static final String ACTION_LOGOUT = "com.dalvoza.ink.ACTION_LOGOUT";
	public static final String BROADCAST_PERMISSION = "com.dalvoza.ink.permission.BROADCAST";
	public static final String EXTRA_USER = "com.dalvoza.ink.EXTRA_USER";

	public static final class SharedPrefNames {
		public static final String LOGGEDINUSER = "DocuSign.LoggedInUser";
		public static final String HOST = "DocuSign.Host";
		public static final String TEMPFILES = "DocuSign.TempFiles";
		public static final String SHARING = "DocuSign.Sharing";

		public static final String LOGIN = "DocuSign.Login";
	}

	/**
	 * Count is 0 while no logout is pending; each logout sets it to 1, and LogoutTask releases it
	 * on its background thread.
	 */
	private CountDownLatch mLogoutGate;

	private User m_CurrentUser;
	private Envelope m_CurrentEnvelope;
	/**
	 * Holds the newest file first. Every change is written back to the TEMPFILES preferences, so
	 * the next onCreate can still find and delete the files after a crash.
	 */
	private LinkedList<File> m_TempFiles;

	public DSApplication() {
		super();
		mLogoutGate = new CountDownLatch(0);
		m_TempFiles = new LinkedList<File>();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DocuSignDB.setApplication(this);

		sFilesDir = this.getFilesDir();

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_LOGIN);
		filter.addAction(ACTION_LOGOUT);
		filter.setPriority(1);

		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(ACTION_LOGOUT);
		filter2.setPriority(0);

		m_isDebuggable = 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);

		// Loads the files recorded by an earlier run; clearTempFiles then deletes them and saves
		// the now-empty list.
		m_TempFiles
				.addAll(ObjectPersistenceFactory.buildITempFiles(getSharedPreferences(SharedPrefNames.TEMPFILES, 0)).getTempFiles());
		clearTempFiles();

		// make sure at most one DB remains
		cleanOldDBs();

		// initialize the host
		setHost(ObjectPersistenceFactory.buildIHost(getSharedPreferences(SharedPrefNames.HOST, 0)).getHost());

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		};

		updateCrashlytics(getCurrentUser());
		updatePickerActivity(getCurrentUser());
	}

	/**
	 * Gets rid of all but one of the copy of the database.
	 */
	private void cleanOldDBs() {
		// Lists the database directory, taken as the parent of a path built for any name, and
		// keeps files with the database prefix while skipping SQLite journal files.
		File[] dbs = getDatabasePath("fakedb").getParentFile().listFiles(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				return filename.startsWith("com.dalvoza.db") && !filename.endsWith("-journal");
			}
		});

		if (dbs != null) {
			Arrays.sort(dbs, new Comparator<File>() {
				@Override
				public int compare(File lhs, File rhs) {
					return lhs.lastModified() < rhs.lastModified() ? -1 : (lhs.lastModified() == rhs.lastModified() ? 0 : 1);
				}
			});

			// The array is sorted oldest first, so every file except the last, newest one is
			// cleaned; with files modified at 10, 20 and 30, only the one at 30 remains. A failed
			// cleanup is logged and the loop goes on.
			for (int i = 0; i < dbs.length - 1; ++i) {
				try {
					DocuSignDB.cleanup(dbs[i].getName());
				} catch (IOException e) {
					Log.w("DSApplication", "Failed to clean up database " + dbs[i].getName(), e);
				}
			}
		}
		// finally, delete any sign data folders
		DSUtil.deleteRecursively(new File(getFilesDir(), "dbData"));
		// delete any file librarys
		DSUtil.deleteRecursively(new File(getFilesDir(), "libraryData"));
	}

	private String mRestHost;

	public String getHost() {
		return mRestHost;
	}

	public void setHost(String host) {
		mRestHost = host;
		ObjectPersistenceFactory.buildIHost(getSharedPreferences(SharedPrefNames.HOST, 0)).setHost(mRestHost);
	}

	/**
	 * Releases the logout latch first, then invalidates the departing user off the main thread.
	 */
	private class LogoutTask extends AsyncTask<User, Void, Void> {
		@Override
		protected Void doInBackground(User... users) {
			mLogoutGate.countDown();
			users[0].invalidate();
			return null;
		}
	}

	/**
	 * Blocks the calling thread on the latch in two cases. On logout it waits for any earlier
	 * logout task, then arms a fresh latch and starts a new task; on login it waits until that
	 * task has counted down. An interruption is rethrown as a RuntimeException.
	 */
	public void setCurrentUser(User user) {
		User wasLoggedInUser = m_CurrentUser;

		m_CurrentUser = user;
		try {
			// If we were logged in before and are now logged out, then await on
			// the Logout phasers from
			// the last logged in user.
			if ((user == null) && (wasLoggedInUser != null)) {
				mLogoutGate.await();
				// Get ready for the next set of logout Cleaners.
				mLogoutGate = new CountDownLatch(1);
				new LogoutTask().execute(wasLoggedInUser);
			}
			// If we werent logged in before and are now logged in, then await
			// on the Login phasors from this
			// user.
			if ((user != null) && (wasLoggedInUser == null)) {
				mLogoutGate.await();
			}
		} catch (InterruptedException e) {
			throw new RuntimeException("Interrupted while waiting for Logout Cleaners to finish.", e);
		}
		if (user != null && user.getBaseUrl() != null)
			this.setHost(user.getBaseUrl());
		ILoggedInUser liu = ObjectPersistenceFactory.buildILoggedInUser(getSharedPreferences(SharedPrefNames.LOGGEDINUSER, 0));

		liu.setLoggedInUser(user);

		// The envelope and temp files belong to one user. They are cleared on login, on logout and
		// on a switch to a user that is not equal, and kept when the same user is set again.
		if (wasLoggedInUser == null || m_CurrentUser == null || !m_CurrentUser.equals(wasLoggedInUser)) {
			setCurrentEnvelope(null);
			clearTempFiles();
		}

		updateCrashlytics(getCurrentUser());
		updatePickerActivity(getCurrentUser());

	}

	private void updateCrashlytics(final User user) {
	}

	private void updatePickerActivity(User user){
	}

	/**
	 * Restores the user from preferences whenever the field is null, so after a logout each call
	 * reads preferences again.
	 */
	public User getCurrentUser() {
		if (m_CurrentUser == null) {
			ILoggedInUser liu = ObjectPersistenceFactory.buildILoggedInUser(getSharedPreferences(SharedPrefNames.LOGGEDINUSER, 0));
			m_CurrentUser = liu.getLoggedInUser();
		}
		return m_CurrentUser;
	}

	public void setCurrentEnvelope(Envelope currentEnvelope) {
		m_CurrentEnvelope = currentEnvelope;
	}

	public Envelope getCurrentEnvelope() {
		return m_CurrentEnvelope;
	}

	/**
	 * Creates an empty file in the private files directory and records it at the head of the temp
	 * list. The list is persisted, so clearTempFiles or the next onCreate deletes the file.
	 */
	@SuppressLint({ "WorldWriteableFiles", "WorldReadableFiles" })
	public File createTempFile(String prefix, String ext) throws IOException {
		File temp = File.createTempFile(prefix, ext, getFilesDir());

		// Opening and closing the file through openFileOutput with MODE_PRIVATE leaves it empty.
		FileOutputStream fOs = openFileOutput(temp.getName(), MODE_PRIVATE);
		fOs.close();

		m_TempFiles.addFirst(temp);
		ObjectPersistenceFactory.buildITempFiles(getSharedPreferences(SharedPrefNames.TEMPFILES, 0)).setTempFiles(
				m_TempFiles);
		return m_TempFiles.get(0);
	}

	private void clearTempFiles() {
		while (!m_TempFiles.isEmpty()) {
			// The result of delete is not checked, so the entry leaves the list whether or not the
			// file was removed.
			m_TempFiles.removeFirst().delete();
		}
		ObjectPersistenceFactory.buildITempFiles(getSharedPreferences(SharedPrefNames.TEMPFILES, 0)).setTempFiles(m_TempFiles);
	}

	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isAvailable() && ni.isConnected();
	}
	
}
