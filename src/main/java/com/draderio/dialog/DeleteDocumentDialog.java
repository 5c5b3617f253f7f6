/*
 * Confirms and runs deletion of one or more documents listed in the dialog, where each row can be
 * taken out of the selection. updateDialog recounts the documents after each change, sets the
 * title and explanation, and closes the dialog once none are left. Delete opens a confirmation,
 * then runs DeleteDocumentsCommand on the ids of the adapter's list. On success the callback gets
 * that whole list; when the command reports a bulk error, the failed documents are reported one by
 * one and only the rest are removed and passed back.
 */
package com.draderio.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.adapter.DocumentsListAdapter;
import com.draderio.core.api.DeleteDocumentsCommand;
import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.Entity;
import com.draderio.core.entity.ErrorCode;
import com.draderio.core.entity.ErrorDetailEntity;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;

import java.util.ArrayList;

public class DeleteDocumentDialog extends SimpleDialogFragment {
	public static String TAG = DeleteDocumentDialog.class.getSimpleName();

	private DocumentArrayList documentEntities;
	DocumentsListAdapter documentListAdapter;
	private View mRoot;
	/**
	 * True when more than one document is listed; chooses the plural confirmation text.
	 */
	private boolean isBulk = false;
	/**
	 * Number of listed documents whose getCanDelete is true; recomputed by countCanDelete.
	 */
	private int canDeleteCnt = 0;
	/**
	 * Holds a bulk error captured by overrideError until onCancelled reads it, then reset to a
	 * fresh instance.
	 */
	ErrorMessage errorMessage = new ErrorMessage();

	public static DeleteDocumentDialog newInstance(DocumentEntity entity,
			OnCallBackImpl onCallBack) {
		DeleteDocumentDialog dialog = new DeleteDocumentDialog();
		dialog.init(null, null, R.string.delete_document, onCallBack);
		// Copied into a new list so removals in the dialog leave the caller's list unchanged.
		dialog.documentEntities = new DocumentArrayList();
		dialog.documentEntities.add(entity);
		return dialog;
	}

	public static DeleteDocumentDialog newInstance(
			ArrayList<DocumentEntity> documentEntities, OnCallBackImpl onCallBack) {
		DeleteDocumentDialog dialog = new DeleteDocumentDialog();
		dialog.init(null, null, R.string.delete_document, onCallBack);
		dialog.documentEntities = new DocumentArrayList();
		dialog.documentEntities.addAll(documentEntities);
		return dialog;
	}

	/**
	 * For example, 3 documents with 2 deletable give 2.
	 */
	private void countCanDelete() {
		canDeleteCnt = 0;
		for (DocumentEntity entity : documentEntities) {
			if (entity.getCanDelete())
				canDeleteCnt++;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = super.onCreateView(inflater, container,
				savedInstanceState);
		// Inflating with a parent attaches the layout and returns that parent, so mRoot is the
		// content container and the lookups below search it.
		mRoot = inflater.inflate(R.layout.dlg_delete_document_view,
				dialogContent);

		ListView documentsListView = (ListView) mRoot
				.findViewById(R.id.tasks_listview);

		// Removing a row drops it from documentEntities; updateDialog then refreshes the texts and
		// closes the dialog when the last one is gone.
		documentListAdapter = new DocumentsListAdapter(getActivity(),
				documentEntities, true, true, new OnCallBackImpl() {
					@Override
					public void onCallBack(Object object) {
						DocumentEntity documentEntity = (DocumentEntity) object;
						documentEntities.remove(documentEntity);
						updateDialog();
					}
				});
		documentsListView.setAdapter(documentListAdapter);

		updateDialog();

		LinearLayout buttons = (LinearLayout) mRoot.findViewById(R.id.buttons);
		buttons.setOrientation(ProfileEntity.isTablet ? LinearLayout.HORIZONTAL
				: LinearLayout.VERTICAL);
		buttons.addView(createButton(R.string.delete, R.color.red_btn_color,
				R.color.red_btn_color_press, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Kept so the nested confirmation listeners can close this dialog.
						final Dialog dialog = getDialog();

						final SimpleDialog confirmDelete = new SimpleDialog(
								getActivity(),
								getString(R.string.are_you_sure),
								isBulk ? getString(R.string.delete_documents_confirm_text)
										: getString(R.string.delete_document_confirm_text),
								true, true, null);
						confirmDelete.setPositiveButton(R.string.delete,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										new CommonCommandTask<RootEntity>(
												new DeleteDocumentsCommand(
														DocumentEntity
																.getProcessedIds(documentListAdapter
																		.getDocumentsList())),
												new OnCallBackImpl<RootEntity>() {
													@Override
													public void onCallBack(
															RootEntity object) {
														
														onCallBack.onCallBack(documentListAdapter
														.getDocumentsList());
														confirmDelete.dismiss();
														dialog.dismiss();
													}
												}) {
											@Override
											protected void overrideError(Entity entity) {
												if (entity.getErrorMessage().getCode() == ErrorCode.BulkActionError){
													DeleteDocumentDialog.this.errorMessage = entity.getErrorMessage();
													entity.getErrorMessage().setHandled(true);
												}
											}
											
											@Override
											protected void onCancelled() {
												super.onCancelled();
												// Starts from every listed document and removes each
												// one named in the error details, leaving those that
												// were deleted.
												if (DeleteDocumentDialog.this.errorMessage.getCode() == ErrorCode.BulkActionError){
													DocumentArrayList successDelete = new DocumentArrayList();
													successDelete.addAll(documentListAdapter
													.getDocumentsList());
													for (ErrorDetailEntity detail : DeleteDocumentDialog.this.errorMessage.getErrorDetailEntities()){
														// Each failing document is looked up by id in
														// documentEntities and reported in its own message
														// dialog. For example, 3 documents with 1 detail
														// leave 2 in successDelete.
														DocumentEntity removeDocument = DocumentEntity.findById(documentEntities, detail.getId());
														successDelete.remove(removeDocument);
														
														new SimpleDialog(
																context,
																removeDocument.getName(),
																detail.getMessage(), true,
																false, null).show();
													}
													//remove items
													for (DocumentEntity entity : successDelete) {
														// Removes each deleted document from the adapter and
														// the dialog list; updateDialog closes the dialog
														// once the list is empty.
														documentListAdapter.getDocumentsList().remove(entity);
														documentListAdapter.notifyDataSetChanged();
														documentEntities.remove(entity);
														updateDialog();
													}
													// Only the deleted documents go back to the caller.
													// Without a bulk error the callback gets null.
													DeleteDocumentDialog.this.onCallBack.onCallBack(successDelete);
													confirmDelete.dismiss();
												}else{
													DeleteDocumentDialog.this.onCallBack
													.onCallBack(null);
												}
												// Cleared so a later attempt does not see this run's
												// error code.
												DeleteDocumentDialog.this.errorMessage = new ErrorMessage();
											}
										}.execute();
									}
								});
						confirmDelete.setNegativeButton(R.string.cancel,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Cancel in the confirmation closes both it and this
										// dialog.
										confirmDelete.dismiss();
										dialog.dismiss();
									}
								});
						confirmDelete.show();
					}
				}));
		buttons.addView(createButton(R.string.cancel, R.color.gray_btn_color,
				R.color.gray_btn_color_press, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getDialog().dismiss();
					}
				}));

		return parentView;
	}

	private void updateDialog() {
		// For example, 3 documents with 1 deletable give the singular title and text plus a note
		// for the other 2. The title follows the deletable count, while isBulk follows the total.
		int itemCount = documentEntities.size();
		countCanDelete();
		// dismiss does not stop this method, so the texts below are still updated.
		if (itemCount == 0)
			dismiss();
		isBulk = itemCount > 1;
		titleTextView.setText(canDeleteCnt == 1 ? R.string.delete_document
				: R.string.delete_documents);
		String lbl = canDeleteCnt == 1 ? getString(R.string.delete_document_text1)
				: getString(R.string.delete_documents_text1, canDeleteCnt);
		lbl += " ";
		if (itemCount - canDeleteCnt > 0)
			lbl += getString(R.string.delete_documents_text1note,
					(itemCount - canDeleteCnt));

		((TextView) mRoot.findViewById(R.id.delete_text1)).setText(lbl);
		
	}
}
