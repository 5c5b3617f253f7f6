/*
 * Links a document with a task's document slot: the dialog is opened for one side, lists
 * candidates for the other, and sends an assign command for the pair. The save button records
 * which side the dialog was opened for, and assignDocument fills the other side from the adapter's
 * selection. The command's result is merged into the shared TransactionDataStorage and into the
 * task. Afterwards either the document detail is reloaded or the cached lists are reset, and the
 * callback given to init is told before the dialog closes.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.adapter.AssignDocumentsAdapter;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.api.AssignDocumentToTaskCommand;
import com.draderio.core.api.GetDocumentDetailCommand;
import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.DocTaskEntity;
import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.DocumentSource;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.TaskDocumentEntity;
import com.draderio.core.entity.TaskEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;
import com.draderio.utils.DialogUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AssignDocumentDialog extends SimpleDialogFragment {

	public static String TAG = AssignDocumentDialog.class.getSimpleName();

	/**
	 * On save, one of these two is taken from docTaskEntity and the other from the list selection.
	 */
	DocumentEntity documentEntity = null;
	TaskDocumentEntity taskDocumentEntity = null;
	AssignDocumentsAdapter assignDocumentsAdapter;
	View required;
	private TransactionDataStorage transactionDataStorage;
	private DocTaskEntity docTaskEntity;
	private DocumentSource source;
	private List<DocTaskEntity> listEntities;

	public static AssignDocumentDialog newInstance(
			DocTaskEntity docTaskEntity, List<DocTaskEntity> docTaskEntityList,
			TransactionDataStorage transactionDataStorage,
			DocumentSource source, OnCallBackImpl onCallBack) {
		AssignDocumentDialog assignDocumentDialog = new AssignDocumentDialog();
		assignDocumentDialog.init(R.string.cancel, R.string.save,
				R.string.assign_document, true, onCallBack);
		assignDocumentDialog.docTaskEntity = docTaskEntity;
		assignDocumentDialog.transactionDataStorage = transactionDataStorage;
		assignDocumentDialog.source = source;
		assignDocumentDialog.listEntities = docTaskEntityList;
		return assignDocumentDialog;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View parentView = super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without attaching, then added to the dialog_content container below.
		View mRoot = inflater.inflate(R.layout.assign_document, container, false);

		okButton.setOnClickListener(new View.OnClickListener() {
			/**
			 * Called when a view has been clicked.
			 * 
			 * @param view The view that was clicked.
			 */
			@Override
			public void onClick(final View view) {
				// Records the side the dialog was opened for; an entity of neither type makes save
				// do nothing.
				if (docTaskEntity instanceof TaskDocumentEntity) {
					taskDocumentEntity = (TaskDocumentEntity) docTaskEntity;
					assignDocument();
				} else if (docTaskEntity instanceof DocumentEntity) {
					documentEntity = (DocumentEntity) docTaskEntity;
					assignDocument();
				}
			}
		});

		if (docTaskEntity instanceof DocumentEntity) {
			((DocumentEntity) docTaskEntity).fillDocumentInfo(mRoot.findViewById(R.id.doc), false);
		} else if (docTaskEntity instanceof TaskDocumentEntity) {
			TaskDocumentEntity taskDocumentEntity = (TaskDocumentEntity) docTaskEntity;
			taskDocumentEntity.fillInfo(mRoot.findViewById(R.id.doc));
		}

		((TextView) mRoot.findViewById(R.id.instructional_text))
				.setText((listEntities == null || listEntities.size() == 0) ? (docTaskEntity
						.isDocument() ? R.string.tasklist_no_items_to_assign
						: R.string.tasklist_no_documents_to_assign)
						: (docTaskEntity.isDocument() ? R.string.tasklist_items_assign_instruction
								: R.string.tasklist_documents_assign_instruction));

		assignDocumentsAdapter = new AssignDocumentsAdapter(getActivity(),
				transactionDataStorage, listEntities,
				!docTaskEntity.isDocument());

		ListView itemsList = (ListView) mRoot
				.findViewById(R.id.tasks_listview);

		itemsList.setAdapter(assignDocumentsAdapter);
		itemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Single selection: the tapped item replaces the previous one, and the list
				// redraws to show it.
				assignDocumentsAdapter.setSelected(assignDocumentsAdapter
						.getItem(position));
				assignDocumentsAdapter.notifyDataSetChanged();
			}
		});


        LinearLayout dialogContent = (LinearLayout)parentView.findViewById(R.id.dialog_content);
        dialogContent.addView(mRoot);

		return parentView;

	}

	private void assignDocument() {
		// Nothing is sent without a selection.
		if (assignDocumentsAdapter.getSelected() != null) {
			OnCallBackImpl<ArrayListEntity<TaskListEntity>> onCallBackT = new OnCallBackImpl<ArrayListEntity<TaskListEntity>>() {
				@Override
				public void onCallBack(ArrayListEntity<TaskListEntity> taskListEntities) {
					// Only the first returned task list is used. The task and its document slot
					// are looked up in it by the local entities' ids, the list is merged into the
					// stored copy, and the local task absorbs the returned task.
					TaskListEntity taskListEntity = taskListEntities.get(0);
					TaskEntity taskEntityNew = taskListEntity
							.getTaskById(taskDocumentEntity.getTaskEntity()
									.getTaskId());
					TaskDocumentEntity taskDocumentEntityNew = taskEntityNew
							.getTaskDocumentById(taskDocumentEntity
									.getTaskDocumentId());
					Helper.mergeObject(transactionDataStorage
							.getTaskListById(taskDocumentEntity
									.getTaskEntity().getTaskListId()),
							taskListEntity);
					taskDocumentEntity.getTaskEntity().merge(taskEntityNew);

					// The command's own message is shown, or a default text when it is empty.
					String message = taskListEntities.getMessage();

					new SimpleDialog(
							ProfileEntity.getContext(),
							"",
							StringUtils.isEmpty(message) ? getString(R.string.assign_document_to_tasklist) : message,
							true, false, null).show();

					// If the returned slot holds this document, its detail is fetched and merged
					// so the slot and the caller see the updated document; otherwise the cached
					// document and task lists are reset and the caller gets null.
					if (documentEntity.getId().equals(
							taskDocumentEntityNew.getDocumentId())) {
						new CommonCommandTask<DocumentArrayList>(
								new GetDocumentDetailCommand(documentEntity
										.getId()),
								new OnCallBackImpl<DocumentArrayList>() {
									@Override
									public void onCallBack(
											DocumentArrayList documentEntities) {
										documentEntity
												.mergeDocument(documentEntities
														.get(0));
										taskDocumentEntity.setDocumentEntity(documentEntity);
                                        onCallBack.onCallBack(taskDocumentEntity.getTaskEntity());
										dismiss();
									}
								}).execute();
					} else {
						transactionDataStorage.resetDocumentsList();
						transactionDataStorage.resetTasksList();
                        onCallBack.onCallBack(null);
						dismiss();
					}
				}
			};

			// The save handler set the side the dialog was opened for; the selection supplies the
			// other side, cast to the matching type.
			if (documentEntity == null && taskDocumentEntity != null)
				documentEntity = (DocumentEntity) assignDocumentsAdapter
						.getSelected();
			else if (documentEntity != null && taskDocumentEntity == null)
				taskDocumentEntity = (TaskDocumentEntity) assignDocumentsAdapter
						.getSelected();

			// Assigns by document id, task id, task-document id and task list id; the result
			// arrives in onCallBackT.
			new CommonCommandTask<ArrayListEntity<TaskListEntity>>(
					new AssignDocumentToTaskCommand(documentEntity.getId(),
							taskDocumentEntity.getTaskEntity().getTaskId(),
							taskDocumentEntity.getTaskDocumentId(),
							taskDocumentEntity.getTaskEntity()
									.getTaskListId()), onCallBackT)
					.execute();
		} else {
			// The message names the side still missing: no task document means the dialog was
			// opened for a document, so a task must be picked.
			DialogUtils
					.create(getActivity(),
							R.string.validation_message,
							(taskDocumentEntity == null) ? R.string.assign_document_select_task
									: R.string.assign_document_select_document)
					.show();
			dismiss();
		}
	}

}
