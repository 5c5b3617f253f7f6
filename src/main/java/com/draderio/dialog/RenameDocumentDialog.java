/*
 * Lets the user rename a document. The parent dialog's view is built first, then a text field is
 * prefilled with the current name and the save button is wired to send RenameDocumentCommand.
 * Blank input shows a validation message and sends nothing. On success the local entity is renamed
 * and passed to the callback, the keyboard is hidden and the dialog closes.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.api.RenameDocumentCommand;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;
import com.draderio.utils.DialogUtils;

import org.apache.commons.lang.StringUtils;

public class RenameDocumentDialog extends SimpleDialogFragment {

	private DocumentEntity documentEntity;
	public static String TAG = RenameDocumentDialog.class.getSimpleName();
	private View mRoot;

	public static RenameDocumentDialog newInstance(DocumentEntity documentEntity, OnCallBackImpl callBack) {

		RenameDocumentDialog f = new RenameDocumentDialog();
		f.init(R.string.cancel, R.string.save, R.string.rename_document, true, callBack);
		f.documentEntity = documentEntity;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View parentView = super.onCreateView(inflater, container, savedInstanceState);

		// Inflated without attaching, then added to the parent's dialog_content at the end of this
		// method once it is fully set up.
		mRoot = inflater.inflate(R.layout.dlg_rename_document_view, container, false);

		final TextView renameDocumentEditText = (TextView) mRoot.findViewById(R.id.rename_name);
		renameDocumentEditText.setText(documentEntity.getName());

		// okButton is inherited and exists only after super.onCreateView.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final String newDocumentName = renameDocumentEditText.getText().toString();
				// isBlank treats "", "   " and null alike, so whitespace-only names never reach
				// the server. Other names are sent exactly as typed, for example " Q3 " keeps its
				// spaces.
				if (StringUtils.isBlank(newDocumentName)) {
					DialogUtils.create(getActivity(), R.string.validation_message, R.string.rename_please_enter_new_name).show();
				} else {
					new CommonCommandTask<>(new RenameDocumentCommand(documentEntity.getId(), newDocumentName), new OnCallBackImpl<RootEntity>() {
						@Override
						public void onCallBack(RootEntity object) {
							// The local entity takes the new name only after the server confirms,
							// so a failed request leaves it unchanged.
							documentEntity.setName(newDocumentName);
							onCallBack.onCallBack(documentEntity);
							Helper.hideKeyboard(getActivity(), mRoot);
							dismiss();
						}
					}).execute();
				}
			}
		});

		// Tablets hide the document info block; phones fill it from the entity.
		if (ProfileEntity.isTablet) {
			mRoot.findViewById(R.id.doc_info).setVisibility(View.GONE);
		} else {
			documentEntity.fillDocumentInfo(mRoot, true);
		}

		LinearLayout linearLayout = (LinearLayout) parentView.findViewById(R.id.dialog_content);
		linearLayout.addView(mRoot);
		return parentView;
	}
}
