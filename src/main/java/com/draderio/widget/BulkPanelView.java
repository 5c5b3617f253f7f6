/*
 * Inflates a bulk-action bar over a documents list and wires its buttons (email, move, copy,
 * delete, merge, create envelope) to act on the adapter's current selection. The host must inject
 * the adapter, fragment, source, mode, bottom bar and callback through the setters before any
 * button is tapped, because every click handler reads those fields. Most actions open a dialog or
 * fragment, and its result restores the bottom bar, hides this panel and calls removeBulkMode on
 * the adapter. setMode decides which buttons are visible for the current list.
 */
package com.draderio.widget;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.draderio.CopyDocumentFragment;
import com.draderio.R;
import com.draderio.adapter.DocumentsAdapter;
import com.draderio.core.UserData;
import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.DocumentSource;
import com.draderio.core.entity.RoomEntity;
import com.draderio.dialog.CombineDocumentDialog;
import com.draderio.dialog.DeleteDocumentDialog;
import com.draderio.dialog.EmailDocumentDialog;
import com.draderio.fragments.BaseFragment;
import com.draderio.fragments.DocumentFragment;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.fragments.TransactionDocumentsFragment;
import com.draderio.helper.Helper;
import com.draderio.utils.DialogUtils;

import java.util.List;

public class BulkPanelView extends LinearLayout {

	/**
	 * Because inflate is given this view as its root, it attaches the layout and returns this
	 * view, so mRoot is the panel itself and mRoot.getParent() is the container where the bottom
	 * bar is looked up by id.
	 */
	private View mRoot;
	protected FButton closePanelBtn;
	protected ImageButton selectAllBtn;
	private View emailButton;
	private View moveButton;
	private View copyButton;
	private View deleteButton;
	private View mergeButton;
	private View approveButton;
	private View createEnvelopeButton;
	/**
	 * Null when the list has no source; merge uses null to pick the inbox folder, and in room mode
	 * this is cast to RoomEntity.
	 */
	private DocumentSource documentSource;
	/**
	 * DocumentFragment mode constant, read by setMode to hide buttons and again on each merge to
	 * choose a room or folder target.
	 */
	private int mode;
	private TransactionDocumentsFragment transactionDocumentsFragment;
	private DocumentsAdapter documentsAdapter;
	/**
	 * Used only by the copy/move callback; the other handlers find the bar by id through the
	 * parent instead.
	 */
	private View bottomBar;
	/**
	 * List shared with the host; a completed move removes the moved documents from it as well as
	 * from the adapter's list.
	 */
	private DocumentArrayList documentEntities;
	private OnCallBackImpl bulkPanelCallback;

	public BulkPanelView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRoot = inflater.inflate(R.layout.bulk_panel_view, this);

		closePanelBtn = (FButton) mRoot.findViewById(R.id.bulk_close_btn);
		selectAllBtn = (ImageButton) mRoot.findViewById(R.id.bulk_all_btn);
		// Closing restores the bottom bar found by id under the parent and ends bulk mode in the
		// adapter.
		closePanelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((View) mRoot.getParent()).findViewById(R.id.bottom_bar)
						.setVisibility(View.VISIBLE);
				mRoot.setVisibility(View.GONE);
				documentsAdapter.removeBulkMode();
			}
		});

		selectAllBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts as a toggle: with 3 of 3 selectable documents selected, a tap deselects
				// all; with 2 of 3 selected, it selects all.
				if (documentsAdapter.getSelected().size() == documentsAdapter
						.getSelectableCount()) {
					documentsAdapter.deselectAll();
				} else {
					documentsAdapter.selectAll();
				}
			}
		});

		emailButton = mRoot.findViewById(R.id.document_email);
		emailButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int numDocs = documentsAdapter.getSelected().size();
				// An empty selection is ignored here and in the other dialog-based actions, so no
				// dialog opens.
				if (numDocs != 0) {
					EmailDocumentDialog emailDialog = EmailDocumentDialog
							.newInstance(
									documentsAdapter.getSelectedDocuments(),
									new OnCallBackImpl() {
										@Override
										public void onCallBack(Object object) {
											((View) mRoot.getParent())
													.findViewById(
															R.id.bottom_bar)
													.setVisibility(View.VISIBLE);
											mRoot.setVisibility(View.GONE);
											documentsAdapter.removeBulkMode();
										}
									});
					emailDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
					emailDialog.show(BaseFragment.fragmentManager, "dialog");
				}
			}
		});

		// Shared by copy and move; result is the action done or BULK_ERROR. MOVE_TO_TR_FOLDER,
		// MOVE, COPY and BULK_ERROR close the panel; any other value leaves it open.
		// bulkPanelCallback is called for every value, so it must be set.
		final OnCallBackImpl<Integer> copyMoveCallback = new OnCallBackImpl<Integer>() {
			@Override
			public void onCallBack(int result) {
				if (result == CopyDocumentFragment.MOVE_TO_TR_FOLDER) {
					Helper.setVisibility(bottomBar, View.VISIBLE);
					setVisibility(View.GONE);
					documentsAdapter.removeBulkMode();
				} else if (result == CopyDocumentFragment.MOVE) {
					// Both removals read the current selection, so they come before
					// removeBulkMode; the task list is rebuilt from the trimmed entity list.
					documentsAdapter.getDocumentEntityList().removeAll(
							documentsAdapter.getSelectedDocuments());
					documentsAdapter.setDocTaskEntities(documentsAdapter
							.createDocTaskList());
					documentEntities.removeAll(documentsAdapter
							.getSelectedDocuments());
					Helper.setVisibility(bottomBar, View.VISIBLE);
					setVisibility(View.GONE);
					documentsAdapter.removeBulkMode();
				} else if (result == CopyDocumentFragment.COPY) {
					Helper.setVisibility(bottomBar, View.VISIBLE);
					setVisibility(View.GONE);
					documentsAdapter.removeBulkMode();
				} else if (result == CopyDocumentFragment.BULK_ERROR) {
					Helper.setVisibility(bottomBar, View.VISIBLE);
					setVisibility(View.GONE);
					documentsAdapter.removeBulkMode();
				}
				bulkPanelCallback.onCallBack();
			}
		};
		moveButton = mRoot.findViewById(R.id.document_move);
		moveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int numDocs = documentsAdapter.getSelected().size();
				if (numDocs != 0) {
					DocumentEntity documentEntity = null;
					// With exactly one document selected it is passed on its own; with two or
					// more, documentEntity stays null and the selection reaches the fragment only
					// through the adapter.
					if (numDocs == 1) {
						documentEntity = (DocumentEntity) documentsAdapter
								.getSelectedDocuments().toArray()[0];
					}
					Fragment fragment = CopyDocumentFragment.newInstance(
							context,
							transactionDocumentsFragment
									.getTransactionDataStorage(),
							documentEntity, documentsAdapter, documentSource,
							mode, CopyDocumentFragment.MOVE, false,
							copyMoveCallback);
					// The fragment is added without a container and put on the back stack under
					// the documents fragment's tag; its outcome arrives through copyMoveCallback.
					transactionDocumentsFragment
							.getFragmentManager()
							.beginTransaction()
							.add(fragment, CopyDocumentFragment.TAG)
							.addToBackStack(TransactionDocumentsFragment.TAG)
							.commit();
				}
			}
		});

		copyButton = mRoot.findViewById(R.id.document_copy);
		copyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int numDocs = documentsAdapter.getSelected().size();
				if (numDocs != 0) {
					DocumentEntity documentEntity = null;
					if (numDocs == 1) {
						documentEntity = (DocumentEntity) documentsAdapter
								.getSelectedDocuments().toArray()[0];
					}
					// Same setup as move, differing only in the COPY action constant passed to the
					// fragment.
					Fragment fragment = CopyDocumentFragment.newInstance(
							context,
							transactionDocumentsFragment
									.getTransactionDataStorage(),
							documentEntity, documentsAdapter, documentSource,
							mode, CopyDocumentFragment.COPY, false,
							copyMoveCallback);
					transactionDocumentsFragment
							.getFragmentManager()
							.beginTransaction()
							.addToBackStack(TransactionDocumentsFragment.TAG)
							.add(fragment, CopyDocumentFragment.TAG).commit();
				}
			}
		});

		deleteButton = mRoot.findViewById(R.id.document_delete);
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int numDocs = documentsAdapter.getSelectedDocuments().size();
				if (numDocs != 0) {
					DeleteDocumentDialog deleteDocumentDialog = DeleteDocumentDialog
							.newInstance(
									documentsAdapter.getSelectedDocuments(),
									new OnCallBackImpl<List<DocumentEntity>>() {
										@Override
										public void onCallBack(
												List<DocumentEntity> documents) {
											// A non-null list notifies the host through
											// bulkPanelCallback; the panel closes whether or not
											// anything was deleted.
											if (documents != null) {
												bulkPanelCallback.onCallBack();
											}
											((View) mRoot.getParent())
													.findViewById(
															R.id.bottom_bar)
													.setVisibility(View.VISIBLE);
											mRoot.setVisibility(View.GONE);
											documentsAdapter.removeBulkMode();
										}
									});
					deleteDocumentDialog.setStyle(
							DialogFragment.STYLE_NO_TITLE, 0);
					deleteDocumentDialog.show(BaseFragment.fragmentManager,
							"dialog");
				}
			}
		});

		mergeButton = mRoot.findViewById(R.id.document_merge);
		mergeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int numDocs = documentsAdapter.getSelectedDocuments().size();
				if (numDocs != 0) {
					// merging needs at least two selected documents that are
					// pdfs or esigned docs
					int countPDF = 0;
					for (DocumentEntity doc : documentsAdapter
							.getSelectedDocuments()) {
						if (doc.isPDF() || doc.isESigned()) {
							countPDF++;
						}
						if (countPDF > 1) {
							break;
						}
					}
					if (countPDF < 2) {
						DialogUtils.create(context, R.string.empty,
								R.string.error_combine_select_2_compatible_files)
								.show();
					} else {
						// In room mode only roomId is set, from the source id, and folderId stays
						// null; otherwise folderId is the inbox when there is no document source,
						// or the user's default My Docs folder when there is one.
						String roomId = null;
						String folderId = null;
						if (DocumentFragment.isRoomMode(mode)) {
							roomId = documentSource.getId();
						} else {
							if (documentSource == null) {
								folderId = UserData.getInstance().getUser()
										.getInboxFolderId();
							} else {
								folderId = UserData.getInstance().getUser()
										.getMyDocsDefaultFolderId();
							}

						}

						CombineDocumentDialog combineDocumentDialog = CombineDocumentDialog
								.newInstance(
										documentsAdapter
												.getSelectedDocuments(),
										roomId,
										folderId,
										new OnCallBackImpl<DocumentArrayList>() {

											@Override
											public void onCallBack(
													DocumentArrayList documents) {
												// Only the first returned document is checked; when
												// it is non-null, the host is notified, and either
												// the room's known document count rises by one (e.g.
												// 4 to 5, left alone if null) or, outside rooms, the
												// cached My Docs folder list is reset.
												DocumentEntity docEntity = documents
														.get(0);
												if (docEntity != null) {
													if (bulkPanelCallback != null) {
														bulkPanelCallback
																.onCallBack();
													}
													if (DocumentFragment
															.isRoomMode(mode)) {
														RoomEntity room = (RoomEntity) documentSource;
														if (room
																.getDocumentsCount() != null) {
															room.setDocumentsCount(room
																	.getDocumentsCount() + 1);
														}
													} else {
														UserData
																.resetMyDocsFoldersList();
													}
												}
												((View) mRoot.getParent())
														.findViewById(
																R.id.bottom_bar)
														.setVisibility(
																View.VISIBLE);
												mRoot.setVisibility(View.GONE);
												documentsAdapter
														.removeBulkMode();
											}
										});

						combineDocumentDialog.setStyle(
								DialogFragment.STYLE_NO_TITLE, 0);
						combineDocumentDialog.show(
								BaseFragment.fragmentManager, "dialog");
					}
				}
			}
		});

		approveButton = mRoot.findViewById(R.id.document_approve);
		// Always hidden; nothing in this class shows it again.
		approveButton.setVisibility(View.GONE);

		createEnvelopeButton = mRoot.findViewById(R.id.envelope_create);
		createEnvelopeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is handed to the transaction room fragment to build one envelope,
				// then the panel closes at once without waiting for any result.
				transactionDocumentsFragment.getTransactionDataStorage().getTransactionRoomFragment().createBulkEnvelope(
						documentsAdapter.getSelectedDocuments());
				((View) mRoot.getParent()).findViewById(R.id.bottom_bar)
						.setVisibility(View.VISIBLE);
				mRoot.setVisibility(View.GONE);
				documentsAdapter.removeBulkMode();
			}
		});
	}

	public DocumentsAdapter getDocumentsAdapter() {
		return documentsAdapter;
	}

	public void setDocumentsAdapter(DocumentsAdapter documentsAdapter) {
		this.documentsAdapter = documentsAdapter;
	}

	public void setDocumentEntities(DocumentArrayList documentEntities) {
		this.documentEntities = documentEntities;
	}

	/**
	 * Share-folder mode drops move, delete and merge; free accounts lose merge; room modes show
	 * create envelope. Apart from that envelope button, buttons are only hidden here, so calling
	 * it again with another mode does not bring them back.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		if (mode == DocumentFragment.SHARE_FOLDER_MODE) {
			moveButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			mergeButton.setVisibility(View.GONE);
		}
		if (UserData.getInstance().getUser().isFree()) {
			mergeButton.setVisibility(View.GONE);
		}

		if (DocumentFragment.isRoomMode(mode)) {
			createEnvelopeButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * In room mode a caller without delete rights also loses the delete button; other modes ignore
	 * canDelete.
	 */
	public void setMode(int mode, boolean canDelete) {
		setMode(mode);
		if (DocumentFragment.isRoomMode(mode) && !canDelete) {
			deleteButton.setVisibility(View.GONE);
		}
	}

	public void setTransactionDocumentsFragment(
			TransactionDocumentsFragment transactionDocumentsFragment) {
		this.transactionDocumentsFragment = transactionDocumentsFragment;
	}

	public ImageButton getSelectAllBtn() {
		return selectAllBtn;
	}

	public DocumentSource getDocumentSource() {
		return documentSource;
	}

	public void setDocumentSource(DocumentSource documentSource) {
		this.documentSource = documentSource;
	}

	public void setBottomBar(View layout) {
		this.bottomBar = layout;
	}

	/**
	 * Invoked after every copy or move result, after a delete that returns a list, and after a
	 * merge whose first document is non-null.
	 */
	public void setBulkPanelCallback(OnCallBackImpl bulkPanelCallback) {
		this.bulkPanelCallback = bulkPanelCallback;
	}
}
