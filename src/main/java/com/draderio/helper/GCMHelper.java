package com.draderio.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.draderio.UI;
import com.draderio.utils.LogUtils;
import com.google.android.gcm.GCMRegistrar;

/**
 * Registration for push messages. The registration id is kept in the app's preferences and sent
 * to the server at sign-in.
 */
public class GCMHelper {
	private static final String TAG = GCMHelper.class.getSimpleName();
	private static final String GCM_PREFS_NAME = "gcm_prefs";
	private static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * How long registerBackground waits for GCM to deliver the id, in steps of WAIT_STEP_MS.
	 */
	private static final int WAIT_STEPS = 60;
	private static final long WAIT_STEP_MS = 500;

	/**
	 * The stored registration id, or "" when the app is not registered.
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Registers with GCM on a worker thread. GCM delivers the id asynchronously (to
	 * GCMIntentService); once it is there it is stored here.
	 */
	public static void registerBackground(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				GCMRegistrar.register(context, UI.SENDER_ID);
				try {
					for (int i = 0; i < WAIT_STEPS; i++) {
						String regId = GCMRegistrar.getRegistrationId(context);
						if (regId.length() > 0) {
							getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
							LogUtils.debug(TAG, "Registration id stored: " + regId);
							return;
						}
						Thread.sleep(WAIT_STEP_MS);
					}
					LogUtils.warn(TAG, "No registration id delivered");
				} catch (InterruptedException e) {
					LogUtils.warn(TAG, e);
				}
			}
		}).start();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(GCM_PREFS_NAME, Context.MODE_PRIVATE);
	}
}
