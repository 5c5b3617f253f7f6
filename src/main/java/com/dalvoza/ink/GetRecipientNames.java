/*
 * Fetches, on the task's background work, the recipient names for the given email and the current
 * user and returns them as the task result. The arguments to doInBackground are not used, and a
 * ChainLoaderException is printed and gives null.
 */
package com.dalvoza.ink;

import android.content.Context;

import com.draderio.core.UserData;
import com.draderio.core.task.AbstractTask;
import com.dalvoza.dataaccess.DataAccessFactory;
import com.dalvoza.forklift.ChainLoaderException;
import com.dalvoza.forklift.Forklift;

public class GetRecipientNames extends AbstractTask<String,Integer,String[]> {

	private String email;
	public GetRecipientNames(Context c, String myEmail, boolean enableProgress) {
		super(c, enableProgress);
		email = myEmail;
	}

	@Override
    protected String[] doInBackground(String... signData) {
		
		String[] result = null;
		try {
			result = Forklift.getSync(DataAccessFactory.getFactory().recipientManager(false).recipientNames(UserData.getInstance().getDsUser(),email)).get();
		} catch (ChainLoaderException e) {
			e.printStackTrace();
		}
		
		
		return result;
		
	}

}
