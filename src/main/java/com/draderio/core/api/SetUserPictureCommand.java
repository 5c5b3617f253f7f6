/*
 * Takes a file into requestFile; getPath puts sessionId and the file's name, URL-encoded with
 * Uri.encode, into set_user_picture.
 */
package com.draderio.core.api;

import android.net.Uri;

import com.draderio.R;
import com.draderio.core.entity.RootEntity;

import java.io.File;

public class SetUserPictureCommand extends CommonCommand<RootEntity> {

	public SetUserPictureCommand(File file) {
		requestFile = file;
	}

	@Override
	public String getPath() {
		return context.getString(R.string.set_user_picture, sessionId, Uri.encode(requestFile.getName()));
	}
}
