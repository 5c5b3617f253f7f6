/*
 * Signs a user in on a background thread and, on success, loads configuration data before
 * returning the user. It expects exactly three strings, passed in order to SignIn. After a
 * successful sign-in it fetches config and extra config info. For a CompanyManager it also stores
 * the company's regions, offices and users in ConfigInfo. An error entity or a thrown ApiException
 * cancels the task, so AbstractTask.onCancelled reports the failure.
 */
package com.draderio.core.task;

import android.content.Context;

import com.draderio.core.api.GetCompanyOfficesCommand;
import com.draderio.core.api.GetCompanyRegionsCommand;
import com.draderio.core.api.GetCompanyUsersCommand;
import com.draderio.core.api.GetConfigInfoCommand;
import com.draderio.core.api.GetExtraConfigInfoCommand;
import com.draderio.core.api.SignIn;
import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.entity.UserType;
import com.draderio.core.exceptions.ApiException;
import com.draderio.utils.ErrorDialogUtils;
import com.draderio.utils.LogUtils;

public class SignInTask extends AbstractTask<String, Integer, UserEntity> {
	private static final String TAG = SignInTask.class.getSimpleName();
	private boolean isPassCode;

	public SignInTask(final Context context, final boolean enableProgress, final boolean isPassCode) {
		super(context, enableProgress);
		this.isPassCode = isPassCode;
	}

	@Override
	protected UserEntity doInBackground(final String... signData) {
		// Any other count returns null without cancelling, so onPostExecute runs with a null user
		// and no error is shown.
		if (signData.length != 3) {
			return null;
		}

		// The fifth argument is fixed at false, and isPassCode is passed as the last one.
		SignIn signIn = new SignIn(context, signData[0], signData[1], signData[2], false, isPassCode);
		UserEntity entity;

		try {
			entity = signIn.execute();
			if (ErrorDialogUtils.isError(entity)) {
				setEntity(entity);
				cancel(false);
			} else {
				GetConfigInfoCommand getConfigInfoCommand = new GetConfigInfoCommand();
				// Return values of both config calls are discarded here.
				getConfigInfoCommand.execute();
				GetExtraConfigInfoCommand getExtraConfigInfoCommand = new GetExtraConfigInfoCommand();
				getExtraConfigInfoCommand.execute();

				// Regions, offices and users are fetched only for company managers, in that order;
				// each result is stored in ConfigInfo.
				if (entity.getUserType() == UserType.CompanyManager) {
					GetCompanyRegionsCommand getCompanyRegionsCommand = new GetCompanyRegionsCommand();
					ConfigInfo.setRegions(getCompanyRegionsCommand.execute());

					GetCompanyOfficesCommand getCompanyOfficesCommand = new GetCompanyOfficesCommand(null);
					ConfigInfo.setOffices(getCompanyOfficesCommand.execute());

					GetCompanyUsersCommand getCompanyUsersCommand = new GetCompanyUsersCommand(null, null);
					ConfigInfo.setMembers(getCompanyUsersCommand.execute());
				}
			}
		} catch (ApiException e) {
			LogUtils.error(TAG, e);

			// Clears the user, so the error handler receives null. An ApiException from any later
			// config fetch also lands here and fails the whole sign-in.
			entity = null;
			setEntity(entity);
			cancel(false);
		}

		return entity;
	}
}
