/*
 * Lets the user rename a folder. The text field is prefilled with the folder's name, and save
 * sends RenameFolderCommand only for non-blank input. On success the entity is renamed and passed
 * to the callback before the dialog closes. Cancel also notifies the callback, with null.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.api.RenameFolderCommand;
import com.draderio.core.entity.FolderEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;
import com.draderio.utils.DialogUtils;

import org.apache.commons.lang.StringUtils;

public class RenameFolderDialog extends SimpleDialogFragment {

	private FolderEntity folderEntity;
	public static String TAG = RenameFolderDialog.class.getSimpleName();
	private View mRoot;

	public static RenameFolderDialog newInstance(FolderEntity folderEntity, OnCallBackImpl callBack) {

		RenameFolderDialog f = new RenameFolderDialog();
		f.init(R.string.cancel, R.string.save, R.string.rename_folder, callBack);
		f.folderEntity = folderEntity;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View parentView = super.onCreateView(inflater, container, savedInstanceState);

		mRoot = inflater.inflate(R.layout.dlg_rename_folder_view, container, false);

		final TextView renameFolderEditText = (TextView) mRoot.findViewById(R.id.rename_name);
		renameFolderEditText.setText(folderEntity.getName());

		// The callback gets null on cancel, so callers must treat null as "not renamed".
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Helper.hideKeyboard(getActivity(), mRoot);
				dismiss();
				onCallBack.onCallBack(null);
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final String newFolderName = renameFolderEditText.getText().toString();
				// Whitespace-only or empty names show a validation dialog and send no request.
				// Other input is sent untrimmed.
				if (StringUtils.isBlank(newFolderName)) {
					DialogUtils.create(getActivity(), R.string.validation_message, R.string.rename_please_enter_new_name).show();
				} else {
					new CommonCommandTask<>(new RenameFolderCommand(folderEntity.getId(), newFolderName), new OnCallBackImpl() {
						@Override
						public void onCallBack(Object object) {
							// The folder entity is renamed only inside the success callback, after
							// the server has accepted the change.
							folderEntity.setName(newFolderName);
							onCallBack.onCallBack(folderEntity);
							Helper.hideKeyboard(getActivity(), mRoot);
							dismiss();
						}
					}).execute();
				}
			}
		});

		LinearLayout linearLayout = (LinearLayout) parentView.findViewById(R.id.dialog_content);
		linearLayout.addView(mRoot);
		return parentView;
	}
}
