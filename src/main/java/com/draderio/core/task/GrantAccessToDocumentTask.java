/*
 * Grants a user access to a document and keeps the triggering view disabled while the request
 * runs. On success it re-enables the view; on failure it also unchecks it, returning the checkbox
 * to the no-access state.
 */
package com.draderio.core.task;

import android.view.View;

import com.draderio.core.api.GrantAccessToDocumentCommand;
import com.draderio.core.entity.RootEntity;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.widget.CheckBoxYesNo;

public class GrantAccessToDocumentTask extends CommonCommandTask<RootEntity> {
	private final View view;

	public GrantAccessToDocumentTask(String userId, String documentId, View view, OnCallBackImpl onCallBack) {
		// The command takes the document id before the user id, the reverse of this constructor's
		// order.
		super(new GrantAccessToDocumentCommand(documentId, userId), onCallBack);
		this.view = view;
	}

	@Override
	protected void onPostExecute(RootEntity rootEntity) {
		super.onPostExecute(rootEntity);
		view.setEnabled(true);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		view.setEnabled(false);
	}

	@Override
	protected void onCancelled(RootEntity rootEntity) {
		super.onCancelled();
		view.setEnabled(true);
		((CheckBoxYesNo) view).setChecked(false);
	}
}
