/*
 * Adds a cloud-import menu to a room or folder screen and drives the import flow from it.
 * setCloudIntegrationVisible fills addDocButtons with one entry per enabled source and shows the
 * button only when there is at least one. A click on the button opens a popup listing those
 * entries. Choosing an entry either signs in to the service or opens a CloudDialogFragment.
 * createCloudDialog stores the chosen service in dialogCloudStorage, and selectFilesFromCloud and
 * selectFileFromCloud read it, so they depend on a dialog having been opened first. The host must
 * forward its resume to onResumeDropBox and the Box sign-in activity result to onBoxAuthenticated,
 * so that a sign-in that leaves the screen can still open the dialog.
 */
package com.draderio.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.draderio.R;
import com.draderio.UI;
import com.draderio.adapter.CloudStorageAdapter;
import com.draderio.adapter.GroupedListAdapter;
import com.draderio.adapter.ZipFormDocsAdapter;
import com.draderio.cloud.Box;
import com.draderio.cloud.CloudStorageItem;
import com.draderio.cloud.DropBox;
import com.draderio.cloud.GoogleDrive;
import com.draderio.cloud.ICloudStorage;
import com.draderio.cloud.SkyDrive;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.UserData;
import com.draderio.core.api.AddExternalDocumentToFolderCommand;
import com.draderio.core.api.AddExternalDocumentToRoomCommand;
import com.draderio.core.api.BatchCommands;
import com.draderio.core.api.GetUnlinkedZipFormTransactionsCommand;
import com.draderio.core.api.GetZipFormDocumentsCommand;
import com.draderio.core.entity.FolderEntity;
import com.draderio.core.entity.GroupedListItemEntity;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.entity.ZipDocumentArrayList;
import com.draderio.core.entity.ZipFormTransactionList;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.dialog.CloudDialogFragment;
import com.draderio.dialog.LinkZipDocToTRDialog;
import com.draderio.dialog.LinkZipFormToTRDialog;
import com.draderio.dialog.SimpleDialog;
import com.draderio.dialog.ZipFormDialog;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.fragments.TransactionDocumentsFragment;
import com.draderio.helper.Helper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CloudIntegrationController {
	private Fragment fragment;
	/**
	 * Menu entries keyed by source id. They are filled by setCloudIntegrationVisible, which the
	 * constructor calls before building the adapter over this list.
	 */
	final ArrayList<GroupedListItemEntity> addDocButtons = new ArrayList<GroupedListItemEntity>();
	/**
	 * One shared header, so every menu entry falls under a single section of the sticky-header
	 * list.
	 */
	final GroupedListItemEntity.SimpleListItemHeader header = new GroupedListItemEntity.SimpleListItemHeader(null, null,
					0L, null);
	private TransactionDataStorage transactionDataStorage;
	private RoomEntity roomEntity;
	private FolderEntity folderEntity;
	/**
	 * Kept in a field so that onResumeDropBox can finish a sign-in started by link() after the
	 * user returns to the app.
	 */
	public DropBox dropBox;
	private SkyDrive skyDrive;
	private Box box;
	private GoogleDrive googleDrive;

	public CloudIntegrationController(Fragment fragmentT,
			TransactionDataStorage transactionDataStorage, final RoomEntity roomEntity,
					 FolderEntity folderEntity, AttributeSet attrs, ImageButton addZipDocBtn) {
		fragment = fragmentT;
		this.roomEntity = roomEntity;
		this.folderEntity = folderEntity;
		this.transactionDataStorage = transactionDataStorage;
		// Runs first so the entries exist before the popup adapter is created from them.
		setCloudIntegrationVisible(roomEntity, folderEntity, addZipDocBtn);
		final GroupedListAdapter sortAdapter = new GroupedListAdapter(addDocButtons);
		addZipDocBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final SortFilterPopup popUp = new SortFilterPopup(ProfileEntity.getPopupView(), R.string.empty, null, null,
                        Helper.getFiltersAdapterHeight(sortAdapter, 1));
				popUp.showAsDropDown(v);
				// The list lives inside the shared ProfileEntity popup view, so its adapter and
				// click listener are set again on every button click.
				StickyListHeadersListView sortList = (StickyListHeadersListView) ProfileEntity.getPopupView()
						.findViewById(R.id.elements_list);
				sortList.setAdapter(sortAdapter);
				sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The key is the source id assigned in setCloudIntegrationVisible: 0
						// ZipForm, 1 Dropbox, 2 SkyDrive, 3 Google Drive, 4 Box.
						Integer sortType = (Integer) sortAdapter.getItem(position).getKey();
						// ZipForm is only offered when roomEntity is non-null, so the room calls
						// below have a room. A free user gets an upgrade prompt. An unlinked
						// account links first and then continues through the same choice as the
						// last two branches.
						if (sortType == 0) {
							if (UserData.getInstance().getUser().isFree()) {
								SimpleDialog dialog = new SimpleDialog(
										CloudIntegrationController.this.fragment.getActivity(),
										CloudIntegrationController.this.fragment.getString(R.string.upgrade_your_account_zipform_title),
										CloudIntegrationController.this.fragment.getString(R.string.upgrade_your_account_zipform_text),
										true, false, null);
								dialog.show();
								return;
							} else if (!UserData.getInstance().getUser().isLinkedToZipForm()) {
								final ZipFormDialog linkZipFormDialog = ZipFormDialog.newInstance(
                                        1,
										new OnCallBackImpl() {
											public void onCallBack(Object data) {
												// A room with no ZipForm transaction must first pick
												// one to link. Otherwise its documents are listed
												// straight away.
												if (StringUtils.isEmpty(roomEntity.getZipFormTransactionId())) {
													linkZipFormToTR();
												} else {
													linkDocToTR();
												}
											}
										});
								linkZipFormDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
								linkZipFormDialog.show(CloudIntegrationController.this.fragment.getFragmentManager(), "dialog");
							} else if (StringUtils.isEmpty(roomEntity.getZipFormTransactionId())) {
								linkZipFormToTR();
							} else {
								linkDocToTR();
							}
						} else if (sortType == 1) {
							// A new DropBox is created on each choice. When not signed in, link()
							// starts sign-in and the dialog opens later from onResumeDropBox.
							dropBox = new DropBox(
									CloudIntegrationController.this.fragment
											.getActivity());
							if (dropBox.isAuth()) {
								createCloudDialog(dropBox);
							} else {
								dropBox.link();
							}
						} else if (sortType == 2) {
							// An already signed-in SkyDrive instance is reused. Otherwise a new
							// one opens the dialog from its callback once link() completes.
							if ((skyDrive != null) && (skyDrive.isAuth())) {
								createCloudDialog(skyDrive);
							} else {
								skyDrive = new SkyDrive(
										CloudIntegrationController.this.fragment
												.getActivity(),
										new OnCallBackImpl() {
											public void onCallBack(Object data) {
												createCloudDialog(skyDrive);
											}
										});
								skyDrive.link();
							}
						} else if (sortType == 3) {
							googleDrive = GoogleDrive
									.newInstance(CloudIntegrationController.this.fragment
											.getContext());
							// The Google Drive dialog opens at once, and its fragment is handed to
							// the GoogleDrive instance after creation.
							CloudDialogFragment cloudDialog = createCloudDialog(googleDrive);
							googleDrive.setFragment(cloudDialog);
						} else if (sortType == 4) {
							// The callback is what box.runCallBack() triggers from
							// onBoxAuthenticated after a successful sign-in.
							box = new Box(CloudIntegrationController.this.fragment,new OnCallBackImpl() {
								public void onCallBack(Object data) {
									createCloudDialog(box);
								}
							});
							if (box.isAuth()) {
								createCloudDialog(box);
							} else {
								box.link();
							}
						}
						// Reached for every key except the free-account ZipForm case, which
						// returns before this line.
						popUp.dismiss();
					}
				});
			}
		});
	}

	/**
	 * Entries are offered only when all of these hold: the user is not on a free plan, the folder
	 * is absent or not shared, a room or a folder is present, and any room is manageable.
	 * Otherwise the button is hidden.
	 */
	public void setCloudIntegrationVisible(RoomEntity roomEntity, FolderEntity folderEntity, ImageButton addZipDocBtn) {
		if (!UserData.getInstance().getUser().isFree() && (folderEntity == null || !folderEntity.isShared())
				&& ((folderEntity != null) || (roomEntity != null))
				&& ((roomEntity == null) || roomEntity.isCanManage())) {
			// Cleared so that repeated calls rebuild the list instead of appending duplicates. The
			// order added is Box, Dropbox, Google Drive, SkyDrive, then ZipForm.
			addDocButtons.clear();
			UserEntity user = UserData.getInstance().getUser();
			if (user.isCloudBox()) {
				addDocButtons.add(new GroupedListItemEntity(header, 4,
						fragment.getString(R.string.import_from_box),
						R.drawable.ico_box));
			}
			if (user.isCloudDropBox()) {
				addDocButtons.add(new GroupedListItemEntity(header, 1,
						fragment.getString(R.string.import_from_dropbox),
						R.drawable.ico_dropbox));
			}
			if (user.isCloudGoogleDrive()) {
				addDocButtons.add(new GroupedListItemEntity(header, 3,
						fragment.getString(R.string.import_from_googledrive),
						R.drawable.ico_googledrive));
			}
			if (user.isCloudSkyDrive()) {
				addDocButtons.add(new GroupedListItemEntity(header, 2,
						fragment.getString(R.string.import_from_skydrive),
						R.drawable.ico_skydrive));
			}
			// The ZipForm entry also needs a room, ZipForm access and the ZipForm cloud flag.
			// Example: with only a folder, at most the four storage services appear.
			if (roomEntity != null) {
				if (UserData.getInstance().getUser().isCanAccessZipForm()) {
					if (user.isCloudZipForm()) {
						addDocButtons.add(new GroupedListItemEntity(header, 0,
								fragment.getString(R.string.import_from_zipForm),
								R.drawable.ico_zipformplus));
					}
				}
			}
			// Example: a paid user with no cloud flags set gets an empty list, so the button is
			// hidden.
			addZipDocBtn
					.setVisibility(addDocButtons.size() != 0 ? View.VISIBLE
							: View.GONE);
		} else {
			addZipDocBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * State for the currently open cloud dialog; createCloudDialog replaces it each time a dialog
	 * is opened.
	 */
	private CloudStorageAdapter cloudStorageAdapter;
	public ICloudStorage dialogCloudStorage;
	private List<CloudStorageItem> cloudStorageItems = new ArrayList<CloudStorageItem>();
	private CloudDialogFragment cloudDialogFragment;

	/**
	 * Wraps the controller's shared cloudStorageItems list in a new adapter. Records the service
	 * for later file calls and returns the fragment so the Google Drive branch can attach it.
	 */
	public CloudDialogFragment createCloudDialog(ICloudStorage cloudStorage) {
		cloudStorageAdapter = new CloudStorageAdapter(this.fragment.getActivity(),
				cloudStorageItems);
		this.dialogCloudStorage = cloudStorage;
		cloudDialogFragment = CloudDialogFragment.newInstance(this, this.cloudStorageAdapter,
				cloudStorage.getDialogTitle());
		cloudDialogFragment.show(this.fragment.getFragmentManager(), "dialog");
		return cloudDialogFragment;
	}

	/**
	 * A null path means the service's root. The progress dialog is hidden after both the success
	 * and the failure outcome.
	 */
	public void selectFilesFromCloud(String path) {
		if (path == null) {
			path = dialogCloudStorage.getRootPath();
		}
		progressDialog = Helper.showProgressDialog(this.fragment.getActivity(), progressDialog);
		dialogCloudStorage.getFiles(path, new OnCallBackImpl() {
			public void onCallBack(Object data) {
				// A null result means the listing failed. The UI work is posted with runOnUiThread
				// because this callback may not run on the main thread.
				if (data == null) {
					CloudIntegrationController.this.fragment.getActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    SimpleDialog simpleDialog = new SimpleDialog(
                                            CloudIntegrationController.this.fragment.getActivity(),
                                            "",
											CloudIntegrationController.this.fragment.getActivity()
                                                    .getString(R.string.cant_get_cloud_files),
                                            true, false, null);
                                    simpleDialog.show();
                                }
                            });
				} else {
					@SuppressWarnings("unchecked")
					final List<CloudStorageItem> cloudStorageItems = (List<CloudStorageItem>) data;
					CloudIntegrationController.this.fragment.getActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The adapter takes the new list and redraws, so the open
                                    // dialog shows the folder's contents.
                                    cloudStorageAdapter.setItems(cloudStorageItems);
                                    cloudStorageAdapter.notifyDataSetChanged();
                                }
                            });
				}
				Helper.hideProgressDialog(progressDialog);
			}
		});
	}

	/**
	 * A room takes precedence over a folder. In the folder case the document goes to the user's
	 * default My Docs folder id rather than folderEntity's id, and with neither nothing is sent.
	 * The batch is passed through to the task.
	 */
	public void selectFileFromCloud(BatchCommands batch, final CloudStorageItem cloudStorageItem) {
		if (roomEntity != null) {
			CommonCommandTask<RootEntity> addDocToRoom = new CommonCommandTask<RootEntity>(new AddExternalDocumentToRoomCommand(roomEntity.getId(),
					dialogCloudStorage, cloudStorageItem), batch, null);
			addDocToRoom.execute();
		} else if (folderEntity != null) {
			CommonCommandTask<RootEntity> addDocToFolder = new CommonCommandTask<RootEntity>(new AddExternalDocumentToFolderCommand(UserData.getInstance().getUser()
					.getMyDocsDefaultFolderId(), dialogCloudStorage, cloudStorageItem), batch, null);
			addDocToFolder.execute();
		}
	}

	/**
	 * Handed to Helper.showProgressDialog and reassigned from its result on each listing.
	 */
	public ProgressDialog progressDialog;

	/**
	 * Fetches the ZipForm transactions not yet linked and lets the user link one to this room.
	 * Once linked, it moves on to linkDocToTR to choose documents.
	 */
	private void linkZipFormToTR() {
		CommonCommandTask<ZipFormTransactionList> zipFormTransactionsTask = new CommonCommandTask<ZipFormTransactionList>(
				new GetUnlinkedZipFormTransactionsCommand(), new OnCallBackImpl<ZipFormTransactionList>() {
					@Override
					public void onCallBack(ZipFormTransactionList zipFormTransactionEntities) {
						final LinkZipFormToTRDialog linkZipFormToTRDialog = LinkZipFormToTRDialog.newInstance(
								roomEntity,
								zipFormTransactionEntities,
								new OnCallBackImpl() {
									public void onCallBack(Object data) {
										linkDocToTR();
									}
								});
						linkZipFormToTRDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
						linkZipFormToTRDialog.show(CloudIntegrationController.this.fragment.getFragmentManager(), "dialog");
					}
				});
		zipFormTransactionsTask.execute();
	}

	/**
	 * Requires a room that already has a ZipForm transaction id. The adapter starts empty and is
	 * filled when the documents arrive, and only then is the dialog shown with the transaction
	 * name.
	 */
	private void linkDocToTR() {
		final ZipFormDocsAdapter zipFormDocsAdapter = new ZipFormDocsAdapter(
				fragment.getActivity(),
				new ZipDocumentArrayList());
		// A one-element array lets the anonymous callback store the transaction name through a
		// final reference.
		final String[] zipFormTransactionName = new String[1];
		final CommonCommandTask<ZipDocumentArrayList> getZipFormDocuments = new CommonCommandTask<ZipDocumentArrayList>(
				new GetZipFormDocumentsCommand(roomEntity.getId(), roomEntity.getZipFormTransactionId()),
				new OnCallBackImpl<ZipDocumentArrayList>() {
					@Override
					public void onCallBack(ZipDocumentArrayList zipDocumentList) {
						zipFormDocsAdapter.setEntityList(zipDocumentList);
						zipFormDocsAdapter.notifyDataSetChanged();
						zipFormTransactionName[0] = zipDocumentList.getZipFormTransactionName();

						final LinkZipDocToTRDialog linkZipDocToTRDialog = LinkZipDocToTRDialog.newInstance(
								roomEntity,
								zipFormDocsAdapter,
								zipFormTransactionName[0],
								new OnCallBackImpl() {
									public void onCallBack(Object data) {
										// Only a TransactionDocumentsFragment host is refreshed
										// once linking completes; other hosts are left as they
										// are.
										if (CloudIntegrationController.this.fragment instanceof TransactionDocumentsFragment) {
											((TransactionDocumentsFragment) CloudIntegrationController.this.fragment).reloadTasksAndDocuments();
										}
									}
								});
						linkZipDocToTRDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
						linkZipDocToTRDialog.show(CloudIntegrationController.this.fragment.getFragmentManager(), "dialog");
					}
				});
		getZipFormDocuments.execute();
	}

	public void onResumeDropBox() {
		// Acts only when this DropBox started a sign-in; an ordinary resume does nothing.
		if ((dropBox != null) && (dropBox.isStartAuth)) {
			dropBox.finishAuth(new OnCallBackImpl() {
				public void onCallBack(Object data) {
					createCloudDialog(dropBox);
				}
			});
		}
	}

	/**
	 * On an error code it shows the "exception" extra, or a generic server error if that is empty.
	 * On OK it authenticates the Box created in the key 4 branch and runs its callback, which
	 * opens the dialog. Any other code is ignored.
	 */
	public void onBoxAuthenticated(int code, Intent data) {
		if(UI.RESULT_ERROR == code) {
			String errorMessage = null;
			if(data != null && data.getExtras() != null)
				errorMessage = data.getExtras().getString("exception");
			SimpleDialog simpleDialog = new SimpleDialog(this.fragment.getActivity(),
					this.fragment.getString(R.string.box),
					StringUtils.isEmpty(errorMessage) ? this.fragment.getString(R.string.error_server_error) : errorMessage,
					true, false, null);
			simpleDialog.show();
		} else if(Activity.RESULT_OK == code) {
			BoxAndroidOAuthData oauthData =
				data.getParcelableExtra("boxAndroidClient_oauth");
			box.authenticate(oauthData);
			box.runCallBack();
		}
	}

    public Fragment getFragment() {
        return fragment;
    }

    public  TransactionDataStorage getTransactionDataStorage() {
        return transactionDataStorage;
    }
}
